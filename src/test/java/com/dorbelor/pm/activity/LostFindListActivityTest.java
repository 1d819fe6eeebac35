/*
 * Drives the lost-and-found screens end to end under Robolectric against the local test server. It
 * signs a user in, posts a found notice with a picture through the poster screen, and checks that
 * the notice heads the list, turns up in a keyword search and appears among the user's own
 * notices. The helpers read rows straight from the list's adapter, so assertions compare notice
 * models rather than rendered views. The steps must run in order: the list loads before posting,
 * the poster finishes before its result is handed back to the list, and the search and my-notices
 * screens are built from intents the list itself starts.
 */
package com.dorbelor.pm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.support.v4.content.LocalBroadcastManager;

import com.dorbelor.pm.TestSupport;
import com.dorbelor.pm.main.MCRPStudentApplication;
import com.dorbelor.pm.models.LostFind;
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
public class LostFindListActivityTest {
    /** Signed in as 张三 (user 1001, school user 5001 once getInitInfo has answered, as after onLoginEnd). */
    static void signIn() {
        TestSupport.startServer();
        TestSupport.signIn(1001, "7001");
        // The init info is requested explicitly, and the wait below polls until the school user id
        // has been set, so the answer has arrived before any screen is built.
        MCRPStudentApplication.getInstance().requestInitInfo();
        TestSupport.waitFor("the school user id", () -> MCRPStudentApplication.getSchoolUserId() == 5001);
    }

    /** The rows a LostFindFragment shows on the screen. */
    static List<LostFind> rows(Activity screen) {
        // The adapter is read rather than the visible child views, so rows scrolled off screen are
        // counted too; each item is cast to LostFind, and any item of another type would throw
        // ClassCastException.
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.listview_lost_and_found)).getRefreshableView();
        List<LostFind> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) rows.add((LostFind) list.getAdapter().getItem(i));
        return rows;
    }

    static List<String> titles(Activity screen) {
        List<String> titles = new ArrayList<>();
        for (LostFind row : rows(screen)) titles.add(row.getTitle());
        return titles;
    }

    @Test
    public void aFoundNoticePostedWithAPictureShowsInTheListSearchAndMyNotices() throws Exception {
        signIn();
        LostFindListActivity list = Robolectric.buildActivity(LostFindListActivity.class).setup().get();
        // List equality checks size and order, so this waits until exactly the two seeded notices
        // show, newest first.
        TestSupport.waitFor("the school's notices", () -> titles(list).equals(List.of("捡到一串钥匙", "丢失校园卡")));

        // The post button, then the found option, opens the poster; the intent it starts is kept
        // because it is handed back as the result further down.
        list.findViewById(R.id.btn_post).performClick();
        list.findViewById(R.id.btn_lost_receive).performClick();
        Intent post = shadowOf(list).getNextStartedActivity();
        PostLostFindActivity poster = Robolectric.buildActivity(PostLostFindActivity.class, post).setup().get();
        ((EditText) poster.findViewById(R.id.edtTxt_title)).setText("捡到雨伞");
        ((EditText) poster.findViewById(R.id.edtTxt_description)).setText("图书馆三楼捡到蓝色雨伞一把。");
        // A real 8×8 PNG is written to the cache so the upload has an actual image file to read.
        File photo = new File(poster.getCacheDir(), "umbrella.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The action name and the "list" extra must match what the poster's receiver listens for,
        // or no picture is attached.
        LocalBroadcastManager.getInstance(poster).sendBroadcast(new Intent("kmsg_imageSelectedAction").putStringArrayListExtra("list", new ArrayList<>(List.of(photo.getPath())))); // as MediaChooserActivity
        // Idling the main looper lets the broadcast be delivered before the post button is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        poster.findViewById(R.id.rightButton).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // it starts the upload 100 ms later
        // The poster closes itself only after the post has gone through, so finishing marks
        // success.
        TestSupport.waitFor("the notice to be posted", poster::isFinishing);

        // Robolectric never delivers results on its own; this calls the list's onActivityResult
        // with RESULT_OK, and the wait below expects the list to refresh with the new notice.
        shadowOf(list).receiveResult(post, Activity.RESULT_OK, null);
        TestSupport.waitFor("the new notice on top", () -> titles(list).equals(List.of("捡到雨伞", "捡到一串钥匙", "丢失校园卡")));
        LostFind posted = rows(list).get(0);
        // A notice posted through the found option is expected to carry item status 1.
        assertEquals(1, posted.getItemStatu());
        assertEquals("张三", posted.getName());
        // The picture must have been uploaded and stored as a file URL on the test server, not as
        // the local cache path.
        assertTrue(posted.getImgPath1().startsWith("http://127.0.0.1:8280/files/"));

        list.findViewById(R.id.llyt_search).performClick();
        LostFindListSearchActivity search = Robolectric.buildActivity(LostFindListSearchActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        EditText keyword = search.findViewById(R.id.edtTxt_search);
        assertEquals("取消", ((TextView) search.findViewById(R.id.btn_cancel_search)).getText().toString());
        keyword.setText("雨伞");
        // Pressing enter in the keyword box submits the search.
        TestSupport.pressEnter(search);
        TestSupport.waitFor("the search result", () -> titles(search).equals(List.of("捡到雨伞")));

        list.findViewById(R.id.rightButton).performClick();
        MyPostLostFindListActivity mine = Robolectric.buildActivity(MyPostLostFindListActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        // Only the two notices posted by the signed-in user are expected here, newest first.
        TestSupport.waitFor("my notices", () -> titles(mine).equals(List.of("捡到雨伞", "捡到一串钥匙")));
    }
}
