/*
 * Stand-in for PullRefreshLayout (not served by any registry here): the support library's
 * SwipeRefreshLayout does the pull-to-refresh work.
 */
package com.baoyz.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

public class PullRefreshLayout extends SwipeRefreshLayout {

    public interface OnRefreshListener extends SwipeRefreshLayout.OnRefreshListener {
    }

    public PullRefreshLayout(Context context) {
        super(context);
    }

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * SwipeRefreshLayout draws a single style of spinner, so the style is not used.
     */
    public void setRefreshStyle(int style) {
    }
}
