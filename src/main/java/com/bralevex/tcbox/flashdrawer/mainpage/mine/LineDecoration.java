/*
 * Draws fixed spacing around rows chosen by adapter position: a gray band above positions 0 and 5
 * and a thin line below positions 0, 1, 2, 3 and 5. getItemOffsets reserves the space and onDraw
 * paints into exactly that space, so both must use the same position tables and sizes. Colors and
 * sizes are read from resources once, in the constructor.
 */
package com.bralevex.tcbox.flashdrawer.mainpage.mine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.a.a.b.c;
import com.bralevex.tcbox.flashdrawer.R;

public class LineDecoration implements c {
    private static final String TAG = "d";
    /**
     * Adapter positions that get a top gap of margin pixels; matching is by equality, so entries
     * beyond the list length have no effect.
     */
    private int[] topPositions = { 0, 5 };
    /**
     * Positions that get a divider of lineHeight pixels below them. Position 0 appears in both
     * tables, so it gets a gap above and a line below.
     */
    private int[] bottomPositions = { 0, 1, 2, 3, 5 };

    private Paint backgroundPaint;
    private Paint linePaint;
    private int margin;
    private int lineHeight;
    private int lineLeft;

    public LineDecoration(Context context) {
        backgroundPaint = new Paint();
        linePaint = new Paint();
        backgroundPaint.setColor(context.getResources().getColor(R.color.color_background_gray));
        linePaint.setColor(context.getResources().getColor(R.color.line_background));
        margin = context.getResources().getDimensionPixelSize(R.dimen.margin_new);
        lineHeight = context.getResources().getDimensionPixelSize(R.dimen.line);
        lineLeft = context.getResources().getDimensionPixelSize(R.dimen.line_left);
    }

    @Override
    public void getItemOffsets(Rect outRect, int position, int viewType) {
        // Only matching positions set a field; the other outRect fields keep whatever values the
        // caller passed in.
        for(int i=0;i < topPositions.length;i++)
        {
            if(position == topPositions[i])
            {
                outRect.top = margin;
            }
        }

        for(int i=0;i < bottomPositions.length;i++)
        {
            if(position == bottomPositions[i])
            {
                outRect.bottom = lineHeight;
            }
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, View view, int position, int viewType) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        for(int i=0;i < topPositions.length;i++)
        {
            if(position == topPositions[i])
            {
                canvas.drawRect(left, view.getTop() - margin, right, view.getTop(), backgroundPaint);
            }
        }

        for(int i=0;i < bottomPositions.length;i++)
        {
            if(position == bottomPositions[i])
            {
                // The line is inset by lineLeft from the left padding but runs to the right
                // padding edge; with padding 0, lineLeft 16 and width 400 it spans x 16 to 400.
                canvas.drawRect(lineLeft + left, view.getBottom(), right, view.getBottom() + lineHeight, linePaint);
            }
        }
    }
}
