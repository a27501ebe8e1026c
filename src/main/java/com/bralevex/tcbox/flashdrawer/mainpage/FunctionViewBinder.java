/*
 * Binds MainItem rows for a MultiType RecyclerView adapter. Each row is inflated from
 * item_setting, and its image view and title are cached in a ViewHolder. Binding sets the item's
 * image resource and title and installs a click listener that passes the view and item on. The
 * listener is given once in the constructor and shared by every row.
 */
package com.bralevex.tcbox.flashdrawer.mainpage;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralevex.tcbox.flashdrawer.R;

import me.drakeet.multitype.ItemViewBinder;

/**
 * Shows a MainItem as an image and a title; a tap on the row is passed to the listener.
 */
public class FunctionViewBinder extends ItemViewBinder<MainItem, FunctionViewBinder.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, MainItem item);
    }

    /**
     * Called on every row tap without a null check, so it must not be null.
     */
    private final OnItemClickListener listener;

    public FunctionViewBinder(OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        return new ViewHolder(inflater.inflate(R.layout.item_setting, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull final MainItem item) {
        holder.image.setImageResource(item.getImage());
        holder.title.setText(item.getTitle());
        // A new listener is set on each bind because a recycled holder shows a different item, and
        // the old listener would report the wrong one.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(v, item);
            }
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView title;

        ViewHolder(View itemView) {
            super(itemView);
            // These ids must exist in item_setting, or the casts and later calls fail.
            image = (ImageView) itemView.findViewById(R.id.item_printer);
            title = (TextView) itemView.findViewById(R.id.title);
        }
    }
}
