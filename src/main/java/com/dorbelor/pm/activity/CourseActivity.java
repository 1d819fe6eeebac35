/*
 * Shows a weekly timetable made of three parts: a header row of weekday labels, a 12-row list of
 * period numbers on the left, and course blocks placed over a FrameLayout at pixel offsets worked
 * out from the screen width. The width of one day column, lessonWidth, is also used as the row
 * height, so the blocks line up with the period rows. onCreate sets these sizes before it builds
 * the header and the blocks, and it builds the week popup last. The popup drops down under the
 * week label and lists twenty weeks. Picking a week only changes the label, and the course data is
 * a fixed list.
 */
package com.dorbelor.pm.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnodor.mcrp_student.R;
import com.dorbelor.pm.util.DisplayUtils;
import com.dorbelor.pm.main.MCRPStudentApplication;
import com.dorbelor.pm.models.Course;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 课表页面
 */
public class CourseActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Index 0 is an empty placeholder so that index i matches header column i, where column 0 is
     * the period-number column.
     */
    String[] weekNames = {"", "周一", "周二", "周三", "周四", "周五", "周六", "周日"};
    /**
     * itemWidth is the fixed width of the left period column, read from a dimension resource;
     * itemHeight is set equal to lessonWidth in onCreate.
     */
    int itemWidth, itemHeight;//格子宽高
    private LinearLayout weekTitleBar;
    private FrameLayout courseTableFrame;
    private ListView courseTableListView;
    private LinearLayout chooseCourseLayout;
    private TextView weekTextView;
    private ListView weekListView;
    private PopupWindow weekPopup;
    private int screenWidth;
    private int lessonWidth;// 每一格的宽度
    /**
     * Eight colours; createCourseView picks one with nextInt(8), so that bound must match this
     * array's length.
     */
    private int  [] courseColors = {Color.rgb(254, 148, 145), Color.rgb(131, 210, 110), Color.rgb(187, 140, 228), Color.rgb(131, 190, 247), Color.rgb(98, 192, 208), Color.rgb(68, 231, 227), Color.rgb(253, 184, 45), Color.rgb(131, 211, 111)};
    // 周次
    String[] weeks = new String[20];
    // 列表显示的周次
    final int visibleWeekCount = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course);
        Button rightButton = (Button) findViewById(R.id.rightButton);
        Button leftButton = (Button) findViewById(R.id.leftButton);
        weekTitleBar = (LinearLayout) findViewById(R.id.week_titlebar);
        courseTableListView = (ListView) findViewById(R.id.titlebar_course_table_listview);
        courseTableFrame = (FrameLayout) findViewById(R.id.titlebar_course_table_framelayout);
        chooseCourseLayout = (LinearLayout) findViewById(R.id.ll_choosecourse);
        chooseCourseLayout.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        screenWidth = DisplayUtils.getScreenWidth(this);
        itemWidth = getResources().getDimensionPixelSize(R.dimen.item_width);
        // Screen width minus the period column, split across seven days by integer division; e.g.
        // 1080 px and an 80 px column give 1000 / 7 = 142 px, and the leftover pixels go unused.
        lessonWidth = (screenWidth - itemWidth) / 7;
        // Row height equals column width, so blocks placed at multiples of lessonWidth line up
        // with the 12 period rows.
        itemHeight = lessonWidth;
        // Must run after itemHeight is set, because header cells take it as their height.
        initWeekdayHeader();
        courseTableListView.setAdapter(new CourseGridAdapter());
        List<Course> courseData = getCourseList();
        // Each course becomes an absolutely positioned child of the frame.
        for (int i = 0; i < courseData.size(); i++) {
            courseTableFrame.addView(createCourseView(courseData.get(i)));
        }
        // Built last; toggleWeekPopup dereferences weekPopup, weekTextView and weekListView, which
        // are only assigned here.
        initWeekPopup();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftButton:
                finish();
                // Applied right after finish so the closing screen uses the application's
                // right-side transition.
                MCRPStudentApplication.getInstance().applyRightTransition(CourseActivity.this);
                break;
            case R.id.rightButton:
                Intent intent = new Intent(this, CourseSettingActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_choosecourse:
                toggleWeekPopup();
                break;
        }

    }

    /**
     * 显示周次Popup
     */
    private void toggleWeekPopup() {
        if (weekPopup.isShowing()) {
            weekPopup.dismiss();
        } else {
            // measure(0, 0) passes UNSPECIFIED specs, so views report their natural sizes even
            // outside a layout pass.
            weekTextView.measure(0, 0);
            //下拉箭头
            ImageView iv = (ImageView) findViewById(R.id.time_xia);
            iv.measure(0, 0);
            int ivwidth = iv.getMeasuredWidth();

            // Centres the popup under the label plus arrow: label 120 px, arrow 30 px and list 200
            // px give (150 - 200) / 2 = -25, shifting it 25 px left. weekListView's width comes
            // from the measure in initWeekPopup.
            int offset = (weekTextView.getMeasuredWidth() + ivwidth - weekListView.getMeasuredWidth()) / 2;
            weekPopup.showAsDropDown(weekTextView, offset, 0);
        }
    }

    /**
     * 周次popup
     */

    private void initWeekPopup() {
        // Fills the labels 第1周 through 第20周; the loop bound must match the weeks array size.
        for (int i = 0; i < 20; i++) {
            weeks[i] = "第" + (i + 1) + "周";
        }
        weekTextView = (TextView) findViewById(R.id.time_which);
        weekTextView.setText(weeks[0]);
        weekListView = new ListView(this);
        weekListView.setVerticalScrollBarEnabled(false);
        weekListView.setOverScrollMode(View.OVER_SCROLL_NEVER);// 设置listview不能overscroll
        weekPopup = new PopupWindow(weekListView);
        weekListView.setAdapter(new WeekAdapter());
        // Measured with unspecified specs so its measured size can size the popup below.
        weekListView.measure(0, 0);

        // Height is the measured list height times visibleWeekCount (5 here, since weeks has 20
        // entries), falling back to the entry count when fewer weeks exist.
        weekPopup.setHeight(weekListView.getMeasuredHeight() * (weeks.length >= visibleWeekCount ? visibleWeekCount : weeks.length));
        // listview的宽度
        weekPopup.setWidth(weekListView.getMeasuredWidth() - 20);
        // A focusable popup takes touch and back-key input, and outside touches dismiss it; a
        // background drawable is set too, which PopupWindow needs for outside-touch dismissal on
        // older platforms.
        weekPopup.setFocusable(true);
        weekPopup.setOutsideTouchable(true);
        weekPopup.setBackgroundDrawable(getResources().getDrawable(android.R.color.background_light));
        weekPopup.setOutsideTouchable(true);
        weekListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
                // Selecting a week only closes the popup and updates the label; the course blocks
                // are not filtered by week.
                weekPopup.dismiss();
                weekTextView.setText(weeks[position]);
            }
        });
    }

    //获取课程数据
    public List<Course> getCourseList() {
        // Builds a new fixed list on each call: ten courses, two for each value 1 to 5 of the last
        // constructor argument. Placement comes from the Course getters read in createCourseView.
        List<Course> mCourseData = new ArrayList<>();
        mCourseData.add(new Course("软件工程", "A402", 1, 4, "典韦", "1002", 1));
        mCourseData.add(new Course("C语言", "A101", 6, 3, "甘宁", "1001", 1));

        mCourseData.add(new Course("计算机组成原理", "A106", 6, 3, "马超", "1001", 2));
        mCourseData.add(new Course("数据库原理", "A105", 2, 3, "孙权", "1008", 2));

        mCourseData.add(new Course("计算机网络", "A405", 6, 2, "司马懿", "1009", 3));
        mCourseData.add(new Course("电影赏析", "A112", 9, 2, "诸葛亮", "1039", 3));

        mCourseData.add(new Course("数据结构", "A223", 1, 3, "刘备", "1012", 4));
        mCourseData.add(new Course("操作系统", "A405", 6, 3, "曹操", "1014", 4));

        mCourseData.add(new Course("Android开发", "C120", 1, 4, "黄盖", "1250", 5));
        mCourseData.add(new Course("游戏设计原理", "C120", 8, 4, "陆逊", "1251", 5));
        return mCourseData;
    }

    /**
     * 初始化课表头部
     */
    public void initWeekdayHeader() {
        // Column 0 gets the fixed itemWidth and the text 8月; columns 1 to 7 use weight 1 to share
        // the rest of the bar, each showing a two-digit index over the day name, e.g. i = 1 gives
        // 01 above 周一.
        for (int i = 0; i < weekNames.length; i++) {
            TextView tv = new TextView(this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, itemHeight);
            if (i > 0) {
                lp.weight = 1;
            } else {
                lp.width = itemWidth;
            }
            tv.setGravity(Gravity.CENTER);
            tv.setLayoutParams(lp);
            tv.setTextSize(14);
            tv.setTextColor(getResources().getColor(android.R.color.black));
            tv.setText(i > 0 ? "0" + i + "\n" + weekNames[i] : "8月");
            weekTitleBar.addView(tv);
        }
    }

    /**
     * 创建课程布局
     *
     * @param course
     */
    public View createCourseView(Course course) {
        View courseView = LayoutInflater.from(this).inflate(R.layout.course_item, null);
        RelativeLayout courselayout = (RelativeLayout) courseView.findViewById(R.id.course_item_bg);
        TextView courseNameTextView = (TextView) courseView.findViewById(R.id.course_item_tx);
        int margin1Dp = getResources().getDimensionPixelSize(R.dimen.margin1dp);
        int marginLessonDp = getResources().getDimensionPixelSize(R.dimen.item_width);
        // Recomputed locally with the same formula as the field set in onCreate, which it shadows.
        int lessonWidth = (screenWidth - marginLessonDp) / 7;

        courseNameTextView.setText(course.getName() + " " + course.getRoom());
        int courseWidth = lessonWidth - margin1Dp * 2;
        // Height spans getStep() rows, less a one-dp margin at the top and at the bottom.
        int courseHeight = course.getStep() * lessonWidth - margin1Dp * 2;
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(courseWidth, courseHeight);
        // Left skips getDay() - 1 day columns, the period column and two margins; top skips
        // getStart() - 1 rows. E.g. lessonWidth 142, itemWidth 80, margin 2, day 3, start 6, step
        // 2 give width 138, height 280, left 368, top 712.
        layoutParams.setMargins((course.getDay() - 1) * lessonWidth + marginLessonDp + margin1Dp + margin1Dp, (course.getStart() - 1) * lessonWidth + margin1Dp, 0, 0);
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        courselayout.setLayoutParams(layoutParams);
        // Colour is random on each call, so the same course can get a different colour each time
        // the activity is created.
        courseView.setBackgroundColor(courseColors[new Random().nextInt(8)]);
        return courseView;
    }

    /**
     * Rows are built in code at 200 x 50 px. Styling is applied only when a view is first created,
     * but the text is reset on every call because a recycled view still shows its old week.
     */
    private class WeekAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return weeks.length;
        }

        @Override
        public Object getItem(int position) {
            return weeks[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (null == convertView) {
                convertView = new TextView(CourseActivity.this);
                AbsListView.LayoutParams lp = new AbsListView.LayoutParams(200, 50);
                convertView.setLayoutParams(lp);
                ((TextView) convertView).setTextSize(14);
                ((TextView) convertView).setGravity(Gravity.CENTER);
                ((TextView) convertView).setBackgroundResource(R.drawable.bg_course_week_item);
            }
            ((TextView) convertView).setText(weeks[position]);
            return convertView;
        }
    }

    /**
     * Supplies the period numbers 1 to 12 for the left column. Each cell is itemWidth by
     * itemHeight, so row k sits exactly where courses starting at period k are placed.
     */
    private class CourseGridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return 12;
        }

        @Override
        public Object getItem(int position) {
            return position + 1;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (null == convertView) {
                convertView = new TextView(CourseActivity.this);
                AbsListView.LayoutParams lp = new AbsListView.LayoutParams(itemWidth, itemHeight);
                convertView.setLayoutParams(lp);
                ((TextView) convertView).setGravity(Gravity.CENTER);
            }
            ((TextView) convertView).setText(String.valueOf(position + 1));

            return convertView;
        }
    }
}
