/*
 * Lets the user create a new reminder or edit one passed in as the "remind" extra, then saves it
 * and hands it to ExamRemindService. onCreate binds the service, binds views, fills the form from
 * the extra and wires the listeners, and onDestroy unbinds the service. The time comes from a
 * bottom-sheet time picker and the lead time from an action sheet. On save, the form is validated
 * and copied into the ExamRemind, which is written to the user database. The service is then told
 * to add or update it, and the activity finishes with RESULT_OK.
 */
package com.dorbelor.pm.activity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.pelnodor.mcrp_student.R;
import com.lidroid.xutils.util.LogUtils;
import com.dorbelor.pm.util.DateUtils;
import com.dorbelor.pm.main.MCRPStudentApplication;
import com.dorbelor.pm.models.ExamRemind;
import com.dorbelor.pm.service.ExamRemindService;
import com.dorbelor.pm.widget.ActionSheetDialog;
import com.dorbelor.pm.widget.time.DateFormatChecker;
import com.dorbelor.pm.util.DisplayUtils;
import com.dorbelor.pm.widget.time.TimePicker;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 创建考试提醒或自定义提醒活动，传入参数为{@link com.dorbelor.pm.models.ExamRemind}
 */

public class RemindCreateActivity extends BaseActivity implements View.OnClickListener{
    @Bind(R.id.topbar_title)
    TextView topbarTitle;
    @Bind(R.id.leftButton)
    Button leftButton;
    @Bind(R.id.rightButton)
    Button rightButton;
    @Bind(R.id.et_remind_content)
    EditText remindContent;
    @Bind(R.id.tv_remind_time)
    TextView remindTime;
    @Bind(R.id.et_remind_where)
    EditText remindWhere;
    @Bind(R.id.tv_remind_type)
    TextView remindType;
    @Bind(R.id.radioGroup)
    RadioGroup radioGroup;

    /**
     * Null while creating a new reminder. saveRemind uses this to choose between insert and
     * update.
     */
    private ExamRemind remind;
    private boolean isExamRemind = true; //用来标记 是否是考试提醒 true/false = 考试/自定义
    /**
     * Replaced each time the picker opens. The confirm listener reads this field to get the chosen
     * time.
     */
    private TimePicker timePicker;

