/*
 * Draws grid lines as a RecyclerView decoration. getItemOffsets leaves a 1px gap on the right and
 * bottom of each cell. onDraw then draws a line at each visible child's right and bottom edge, so
 * neighbouring cells are separated by a single line.
 */
package com.bralevex.tcbox.flashdrawer.mainpage;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a thin line on the right and bottom edge of every cell of a grid.
 */
public class GridDividerDecoration extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();

    public GridDividerDecoration() {
        paint.setColor(0xFFE0E0E0);
        // 1px wide, matching the 1px offset reserved for each cell.
        paint.setStrokeWidth(1);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Reserves the right and bottom pixel of every cell, so the lines fall in the gap and do
        // not cover content.
        outRect.set(0, 0, 1, 1);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        // Only attached children are drawn, so off-screen cells get no lines until they scroll in.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            float right = child.getRight();
            float bottom = child.getBottom();
            canvas.drawLine(right, child.getTop(), right, bottom, paint);
            canvas.drawLine(child.getLeft(), bottom, right, bottom, paint);
        }
    }
}
