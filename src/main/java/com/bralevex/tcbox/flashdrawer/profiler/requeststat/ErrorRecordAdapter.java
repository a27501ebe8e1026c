/*
 * Binds a list of RequestTimeEntry error records to RecyclerView rows and relays row clicks. The
 * list is held by reference, so its owner edits it and then calls notifyDataSetChanged. Each view
 * holder sends its clicks to forwardingListener, which passes the entry and its adapter position
 * on to whatever listener setItemListener set last.
 */
package com.bralevex.tcbox.flashdrawer.profiler.requeststat;

import android.databinding.DataBindingUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.binding.RequestErrorRecordBinding;
import com.bralevex.tcbox.flashdrawer.profiler.requeststat.model.RequestTimeEntry;

import java.util.List;

public final class ErrorRecordAdapter extends RecyclerView.Adapter<ErrorRecordAdapter.ErrorRecordViewHolder> {

    public interface OnErrorRecordClickListener {
        void onClickedItem(RequestTimeEntry item, int position);
    }

    private OnErrorRecordClickListener listener = null;

    /**
     * Not copied: this is the caller's list, read again on every getItemCount and bind.
     */
    private List<RequestTimeEntry> records;


    public ErrorRecordAdapter(List<RequestTimeEntry> records) {
        this.records = records;
    }

    @Override
    public ErrorRecordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RequestErrorRecordBinding binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()),
                R.layout.item_request_error_record, parent, false);
        return new ErrorRecordViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(ErrorRecordViewHolder holder, int position) {
        holder.binding.setRecord(records.get(position));
        // Holders get the forwarding listener rather than the outer one, so a listener set or
        // replaced after rows are bound still takes effect.
        holder.listener = forwardingListener;

        // Applies the record to the views now instead of on the next frame, so a recycled row does
        // not briefly show its old record.
        holder.binding.executePendingBindings();
    }

    public void setItemListener(OnErrorRecordClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    static class ErrorRecordViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        final RequestErrorRecordBinding binding;
        OnErrorRecordClickListener listener;
        public ErrorRecordViewHolder(RequestErrorRecordBinding binding) {
            super(binding.getRoot());
            this.binding = binding;

            binding.getRoot().setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener == null)
                return;

            // Reports the record the binding got at bind time. getAdapterPosition can be
            // RecyclerView.NO_POSITION while a layout is pending.
            listener.onClickedItem(binding.getRecord(), getAdapterPosition());
        }
    }

    private OnErrorRecordClickListener forwardingListener = new OnErrorRecordClickListener() {
        @Override
        public void onClickedItem(RequestTimeEntry item, int position) {
            // Read at click time, so clicks made before setItemListener, or after it was given
            // null, are dropped.
            if (listener == null)
                return;

            listener.onClickedItem(item, position);
        }
    };
}
