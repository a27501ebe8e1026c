/*
 * A TextView that draws its characters one per row, from top to bottom, each centred across the
 * width. onMeasure sizes the view to the widest single character and one line height per
 * character. onDraw paints the characters itself instead of using the normal text layout.
 */
package com.bralevex.tcbox.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextPaint;
import android.util.AttributeSet;

/**
 * 竖排文字：每个字一行，自上而下
 */
public class VerticalTextView extends AppCompatTextView {

    public VerticalTextView(Context context) {
        super(context);
    }

    public VerticalTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        TextPaint paint = getPaint();
        CharSequence text = getText();
        float charWidth = 0;
        for (int i = 0; i < text.length(); i++) {
            // The width comes from the widest single character, so one wide glyph sets it for the
            // whole column.
            charWidth = Math.max(charWidth, paint.measureText(text, i, i + 1));
        }
        int width = (int) Math.ceil(charWidth) + getPaddingLeft() + getPaddingRight();
        // For example, 4 characters with line height 20 and 5 px padding at top and bottom give 80
        // + 10 = 90.
        int height = getLineHeight() * text.length() + getPaddingTop() + getPaddingBottom();
        // resolveSize lets an exact or at-most spec from the parent override or cap these sizes.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        TextPaint paint = getPaint();
        paint.setColor(getCurrentTextColor());
        paint.setTextAlign(Paint.Align.CENTER);
        CharSequence text = getText();
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        // ascent is negative, so subtracting it puts the first baseline where the glyph's top
        // meets the top padding.
        float y = getPaddingTop() - paint.ascent();
        for (int i = 0; i < text.length(); i++) {
            // Each character is drawn on its own and y steps down one line height, so nothing
            // wraps sideways.
            canvas.drawText(text, i, i + 1, x, y, paint);
            y += getLineHeight();
        }
    }
}
