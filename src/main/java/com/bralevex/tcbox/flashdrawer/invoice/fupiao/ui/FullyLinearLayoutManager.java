/*
 * Lets a RecyclerView take the size of all its items rather than a fixed or scrolling viewport, so
 * it can sit inside a wrapping or scrolling parent. onMeasure walks every adapter position and
 * calls measureChild. measureChild gets each item view from the recycler, measures it, writes its
 * width and height plus margins into the shared childSize array, and hands the view back to the
 * recycler. Sizes along the orientation are added together, while the cross-axis size comes from
 * the first item only.
 */
package com.bralevex.tcbox.flashdrawer.invoice.fupiao.ui;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class FullyLinearLayoutManager extends LinearLayoutManager {

    private static final String TAG = "FullyLinearLayoutManager";
    /**
     * Scratch output of measureChild, reused for every item: index 0 is width and index 1 is
     * height, both with margins included. If measureChild fails for an item, the previous item's
     * values are still here and get counted again.
     */
    private int[] childSize = new int[2];

    public FullyLinearLayoutManager(Context context) {
        super(context);
    }

    public FullyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        final int widthMode = View.MeasureSpec.getMode(widthSpec);
        final int heightMode = View.MeasureSpec.getMode(heightSpec);
        final int widthSize = View.MeasureSpec.getSize(widthSpec);
        final int heightSize = View.MeasureSpec.getSize(heightSpec);
        int width = 0;
        int height = 0;
        // With zero items the loop does not run, so the content size stays 0 by 0 unless a spec is
        // EXACTLY.
        int count = getItemCount();

        for (int i = 0; i < count; i++) {
            int widthSpecFixed = View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED);
            int heightSpecFixed = View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED);
            measureChild(recycler, i, widthSpecFixed, heightSpecFixed, childSize);
            // Example, vertical with three items 40, 60 and 50 high and a first item 300 wide:
            // height = 40 + 60 + 50 = 150 and width = 300.
            if (getOrientation() == HORIZONTAL) {
                width += childSize[0];
                if (i == 0) {
                    height = childSize[1];
                }
            } else {
                height += childSize[1];
                if (i == 0) {
                    width = childSize[0];
                }
            }

        }
        // An EXACTLY spec overrides the content size. AT_MOST and UNSPECIFIED both take the summed
        // content size, even when it is larger than an AT_MOST limit.
        setMeasuredDimension(widthMode == View.MeasureSpec.EXACTLY ? widthSize : width, heightMode == View.MeasureSpec.EXACTLY ? heightSize : height);

    }

    private void measureChild(RecyclerView.Recycler recycler, int position, int widthSpec, int heightSpec, int[] measuredDimension) {
        try {
            View view = recycler.getViewForPosition(position);

            if (view != null) {
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
                // getChildMeasureSpec subtracts the parent's padding and resolves the item's
                // layout-param width or height (exact, MATCH_PARENT or WRAP_CONTENT) against the
                // given spec.
                int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec, getPaddingLeft() + getPaddingRight(), lp.width);
                int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec, getPaddingTop() + getPaddingBottom(), lp.height);

                view.measure(childWidthSpec, childHeightSpec);

                measuredDimension[0] = view.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
                measuredDimension[1] = view.getMeasuredHeight() + lp.bottomMargin + lp.topMargin;

                // Recycling the view after measuring puts it back in the recycler's pool, so later
                // layout can reuse it instead of creating it again.
                recycler.recycleView(view);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
