package com.dorbelor.pm.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.widget.EditText;

import com.dorbelor.pm.TestSupport;
import com.pelnodor.mcrp_student.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SchoolClubNewSearchActivityTest {
    @Test
    public void anEmptyKeywordIsRefused() {
        TestSupport.startServer();
        TestSupport.signIn(1004, "7001");
        SchoolClubNewSearchActivity search = Robolectric.buildActivity(SchoolClubNewSearchActivity.class).setup().get();
        EditText name = search.findViewById(R.id.et_search);
        shadowOf(search).setCurrentFocus(name);
        name.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("关键字不能为空!!!", ShadowToast.getTextOfLatestToast());
    }
}