    /**
     * Stays null until onServiceConnected runs. Disconnection does not clear it.
     */
    private ExamRemindService remindService;
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            remindService = ((ExamRemindService.ExamRemindBinder)service).getService();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_exam_detail);

        Intent service = new Intent(RemindCreateActivity.this, ExamRemindService.class);
        // Binding starts here and is paired with unbindService in onDestroy.
        bindService(service, serviceConnection, Context.BIND_AUTO_CREATE);

        // This must run before fillFields, which writes into the bound views.
        ButterKnife.bind(this);

        Intent intent = getIntent();
        if (intent != null){
            remind = (ExamRemind) intent.getSerializableExtra("remind");
            // Without the extra, the form starts empty and isExamRemind keeps its default of true.
            if (remind != null) fillFields();
        }

        topbarTitle.setText("事务提醒");

        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText("完成");
        rightButton.setBackgroundColor(0);

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);

        remindTime.setOnClickListener(this);
        remindType.setOnClickListener(this);

        // The listener is attached only after fillFields has run. So fillFields sets isExamRemind
        // itself rather than relying on this callback.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                    switch (checkedId){
                        case R.id.radio_exam:
                            RemindCreateActivity.this.isExamRemind = true;
                            break;
                        case R.id.radio_custom:
                            RemindCreateActivity.this.isExamRemind = false;
                            break;
                    }
            }
        });

    }

    //普通数据填充
    private void fillFields() {

        remindContent.setText(remind.remindContent);
        remindTime.setText(remind.remindDate);
        remindType.setText(remind.remindType);
        remindWhere.setText(remind.remindWhere);

        // type 1 = 自定义提醒
        if (remind.type == 1){
            radioGroup.check(R.id.radio_custom);
            // Set directly because check() runs before the radio listener exists.
            isExamRemind = false;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.leftButton:
                // Cancelling still reports RESULT_OK, but without data. Nothing is saved.
                setResult(RESULT_OK);
                finish();
                MCRPStudentApplication.getInstance().applyRightTransition(RemindCreateActivity.this);
                break;
            case R.id.rightButton:
                saveRemind();
                break;
            case R.id.tv_remind_time:
                showTimePicker(remindTime);
                break;
            case R.id.tv_remind_type:
                showRemindTypeDialog();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        // Back is consumed by returning true, and it finishes with RESULT_OK. Unlike leftButton,
        // it applies no transition.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ret = true;
            setResult(RESULT_OK);
            finish();
        }
        else ret = super.onKeyDown(keyCode, event);
        return ret;
    }
    private void saveRemind() {

            // True only when this save created the ExamRemind. It picks addRemind or updateRemind
            // below.
            boolean isInsert = false;
            if (validateInput()) {
                if (remind == null) {
                    remind = new ExamRemind();
                    isInsert = true;
                }

                remind.remindContent = remindContent.getText().toString().trim();
                // Holds the slash-formatted text that validateInput already parsed.
                remind.remindDate = remindTime.getText().toString();
                remind.remindWhere = remindWhere.getText().toString();
                remind.remindType = remindType.getText().toString();
                remind.ownerid = MCRPStudentApplication.getCurrentUserId();
                // 0 = 考试提醒, 1 = 自定义提醒
                remind.type = isExamRemind ? 0 : 1;
                // This is reset to false on every save, edits included.
                remind.hasRemind = false;

                try {
                    // The database write happens first, and the service is only told after it
                    // succeeds. If it throws, the service is never called.
                    MCRPStudentApplication.getUserDb().saveOrUpdate(remind);
                    if (isInsert) {
                        remindService.addRemind(remind);
                    }
                    else
                        remindService.updateRemind(remind);
                } catch (com.lidroid.xutils.exception.DbException e) {
                    e.printStackTrace();
                    if (isInsert) {
                        // A failed insert drops the new object. The next attempt then starts fresh
                        // with isInsert true again.
                        remind = null;
                    }
                    Toast.makeText(RemindCreateActivity.this, "保存失败!", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
                MCRPStudentApplication.getInstance().applyRightTransition(this);
            }
    }

    /**
     * Checks run in order: content, then time, then lead time. Only the first failing check shows
     * a toast. Returns true only when every field is filled and the time parses and is not in the
     * past.
     */
    private boolean validateInput() {
        boolean valid = false;
        if ("".equals(remindContent.getText().toString().trim()))
            Toast.makeText(RemindCreateActivity.this,"请输入提醒内容!" , Toast.LENGTH_SHORT).show();
        else if ("".equals(remindTime.getText().toString()))
            Toast.makeText(RemindCreateActivity.this, "请选择时间!", Toast.LENGTH_SHORT).show();
        else if ("".equals(remindType.getText().toString()))
            Toast.makeText(RemindCreateActivity.this,"请输入提醒时间!",Toast.LENGTH_SHORT).show();
        else {
            // This is the slash format that the picker's confirm handler writes into remindTime.
            SimpleDateFormat sf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
            try {
                Date remindDate = sf.parse(remindTime.getText().toString());
                Date now = new Date();
                // The chosen time has only minute precision, so the current minute already counts
                // as past. For example, with now at 10:30:20 and 10:30 chosen, the difference is
                // -20000 ms and the time is rejected.
                if((remindDate.getTime() - now.getTime()) < 0)
                    Toast.makeText(this, "不能创建早于当前时间的事务!", Toast.LENGTH_SHORT).show();
                else valid = true;
            } catch (ParseException e) {
                // Unparseable text shows no toast. It just leaves valid false.
                e.printStackTrace();
            }
        }
        return valid;
    }

    private void showRemindTypeDialog(){

        // Index order in this array matches the cases in onItemClick below.
        ActionSheetDialog.showActionSheet(this,"提示",
                new String[]{"提前一小时","提前一天" ,"提前一周","不提醒"},
                new ActionSheetDialog.ActionSheetListener() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onItemClick(String result, int which) {
                        LogUtils.e(which + " : "+ result);
                        // Each index writes back the same label that was shown at that position.
                        // An index outside 0 to 3 changes nothing.
                        switch (which) {
                            case 0:
                                RemindCreateActivity.this.remindType.setText("提前一小时");
                                break;
                            case 1:
                                RemindCreateActivity.this.remindType.setText("提前一天");
                                break;
                            case 2:
                                RemindCreateActivity.this.remindType.setText("提前一周");
                                break;
                            case 3:
                                RemindCreateActivity.this.remindType.setText("不提醒");
                                break;
                        }
                    }
                });
    }

    private void showTimePicker(final TextView textView) {
        final String now;
        String oldText = textView.getText().toString();
        // With an empty field, the picker starts from the current time in dash format.
        if (oldText.isEmpty()) {
            Calendar c = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            now = sdf.format(c.getTime());
        } else {
            now = oldText;
        }
        // It defaults to the current time and is moved only if now passes the dash-format check
        // below. Text in slash format does not match that check, so it leaves the calendar at the
        // current time.
        Calendar calendar = Calendar.getInstance();

        View timepickerview = LayoutInflater.from(this).inflate(
                R.layout.timepicker, null);
        timePicker = new TimePicker(timepickerview, true);
        if (DateFormatChecker.isValidDate(now, "yyyy-MM-dd HH:mm")) {
            try {
                DateFormat dateFormat = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm", Locale.CHINA);
                calendar.setTime(dateFormat.parse(now));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        timePicker.screenHeight = DisplayUtils.getScreenHeight(this);
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based (January is 0) and is passed to setDateTime unchanged.
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int mHour = calendar.get(Calendar.HOUR_OF_DAY);
        int mMinute = calendar.get(Calendar.MINUTE);
        timePicker.setDateTime(year, month, day, mHour, mMinute);

        final Dialog dialog = ActionSheetDialog.showViewDialog(this, timepickerview,
                Gravity.BOTTOM);

        // The only path that writes remindTime. Dismissing the dialog any other way keeps the old
        // text.
        timepickerview.findViewById(R.id.timePicker_confirm)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        LogUtils.i(timePicker.getTime());
                        // Converts the picker's dash format to the slash format that validateInput
                        // parses. For example, 2024-05-01 09:00 becomes 2024/05/01 09:00.
                        textView.setText(DateUtils.convertFormat(timePicker.getTime(),"yyyy-MM-dd HH:mm","yyyy/MM/dd HH:mm"));
                    }
                });

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the binding made in onCreate. It comes after super.onDestroy.
        unbindService(serviceConnection);
        System.out.println("RemindCreateActivity:onDestroy");
    }
}
