/*
 * Lets the user pick the current teaching week from a cyclic wheel built with the bounds 1 and 25,
 * shown in a centred dialog. Tapping the week row opens the picker preset to currentWeek.
 * Confirming stores the chosen week and shows it as 第N周, while cancelling keeps the old value.
 * currentWeek lives only in this activity instance and starts at 1.
 */
package com.dorbelor.pm.activity;

import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnodor.mcrp_student.R;
import com.dorbelor.pm.util.DisplayUtils;
import com.dorbelor.pm.widget.ActionSheetDialog;
import com.dorbelor.pm.widget.time.NumericWheelAdapter;
import com.dorbelor.pm.widget.time.WheelView;

public class CourseSettingActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout selectWeekLayout;
    private TextView currentWeekTextView;
    /**
     * A 1-based week; the wheel uses 0-based indexes, hence the -1 and +1 conversions in
     * showWeekPicker.
     */
    private int currentWeek = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coursesetting);
        TextView topbar_title = (TextView) findViewById(R.id.topbar_title);
        Button leftButton = (Button) findViewById(R.id.leftButton);
        topbar_title.setText("选择当前周数");
        currentWeekTextView = (TextView) findViewById(R.id.tv_currentweek);
        selectWeekLayout = (LinearLayout) findViewById(R.id.ll_select_week);
        selectWeekLayout.setOnClickListener(this);
        leftButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftButton:
                finish();
                break;
            case R.id.ll_select_week:
                showWeekPicker(currentWeek);
                break;
            default:
                break;
        }
    }

    /**
     * 周次选择器
     *
     * @param number 当前周次
     */
    private void showWeekPicker(int number) {
        View view = LayoutInflater.from(this).inflate(R.layout.numberpicker, null);
        final WheelView wv_number = (WheelView) view.findViewById(R.id.number);
        wv_number.setAdapter(new NumericWheelAdapter(1, 25));
        wv_number.setCyclic(true);
        wv_number.setCurrentItem(number - 1);
        // Integer division happens first: a 1920 px tall screen gives 1920 / 100 = 19, times 4 =
        // 76 px per item.
        wv_number.itemHeight = DisplayUtils.getScreenHeight(this) / 100 * 4;
        Dialog dialog = ActionSheetDialog.showViewDialog(this, view, Gravity.CENTER);
        Window mWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        // The dialog width is 80 percent of the screen height in landscape and of the screen width
        // otherwise; e.g. 1080 / 10 * 8 = 864 px.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            lp.width = DisplayUtils.getScreenHeight(this) / 10 * 8;
        else
            lp.width = DisplayUtils.getScreenWidth(this) / 10 * 8;
        mWindow.setAttributes(lp);
        // A final reference so both anonymous listeners can capture the dialog.
        final Dialog finalDialog = dialog;
        view.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finalDialog.dismiss();
                // The week is written only on confirm; cancel throws away the wheel position.
                currentWeek = wv_number.getCurrentItem() + 1;
                currentWeekTextView.setText("第" + currentWeek + "周");
            }
        });
        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finalDialog.dismiss();
            }
        });

    }
}
