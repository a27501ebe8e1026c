/*
 * Stand-in for the obfuscated RecyclerView adapter library com.a.a (no registry serves it),
 * written from its callers: the row holder. It remembers the item it was last bound to, hands it
 * to the click listener on a click of the whole row, and asks its adapter (k, l) about selection.
 */
package com.a.a;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class b_2<T> extends RecyclerView.ViewHolder {

    k adapter;
    T item;
    private a_2<T> listener;

    public b_2(View itemView) {
        super(itemView);
    }

    public void a(a_2<T> itemClickListener) {
        listener = itemClickListener;
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClick(view, item);
            }
        });
    }

    public void setItemClickListener(a_2<T> itemClickListener) {
        a(itemClickListener);
    }

    public void setOnItemClickListener(a_2<T> itemClickListener) {
        a(itemClickListener);
    }

    /**
     * Selects this row's item in its adapter.
     */
    public void a() {
        if (adapter != null) {
            adapter.select(item);
        }
    }

    public boolean isItemSelected() {
        return adapter != null && adapter.isSelected(item);
    }

    public interface a_2<T> {
        void onItemClick(View view, T item);
    }
}
