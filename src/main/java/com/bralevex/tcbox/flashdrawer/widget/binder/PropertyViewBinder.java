/*
 * Shows a PropertyItem as a title and value pair in one RecyclerView row; the adapter calls
 * onCreateViewHolder to inflate the property layout once per holder, then onBindViewHolder on each
 * reuse, which goes through bindItem to PropertyViewHolder.setModel.
 */
package com.bralevex.tcbox.flashdrawer.widget.binder;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.widget.model.PropertyItem;

public class PropertyViewBinder extends me.drakeet.multitype.ItemViewBinder {


    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item) {
        // The raw ItemViewBinder erases the generic types, so both casts rely on this binder being
        // registered only for PropertyItem.
        bindItem((PropertyViewHolder) holder, (PropertyItem) item);
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return createViewHolder(inflater, parent);
    }

    @NonNull
    protected PropertyViewHolder createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View root = inflater.inflate(R.layout.item_property, parent, false);
        return new PropertyViewHolder(root);
    }

    protected void bindItem(@NonNull final PropertyViewHolder holder, @NonNull final PropertyItem item) {
        holder.setModel(item);
    }

    static class PropertyViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView valueView;

        PropertyViewHolder(final View contentView) {
            super(contentView);
            titleView = (TextView) contentView.findViewById(R.id.title);
            valueView = (TextView) contentView.findViewById(R.id.value);
        }

        /**
         * Both views are rewritten on every bind, so a recycled holder never keeps the previous
         * row's title or value.
         */
        public void setModel(PropertyItem item) {
            titleView.setText(item.title);
            valueView.setText(item.value);
        }
    }
}
