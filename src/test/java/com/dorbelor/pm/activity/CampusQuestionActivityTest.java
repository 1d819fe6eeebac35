/*
 * Drives the campus question screens end to end against a local test server. It reads what each
 * question list shows and posts a question with a picture, delivered the way the image chooser
 * would. It then checks the new question in the newest tab, the unresolved tab, a keyword search
 * and the user's own list. The helpers read Question objects straight from the adapters, so the
 * checks compare model contents rather than rendered text.
 */
package com.dorbelor.pm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.support.v4.content.LocalBroadcastManager;

import com.dorbelor.pm.TestSupport;
import com.dorbelor.pm.main.MCRPStudentApplication;
import com.dorbelor.pm.models.Question;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelnodor.mcrp_student.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import campusserver.Store;

@RunWith(RobolectricTestRunner.class)
public class CampusQuestionActivityTest {
    /** The questions a QuestionListFragment's view shows. */
    static List<Question> questions(View fragmentView) {
        // The pull-to-refresh wrapper holds the real ListView, and every adapter item is cast to
        // Question.
        ListView rows = ((PullToRefreshListView) fragmentView.findViewById(R.id.listview_notice_list)).getRefreshableView();
        List<Question> shown = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) shown.add((Question) rows.getAdapter().getItem(i));
        return shown;
    }

    /**
     * The content text of each shown question, in list order.
     */
    static List<String> contents(View fragmentView) {
        List<String> texts = new ArrayList<>();
        for (Question q : questions(fragmentView)) texts.add(q.getContent());
        return texts;
    }

    private static View tab(Activity screen, int index) {
        // The activity keeps one child view per tab in frame_layout. A tab not yet opened has no
        // child, so this can return null.
        return ((ViewGroup) screen.findViewById(R.id.frame_layout)).getChildAt(index);
    }

    @Test
    public void aQuestionAskedWithAPictureShowsInTheTabsSearchAndMyQuestions() throws Exception {
        TestSupport.startServer();
        TestSupport.signIn(1001, "7001");
        MCRPStudentApplication.getInstance().requestInitInfo(); // as onLoginEnd: the school user id (5001)
        TestSupport.waitFor("the school user id", () -> MCRPStudentApplication.getSchoolUserId() == 5001);
        CampusQuestionActivity qa = Robolectric.buildActivity(CampusQuestionActivity.class).setup().get();
        TestSupport.waitFor("the newest questions", () -> contents(tab(qa, 0)).equals(List.of("图书馆周末几点关门？", "高等数学期中考试范围是什么？")));
        assertEquals(1, questions(tab(qa, 0)).get(1).getCounts());

        // The ask button starts PostQuestionActivity. Its intent is kept so a result can later be
        // returned for that same request.
        qa.findViewById(R.id.iv_ask_question).performClick();
        Intent ask = shadowOf(qa).getNextStartedActivity();
        PostQuestionActivity poster = Robolectric.buildActivity(PostQuestionActivity.class, ask).setup().get();
        ((EditText) poster.findViewById(R.id.edtTxt_description)).setText("线性代数补考在哪个教室？");
        File photo = new File(poster.getCacheDir(), "notice.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        LocalBroadcastManager.getInstance(poster).sendBroadcast(new Intent("kmsg_imageSelectedAction").putStringArrayListExtra("list", new ArrayList<>(List.of(photo.getPath())))); // as MediaChooserActivity
        // Runs the receiver on the main looper so the picture is attached before the post button
        // is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        poster.findViewById(R.id.rightButton).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // it starts the upload 100 ms later
        TestSupport.waitFor("the question to be posted", poster::isFinishing);
        // The stored question's first picture path must point at the server's file area, showing
        // the picture was uploaded.
        assertTrue(Store.str(Store.get().find("questions", "content", "线性代数补考在哪个教室？").get("imgPath1")).startsWith("http://127.0.0.1:8280/files/"));

        // Returning RESULT_OK for the ask request makes the list reload, so the new question shows
        // first.
        shadowOf(qa).receiveResult(ask, Activity.RESULT_OK, null);
        TestSupport.waitFor("the new question on top", () -> contents(tab(qa, 0)).equals(List.of("线性代数补考在哪个教室？", "图书馆周末几点关门？", "高等数学期中考试范围是什么？")));
        assertEquals("张三", questions(tab(qa, 0)).get(0).getName());

        ((RadioButton) qa.findViewById(R.id.tabbar_right)).setChecked(true);
        // Checking the right tab creates its list, so the wait first needs that child to exist.
        TestSupport.waitFor("the unresolved questions", () -> tab(qa, 1) != null
                && contents(tab(qa, 1)).equals(List.of("线性代数补考在哪个教室？", "高等数学期中考试范围是什么？")));

        qa.findViewById(R.id.llyt_search).performClick();
        CampusQuestionSearchActivity search = Robolectric.buildActivity(CampusQuestionSearchActivity.class, shadowOf(qa).getNextStartedActivity()).setup().get();
        EditText keyword = search.findViewById(R.id.edtTxt_search);
        assertEquals("取消", ((TextView) search.findViewById(R.id.btn_cancel_search)).getText().toString());
        keyword.setText("数学");
        TestSupport.pressEnter(search);
        // Only the maths question contains the keyword 数学.
        TestSupport.waitFor("the search result", () -> contents(search.findViewById(R.id.flyt_content)).equals(List.of("高等数学期中考试范围是什么？")));

        // 我的 is found by its text. The intent it starts then opens the user's own questions.
        TestSupport.tap(qa.getWindow().getDecorView(), "我的");
        MyQuestionListActivity mine = Robolectric.buildActivity(MyQuestionListActivity.class, shadowOf(qa).getNextStartedActivity()).setup().get();
        TestSupport.waitFor("my questions", () -> contents(mine.findViewById(R.id.flyt_content)).equals(List.of("线性代数补考在哪个教室？", "图书馆周末几点关门？")));
    }
}
