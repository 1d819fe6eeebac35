package com.dorbelor.pm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.EditText;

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
        PostLostFindActivity poster = Robolectric.buildActivity(PostLostFindActivity.class, new Intent().putExtra("Post_LostFind_Type", 0)).setup().get();
        ((EditText) poster.findViewById(R.id.edtTxt_title)).setText("丢失耳机");
        poster.findViewById(R.id.rightButton).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("请输入物品的名称和物品的描述!", ShadowToast.getTextOfLatestToast());
        assertFalse(poster.isFinishing());
        assertEquals(2, Store.get().table("lostFinds").size());
    }
}
