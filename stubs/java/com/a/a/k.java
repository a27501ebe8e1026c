/*
 * Stand-in for the obfuscated RecyclerView adapter library com.a.a (no registry serves it),
 * written from its callers: an adapter whose rows are its data managers' items, section after
 * section in the order the managers were added. Each row goes to the first registered binder
 * that accepts its item; the decoration manager hands each row to its binder's decoration.
 */
package com.a.a;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class k extends RecyclerView.Adapter<b_2> {

    private static final int FIRST = 101;
    private static final int MIDDLE = 102;
    private static final int LAST = 103;

    private final List<f<?>> dataManagers = new ArrayList<>();
    private final List<h> binders = new ArrayList<>();

    public void addDataManager(f<?> dataManager) {
        dataManagers.add(dataManager);
        notifyDataSetChanged();
    }

    public void registerBinder(h binder) {
        binders.add(binder);
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (f<?> dataManager : dataManagers) {
            count += dataManager.getCount();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return binders.indexOf(binderFor(getItem(position)));
    }

    @Override
    public b_2 onCreateViewHolder(ViewGroup parent, int viewType) {
        return binders.get(viewType).create(LayoutInflater.from(parent.getContext()), parent);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(b_2 holder, int position) {
        Object item = getItem(position);
        holder.adapter = this;
        holder.item = item;
        binders.get(holder.getItemViewType()).bind(holder, item);
    }

    public RecyclerView.ItemDecoration getItemDecorationManager() {
        return new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int[] place = place(parent.getChildAdapterPosition(view));
                if (place != null) {
                    binderFor(getItem(place)).decoration.getItemOffsets(outRect, place[1], place[2]);
                }
            }

            @Override
            public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
                for (int i = 0; i < parent.getChildCount(); i++) {
                    View child = parent.getChildAt(i);
                    int[] place = place(parent.getChildAdapterPosition(child));
                    if (place != null) {
                        binderFor(getItem(place)).decoration.onDraw(canvas, parent, child, place[1], place[2]);
                    }
                }
            }
        };
    }

    void select(Object item) {
    }

    boolean isSelected(Object item) {
        return false;
    }

    private Object getItem(int position) {
        return getItem(locate(position));
    }

    private Object getItem(int[] section) {
        return dataManagers.get(section[0]).get(section[1]);
    }

    private h binderFor(Object item) {
        for (h binder : binders) {
            if (binder.canBindData(item)) {
                return binder;
            }
        }
        throw new IllegalStateException("No binder for " + item);
    }

    /**
     * Data manager index and index within it of an adapter position.
     */
    private int[] locate(int position) {
        int start = 0;
        for (int i = 0; i < dataManagers.size(); i++) {
            int count = dataManagers.get(i).getCount();
            if (position < start + count) {
                return new int[]{i, position - start};
            }
            start += count;
        }
        throw new IndexOutOfBoundsException("No row " + position);
    }

    /**
     * Section, index and place code of a decorated row, or null when the row is gone or its binder
     * has no decoration.
     */
    private int[] place(int position) {
        if (position == RecyclerView.NO_POSITION || position >= getItemCount()) {
            return null;
        }
        int[] section = locate(position);
        if (binderFor(getItem(section)).decoration == null) {
            return null;
        }
        int last = dataManagers.get(section[0]).getCount() - 1;
        int code = section[1] == 0 ? FIRST : section[1] == last ? LAST : MIDDLE;
        return new int[]{section[0], section[1], code};
    }
}
