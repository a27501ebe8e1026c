/*
 * Reserves and paints spacing around list rows based on each row's view type. Rows of type 103 get
 * a gray gap below them, and rows of type 101 get a gray gap above plus a divider line below.
 * Every other row gets only a divider below. getItemOffsets reserves exactly the bands that onDraw
 * fills, so the two must change together. Colours and sizes are read once from resources in the
 * constructor.
 */
package com.bralevex.tcbox.flashdrawer.mainpage.page;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.a.a.b.c;
import com.bralevex.tcbox.flashdrawer.R;

public class PayDecoration implements c {

    private static final String TAG = "e";

    private Paint linePaint, backgroundPaint;
    private int lineHeight;
    private int marginSize;
    private int lineLeftOffset;

    public PayDecoration(Context context) {
        Log.d(TAG, "PayDecoration: ");
        backgroundPaint = new Paint();
        linePaint = new Paint();

        backgroundPaint.setColor(context.getResources().getColor(R.color.color_background_gray));
        linePaint.setColor(context.getResources().getColor(R.color.line_background));

        marginSize = context.getResources().getDimensionPixelSize(R.dimen.margin_new);
        lineHeight = context.getResources().getDimensionPixelSize(R.dimen.line);
        // Horizontal indent applied to the left end of each divider line.
        lineLeftOffset = context.getResources().getDimensionPixelSize(R.dimen.line_left);
    }

    @Override
    public void getItemOffsets(Rect outRect, int index, int viewType) {

        // For example, with marginSize 16 and lineHeight 1, a type-103 row reserves 16px below, a
        // type-101 row reserves 16px above and 1px below, and any other row reserves 1px below.
        if (viewType == 103) {
            outRect.bottom = marginSize;

        } else if (viewType == 101) {
            outRect.top = marginSize;
            outRect.bottom = lineHeight;
        } else {

            outRect.bottom = lineHeight;
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, View view, int index, int viewType) {

        // Both ends stay inside the parent's horizontal padding, so bands never draw under the
        // padding.
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        if (viewType == 103) {
            c.drawRect(left, view.getBottom(), right, view.getBottom() + marginSize, backgroundPaint);

        } else if (viewType == 101) {
            // The gray band is drawn above the view's top, into the top offset that getItemOffsets
            // reserved for this type.
            c.drawRect(left, view.getTop() - marginSize, right, view.getTop(), backgroundPaint);
            c.drawRect(left + lineLeftOffset, view.getBottom(), right, view.getBottom() + lineHeight, linePaint);

        } else {
            c.drawRect(left + lineLeftOffset, view.getBottom(), right, view.getBottom() + lineHeight, linePaint);
        }
    }
}
