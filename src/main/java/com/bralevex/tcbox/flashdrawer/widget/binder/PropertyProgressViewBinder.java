/*
 * Turns a HintItem into a RecyclerView row with a title and a hint line: onCreateViewHolder
 * inflates the property-progress layout into a ProgressViewHolder, and onBindViewHolder casts the
 * item and writes its two strings through bindItem.
 */
package com.bralevex.tcbox.flashdrawer.widget.binder;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.widget.model.HintItem;

public class PropertyProgressViewBinder extends me.drakeet.multitype.ItemViewBinder {

    /**
     * Non-static inner class, so each holder keeps a reference to its binder; its views are found
     * once here and set directly by bindItem rather than through a holder method.
     */
    class ProgressViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView hintView;

        public ProgressViewHolder(final View contentView) {
            super(contentView);
            hintView = (TextView) contentView.findViewById(R.id.tv_hint);
            titleView = (TextView) contentView.findViewById(R.id.title);
        }
    }

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item) {
        // The casts throw ClassCastException unless only HintItem instances are registered to this
        // binder.
        bindItem((ProgressViewHolder) holder, (HintItem) item);
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return createViewHolder(inflater, parent);
    }

    @NonNull
    protected ProgressViewHolder createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View root = inflater.inflate(R.layout.item_property_progress, parent, false);
        return new ProgressViewHolder(root);
    }

    protected void bindItem(@NonNull final ProgressViewHolder holder, @NonNull final HintItem item) {
        holder.hintView.setText(item.hint);
        holder.titleView.setText(item.title);
    }



}
