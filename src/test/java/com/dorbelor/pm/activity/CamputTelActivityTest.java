/*
 * Opens the campus phone book as a signed-in student and picks a number from the 校园110 entry. Once
 * 确定 is tapped in the confirmation dialog, the test expects an ACTION_CALL intent for tel:500220.
 */
package com.dorbelor.pm.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorbelor.pm.TestSupport;
import com.pelnodor.mcrp_student.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CamputTelActivityTest {
    @Test
    public void aConfirmedNumberIsDialled() {
        TestSupport.startServer();
        TestSupport.signIn(1001, "7001");
        CamputTelActivity book = Robolectric.buildActivity(CamputTelActivity.class).setup().get(); // the home's tools_phone
        assertEquals("校园电话簿", ((TextView) book.findViewById(R.id.topbar_title)).getText().toString());
        ListView list = book.findViewById(R.id.listview);
        // Position 0 is the header, so the first entry sits at 1. getView builds the row straight
        // from the adapter, without laying the list out.
        View row = list.getAdapter().getView(1, null, list); // 校园110, under the header
        assertEquals("校园110", ((TextView) row.findViewById(R.id.tel_name)).getText().toString());
        ((LinearLayout) row.findViewById(R.id.tel_num_list)).getChildAt(1).performClick();
        TestSupport.tap(ShadowDialog.getLatestDialog(), "确定");
        Intent call = shadowOf(book).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:500220", call.getDataString());
    }
}
