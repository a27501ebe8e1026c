/*
 * Shows one RequestRecord per row with no click handling. The list belongs to the caller, so rows
 * change only after the caller edits it and notifies the adapter.
 */
package com.bralevex.tcbox.flashdrawer.profiler.requeststat;

import android.databinding.DataBindingUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.binding.RequestTimeRecordBinding;
import com.bralevex.tcbox.flashdrawer.profiler.requeststat.model.RequestRecord;

import java.util.List;

public final class RequestTimeAdapter extends RecyclerView.Adapter<RequestTimeAdapter.RequestTimeViewHolder> {

    /**
     * Held by reference and never copied; getItemCount and each bind read it directly.
     */
    private List<RequestRecord> records;


    public RequestTimeAdapter(List<RequestRecord> records) {
        this.records = records;
    }

    @Override
    public RequestTimeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RequestTimeRecordBinding binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()),
                R.layout.item_request_time_record, parent, false);
        return new RequestTimeViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(RequestTimeViewHolder holder, int position) {
        // The row layout reads its fields from this record through data binding.
        holder.binding.setRecord(records.get(position));

        // Binds immediately so a recycled row shows its new record in this frame.
        holder.binding.executePendingBindings();
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    static class RequestTimeViewHolder extends RecyclerView.ViewHolder {

        final RequestTimeRecordBinding binding;

        public RequestTimeViewHolder(RequestTimeRecordBinding binding) {
            super(binding.getRoot());
            
            // The binding is kept so onBindViewHolder can set a new record without looking views
            // up again.
            this.binding = binding;


        }
    }
}
