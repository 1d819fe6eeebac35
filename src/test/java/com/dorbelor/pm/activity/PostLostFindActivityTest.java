/*
 * Checks that the lost-and-found form refuses a notice without a description, both when creating
 * one with only a title and when editing seeded notice 2 with its description cleared. Each case
 * shows the same toast, keeps the screen open and leaves the server's data as seeded.
 */
package com.dorbelor.pm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.dorbelor.pm.TestSupport;
import com.pelnodor.mcrp_student.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import campusserver.Store;

@RunWith(RobolectricTestRunner.class)
public class PostLostFindActivityTest {
    @Test
    public void aNoticeWithoutDescriptionIsRefused() {
        TestSupport.startServer();
        TestSupport.signIn(1001, "7001");
        // Built directly with a type extra of 0; only the title is filled in, and the description
        // stays empty.
        PostLostFindActivity poster = Robolectric.buildActivity(PostLostFindActivity.class, new Intent().putExtra("Post_LostFind_Type", 0)).setup().get();
        ((EditText) poster.findViewById(R.id.edtTxt_title)).setText("丢失耳机");
        poster.findViewById(R.id.rightButton).performClick();
        // Runs the tasks queued on the main looper so the toast has been shown before it is read.
        ShadowLooper.idleMainLooper();
        assertEquals("请输入物品的名称和物品的描述!", ShadowToast.getTextOfLatestToast());
        assertFalse(poster.isFinishing());
        // The seeded table has two notices, and it still has two.
        assertEquals(2, Store.get().table("lostFinds").size());
    }

    @Test
    public void anEditedNoticeWithoutDescriptionIsRefused() {
        // Sign-in comes from LostFindListActivityTest's helper instead of the TestSupport calls
        // used above.
        LostFindListActivityTest.signIn();
        // Extras name notice 2, a school user id of 5001 and a status of 1 for the detail screen.
        Intent intent = new Intent().putExtra("Lost_Find_Id", 2L).putExtra("School_User_Id", 5001L).putExtra("Lost_Find_Item_Status", 1);
        LostFindDetailActivity detail = Robolectric.buildActivity(LostFindDetailActivity.class, intent).setup().get();
        // The title loads asynchronously; the editor is opened only once it has appeared.
        TestSupport.waitFor("the notice", () -> ((TextView) detail.findViewById(R.id.tv_title)).getText().length() > 0);
        // LostFindDetailActivityTest.edit opens the editor from the detail screen, with its fields
        // prefilled from the loaded notice.
        PostLostFindActivity editor = LostFindDetailActivityTest.edit(detail);
        assertEquals("捡到一串钥匙", ((EditText) editor.findViewById(R.id.edtTxt_title)).getText().toString());
        EditText description = editor.findViewById(R.id.edtTxt_description);
        assertEquals("在操场看台捡到钥匙三把，请失主联系。", description.getText().toString());
        description.setText("");
        editor.findViewById(R.id.rightButton).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("请输入物品的名称和物品的描述!", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        // The server's description for notice 2 is unchanged.
        assertEquals("在操场看台捡到钥匙三把，请失主联系。", Store.get().find("lostFinds", "id", 2).get("content"));
    }
}
