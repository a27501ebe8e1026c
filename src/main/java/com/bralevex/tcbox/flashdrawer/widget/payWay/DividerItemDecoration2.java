/*
 * Reserves space around list rows and paints divider lines into that space, with the layout chosen
 * by view type. Rows of type 103 or 101 get a line-height gap above and below, and all other rows
 * get one only below. getItemOffsets and onDraw must agree on these cases, because onDraw paints
 * into exactly the gaps the offsets reserve. Colour, thickness and left inset are read from
 * resources once, in the constructor.
 */
package com.bralevex.tcbox.flashdrawer.widget.payWay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bralevex.tcbox.flashdrawer.R;

public class DividerItemDecoration2 implements com.a.a.b.c {

    private static final String TAG = "b";
    private Paint dividerPaint;
    private int dividerHeight;
    /**
     * Pixels by which a bottom line starts to the right of the parent's left padding. It applies
     * to every type except 103; top lines always span the full width.
     */
    private int dividerLeftInset;

    public DividerItemDecoration2(Context context) {
        dividerPaint = new Paint();
        dividerPaint.setColor(context.getResources().getColor(R.color.line_background));
        dividerHeight = context.getResources().getDimensionPixelSize(R.dimen.line);
        dividerLeftInset = context.getResources().getDimensionPixelSize(R.dimen.line_left);
    }

    @Override
    public void getItemOffsets(Rect outRect, int position, int viewType) {
        if (viewType == 103) {
            outRect.bottom = dividerHeight;
            outRect.top = dividerHeight;
        } else if (viewType == 101) {
            // Types 103 and 101 reserve the same offsets. They differ only in whether onDraw
            // insets the bottom line.
            outRect.top = dividerHeight;
            outRect.bottom = dividerHeight;
        } else {
            outRect.bottom = dividerHeight;
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, View child, int position, int viewType) {
        // Lines run between the parent's inner padding edges. With padding 16 on a 360-wide list,
        // they cover x 16 to 344 before any inset.
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        if (viewType == 103) {
            c.drawRect(left, child.getBottom(), right, child.getBottom() + dividerHeight, dividerPaint);
            // The top line sits in the gap above the row, from getTop minus the height up to
            // getTop.
            c.drawRect(left, child.getTop() - dividerHeight, right, child.getTop(), dividerPaint);


        } else if (viewType == 101) {

            c.drawRect(left, child.getTop() - dividerHeight, right, child.getTop(), dividerPaint);
            c.drawRect(left + dividerLeftInset, child.getBottom(), right, child.getBottom() + dividerHeight, dividerPaint);
        } else {
            c.drawRect(left + dividerLeftInset, child.getBottom(), right, child.getBottom() + dividerHeight, dividerPaint);
        }
    }
}
