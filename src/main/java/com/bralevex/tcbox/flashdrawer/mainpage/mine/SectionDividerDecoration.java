/*
 * Reserves and paints a gray band of margin pixels above rows whose view type is 101 and leaves
 * all other rows untouched. getItemOffsets and onDraw test the same view type and use the same
 * margin, so the painted band fills exactly the reserved gap.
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

public class SectionDividerDecoration implements c {

    private Paint backgroundPaint;
    private Paint linePaint;
    private int margin;

    public SectionDividerDecoration(Context context) {
        backgroundPaint = new Paint();
        linePaint = new Paint();
        backgroundPaint.setColor(context.getResources().getColor(R.color.color_background_gray));
        linePaint.setColor(context.getResources().getColor(R.color.line_background));
        margin = context.getResources().getDimensionPixelSize(R.dimen.margin_new);
    }

    @Override
    public void getItemOffsets(Rect outRect, int position, int viewType) {
        // Rows of any other type get no offset from this decoration, so two adjacent rows of other
        // types sit flush.
        if (viewType == 101) {
            outRect.top = margin;
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, View view, int position, int viewType) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        if (viewType == 101) {
            // Runs from margin pixels above the row's top edge down to that edge, the same space
            // that getItemOffsets reserved.
            canvas.drawRect(left, view.getTop() - margin, right, view.getTop(), backgroundPaint);
        }
    }
}
