/*
 * A ListView that measures itself at the height of all its rows and copies that height into its
 * layout params. It then shows every item without scrolling inside a parent that scrolls.
 */
package com.galvera.bm.vanividhyashram.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ListView;

public class NonScrollListView extends ListView {

    public NonScrollListView(Context context) {
        super(context);
    }

    public NonScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NonScrollListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure at full content height so the list does not scroll by itself.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));

        ViewGroup.LayoutParams params = getLayoutParams();
        // With the measured height in the layout params, the parent sees the full content height
        // as the list's requested size on its next layout pass.
        params.height = getMeasuredHeight();

    }
}
