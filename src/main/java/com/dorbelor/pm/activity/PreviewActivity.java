/*
 * Shows a swipeable introduction of preview images, then hands off to number login. onCreate
 * builds one ImageView per drawable in previewImageIds and binds three dot views. It attaches an
 * inner adapter that serves those prebuilt views, and a listener that moves the highlighted dot
 * and shows the enter button on the final page. Tapping that button starts LoginByNumberActivity
 * and finishes this screen, and onDestroy drops the view references.
 */
package com.dorbelor.pm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelnodor.mcrp_student.R;

import java.util.ArrayList;
import java.util.List;

public class PreviewActivity extends BaseActivity implements View.OnClickListener {

    private ViewPager viewPager;
    private LinearLayout dotLayout;
    private Button intoButton;
    /**
     * Its length sets the page count and the last index that reveals the button, so it must stay
     * in step with the three dot ids bound in onCreate.
     */
    private static final int[] previewImageIds = new int[]{R.drawable.preview01, R.drawable.preview02, R.drawable.preview03};
    private List<ImageView> pageImages;
    private List<View> dotViews;
    /**
     * Written by the page listener; 0 matches the page the pager opens on.
     */
    private int currentPage = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_preview);
        pageImages = new ArrayList<ImageView>();
        for (int i = 0; i < previewImageIds.length; i++) {
            ImageView img = new ImageView(this);
            img.setBackgroundResource(previewImageIds[i]);
            img.setScaleType(ImageView.ScaleType.CENTER_CROP);
            pageImages.add(img);
        }

        dotLayout = (LinearLayout) findViewById(R.id.dotLayout);
        intoButton = (Button) findViewById(R.id.intoBtn);
        intoButton.setOnClickListener(this);
        // Hidden at start because the pager opens on page 0, not on the last page.
        intoButton.setVisibility(View.GONE);
        dotViews = new ArrayList<View>();
        // Dot order must match page order, since the listener indexes this list by page position.
        dotViews.add(findViewById(R.id.v_dot0));
        dotViews.add(findViewById(R.id.v_dot1));
        dotViews.add(findViewById(R.id.v_dot2));
        viewPager = (ViewPager) findViewById(R.id.vp);
        viewPager.setAdapter(new PreviewPagerAdapter());
        viewPager.setOnPageChangeListener(new PreviewPageChangeListener());
    }

    private class PreviewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return previewImageIds.length;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // This identity check works because instantiateItem returns the page view itself as
            // its key.
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(pageImages.get(position));
            return pageImages.get(position);
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public void startUpdate(View arg0) {
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void finishUpdate(View arg0) {
        }
    }

    private class PreviewPageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * Starts at 0 to match the first page, and holds the dot to reset on the next selection.
         */
        private int lastPosition = 0;

        @Override
        public void onPageSelected(int position) {
            currentPage = position;
            // The old dot is reset before the new one is highlighted, so if position equals
            // lastPosition the current style is applied last and wins.
            dotViews.get(lastPosition).setBackgroundResource(R.drawable.ic_preview_dot_normal);
            dotViews.get(position).setBackgroundResource(R.drawable.ic_preview_dot_current);
            lastPosition = position;
            // With three images the last index is 2, so only selecting page 2 shows the button,
            // and moving back to page 0 or 1 hides it again.
            if (currentPage == previewImageIds.length - 1) {
                intoButton.setVisibility(View.VISIBLE);
            } else {
                dotLayout.setVisibility(View.VISIBLE);
                intoButton.setVisibility(View.GONE);
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

    }

    @Override
    public void onClick(View view) {
        // The button is the only view given this listener here; the check makes clicks from any
        // other view do nothing.
        if (view == intoButton) {
            Intent intent = new Intent(this, LoginByNumberActivity.class);
            startActivity(intent);
            // Finishing removes the introduction from the back stack, so pressing Back in the
            // login screen does not return here.
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the lists and views lets the destroyed activity release its page images.
        viewPager = null;
        if (pageImages != null) {
            pageImages.clear();
            pageImages = null;
        }
        if (dotViews != null) {
            dotViews.clear();
            dotViews = null;
        }
        dotLayout = null;
        intoButton = null;
    }
}
