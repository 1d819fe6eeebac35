/*
 * Tests the lost-and-found detail screen, opened with a notice id, its writer's school user id and
 * the item status. It covers loading and adding comments and the writer's menu to mark the item
 * claimed, delete or edit the notice. It also covers a notice that no longer exists. Sign-in is
 * shared with LostFindListActivityTest. The edit test walks from the list to the detail to the
 * editor and back, handing each screen's result to the one that opened it.
 */
package com.dorbelor.pm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.GridLayout;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.support.v4.content.LocalBroadcastManager;

import com.dorbelor.pm.TestSupport;
import com.dorbelor.pm.models.LostFindComent;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelnodor.mcrp_student.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import java.util.ArrayList;
import java.util.List;

import campusserver.Store;

@RunWith(RobolectricTestRunner.class)
public class LostFindDetailActivityTest {
    @Before
    public void signIn() {
        LostFindListActivityTest.signIn();
    }

    /** The detail screen as LostFindFragment opens it for a row. */
    private static LostFindDetailActivity open(long id, long writer, int itemStatus) {
        // The intent carries the keys the detail screen reads; the ids are longs and the status an
        // int.
        Intent intent = new Intent().putExtra("Lost_Find_Id", id).putExtra("School_User_Id", writer).putExtra("Lost_Find_Item_Status", itemStatus);
        return Robolectric.buildActivity(LostFindDetailActivity.class, intent).setup().get();
    }

    private static List<String> comments(Activity detail) {
        // The wrapper's inner ListView holds the comments after its header rows.
        ListView list = ((PullToRefreshListView) detail.findViewById(R.id.listview_notice_detail)).getRefreshableView();
        List<String> texts = new ArrayList<>();
        // Starting at the header count skips the header rows, so only comment rows are cast.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) texts.add(((LostFindComent) list.getAdapter().getItem(i)).getContent());
        return texts;
    }

    @Test
    public void aCommentShowsUnderTheNotice() {
        // Notice 1, by school user 5002 with status 0, has one stored comment.
        LostFindDetailActivity detail = open(1, 5002, 0);
        TestSupport.waitFor("the notice", () -> ((TextView) detail.findViewById(R.id.tv_title)).getText().toString().equals("丢失校园卡"));
        assertEquals(List.of("我在食堂门口看到过一张。"), comments(detail));

        ((EditText) detail.findViewById(R.id.edtTxt_input)).setText("已交到宿管处。");
        detail.findViewById(R.id.btn_comment).performClick();
        TestSupport.waitFor("the new comment", () -> comments(detail).equals(List.of("我在食堂门口看到过一张。", "已交到宿管处。")));
        // The count label follows the new comment.
        assertEquals("2", ((TextView) detail.findViewById(R.id.tv_comment_num)).getText().toString());
    }

    @Test
    public void theWriterMarksTheItemClaimedThenDeletesTheNotice() {
        // Notice 2, written by school user 5001, opens with status 1, shown as 待领.
        LostFindDetailActivity detail = open(2, 5001, 1);
        TextView status = detail.findViewById(R.id.tv_status);
        TestSupport.waitFor("the notice", () -> status.getText().toString().equals("待领"));

        detail.findViewById(R.id.rightButton).performClick();
        TestSupport.tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "标记为已找到");
        TestSupport.waitFor("the claimed mark", () -> status.getText().toString().equals("已领"));
        // The store's itemStatu for notice 2 becomes 2.
        assertEquals(2L, Store.num(Store.get().find("lostFinds", "id", 2).get("itemStatu")));

