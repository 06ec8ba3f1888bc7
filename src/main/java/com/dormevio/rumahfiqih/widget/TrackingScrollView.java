/*
 * A ScrollView that forwards every scroll-position change to at most one listener, after its own
 * handling has run, so that a screen can react to the scroll direction.
 */
package com.dormevio.rumahfiqih.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports each scroll to its OnScrollChangedListener.
 */
public class TrackingScrollView extends ScrollView {

    public interface OnScrollChangedListener {
        void onScrollChanged(TrackingScrollView source, int l, int t, int oldl, int oldt);
    }

    private OnScrollChangedListener mOnScrollChangedListener;

    /**
     * Only the XML-inflation constructor exists, so the view is meant to be declared in a layout.
     */
    public TrackingScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        mOnScrollChangedListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The super call runs first, so the view's own scroll state is updated before the listener
        // sees it. With no listener set, the report is dropped.
        super.onScrollChanged(l, t, oldl, oldt);
        if (mOnScrollChangedListener != null) {
            mOnScrollChangedListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }
}
