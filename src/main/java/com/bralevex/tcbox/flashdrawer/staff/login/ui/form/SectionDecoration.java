/*
 * Spaces and paints list rows in groups. getItemOffsets reserves room around each row, and onDraw
 * paints that room using the same case tests, so the two must stay in step. A row either gets a
 * full-width band in the background gray, sectionGap tall, or a thin line, lineHeight tall,
 * indented by lineLeft. Cases are chosen by comparing count with 103 and 101, and otherwise by
 * whether position equals sectionPosition.
 */
package com.bralevex.tcbox.flashdrawer.staff.login.ui.form;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.a.a.b.c;
import com.bralevex.tcbox.flashdrawer.R;

public class SectionDecoration implements c {

    private static final String TAG = "d";

    private Paint dividerPaint;
    private Paint linePaint;

    private int sectionGap;       // 分组间隔
    /**
     * With the default 3, the row whose position equals 3 is followed by a gap band, and every
     * other row in the default branch is followed by a thin line.
     */
    private int sectionPosition = 3;    // 项目分组位置
    private int lineHeight;
    private int lineLeft;

    public SectionDecoration(Context context) {
        dividerPaint = new Paint();
        dividerPaint.setColor(context.getResources().getColor(R.color.color_background_gray));
        linePaint = new Paint();
        linePaint.setColor(context.getResources().getColor(R.color.line_background));
        // Dimensions are resolved to pixels once here, so the offsets and the drawing use
        // identical sizes.
        sectionGap = context.getResources().getDimensionPixelSize(R.dimen.margin_new);
        lineHeight = context.getResources().getDimensionPixelSize(R.dimen.line);
        lineLeft = context.getResources().getDimensionPixelSize(R.dimen.line_left);
    }

    @Override
    public void getItemOffsets(Rect rect, int position, int count) {
        // Keep these branches in line with onDraw. If the reserved offsets and the painted
        // rectangles disagree, bands overlap the row or leave unpainted space.
        if (count == 103) {
            rect.bottom = sectionGap;
        } else if (count == 101) {
            // For count 101 the row gets two areas: a gap above it and a line below it.
            rect.top = sectionGap;
            rect.bottom = lineHeight;
        } else {
            if (position == sectionPosition) {
                rect.bottom = sectionGap;
            } else {
                rect.bottom = lineHeight;
            }
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, View view, int position, int count) {
        // Bands span the parent's width minus its horizontal padding, and lines also start
        // lineLeft further in from the left.
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

          if (count == 103) {
            //底部
            float bottom = view.getBottom() + sectionGap;
            canvas.drawRect(left, view.getBottom(), right, bottom, dividerPaint);
        } else if (count == 101) {
            // The band above fills the space reserved by rect.top: a row with top 300 and a gap of
            // 20 paints y 280 to 300.
            float top = view.getTop() - sectionGap;
            float bottom = view.getTop();

            canvas.drawRect(left, top, right, bottom, dividerPaint);

            float top2 = view.getBottom();
            float bottom2 = view.getBottom() + lineHeight;
            canvas.drawRect(left + lineLeft, top2, right, bottom2, linePaint);
        } else if (position == sectionPosition){
            float bottom = view.getBottom() + sectionGap;
            canvas.drawRect(left, view.getBottom(), right, bottom, dividerPaint);
        } else {
            float top = view.getBottom();
            float bottom = view.getBottom() + lineHeight;
            canvas.drawRect(left + lineLeft, top, right, bottom, linePaint);
        }
    }
}
