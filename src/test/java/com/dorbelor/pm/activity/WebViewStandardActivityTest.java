/*
 * Opens the home screen as user 1001 with school id 1 set on the application, and waits until the
 * second ad title has text. The tests then check what the ads and fixed items start. Tapping the
 * first ad starts a page with url and title extras. Tapping the second fixed item opens a web page
 * that loads its address and, once finished, shows its title. Tapping the second ad starts
 * nothing.
 */
package com.dorbelor.pm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.dorbelor.pm.TestSupport;
import com.dorbelor.pm.main.MCRPStudentApplication;
import com.dorbelor.pm.main.MCRPStudentMainActivity;
import com.pelnodor.mcrp_student.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebViewStandardActivityTest {
    private MCRPStudentMainActivity main;

    @Before
    public void openHomeWithItsAds() {
        TestSupport.startServer();
        TestSupport.signIn(1001, "7001");
        // The school id is set before the activity is built, because the ads awaited just below
        // belong to that screen.
        MCRPStudentApplication.getInstance().setSchoolId(1);
        main = Robolectric.buildActivity(MCRPStudentMainActivity.class).setup().get();
        TextView ad2 = main.findViewById(R.id.tv_advertise_title2);
        // Waiting on the second ad's title, which the last test taps, puts ad data in place before
        // any click.
        TestSupport.waitFor("the ads", () -> ad2.getText().length() > 0);
    }

    @Test
    public void anAdAndAFixedItemOpenTheirTitledPages() {
        main.findViewById(R.id.rl_advertise1).performClick();
        Intent ad = shadowOf(main).getNextStartedActivity();
        assertEquals("http://m.example.com/welcome-party", ad.getStringExtra("url"));
        assertEquals("迎新晚会", ad.getStringExtra("title"));

        main.findViewById(R.id.ll_fixed_item2).performClick();
        Intent item = shadowOf(main).getNextStartedActivity();
        // The fixed item's intent is built into the real web activity to see which address it
        // loads.
        WebViewStandardActivity page = Robolectric.buildActivity(WebViewStandardActivity.class, item).setup().get();
        WebView web = page.findViewById(R.id.webView);
        assertEquals("http://m.dianping.com/shoplist/4/r/1555/c/179/s/s_-1", shadowOf(web).getLastLoadedUrl());
        // Robolectric's WebView only records the URL, so the test calls the client's
        // onPageFinished itself; the title is checked only after that call.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl()); // the page has loaded
        assertEquals("驾照培训", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void anAdWithoutAPageOpensNothing() {
        main.findViewById(R.id.rl_advertise2).performClick();
        // A null next-started activity means the tap started nothing.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
