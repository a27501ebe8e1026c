/*
 * Supplies a plain divider row for DividerItem entries in a MultiType list. createHolder inflates
 * the line layout, and bind leaves the row unchanged because the divider looks the same for every
 * item.
 */
package com.bralevex.tcbox.flashdrawer.widget.binder;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.widget.model.DividerItem;

/**
 * Binder for {@link DividerItem}.
 */
public class DivideLineBinder extends me.drakeet.multitype.ItemViewBinder {

    // binds the item to its holder
    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item) {
        // The casts hold as long as DividerItem maps to this binder and its holders come from
        // createHolder.
        bind((DivideLineHolder) holder, (DividerItem) item);
    }

    // creates the holder for an item
    @NonNull @Override protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater,
                                                           @NonNull ViewGroup parent){
        return createHolder(inflater, parent);
    }

    @NonNull
    protected DivideLineHolder createHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // Inflated with the parent for sizing only; the RecyclerView adds the view itself.
        View root = inflater.inflate(R.layout.item_divide_line, parent, false);
        return new DivideLineHolder(root);
    }

    /**
     * The divider has no per-item content, so nothing changes when a holder is reused.
     */
    protected void bind(@NonNull DivideLineHolder holder, @NonNull DividerItem item) {
    }

    static class DivideLineHolder extends RecyclerView.ViewHolder {
        DivideLineHolder(View root) {
            super(root);
        }
    }
}
