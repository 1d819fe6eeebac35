/*
 * Checks creating a club with CreateCircleActivity once a location fix is in the preferences. A
 * named club must be stored with its announcement, the locality 武汉市 and type 101, and the student
 * must be its owner and its one type 2 member. A club without a name must be refused with a toast,
 * leaving no new row.
 */
package com.dorbelor.pm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.dorbelor.pm.TestSupport;
import com.dorbelor.pm.main.MCRPStudentApplication;
import com.pelnodor.mcrp_student.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import campusserver.Store;
import cn.zenlatra.media.LocationHelper;

@RunWith(RobolectricTestRunner.class)
public class CreateCircleActivityTest {
    private CreateCircleActivity form;

    @Before
    public void openForm() {
        TestSupport.startServer();
        TestSupport.signIn(1001, "7001");
        MCRPStudentApplication app = MCRPStudentApplication.getInstance();
        LocationHelper.init(app); // the fix the app keeps in its preferences (as Chat's "send location" gets it)
        LocationHelper.start();
        // The form is built only once location_lng holds a non-empty value, so the club is created
        // after the fix is stored.
        TestSupport.waitFor("a location fix", () -> !app.getPreferences().getString("location_lng", "").isEmpty());
        form = Robolectric.buildActivity(CreateCircleActivity.class).setup().get();
    }

    @Test
    public void aNewClubIsCreatedWithTheStudentAsItsOwner() {
        ((EditText) form.findViewById(R.id.circle_name)).setText("吉他社");
        ((EditText) form.findViewById(R.id.circle_announcement)).setText("每周三晚排练");
        form.findViewById(R.id.rightButton).performClick();
        // The form finishing marks the end of the create request; the toast and the stored row are
        // checked afterwards.
        TestSupport.waitFor("the club to be created", form::isFinishing);
        assertEquals("创建圈子成功", ShadowToast.getTextOfLatestToast());
        Map<String, Object> club = Store.get().find("circles", "name", "吉他社");
        assertEquals("每周三晚排练", club.get("notice"));
        assertEquals("武汉市", club.get("local"));
        assertEquals(101, Store.num(club.get("type")));
        assertEquals(1001, Store.num(club.get("ownerid")));
        // Exactly one membership row must tie user 1001 to the new club with type 2.
        assertTrue(Store.get().where("circleMembers", r -> Store.same(r.get("circleid"), club.get("id")) && Store.num(r.get("userid")) == 1001 && Store.num(r.get("type")) == 2).size() == 1);
    }

    @Test
    public void aClubWithoutANameIsRefused() {
        form.findViewById(R.id.rightButton).performClick();
        assertEquals("还有必填选项没有填上喔！", ShadowToast.getTextOfLatestToast());
        // The circles table keeps its two existing rows.
        assertEquals(2, Store.get().table("circles").size());
    }
}
