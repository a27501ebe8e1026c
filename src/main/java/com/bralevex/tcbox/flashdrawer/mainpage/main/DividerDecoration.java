/*
 * Draws a full rectangle outline around each list child with one Paint built once in the
 * constructor. The stroke width comes from R.dimen.paint_width and the colour from
 * R.color.line_background. onDraw runs per child and reads only that child's position and size.
 * getItemOffsets reserves nothing, so the lines sit on the child's own bounds.
 */
package com.bralevex.tcbox.flashdrawer.mainpage.main;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bralevex.tcbox.flashdrawer.R;

public class DividerDecoration implements com.a.a.b.c {

    private static final String TAG = "f";

    private Paint paint;

    private int paintWidth;

    public DividerDecoration(Context context) {
        // The dimension is converted to whole pixels here, and the same value is used as the
        // stroke width for all four edges.
        paintWidth = context.getResources().getDimensionPixelSize(R.dimen.paint_width);
        paint = new Paint();
        paint.setColor(context.getResources().getColor(R.color.line_background));
        paint.setStrokeWidth(paintWidth);
    }

    @Override
    public void getItemOffsets(Rect rect, int position, int pos) {

    }

    /**
     * Corners are taken from the child's current X/Y, so translated children get outlined where
     * they are drawn; for a child at (10, 20) sized 100×50 the box runs from (10, 20) to (110,
     * 70).
     */
    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, View child, int position, int pos) {
        //左上
        float x1 = child.getX();
        float y1 = child.getY();
        //右下
        float x2 = x1 + child.getWidth();
        float y2 = y1 + child.getHeight();
        //上边
        canvas.drawLine(x1, y1, x2, y1, paint);
        //左边
        canvas.drawLine(x1, y1, x1, y2, paint);
        //右边
        canvas.drawLine(x2, y1, x2, y2, paint);
        //下边
        canvas.drawLine(x1, y2, x2, y2, paint);
    }
}
