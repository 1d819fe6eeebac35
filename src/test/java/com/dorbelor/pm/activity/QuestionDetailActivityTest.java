/*
 * Drives the question detail screen under Robolectric against the test server, as different
 * signed-in users. openQuestion1As signs a user in, waits until the application knows that user's
 * school user id, and opens question 1 with the extras a question list would pass. In the detail
 * list's adapter, row 0 holds the Question and every later row holds an Answer. The tests answer
 * the question, resolve and then delete it, and edit it. Each child screen's result is handed back
 * to the detail by hand, and the Store is read to see what the server kept.
 */
package com.dorbelor.pm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorbelor.pm.TestSupport;
import com.dorbelor.pm.main.MCRPStudentApplication;
import com.dorbelor.pm.models.Answer;
import com.dorbelor.pm.models.Question;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelnodor.mcrp_student.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import campusserver.Store;

@RunWith(RobolectricTestRunner.class)
public class QuestionDetailActivityTest {
    /** Signed in as the user, and the detail of question 1 (asked by 王五, school user 5003) as QuestionListFragment opens it. */
    static QuestionDetailActivity openQuestion1As(long userId, long schoolUserId) {
        TestSupport.startServer();
        TestSupport.signIn(userId, "7001");
        // Fetched by hand, as after login, so that the wait below can confirm which school user id
        // is now current before the screen is built.
        MCRPStudentApplication.getInstance().requestInitInfo(); // as onLoginEnd: the school user id
        TestSupport.waitFor("the school user id", () -> MCRPStudentApplication.getSchoolUserId() == schoolUserId);
        Intent intent = new Intent().putExtra("Question_Id", 1L).putExtra("Questioner", "王五").putExtra("School_User_Id", 5003L);
        QuestionDetailActivity detail = Robolectric.buildActivity(QuestionDetailActivity.class, intent).setup().get();
        // The adapter is null until the list is set up, so it is null-checked before its count. A
        // count above zero means at least the question row has arrived.
        TestSupport.waitFor("the question", () -> rows(detail) != null && rows(detail).getCount() > 0);
        return detail;
    }

    /**
     * Returns the adapter of the ListView inside the PullToRefreshListView. This can be null
     * before the screen has loaded.
     */
    private static ListAdapter rows(Activity detail) {
        return ((PullToRefreshListView) detail.findViewById(R.id.listview_notice_detail)).getRefreshableView().getAdapter();
    }

    private static List<String> answers(Activity detail) {
        List<String> texts = new ArrayList<>();
        // Starts at 1 because position 0 is the Question. For example, a count of 3 yields the
        // answers at positions 1 and 2.
        for (int i = 1; i < rows(detail).getCount(); i++) texts.add(((Answer) rows(detail).getItem(i)).getContent());
        return texts;
    }

    @Test
    public void anAnswerShowsUnderTheQuestion() {
        // The school user 5001 differs from the question's 5003, so this user acts as an answerer,
        // not the asker.
        QuestionDetailActivity detail = openQuestion1As(1001, 5001);
        assertEquals(List.of("第一章到第五章。"), answers(detail));

        detail.findViewById(R.id.iv_answer_question).performClick();
        // The intent is kept so the same one can be passed to receiveResult below. Robolectric
        // pairs a result with the intent that started the screen.
        Intent answer = shadowOf(detail).getNextStartedActivity();
        PostQuestionActivity poster = Robolectric.buildActivity(PostQuestionActivity.class, answer).setup().get();
        ((EditText) poster.findViewById(R.id.edtTxt_description)).setText("还有第六章第一节。");
        poster.findViewById(R.id.rightButton).performClick();
        TestSupport.waitFor("the answer to be posted", poster::isFinishing);

        // Robolectric does not deliver the poster's result on its own. This call runs the detail's
        // result handling, which leads to the reload awaited next.
        shadowOf(detail).receiveResult(answer, Activity.RESULT_OK, null);
        TestSupport.waitFor("the new answer", () -> answers(detail).equals(List.of("第一章到第五章。", "还有第六章第一节。")));
        // The answer count on the question row counts the seeded answer plus the new one: 1 + 1 =
        // 2.
        assertEquals(2, ((Question) rows(detail).getItem(0)).getCounts());
    }

    @Test
    public void theAskerMarksItResolvedThenDeletesIt() {
        // User 1003's school user id, 5003, equals the question's School_User_Id extra. The right
        // button therefore opens the asker's menu.
        QuestionDetailActivity detail = openQuestion1As(1003, 5003);
        detail.findViewById(R.id.rightButton).performClick();
        // The menu is a popup window, so it is taken from the application's shadow, and the item
        // is tapped by its text.
        TestSupport.tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "标记为已解决");
        TestSupport.waitFor("the resolved mark", () -> ((Question) rows(detail).getItem(0)).getStatu() == 1);
        // Store.num normalises the stored number so it compares with a long.
        assertEquals(1L, Store.num(Store.get().find("questions", "id", 1).get("statu")));

        detail.findViewById(R.id.rightButton).performClick();
        TestSupport.tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "删除");
        TestSupport.waitFor("the screen to close", detail::isFinishing);
        // Deleting finishes the detail with a result intent whose Del_Type tells the opener what
        // was removed.
        assertEquals("Del_Question", shadowOf(detail).getResultIntent().getStringExtra("Del_Type"));
        assertTrue(Store.get().where("questions", "id", 1).isEmpty());
        // Removing the question also removes the answers that point to it.
        assertTrue(Store.get().where("answers", "questionId", 1).isEmpty());
    }

    /** The editor as the asker reaches it: the detail's menu, 编辑. */
    static PostQuestionActivity edit(QuestionDetailActivity detail) {
        // This helper is shared with other tests, so it only opens the editor and leaves saving to
        // the caller.
        detail.findViewById(R.id.rightButton).performClick();
        TestSupport.tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "编辑");
        // Peeking leaves the intent queued, so the caller can still take it with
        // getNextStartedActivity and hand it to receiveResult.
        return Robolectric.buildActivity(PostQuestionActivity.class, shadowOf(detail).peekNextStartedActivity()).setup().get();
    }

    @Test
    public void theAskerEditsTheQuestion() {
        QuestionDetailActivity detail = openQuestion1As(1003, 5003);
        PostQuestionActivity editor = edit(detail);
        ((EditText) editor.findViewById(R.id.edtTxt_description)).setText("高等数学期中考试考到第几章？");
        editor.findViewById(R.id.rightButton).performClick();
        TestSupport.waitFor("the edit to be saved", editor::isFinishing);

        // Takes the editor's intent that the peek in edit left queued.
        shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivity(), Activity.RESULT_OK, null);
        ListView list = ((PullToRefreshListView) detail.findViewById(R.id.listview_notice_detail)).getRefreshableView();
        // Checks the rendered row, not the model. getView with a null convertView inflates row 0
        // afresh and reads its tv_content.
        TestSupport.waitFor("the edited question", () -> ((TextView) rows(detail).getView(0, null, list).findViewById(R.id.tv_content)).getText().toString().equals("高等数学期中考试考到第几章？"));
    }
}
