/*
 * Searches clubs by keyword as user 1004 on a screen started directly. A matching name gives one
 * row, and a name with no match empties the list. An empty keyword is refused with a toast, and
 * cancel finishes the screen.
 */
package com.dorbelor.pm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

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
    public void aSearchWithNoMatchLeavesNoRowAndAnEmptyKeywordIsRefused() {
        TestSupport.startServer();
        TestSupport.signIn(1004, "7001");
        SchoolClubNewSearchActivity search = Robolectric.buildActivity(SchoolClubNewSearchActivity.class).setup().get();
        EditText name = search.findViewById(R.id.et_search);
        assertEquals("取消", ((TextView) search.findViewById(R.id.cancelButton)).getText().toString());
        name.setText("摄影社");
        TestSupport.pressEnter(search);
        TestSupport.waitFor("the club found", () -> SchoolClubActivityTest.rows(search).getCount() == 1);
        name.setText("不存在的社团");
        TestSupport.pressEnter(search);
        // A count of 0 shows the earlier result is cleared, not kept.
        TestSupport.waitFor("no club left", () -> SchoolClubActivityTest.rows(search).getCount() == 0);
        name.setText("");
        TestSupport.pressEnter(search);
        // Asserted straight away, with no wait, right after Enter.
        assertEquals("关键字不能为空!!!", ShadowToast.getTextOfLatestToast());
        TestSupport.tap(search.getWindow().getDecorView(), "取消");
        assertTrue(search.isFinishing());
    }
}
