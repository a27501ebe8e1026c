/*
 * Renders an OrderMessageItem as one RecyclerView row for the MultiType adapter:
 * onCreateViewHolder inflates the small message layout into a MessageViewHolder, and
 * onBindViewHolder hands the item to bindItem, which copies its order and message strings into two
 * TextViews.
 */
package com.bralevex.tcbox.flashdrawer.widget.binder;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.widget.model.OrderMessageItem;

/**
 * Extends the raw ItemViewBinder, so the overrides receive plain Object and ViewHolder; the casts
 * below throw ClassCastException if this binder is registered for any other item class.
 */
public class MessageViewBinder extends me.drakeet.multitype.ItemViewBinder {


    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item) {
        bindItem((MessageViewHolder) holder, (OrderMessageItem) item);
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return createViewHolder(inflater, parent);
    }

    @NonNull
    protected MessageViewHolder createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // Passing false for attachToRoot lets RecyclerView attach the row itself while the
        // parent's layout params still apply.
        View root = inflater.inflate(R.layout.item_message_small, parent, false);
        return new MessageViewHolder(root);
    }

    protected void bindItem(@NonNull final MessageViewHolder holder, @NonNull final OrderMessageItem item) {
        holder.setModel(item);
    }

    static class MessageViewHolder extends RecyclerView.ViewHolder {
        private TextView orderView;
        private TextView messageView;

        MessageViewHolder(final View contentView) {
            super(contentView);
            orderView = (TextView) contentView.findViewById(R.id.order);
            messageView = (TextView) contentView.findViewById(R.id.message);
        }

        public void setModel(OrderMessageItem item) {
            orderView.setText(item.order);
            messageView.setText(item.message);
        }
    }
}
