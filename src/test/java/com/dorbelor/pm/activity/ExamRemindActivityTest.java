/*
 * Tests the exam reminder flow across the list screen and the create form. The list starts the
 * form for a result. The form's time is set by turning the wheels of its picker dialog, and on
 * saving the form's result is handed back to the list by hand. A minute-tick broadcast then has to
 * post the reminder's notification. The second test checks the form's refusals and their order:
 * empty content first, then a past time.
 */
package com.dorbelor.pm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.dorbelor.pm.TestSupport;
import com.dorbelor.pm.models.ExamRemind;
import com.dorbelor.pm.widget.time.WheelView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelnodor.mcrp_student.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import device.Device;

@RunWith(RobolectricTestRunner.class)
public class ExamRemindActivityTest {
    private ExamRemindActivity list;
    /**
     * The intent the list started for a result, kept so that the form's result can be delivered
     * back through it.
     */
    private Intent create;
    private RemindCreateActivity form;

    @Before
    public void openCreateForm() {
        TestSupport.signIn(1001, "7001");
        // Binds the app services to the test application, and endProcess stops them after each
        // test.
        Device.bindAppServices(RuntimeEnvironment.getApplication());
        list = Robolectric.buildActivity(ExamRemindActivity.class).setup().get();
        list.findViewById(R.id.exam_create).performClick();
        // Taking the intent from getNextStartedActivityForResult keeps its request code, which
        // receiveResult later matches.
        create = shadowOf(list).getNextStartedActivityForResult().intent;
        form = Robolectric.buildActivity(RemindCreateActivity.class, create).setup().get();
        // Runs tasks the form posted to the main looper while it was being set up.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void endProcess() {
        Device.stopAppServices();
    }

    /** Turns the time picker's wheels to the given time, then confirms. */
    private void pickTime(Calendar c) {
        form.findViewById(R.id.tv_remind_time).performClick();
        ViewGroup picker = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        // The wheels sit two levels under the dialog's content root, in the order year, month,
        // day, hour, minute.
        ViewGroup wheels = (ViewGroup) ((ViewGroup) picker.getChildAt(0)).getChildAt(0);
        // Wheel items count from zero, so a year 1900+N is item N and day 5 is item 4. Calendar's
        // months and hours already start at 0 and are used as they are.
        int[] values = {c.get(Calendar.YEAR) - 1900, c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH) - 1, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)};
        for (int i = 0; i < values.length; i++) ((WheelView) wheels.getChildAt(i)).setCurrentItem(values[i]);
        ShadowDialog.getLatestDialog().findViewById(R.id.timePicker_confirm).performClick();
    }

    @Test
    public void aReminderIsListedAndNotifiedWhenDue() {
        ((EditText) form.findViewById(R.id.et_remind_content)).setText("高数期末");
        ((EditText) form.findViewById(R.id.et_remind_where)).setText("A402");
        Calendar nextMinute = Calendar.getInstance();
        nextMinute.add(Calendar.SECOND, 90); // the next minute, or the one after in this minute's second half: at least half a minute ahead
        // The picked minute is at least half a minute away, so the form does not refuse it as past
        // while the test runs.
        pickTime(nextMinute);
        form.findViewById(R.id.tv_remind_type).performClick();
        TestSupport.tap(ShadowDialog.getLatestDialog(), "提前一天");
        form.findViewById(R.id.rightButton).performClick();
        // A valid form finishes itself after setting its result.
        assertTrue(form.isFinishing());
        // Robolectric does not route results between activities, so the form's code and data are
        // passed to the list by hand.
        shadowOf(list).receiveResult(create, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());

        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.pull_refresh_listview)).getRefreshableView();
        // Skips the list's header rows, because the first data row sits at getHeaderViewsCount.
        ExamRemind remind = (ExamRemind) rows.getAdapter().getItem(rows.getHeaderViewsCount());
        assertEquals("高数期末 A402 提前一天", remind.remindContent + " " + remind.remindWhere + " " + remind.remindType);

        // Sends the minute tick by hand. The reminder is under two minutes ahead, well inside its
        // 提前一天 lead, so it should be found due.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up by the reminder's id, so it is posted under that id.
        assertTrue(shadowOf(shadowOf(nm).getNotification(remind.id)).getContentText().toString().contains("高数期末-考试"));
    }

    @Test
    public void anEmptyTitleOrAPastTimeIsRefused() {
        Calendar anHourAgo = Calendar.getInstance();
        anHourAgo.add(Calendar.HOUR_OF_DAY, -1);
        pickTime(anHourAgo);
        form.findViewById(R.id.tv_remind_type).performClick();
        TestSupport.tap(ShadowDialog.getLatestDialog(), "不提醒");
        // Saving with empty content fails on the content check before the time is looked at.
        form.findViewById(R.id.rightButton).performClick();
        assertEquals("请输入提醒内容!", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.et_remind_content)).setText("交作业");
        form.findViewById(R.id.rightButton).performClick();
        // With content present, the hour-old time is the next thing refused.
        assertEquals("不能创建早于当前时间的事务!", ShadowToast.getTextOfLatestToast());
        // After both refusals the form stays open.
        assertFalse(form.isFinishing());
    }
}
