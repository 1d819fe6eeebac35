/*
 * Shows the six activity types as an icon grid. Tapping one opens CreateActivity with that type's
 * numeric id and the circle id this screen was started with, then closes this screen. Going back,
 * by the left button or by the system back key, finishes the screen with the application's
 * right-side transition. The name, id and icon arrays are parallel and are read by grid position.
 */
package com.dorbelor.pm.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnodor.mcrp_student.R;
import com.dorbelor.pm.main.MCRPStudentApplication;

/**
 * 活动类型（比赛、表演、...）展示
 */
public class CreateActivityType extends BaseActivity implements View.OnClickListener {
    /**
     * typeNames, typeIds and typeIcons are indexed by the same grid position, so they must keep
     * the same length and order. getCount uses typeNames.length, so a shorter icon or id array
     * would throw on the last cells.
     */
    public final static String[] typeNames = new String[]{"比赛", "表演", "讲座", "学习", "公益", "其他"};
    public final static int[] typeIds = new int[]{401, 402, 403, 404, 405, 406};
    Button backButton;
    Button rightButton;
    TextView titleTextView;
    GridView typeGrid;
    private int[] typeIcons = new int[]{R.drawable.ic_sendmessage_competition,
            R.drawable.ic_sendmessage_performance,
            R.drawable.ic_sendmessage_speech,
            R.drawable.ic_sendmessage_learning,
            R.drawable.ic_sendmessage_public,
            R.drawable.ic_sendmessage_another};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_activity_type);
        backButton = (Button) findViewById(R.id.leftButton) ;
        rightButton = (Button) findViewById(R.id.rightButton);
        titleTextView = (TextView) findViewById(R.id.topbar_title);
        backButton.setOnClickListener(this);
        titleTextView.setText("选择类型");
        rightButton.setVisibility(View.INVISIBLE);
        typeGrid = (GridView) findViewById(R.id.gridView);
        // A transparent selector hides the grid's default press highlight.
        typeGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
        typeGrid.setAdapter(new ActivityTypeAdapter());
        typeGrid.setOnItemClickListener(new ActivityTypeClickListener());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftButton:
                finish();
                MCRPStudentApplication.getInstance().applyRightTransition(CreateActivityType.this);
                break;
        }
    }

    /**
     * 返回操作
     */
    @Override
    public void onBackPressed() {
        // super.onBackPressed handles the back key; performClick then runs the left-button path so
        // the same right-side transition is applied.
        super.onBackPressed();
        backButton.performClick();
    }

    /**
     * 活动类型适配器
     */
    class ActivityTypeAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public ActivityTypeAdapter() {
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return typeNames.length;
        }

        @Override
        public Object getItem(int arg0) {
            // Items and ids go unused, because the click listener reads the arrays by position.
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int arg0, View arg1, ViewGroup arg2) {
            // Inflates a new cell on every call instead of reusing arg1; with six cells the cost
            // stays small.
            View view = inflater.inflate(R.layout.activity_type_item, arg2, false);
            ImageView image = (ImageView) view.findViewById(R.id.image);
            TextView content = (TextView) view.findViewById(R.id.content);
            image.setImageResource(typeIcons[arg0]);
            content.setText(typeNames[arg0]);
            return view;
        }

    }

    /**
     * 活动项点击监听
     */
    class ActivityTypeClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            Intent intent = new Intent(CreateActivityType.this, CreateActivity.class);
            // Passes on the incoming circleid, or -1 when the launching intent carried none.
            intent.putExtra("circleid", getIntent().getLongExtra("circleid", -1));
            // E.g. tapping the third cell (arg2 = 2) sends 403, the id paired with 讲座.
            intent.putExtra("typeId", typeIds[arg2]);
            startActivity(intent);
            // Finishing here removes this picker from the back stack, so going back from
            // CreateActivity skips it.
            finish();
            MCRPStudentApplication.getInstance().applyRightTransition(CreateActivityType.this);
        }
    }
}
