/*
 * Draws a one-pixel light-gray divider under each row, starting 48 pixels in from the parent's
 * left edge, and reports a 48-pixel left offset for every row. The divider follows the row's
 * decorated bounds and its vertical translation. When the parent clips to padding, the drawing is
 * clipped to the padded area.
 */
package com.bralevex.tcbox.flashdrawer.staff.login.ui.form;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.a.a.b.c;

@SuppressWarnings("All")
public class LeftInsetDecoration implements c {

    private final Rect bounds = new Rect();
    private Paint dividerPaint;

    public LeftInsetDecoration() {
        dividerPaint = new Paint();
        dividerPaint.setColor(Color.rgb(240, 240, 240));
    }

    @Override
    public void getItemOffsets(Rect rect, int position, int count) {
        // Only the left offset is set; the other sides keep whatever values the caller passed in.
        rect.left = 48;
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, View view, int position, int count) {
        if (parent.getLayoutManager() == null) {
            return;
        }
        drawDivider(canvas, parent, view);
    }

    @SuppressLint("NewApi")
    private void drawDivider(Canvas canvas, RecyclerView parent, View child) {
        // The save and restore pair keeps the clipRect below from affecting later drawing on the
        // same canvas.
        canvas.save();
        final int left;
        final int right;
        if (parent.getClipToPadding()) {
            left = parent.getPaddingLeft();
            right = parent.getWidth() - parent.getPaddingRight();
            canvas.clipRect(left, parent.getPaddingTop(), right,
                    parent.getHeight() - parent.getPaddingBottom());
        } else {
            left = 0;
            right = parent.getWidth();
        }

        parent.getDecoratedBoundsWithMargins(child, bounds);
        // Adding translationY makes the divider move with a row that is being shifted vertically,
        // for example during an item animation.
        final int bottom = bounds.bottom + Math.round(ViewCompat.getTranslationY(child));

        int extraLength = 1;
        // The rectangle covers one pixel of height, from bottom - 1 to bottom. With bottom 200 it
        // paints y 199 to 200, inside the row's decorated bounds.
        canvas.drawRect(left + 48, bottom - extraLength, right, bottom, dividerPaint);

        canvas.restore();
    }
}
