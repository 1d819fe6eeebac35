package com.dorbelor.pm.activity;

import static org.junit.Assert.assertEquals;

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
        TestSupport.pressEnter(search);
        assertEquals("关键字不能为空!!!", ShadowToast.getTextOfLatestToast());
    }
}
