/*
 * Maps activity type codes to display names and default pictures: it finds the code's index in
 * CreateActivityType.typeIds and reads the parallel arrays at that index. It also opens
 * advertisement pages in the in-app web view and lays out image thumbnails in a grid.
 */
package com.dorbelor.pm.util;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;

import com.dorbelor.pm.activity.CreateActivityType;
import com.dorbelor.pm.activity.WebViewStandardActivity;
import com.dorbelor.pm.main.MCRPStudentApplication;
import com.dorbelor.pm.models.Advertisement;
import com.pelnodor.mcrp_student.R;

import java.util.List;

/** 活动类型(401-406)的名称与默认图片,以及广告、图片九宫格的公用处理 */
public class ActTypeFormatter {
    /**
     * Parallel to CreateActivityType.typeIds: the picture at index i belongs to the type at index
     * i, so both arrays must stay in the same order.
     */
    private static final int[] TYPE_PICS = {R.drawable.ic_sendmessage_competition, R.drawable.ic_sendmessage_performance,
            R.drawable.ic_sendmessage_speech, R.drawable.ic_sendmessage_learning, R.drawable.ic_sendmessage_public,
            R.drawable.ic_sendmessage_another};

    /**
     * Linear scan; -1 means the code is not a known type, and both lookups fall back on that case.
     */
    private static int indexOf(int actType) {
        for (int i = 0; i < CreateActivityType.typeIds.length; i++) {
            if (CreateActivityType.typeIds[i] == actType) {
                return i;
            }
        }
        return -1;
    }

    /** 类型名称,如 401 为"比赛";未知类型为"其他" */
    public static String getTypeName(int actType) {
        int i = indexOf(actType);
        return i < 0 ? "其他" : CreateActivityType.typeNames[i];
    }

    /** 该类型活动没有图片时显示的图;非活动类型(如 0)为通用的图片占位图 */
    public static int getDefaultImageRes(int actType) {
        int i = indexOf(actType);
        return i < 0 ? R.drawable.image_common_default_pics_bg : TYPE_PICS[i];
    }

    /** 打开广告指向的网页 */
    public static void openAdvertisement(Advertisement advertisement, Activity activity) {
        // A missing advertisement or an empty URL does nothing, so no blank web page opens.
        if (advertisement == null || TextUtils.isEmpty(advertisement.getUrl())) {
            return;
        }
        Intent intent = new Intent(activity, WebViewStandardActivity.class);
        intent.putExtra("url", advertisement.getUrl());
        intent.putExtra("title", advertisement.getTitle());
        activity.startActivity(intent);
        MCRPStudentApplication.getInstance().applyLeftTransition(activity);
    }

    /** 把图片排进九宫格:1 张一列,2、4 张两列,其余三列 */
    public static void addImagesToGrid(ViewGroup grid, List<ImageView> images) {
        grid.removeAllViews();
        int count = images.size();
        // The column count depends on the image total: 1 gives 1 column, 2 or 4 give 2, and 0, 3
        // or 5 and more give 3. A grid that is not a GridLayout keeps its own column setup.
        if (grid instanceof GridLayout) {
            ((GridLayout) grid).setColumnCount(count == 1 ? 1 : (count == 2 || count == 4) ? 2 : 3);
        }
        int size = (int) grid.getResources().getDimension(R.dimen.gridview_image_width);
        int space = (int) grid.getResources().getDimension(R.dimen.gridview_image_space);
        for (ImageView image : images) {
            ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(size, size);
            // Only right and bottom margins are set, so neighbouring cells are separated by a
            // single gap.
            params.setMargins(0, 0, space, space);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            grid.addView(image, params);
        }
    }
}
