/*
 * Drives the tool-type grid that the home screen opens, in shortcut-editing mode. Setup logs in,
 * clicks the tools entry and captures the intent it fires. It builds the grid activity from that
 * intent, waits for the grid adapter, then taps the right button once to enter shortcut mode. The
 * tests pick cells by label through tap. They check that chosen tools are stored as userTools rows
 * for user 1001 and shown on the home pager, and that a fifth pick is refused with a toast.
 */
package com.dorbelor.pm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dorbelor.pm.TestSupport;
import com.dorbelor.pm.main.MCRPStudentMainActivity;
import com.pelnodor.mcrp_student.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import campusserver.Store;
import device.Device;

@RunWith(RobolectricTestRunner.class)
public class ToolsMoreTypeActivityTest {
    private MCRPStudentMainActivity main;
    private ToolsMoreTypeActivity tools;
    private GridView grid;

    @Before
    public void openToolsInShortcutMode() {
        TestSupport.startServer();
        main = TestSupport.logInToMain("20150001", "123456");
        main.findViewById(R.id.tools_more).performClick(); // 工具
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ToolsMoreTypeActivity.class.getName(), open.getComponent().getClassName());
        // Building from the captured intent, not a bare one, gives the grid screen the extras the
        // home screen put on it.
        tools = Robolectric.buildActivity(ToolsMoreTypeActivity.class, open).setup().get();
        grid = tools.findViewById(R.id.gridview_tools_type);
        TestSupport.waitFor("the tools", () -> grid.getAdapter() != null);
        // The same right button enters shortcut mode here and finishes editing later, so setup
        // clicks it exactly once before any tap.
        tools.findViewById(R.id.rightButton).performClick(); // 设置快捷
    }

    @After
    public void endProcess() {
        Device.stopAppServices();
    }

    /**
     * Each cell is built afresh through the adapter's getView with a null convertView, so the
     * lookup does not depend on which grid children exist. A match is clicked with position and id
     * both set to its index; if no label matches, the test fails naming the tool.
     */
    private void tap(String name) {
        ListAdapter cells = grid.getAdapter();
        for (int c = 0; c < cells.getCount(); c++) {
            View v = cells.getView(c, null, grid);
            TextView t = v.findViewById(R.id.tv_name);
            // Views without a tv_name label are skipped; contentEquals compares the label's
            // CharSequence directly.
            if (t != null && name.contentEquals(t.getText())) {
                grid.performItemClick(v, c, c);
                return;
            }
        }
        fail("no tool " + name);
    }

    @Test
    public void chosenShortcutsAreSavedAndFillTheHomeToolPager() {
        tap("事务提醒");
        tap("快递查询");
        tools.findViewById(R.id.rightButton).performClick(); // 完成
        TestSupport.waitFor("the save", () -> tools.isFinishing());
        // The finishing screen starts one more activity, whose "index" extra must be 2; 0 would
        // mean the extra is absent.
        assertEquals(2, shadowOf(tools).getNextStartedActivity().getIntExtra("index", 0));
        List<Object> saved = new ArrayList<>();
        // Rows come back in store order, and the assertion requires that order to equal the tap
        // order.
        for (Map<String, Object> r : Store.get().where("userTools", "userId", 1001)) saved.add(r.get("name"));
        assertEquals(List.of("事务提醒", "快递查询"), saved);
        ViewPager pager = main.findViewById(R.id.viewpager);
        // The two shortcuts are expected on a single pager page, in slots 1 and 2.
        TestSupport.waitFor("the tool pager", () -> pager.getChildCount() == 1);
        assertEquals("事务提醒", ((TextView) pager.findViewById(R.id.desc1)).getText().toString());
        assertEquals("快递查询", ((TextView) pager.findViewById(R.id.desc2)).getText().toString());
        pager.findViewById(R.id.iv_tool1).performClick();
        assertEquals(ExamRemindActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        pager.findViewById(R.id.iv_tool2).performClick();
        assertEquals(ExpressInquiryActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFifthShortcutIsRefused() {
        // The first four taps are accepted; only the fifth must raise the toast saying no more
        // than 4 items can be added.
        for (String name : new String[] {"笔记", "事务提醒", "校园答疑", "失物招领", "快递查询"}) tap(name);
        assertEquals("不能添加超过4个功能项", ShadowToast.getTextOfLatestToast());
    }
}
