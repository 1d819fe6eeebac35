// Stand-in for H07000223's FlycoBanner 1.x (not served by any registry): only the members this app calls.
package com.flyco.banner.widget.Banner.base;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A ViewPager showing one item view per source element, over a bottom bar holding the page title and the
 * indicator; it can scroll on by itself to the next page every few seconds.
 */
public abstract class BaseBanner<E, T extends BaseBanner<E, T>> extends RelativeLayout {

    public interface OnItemClickL {
        void onItemClick(int position);
    }

    /**
     * The scroll period is fixed at five seconds in this stub, while FlycoBanner lets it be
     * changed with setPeriod.
     */
    private static final long PERIOD_MS = 5000;

    protected Context context;
    protected List<E> list = new ArrayList<E>();
    protected int currentPositon;
    private final ViewPager vp;
    private final TextView tvTitle;
    private final LinearLayout indicatorContainer;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean isAutoScrollEnable = true;
    private boolean isAutoScroll;
    private OnItemClickL onItemClickL;

    private final Runnable scrollToNext = new Runnable() {
        @Override
        public void run() {
            if (isAutoScroll && list.size() > 1) {
                vp.setCurrentItem((vp.getCurrentItem() + 1) % list.size());
                handler.postDelayed(this, PERIOD_MS);
            }
        }
    };

    public BaseBanner(Context context) {
        this(context, null, 0);
    }

    public BaseBanner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseBanner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        vp = new ViewPager(context);
        addView(vp, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        LinearLayout bar = new LinearLayout(context);
        bar.setBackgroundColor(Color.parseColor("#55000000"));
        LayoutParams barParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        barParams.addRule(ALIGN_PARENT_BOTTOM);
        addView(bar, barParams);
        tvTitle = new TextView(context);
        tvTitle.setTextColor(Color.WHITE);
        tvTitle.setSingleLine(true);
        bar.addView(tvTitle, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        indicatorContainer = new LinearLayout(context);
        bar.addView(indicatorContainer, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        vp.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPositon = position;
                onTitleSlect(tvTitle, position);
                setCurrentIndicator(position);
            }
        });
    }

    /** The view of the item at position. */
    public abstract View onCreateItemView(int position);

    /** The indicator shown in the bottom bar, or null. */
    public abstract View onCreateIndicator();

    public abstract void setCurrentIndicator(int position);

    /** Called with the bar's title view when the page at position is shown. */
    public void onTitleSlect(TextView tv, int position) {
    }

    @SuppressWarnings("unchecked")
    public T setSource(List<E> list) {
        this.list = list;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T setAutoScrollEnable(boolean isAutoScrollEnable) {
        this.isAutoScrollEnable = isAutoScrollEnable;
        return (T) this;
    }

    public void setOnItemClickL(OnItemClickL onItemClickL) {
        this.onItemClickL = onItemClickL;
    }

    /** Shows the source: builds the pages and the indicator, then scrolls on by itself if that is enabled. */
    public void startScroll() {
        if (list == null) {
            throw new IllegalStateException("Data source is empty,you must setSource() before startScroll()");
        }
        if (currentPositon > list.size() - 1) {
            currentPositon = 0;
        }
        vp.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return list.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                View itemView = onCreateItemView(position);
                itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onItemClickL != null) {
                            onItemClickL.onItemClick(position);
                        }
                    }
                });
                container.addView(itemView);
                return itemView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        vp.setCurrentItem(currentPositon);
        indicatorContainer.removeAllViews();
        View indicator = onCreateIndicator();
        if (indicator != null) {
            indicatorContainer.addView(indicator);
        }
        if (!list.isEmpty()) {
            onTitleSlect(tvTitle, currentPositon);
            setCurrentIndicator(currentPositon);
        }
        pauseScroll();
        if (isAutoScrollEnable && list.size() > 1) {
            isAutoScroll = true;
            handler.postDelayed(scrollToNext, PERIOD_MS);
        }
    }

    /** Stops scrolling on by itself. */
    public void pauseScroll() {
        handler.removeCallbacks(scrollToNext);
        isAutoScroll = false;
    }
}
