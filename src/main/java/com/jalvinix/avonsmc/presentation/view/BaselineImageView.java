/*
 * An ImageView whose baseline is its full height, so baseline-aligned layouts line up its bottom
 * edge with the baselines of neighbouring text.
 */
package com.jalvinix.avonsmc.presentation.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A subclass of {@link ImageView} which returns the view's height as its baseline.
 *
 */
public class BaselineImageView extends ImageView {

    public BaselineImageView(Context context) {
        super(context);
    }

    public BaselineImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaselineImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BaselineImageView(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public int getBaseline() {
        // getHeight is 0 before layout, so the baseline stays 0 until the view has been laid out.
        return getHeight();
    }
}
