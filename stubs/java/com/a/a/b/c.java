/*
 * Stand-in for the obfuscated RecyclerView adapter library com.a.a (no registry serves it),
 * written from its callers: the per-row decoration a binder is given. The adapter's decoration
 * manager (k.getItemDecorationManager) calls it for each row of that binder with the row's index
 * in its data manager and its place code: 101 first row, 102 middle row, 103 last row.
 */
package com.a.a.b;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public interface c {

    void getItemOffsets(Rect outRect, int position, int typeCode);

    void onDraw(Canvas canvas, RecyclerView parent, View child, int position, int typeCode);
}
