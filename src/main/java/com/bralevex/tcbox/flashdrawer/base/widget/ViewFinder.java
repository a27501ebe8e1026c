/*
 * Caches child-view lookups in a SparseArray stored as the parent view's tag, so each id is
 * searched once per parent.
 */
package com.bralevex.tcbox.flashdrawer.base.widget;

import android.util.SparseArray;
import android.view.View;

public class ViewFinder {

    public static <T extends View> T get(View view, int id) {
        // The parent's tag must be unset or already this cache; any other tag makes this cast
        // throw ClassCastException.
        SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
        if (viewHolder == null) {
            viewHolder = new SparseArray<View>();
            view.setTag(viewHolder);
        }
        View childView = viewHolder.get(id);
        if (childView == null) {
            childView = view.findViewById(id);
            viewHolder.put(id, childView);
        }
        return (T) childView;
    }
}
