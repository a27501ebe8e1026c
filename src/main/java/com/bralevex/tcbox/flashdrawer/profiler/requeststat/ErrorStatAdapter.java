/*
 * Binds BusinessStatSummary items, the per-business error summaries, to RecyclerView rows and
 * relays clicks on them. The item list belongs to the caller and is read on every bind, so edits
 * to it show after a notify call. Clicks travel from a view holder through forwardingListener to
 * the listener that setItemListener set last, carrying the summary and its adapter position.
 */
package com.bralevex.tcbox.flashdrawer.profiler.requeststat;

import android.databinding.DataBindingUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.binding.RequestErrorStatBinding;
import com.bralevex.tcbox.flashdrawer.profiler.requeststat.model.BusinessStatSummary;

import java.util.List;

public final class ErrorStatAdapter extends RecyclerView.Adapter<ErrorStatAdapter.ErrorStatViewHolder> {

    /**
     * The caller's list, kept by reference; the owning page refills it before notifying.
     */
    private List<BusinessStatSummary> items;
    private OnErrorStatClickListener listener = null;

    public ErrorStatAdapter(List<BusinessStatSummary> items) {
        this.items = items;
    }

    public interface OnErrorStatClickListener {
        void onClickedItem(BusinessStatSummary item, int position);
    }

    public void setItemListener(OnErrorStatClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ErrorStatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RequestErrorStatBinding binding = DataBindingUtil
                .inflate(LayoutInflater.from(parent.getContext()),
                        R.layout.item_request_error_stat, parent, false);

        return new ErrorStatViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(ErrorStatViewHolder holder, int position) {
        holder.binding.setError(items.get(position));
        // Each holder is given the forwarding listener, so changing the page's listener later
        // needs no rebind.
        holder.listener = forwardingListener;

        // Flushes the new summary into the views right away, so a recycled row never shows stale
        // data.
        holder.binding.executePendingBindings();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private OnErrorStatClickListener forwardingListener = new OnErrorStatClickListener() {
        @Override
        public void onClickedItem(BusinessStatSummary item, int position) {
            // Null until setItemListener runs; clicks before then are silently ignored.
            if (listener == null)
                return;

            listener.onClickedItem(item, position);
        }
    };

    static class ErrorStatViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        final RequestErrorStatBinding binding;

        OnErrorStatClickListener listener;

        public ErrorStatViewHolder(RequestErrorStatBinding binding) {
            super(binding.getRoot());

            this.binding = binding;
            binding.getRoot().setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener == null)
                return;

            // Sends the summary held by this row's binding. The position may be
            // RecyclerView.NO_POSITION during a pending layout.
            listener.onClickedItem(binding.getError(), getAdapterPosition());
        }
    }
}
