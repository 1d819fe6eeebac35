// Stand-in for Chris Banes' Android-PullToRefresh (not served by any registry): only the members this app calls.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A vertical LinearLayout holding a loading header, the refreshable view and a loading footer. There is no drag
 * gesture: {@link #performPull(Mode)} is the pull (a released drag from the start or the end), and
 * {@link #setRefreshing()} starts a refresh as the library's does; both call the listener, and
 * {@link #onRefreshComplete()} ends the refresh.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** The directions in which a pull may start a refresh; the int values are those of the ptrMode attribute. */
    public enum Mode {
        DISABLED(0x0), PULL_FROM_START(0x1), PULL_FROM_END(0x2), BOTH(0x3);

        private final int intValue;

        Mode(int intValue) {
            this.intValue = intValue;
        }

        static Mode mapIntToValue(int value) {
            for (Mode mode : values()) {
                if (mode.intValue == value) {
                    return mode;
                }
            }
            return PULL_FROM_START;
        }

        public boolean showHeaderLoadingLayout() {
            return this == PULL_FROM_START || this == BOTH;
        }

        public boolean showFooterLoadingLayout() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T refreshableView;
    private final LoadingLayout headerLayout;
    private final LoadingLayout footerLayout;
    private Mode mode = Mode.PULL_FROM_START;
    private Mode currentMode = Mode.PULL_FROM_START;
    private boolean refreshing;
    private OnRefreshListener<T> onRefreshListener;
    private OnRefreshListener2<T> onRefreshListener2;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        Mode xmlMode = Mode.PULL_FROM_START;
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            if ("ptrMode".equals(attrs.getAttributeName(i))) {
                xmlMode = Mode.mapIntToValue(attrs.getAttributeIntValue(i, 0x1));
            }
        }
        headerLayout = new LoadingLayout(context);
        footerLayout = new LoadingLayout(context);
        refreshableView = createRefreshableView(context, attrs);
        super.addView(headerLayout, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        super.addView(refreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        super.addView(footerLayout, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setMode(xmlMode);
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Children given to this view (e.g. in a layout) go into the refreshable view, as in the library. */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (!(refreshableView instanceof ViewGroup)) {
            throw new UnsupportedOperationException("Refreshable View is not a ViewGroup so can't addView");
        }
        ((ViewGroup) refreshableView).addView(child, index, params);
    }

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final Mode getMode() {
        return mode;
    }

    public final void setMode(Mode mode) {
        this.mode = mode;
        currentMode = mode != Mode.BOTH ? mode : Mode.PULL_FROM_START;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
        onRefreshListener2 = null;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        onRefreshListener2 = listener;
        onRefreshListener = null;
    }

    public final ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
        final LoadingLayout start = includeStart ? headerLayout : null;
        final LoadingLayout end = includeEnd ? footerLayout : null;
        return new ILoadingLayout() {
            public void setPullLabel(CharSequence label) { // no pull gesture here: the pull and release labels are never shown
            }

            public void setRefreshingLabel(CharSequence label) {
                for (LoadingLayout l : new LoadingLayout[] {start, end}) {
                    if (l != null) {
                        l.setRefreshingLabel(label);
                    }
                }
            }

            public void setReleaseLabel(CharSequence label) {
            }
        };
    }

    public final boolean isRefreshing() {
        return refreshing;
    }

    /**
     * The pull: a drag from the start (PULL_FROM_START, pull-down) or the end (PULL_FROM_END, pull-up) released
     * past the threshold. Taken only when the mode allows that direction and no refresh is running; returns
     * whether a refresh started.
     */
    public final boolean performPull(Mode direction) {
        boolean permitted = direction == Mode.PULL_FROM_START ? mode.showHeaderLoadingLayout()
                : direction == Mode.PULL_FROM_END && mode.showFooterLoadingLayout();
        if (!permitted || refreshing) {
            return false;
        }
        currentMode = direction;
        startRefreshing();
        return true;
    }

    public final void onRefreshComplete() {
        if (refreshing) {
            refreshing = false;
            headerLayout.setVisibility(GONE);
            footerLayout.setVisibility(GONE);
        }
    }

    private void startRefreshing() {
        refreshing = true;
        LoadingLayout shown = currentMode == Mode.PULL_FROM_END ? footerLayout : headerLayout;
        shown.setText(shown.refreshingLabel);
        shown.setVisibility(VISIBLE);
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        } else if (onRefreshListener2 != null) {
            if (currentMode == Mode.PULL_FROM_START) {
                onRefreshListener2.onPullDownToRefresh(this);
            } else if (currentMode == Mode.PULL_FROM_END) {
                onRefreshListener2.onPullUpToRefresh(this);
            }
        }
    }

    /** The header or footer: hidden until a refresh runs from its side, then showing the refreshing label. */
    private static class LoadingLayout extends TextView {
        CharSequence refreshingLabel = "Loading...";

        LoadingLayout(Context context) {
            super(context);
            setVisibility(GONE);
        }

        void setRefreshingLabel(CharSequence label) {
            refreshingLabel = label;
            if (getVisibility() == VISIBLE) {
                setText(label);
            }
        }
    }
}
