/*
 * RecyclerView adapter that shows BusinessDurationStat rows through data binding. Each row
 * inflates item_request_time_stat, and the holder keeps that binding. On bind, the row's stat is
 * set as the layout's measure variable.
 */
package com.bralevex.tcbox.flashdrawer.profiler.requeststat;

import android.databinding.DataBindingUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.binding.ItemRequestTimeStatBinding;
import com.bralevex.tcbox.flashdrawer.profiler.requeststat.model.BusinessDurationStat;

import java.util.List;

public final class RequestTimeAdapter2 extends RecyclerView.Adapter<RequestTimeAdapter2.RequestTimeViewHolder> {

    /**
     * Kept by reference, not copied; the fragment passes its own records list. Changes made to
     * that list show after a data-set change notification.
     */
    private List<BusinessDurationStat> items;

    public RequestTimeAdapter2(List<BusinessDurationStat> items) {
        this.items = items;
    }

    @Override
    public RequestTimeAdapter2.RequestTimeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so layout params come from it.
        ItemRequestTimeStatBinding dataBinding = DataBindingUtil.inflate(inflater, R.layout.item_request_time_stat, parent, false);
        return new RequestTimeAdapter2.RequestTimeViewHolder(dataBinding);
    }

    @Override
    public void onBindViewHolder(RequestTimeAdapter2.RequestTimeViewHolder holder, int position) {
        holder.binding.setMeasure(items.get(position));
        // Applies the binding now rather than on the next frame, so the row has its content when
        // RecyclerView measures it.
        holder.binding.executePendingBindings();
    }

    @Override
    public int getItemCount() {
        // Requires a non-null list; the count follows the shared list's current size.
        return items.size();
    }

    static class RequestTimeViewHolder extends RecyclerView.ViewHolder {
        final ItemRequestTimeStatBinding binding;

        public RequestTimeViewHolder(ItemRequestTimeStatBinding dataBinding) {
            super(dataBinding.getRoot());
            this.binding = dataBinding;
        }
    }
}
