// Stand-in for Chris Banes' Android-PullToRefresh (not served by any registry): only the members this app calls.
package com.handmark.pulltorefresh.library;

/** The texts a loading layout (the header or footer shown while pulling/refreshing) shows. */
public interface ILoadingLayout {

    void setPullLabel(CharSequence pullLabel);

    void setRefreshingLabel(CharSequence refreshingLabel);

    void setReleaseLabel(CharSequence releaseLabel);
}
