/*
 * Supplies the closing line row for FooterItem entries in a MultiType list. createHolder inflates
 * the end-line layout once per holder, and binding leaves it as it is, since the row shows nothing
 * from the item.
 */
package com.bralevex.tcbox.flashdrawer.widget.binder;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.widget.model.FooterItem;

/**
 * Binder for {@link FooterItem}.
 */
public class DivideEndLineBinder extends me.drakeet.multitype.ItemViewBinder {

    // binds the item to its holder
    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item) {
        // The casts rely on FooterItem being mapped to this binder, so the holder always comes
        // from createHolder.
        bind((DivideEndLineHolder) holder, (FooterItem) item);
    }

    // creates the holder for an item
    @NonNull @Override protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater,
                                                           @NonNull ViewGroup parent){
        return createHolder(inflater, parent);
    }

    @NonNull
    protected DivideEndLineHolder createHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // attachToRoot is false; the RecyclerView attaches the row when it places it.
        View root = inflater.inflate(R.layout.item_divide_end_line, parent, false);
        return new DivideEndLineHolder(root);
    }

    /**
     * The layout is static, so reused holders keep the correct look without any work here.
     */
    protected void bind(@NonNull DivideEndLineHolder holder, @NonNull FooterItem item) {
    }

    static class DivideEndLineHolder extends RecyclerView.ViewHolder {
        DivideEndLineHolder(View root) {
            super(root);
        }
    }
}
