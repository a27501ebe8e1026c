/*
 * A plain View that draws a progress bar: a grey rectangle over the full size, then a red
 * rectangle whose width is the fraction of progress over max. The setters store their value and
 * call invalidate, so the next onDraw shows it.
 */
package com.bralevex.tcbox.flashdrawer.mainpage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A flat horizontal progress bar: a grey track with the done part drawn over it.
 */
public class ZzHorizontalProgressBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Defaults to 100, so setProgress alone works as a percent.
     */
    private int max = 100;
    private int progress;

    public ZzHorizontalProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(0xFFE0E0E0);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        paint.setColor(0xFFE53935);
        // The fraction is capped at 1, and a max of zero or less draws no red part: progress 30 of
        // 100 fills 0.3 of the width, and 150 of 100 fills all of it.
        float done = max > 0 ? Math.min(1f, progress / (float) max) : 0;
        canvas.drawRect(0, 0, getWidth() * done, getHeight(), paint);
    }
}
