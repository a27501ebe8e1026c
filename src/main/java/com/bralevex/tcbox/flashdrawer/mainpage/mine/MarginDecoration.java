/*
 * Adds a gray gap of margin pixels below every row and, for rows of view type 101, another gap
 * above. Each gap is painted in the background color so the spacing reads as a band. Offsets and
 * drawing use the same margin and the same conditions.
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

public class MarginDecoration implements c {

    private Paint paint;
    private int margin;

    public MarginDecoration(Context context)
    {
        paint = new Paint();
        paint.setColor(context.getResources().getColor(R.color.color_background_gray));
        margin = context.getResources().getDimensionPixelSize(R.dimen.margin_new);
    }
    @Override
    public void getItemOffsets(Rect outRect, int position, int viewType) {
        // Every row gets the bottom gap, whatever its position or type.
        outRect.bottom = margin;
        if (viewType == 101) {
            outRect.top = margin;
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, View view, int position, int viewType) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        // Spans the parent's width inside its horizontal padding and covers the offset reserved
        // below the row.
        canvas.drawRect(left, view.getBottom(), right, view.getBottom() + margin, paint);

        if (viewType == 101) {
            canvas.drawRect(left, view.getTop() - margin, right, view.getTop(), paint);
        }
    }
}
