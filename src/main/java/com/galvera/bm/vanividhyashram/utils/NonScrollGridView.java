/*
 * A GridView that reports the full height of all its rows instead of scrolling, so it can sit
 * inside another scrolling container.
 */
package com.galvera.bm.vanividhyashram.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class NonScrollGridView extends GridView {

    public NonScrollGridView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public NonScrollGridView(final Context context) {
        super(context);
    }

    public NonScrollGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // A MeasureSpec size must fit below its two mode bits; Integer.MAX_VALUE >> 2, which is
        // 536,870,911, fits and lies far above any real content height.
        final int expandSpec = MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

}