        detail.findViewById(R.id.rightButton).performClick();
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_mark).isShown()); // claimed: no mark row, nor its label
        TestSupport.tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "删除");
        TestSupport.waitFor("the screen to close", detail::isFinishing);
        // The result intent marks the change as a deletion through Del_Type.
        assertEquals("Del_Lost_Find", shadowOf(detail).getResultIntent().getStringExtra("Del_Type"));
        // The row is gone from the store.
        assertTrue(Store.get().where("lostFinds", "id", 2).isEmpty());
    }

    @Test
    public void aNoticeDeletedMeanwhileShowsNoMenu() {
        // Id 99 matches no stored row, so loading shows the deleted toast.
        LostFindDetailActivity detail = open(99, 5001, 1);
        TestSupport.waitFor("the refusal", () -> "该信息已被删除".equals(ShadowToast.getTextOfLatestToast()));
        detail.findViewById(R.id.rightButton).performClick();
        // With no notice loaded, the menu button opens no popup.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }

    /** The editor as the writer reaches it: the detail's menu, 编辑. */
    static PostLostFindActivity edit(LostFindDetailActivity detail) {
        detail.findViewById(R.id.rightButton).performClick();
        TestSupport.tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "编辑");
        // peekNextStartedActivity leaves the intent queued, so a later getNextStartedActivity on
        // the detail can return a result for the same request.
        return Robolectric.buildActivity(PostLostFindActivity.class, shadowOf(detail).peekNextStartedActivity()).setup().get();
    }

    @Test
    public void theWriterEditsTheNoticeAndAddsAPicture() throws Exception {
        ActivityController<LostFindListActivity> screen = Robolectric.buildActivity(LostFindListActivity.class).setup();
        LostFindListActivity list = screen.get();
        TestSupport.waitFor("the school's notices", () -> LostFindListActivityTest.titles(list).equals(List.of("捡到一串钥匙", "丢失校园卡")));
        ((PullToRefreshListView) list.findViewById(R.id.listview_lost_and_found)).getRefreshableView().performItemClick(null, 0, 0);
        // The first row, 捡到一串钥匙, was clicked, so the list started the detail with that row's
        // intent.
        LostFindDetailActivity detail = Robolectric.buildActivity(LostFindDetailActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        TextView title = detail.findViewById(R.id.tv_title);
        TestSupport.waitFor("the notice", () -> title.getText().toString().equals("捡到一串钥匙"));

        PostLostFindActivity editor = edit(detail);
        // The editor is titled 招领 for this notice.
        assertEquals("招领", ((TextView) editor.findViewById(R.id.topbar_title)).getText().toString());
        ((EditText) editor.findViewById(R.id.edtTxt_title)).setText("捡到三把钥匙");
        ((EditText) editor.findViewById(R.id.edtTxt_description)).setText("钥匙已交到操场管理室。");
        File photo = new File(editor.getCacheDir(), "keys.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        LocalBroadcastManager.getInstance(editor).sendBroadcast(new Intent("kmsg_imageSelectedAction").putStringArrayListExtra("list", new ArrayList<>(List.of(photo.getPath())))); // as MediaChooserActivity
        // Runs the receiver so the picture is in the editor before saving.
        shadowOf(Looper.getMainLooper()).idle();
        editor.findViewById(R.id.rightButton).performClick();
        TestSupport.waitFor("the edit to be saved", editor::isFinishing);

        // Returning RESULT_OK to the edit request makes the detail reload the notice.
        shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivity(), Activity.RESULT_OK, null);
        TestSupport.waitFor("the edited notice", () -> title.getText().toString().equals("捡到三把钥匙"));
        assertEquals("钥匙已交到操场管理室。", ((TextView) detail.findViewById(R.id.tv_content)).getText().toString());
        // The one added picture shows as one child of the grid.
        assertEquals(1, ((GridLayout) detail.findViewById(R.id.gridlayout)).getChildCount());

        detail.findViewById(R.id.leftButton).performClick();
        // Restarting and resuming the list brings it back to the front. The rows must show the new
        // title in the same place.
        screen.pause().stop().restart().resume(); // back on the list
        assertEquals(List.of("捡到三把钥匙", "丢失校园卡"), LostFindListActivityTest.titles(list));
        // The first row's picture path is now a server file url.
        assertTrue(LostFindListActivityTest.rows(list).get(0).getImgPath1().startsWith("http://127.0.0.1:8280/files/"));
    }
}
