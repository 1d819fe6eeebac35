/*
 * Builds the school chooser against the test server and checks its list. Two schools arrive, the
 * first named 江城大学. Typing 楚天 in the search box narrows the adapter to the one matching school.
 */
package com.dorbelor.pm.fragment;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.ListView;

import com.dorbelor.pm.TestSupport;
import com.dorbelor.pm.activity.ChooseSchoolActivity;
import com.dorbelor.pm.models.SchoolInfo;
import com.pelnodor.mcrp_student.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ChooseSchoolFragmentTest {
    private ListView list;
    private EditText search;

    @Before
    public void openScreen() {
        TestSupport.startServer();
        ActivityController<ChooseSchoolActivity> controller = Robolectric.buildActivity(ChooseSchoolActivity.class).setup();
        list = controller.get().findViewById(R.id.listview);
        search = controller.get().findViewById(R.id.contacts_search_edittext);
    }

    @Test
    public void showsTheSchoolsOfItsRegionFromTheServer() {
        // The wait ends only at exactly 2 rows, the full list from the server.
        TestSupport.waitFor("the school list", () -> list.getAdapter().getCount() == 2);
        assertEquals("江城大学", ((SchoolInfo) list.getAdapter().getItem(0)).getName());
    }

    @Test
    public void searchKeepsOnlyMatchingSchools() {
        TestSupport.waitFor("the school list", () -> list.getAdapter().getCount() == 2);
        search.setText("楚天");
        // No wait follows setText, so the filter must apply synchronously as the text changes.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("楚天学院", ((SchoolInfo) list.getAdapter().getItem(0)).getName());
    }
}
