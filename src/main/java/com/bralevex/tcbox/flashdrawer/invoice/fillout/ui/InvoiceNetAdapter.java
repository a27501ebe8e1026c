/*
 * Lists InvoiceBatch records in a RecyclerView, with each row rendered by an InvoiceRangeView
 * built over the inflated item view. A click reported by that view reaches the holder's
 * onItemClicked. onItemClicked passes the view's batch and the adapter position to the
 * ItemClickListener set on the adapter.
 */
package com.bralevex.tcbox.flashdrawer.invoice.fillout.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.invoice.model.InvoiceBatch;

import java.util.List;

public class InvoiceNetAdapter extends RecyclerView.Adapter<InvoiceNetAdapter.NetViewHolder> {

    private Context context;
    private List<InvoiceBatch> items;

    public void setItemClickedListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public interface ItemClickListener {
        void onItemClicked(InvoiceBatch data,int position);
    }

    private ItemClickListener listener;

    public InvoiceNetAdapter(Context context, List<InvoiceBatch> netRecordList) {
        this.context = context;
        this.items = netRecordList;
    }

    @Override
    public NetViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_netget, parent, false);
        return new NetViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(NetViewHolder holder, int position) {
        InvoiceBatch data = items.get(position);
        // The position goes to the range view together with the batch. The click path later reads
        // the batch back from the view rather than from items.
        holder.netView.setInvoicePurchaseNetInfo(data, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class NetViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, InvoiceRangeView.ItemClickListener {
        InvoiceRangeView netView;

        public NetViewHolder(View itemView) {
            super(itemView);
            netView = new InvoiceRangeView(itemView,context);
            netView.setItemClickListener(this);
        }

        @Override
        public void onClick(View view) {
        }

        @Override
        public void onItemClicked() {
            // getAdapterPosition can return RecyclerView.NO_POSITION while an update is pending.
            // The listener is called without a null check, so it must be set before any row is
            // clicked.
            int position = getAdapterPosition();
            InvoiceBatch info = netView.getGoods();
            listener.onItemClicked(info,position);
        }
    }

}
