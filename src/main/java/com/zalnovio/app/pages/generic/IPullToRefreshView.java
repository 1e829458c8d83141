package com.zalnovio.app.pages.generic;

/**
 * A list that the user can pull down to refresh its feed.
 */
public interface IPullToRefreshView {

    public static interface PullToRefreshListener {
        /**
         * @param value the pull distance, 0 to 50, or -1 when the list is released
         */
        public void trackRefresh(int value);
    }

    public void setPullToRefreshListener(PullToRefreshListener listener);

    public boolean isRefreshable();

    public void setRefreshable(boolean refreshable);
}
