/*
 * Checks parcel tracking. A company is chosen from a popup list and a waybill number typed, and
 * the result screen loads a tracking page built from both. An empty waybill is refused. Setup only
 * signs in before opening the form.
 */
package com.dorbelor.pm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.webkit.WebView;

import com.dorbelor.pm.TestSupport;
import com.pelnodor.mcrp_student.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ExpressInquiryActivityTest {
    private ExpressInquiryActivity screen;

    @Before
    public void openScreen() {
        TestSupport.signIn(1001, "7001");
        screen = Robolectric.buildActivity(ExpressInquiryActivity.class).setup().get();
    }

    @Test
    public void theInquiryPageIsBuiltFromCompanyAndWaybill() {
        screen.findViewById(R.id.tv_express_company).performClick();
        // The company list opens in a PopupWindow, taken as the latest one the application shadow
        // saw.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView companies = popup.getContentView().findViewById(R.id.lv_express_company_list);
        // Row 1 of the list is 圆通速递, whose code in the url below is yuantong.
        companies.performItemClick(null, 1, 1);
        popup.getContentView().findViewById(R.id.btn_complete).performClick();
        // Runs the main-thread work the confirm button posted, so the company label updates.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("圆通速递", ((TextView) screen.findViewById(R.id.tv_express_company)).getText().toString());
        ((EditText) screen.findViewById(R.id.edtTxt_waybill)).setText("YT8800123");
        screen.findViewById(R.id.btn_inquiry).performClick();

        Intent next = shadowOf(screen).getNextStartedActivity();
        ActivityController<ExpressInquiryResultActivity> shown = Robolectric.buildActivity(ExpressInquiryResultActivity.class, next).setup();
        ExpressInquiryResultActivity result = shown.get();
        WebView page = result.findViewById(R.id.QR_code_webview);
        // The page url joins the company code and the waybill number as query parameters.
        assertEquals("http://m.kuaidi100.com/index_all.html?type=yuantong&postid=YT8800123", shadowOf(page).getLastLoadedUrl());
        assertEquals("快递查询", ((TextView) result.findViewById(R.id.qrcode_topbar_title)).getText().toString());

        shown.pause().stop().destroy(); // the page is let go on the main thread once the zoom controls are gone
        // Advancing the main looper by the zoom controls timeout lets the delayed destroy run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getZoomControlsTimeout()));
        assertTrue(shadowOf(page).wasDestroyCalled());
    }

    @Test
    public void anEmptyWaybillIsRefused() {
        screen.findViewById(R.id.btn_inquiry).performClick();
        assertEquals("运单号不能为空", ShadowToast.getTextOfLatestToast());
        // No result screen was started.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
