/*
 * Supplies a fixed separator row for SpaceItem entries in a MultiType list. createHolder inflates
 * the bar layout, and binding does nothing because the row shows no item data.
 */
package com.bralevex.tcbox.flashdrawer.widget.binder;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.widget.model.SpaceItem;

/**
 * Binder for {@link SpaceItem}.
 */
public class DivideBarBinder extends me.drakeet.multitype.ItemViewBinder {

    // binds the item to its holder
    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item) {
        // The casts are valid only while SpaceItem is mapped to this binder, so each holder comes
        // from createHolder.
        bind((DivideBarHolder) holder, (SpaceItem) item);
    }

    // creates the holder for an item
    @NonNull @Override protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater,
                                                           @NonNull ViewGroup parent){
        return createHolder(inflater, parent);
    }

    @NonNull
    protected DivideBarHolder createHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // The parent is passed for layout parameters only; the RecyclerView attaches the view.
        View root = inflater.inflate(R.layout.item_divide_bar, parent, false);
        return new DivideBarHolder(root);
    }

    /**
     * A bar holds no item data, so a recycled holder needs no reset.
     */
    protected void bind(@NonNull DivideBarHolder holder, @NonNull SpaceItem item) {
    }

    static class DivideBarHolder extends RecyclerView.ViewHolder {
        DivideBarHolder(View root) {
            super(root);
        }
    }
}
