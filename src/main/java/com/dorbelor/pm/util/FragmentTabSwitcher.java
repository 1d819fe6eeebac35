/*
 * Swaps fragments inside one container when the user taps tab views. The constructor fixes the
 * fragment list and container; setTabGroup must be called before init, which wires a click handler
 * on each of the first min(tabs, fragments) children and shows fragment 0. selectTab adds a
 * fragment the first time it is shown and afterwards only hides and shows, so fragments keep their
 * state between switches.
 */
package com.dorbelor.pm.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;

import java.util.List;

/** 顶部标签(tabGroup 的第 i 个子 View)切换容器里的第 i 个 Fragment */
public class FragmentTabSwitcher {
    public interface OnTabClickListener {
        void onTabClick(View tab, int index);
    }

    private final FragmentManager fragmentManager;
    private final List<Fragment> fragments;
    private final int containerId;
    private LinearLayout tabGroup;
    private OnTabClickListener listener;
    /**
     * -1 means nothing is shown yet, so the first selectTab(0) is not skipped as a repeat.
     */
    private int current = -1;

    public FragmentTabSwitcher(FragmentManager fragmentManager, List<Fragment> fragments, int containerId) {
        this.fragmentManager = fragmentManager;
        this.fragments = fragments;
        this.containerId = containerId;
    }

    public void setTabGroup(LinearLayout tabGroup) {
        this.tabGroup = tabGroup;
    }

    public void setOnTabClickListener(OnTabClickListener listener) {
        this.listener = listener;
    }

    /** 给标签设置点击事件并显示第一页 */
    public void init() {
        int count = Math.min(tabGroup.getChildCount(), fragments.size());
        for (int i = 0; i < count; i++) {
            final int index = i;
            tabGroup.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(index);
                    // The listener is called even when the tapped tab was already selected and
                    // selectTab did nothing.
                    if (listener != null) {
                        listener.onTabClick(v, index);
                    }
                }
            });
        }
        selectTab(0);
    }

    public void selectTab(int index) {
        // Out-of-range indexes and the current tab are ignored, so repeated taps cause no
        // transaction.
        if (index < 0 || index >= fragments.size() || index == current) {
            return;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);
            if (i == index) {
                if (!fragment.isAdded()) {
                    transaction.add(containerId, fragment);
                }
                transaction.show(fragment);
            } else if (fragment.isAdded()) {
                transaction.hide(fragment);
            }
        }
        // Allows the commit after the activity saved its state; the switch may then be lost if the
        // activity is restored.
        transaction.commitAllowingStateLoss();
        current = index;
        if (tabGroup != null) {
            // Every child of the tab group gets its selected state updated, including children
            // beyond the fragment count.
            for (int i = 0; i < tabGroup.getChildCount(); i++) {
                tabGroup.getChildAt(i).setSelected(i == index);
            }
        }
    }
}
