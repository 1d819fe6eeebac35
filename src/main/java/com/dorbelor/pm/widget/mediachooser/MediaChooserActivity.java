/*
 * Lets the user pick several photos from the device's image store and hands back their file paths
 * by local broadcast. onCreate loads every image path, newest first, into paths, which both the
 * grid adapter and the done handler index by position. The grid keeps the checked state itself.
 * The click listener caps how many items stay checked and redraws so checked cells fade. onClick
 * turns the checked positions back into paths, adds their count to MediaChooserConfig's selected
 * count and broadcasts them before the screen closes.
 */
package com.dorbelor.pm.widget.mediachooser;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.support.v4.content.LocalBroadcastManager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelnodor.mcrp_student.R;
import com.dorbelor.pm.activity.BaseActivity;
import com.dorbelor.pm.main.MCRPStudentApplication;

import cn.zenlatra.media.ToastUtil;

import java.util.ArrayList;

/**
 * 从相册选多张图片(最多 MediaChooserConfig 的上限减去已选张数);
 * "完成"时发广播 kmsg_imageSelectedAction,extra "list" 为所选图片的路径
 */
public class MediaChooserActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Filled in onCreate. A grid position is also an index into this list.
     */
    private final ArrayList<String> paths = new ArrayList<String>();
    private GridView gridView;
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_chooser);
        ((TextView) findViewById(R.id.topbar_title)).setText("选择图片");
        findViewById(R.id.leftButton).setOnClickListener(this);
        Button doneButton = (Button) findViewById(R.id.rightButton);
        doneButton.setText("完成");
        doneButton.setOnClickListener(this);

        // Only the file-path column is asked for, sorted by date added descending, so column 0
        // below is that path and the newest photo comes first. A null cursor leaves the grid
        // empty.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                paths.add(cursor.getString(0));
            }
            cursor.close();
        }
        // Each cell is a square a third of the screen width, e.g. 360 by 360 pixels on a screen
        // 1080 pixels wide.
        final int size = getResources().getDisplayMetrics().widthPixels / 3;
        adapter = new ArrayAdapter<String>(this, 0, paths) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled cells already carry the scale type and size, so only new ones are set
                // up.
                ImageView image = (ImageView) convertView;
                if (image == null) {
                    image = new ImageView(getContext());
                    image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    image.setLayoutParams(new AbsListView.LayoutParams(size, size));
                }
                ImageLoader.getInstance().displayImage("file://" + getItem(position), image);
                image.setAlpha(gridView.isItemChecked(position) ? 0.4f : 1f); // 选中的变暗
                return image;
            }
        };
        gridView = (GridView) findViewById(R.id.gridview);
        gridView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int limit = MediaChooserConfig.getSelectionLimit(); // 调用方给的已是还能选的张数
                // The click has already toggled the item, so the count includes it. With a limit
                // of 3, checking a fourth item makes the count 4, which is over, and that item is
                // unchecked again. Unchecking an item lowers the count, so it never trips this
                // test.
                if (gridView.getCheckedItemCount() > limit) {
                    gridView.setItemChecked(position, false);
                    ToastUtil.showDefaultToast(MediaChooserActivity.this, "最多只能选择" + limit + "张图片", Toast.LENGTH_SHORT);
                }
                // Redraws the cells so each one's alpha matches its checked state.
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rightButton) {
            ArrayList<String> list = new ArrayList<String>();
            // After an item is unchecked, the array can still hold its position mapped to false,
            // hence the valueAt test.
            SparseBooleanArray checked = gridView.getCheckedItemPositions();
            for (int i = 0; i < checked.size(); i++) {
                if (checked.valueAt(i)) {
                    list.add(paths.get(checked.keyAt(i)));
                }
            }
            // With nothing picked, the screen stays open and nothing is sent.
            if (list.isEmpty()) {
                ToastUtil.showDefaultToast(this, "请选择图片", Toast.LENGTH_SHORT);
                return;
            }
            // The running count grows by this pick before the broadcast goes out.
            MediaChooserConfig.setSelectedCount(MediaChooserConfig.getSelectedCount() + list.size());
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("kmsg_imageSelectedAction").putStringArrayListExtra("list", list));
        }
        // Reached by the done button after a send, and by any other click such as the left button,
        // which sends nothing.
        finish();
        MCRPStudentApplication.getInstance().applyRightTransition(this);
    }
}
