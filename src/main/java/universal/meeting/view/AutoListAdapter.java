/*
 * Base list adapter that gets item views from a subclass and, when the last row is built, asks the
 * subclass for the next page through onLoadRequested. The page counter starts at -1, so the first
 * request is for page 0, and it only advances through incCurrentPage. The notify methods pass load
 * and refresh outcomes to optional listeners, and refresh start also calls onRefreshRequested.
 */
package universal.meeting.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class AutoListAdapter extends BaseAdapter {

    private boolean mMoreLoading = true;
    private int mCurrentPage = -1;
    private int mMinListItemHeight;

    private AutoLoadingListener mAutoLoadingListener;
    private AutoRefreshingListener mAutoRefreshingListener;

    /**
     * When true, getView builds rows without asking for more pages, so measuring the list cannot
     * start a load.
     */
    private boolean mIsMeasure = false;

    public void setAutoLoadingListener(AutoLoadingListener l) {
        mAutoLoadingListener = l;
    }

    public void setAutoRefreshingListener(AutoRefreshingListener l) {
        mAutoRefreshingListener = l;
    }

    /**
     * Only stored for getSuggestedMinListItemHeight; nothing in this adapter uses it.
     */
    public void suggestMinListItemHeight(int minListItemHeight) {
        mMinListItemHeight = minListItemHeight;
    }

    public int getSuggestedMinListItemHeight() {
        return mMinListItemHeight;
    }

    public void notifyMoreLoading() {
        mMoreLoading = true;
        if (mAutoLoadingListener != null) {
            mAutoLoadingListener.onMoreLoad();
        }
    }

    public void notifyNoMoreLoading() {
        mMoreLoading = false;
        if (mAutoLoadingListener != null) {
            mAutoLoadingListener.onNoMoreLoad();
        }
    }

    /**
     * A failed load clears the flag just as notifyNoMoreLoading does, but reports onLoadFailed
     * instead.
     */
    public void notifyLoadingFailed() {
        mMoreLoading = false;
        if (mAutoLoadingListener != null) {
            mAutoLoadingListener.onLoadFailed();
        }
    }

    public void notifyRefreshing(boolean first) {
        if (mAutoRefreshingListener != null) {
            mAutoRefreshingListener.onRefresh(first);
        }
        // The listener hears of the refresh first, then the subclass starts it.
        onRefreshRequested(first);
    }

    public void notifyRefreshingCompleted() {
        if (mAutoRefreshingListener != null) {
            mAutoRefreshingListener.onRefreshCompleted();
        }
    }

    public void notifyRefreshingFailed() {
        if (mAutoRefreshingListener != null) {
            mAutoRefreshingListener.onRefreshFailed();
        }
    }

    public int getCurrentPage() {
        return mCurrentPage;
    }

    /**
     * Whoever finishes loading a page must call this, or later last-row builds keep asking for the
     * same page.
     */
    public void incCurrentPage() {
        mCurrentPage += 1;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup vg) {
        View v = getItemView(pos, convertView, vg);
        // Reaching the last item asks for the next page, except while measuring
        if (!mIsMeasure && pos == getCount() - 1) {
            // With 20 rows and mCurrentPage 0, building row 19 calls onLoadRequested(1).
            onLoadRequested(mCurrentPage + 1);
        }
        return v;
    }

    public void setIsMeasure(boolean isMeasure) {
        mIsMeasure = isMeasure;
    }

    public abstract View getItemView(int pos, View convertView, ViewGroup vg);

    public abstract void onLoadRequested(int nextPage);

    public abstract void onRefreshRequested(boolean first);

    interface AutoLoadingListener {
        void onMoreLoad();

        void onNoMoreLoad();

        void onLoadFailed();
    }

    interface AutoRefreshingListener {
        void onRefresh(boolean first);

        void onRefreshCompleted();

        void onRefreshFailed();
    }
}
