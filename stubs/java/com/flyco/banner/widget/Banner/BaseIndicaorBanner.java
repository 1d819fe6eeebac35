// Stand-in for H07000223's FlycoBanner 1.x (not served by any registry): only the members this app calls.
package com.flyco.banner.widget.Banner;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.flyco.banner.widget.Banner.base.BaseBanner;

import java.util.ArrayList;
import java.util.List;

/** A banner whose indicator is a row of dots, one per page, the current one highlighted. */
public abstract class BaseIndicaorBanner<E, T extends BaseIndicaorBanner<E, T>> extends BaseBanner<E, T> {

    private final List<View> dots = new ArrayList<View>();

    public BaseIndicaorBanner(Context context) {
        this(context, null, 0);
    }

    public BaseIndicaorBanner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseIndicaorBanner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public View onCreateIndicator() {
        LinearLayout row = new LinearLayout(context);
        dots.clear();
        int size = (int) (6 * context.getResources().getDisplayMetrics().density);
        for (int i = 0; i < list.size(); i++) {
            View dot = new View(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.leftMargin = size;
            row.addView(dot, params);
            dots.add(dot);
        }
        return row;
    }

    @Override
    public void setCurrentIndicator(int position) {
        for (int i = 0; i < dots.size(); i++) {
            dots.get(i).setBackgroundColor(i == position ? Color.WHITE : Color.GRAY);
        }
    }
}
