/*
 * Binds SlJgMx rows to the detail list's item layout. onCreateViewHolder inflates the layout
 * through createItemHolder into an ItemViewHolder. onBindViewHolder casts the raw holder and item,
 * then fills four text fields. A subclass can override the two protected hooks to change the
 * layout or the binding.
 */
package com.bralevex.tcbox.flashdrawer.taxation.apply.ui.detail;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.taxdevice.model.InvoiceApplyInfo;

public class ApplyItemAdapter extends me.drakeet.multitype.ItemViewBinder {

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item) {
        // The casts rely on this binder being registered only for SlJgMx and on every holder
        // coming from createItemHolder; any other type fails with ClassCastException.
        bindItem((ItemViewHolder) holder, (InvoiceApplyInfo.SlJgMx)item);
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return createItemHolder(inflater, parent);
    }

    @NonNull
    protected ItemViewHolder createItemHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View layout = inflater.inflate(R.layout.item_invoice_apply_details, parent, false);
        return new ItemViewHolder(layout);
    }

    protected void bindItem(@NonNull ItemViewHolder holder, @NonNull InvoiceApplyInfo.SlJgMx item) {
        holder.fillData(item);
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        /**
         * Each holder looks up its views once and reuses them on every bind.
         */
        private TextView codeView, startNumberView, endNumberView, quantityView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            codeView = (TextView) itemView.findViewById(R.id.invoiceCode);
            startNumberView = (TextView) itemView.findViewById(R.id.invoiceNumberStart);
            endNumberView = (TextView) itemView.findViewById(R.id.invoiceNumberEnd);
            quantityView = (TextView) itemView.findViewById(R.id.invoiceQuantity);
        }

        public void fillData(InvoiceApplyInfo.SlJgMx item) {
            codeView.setText(item.fpDm);
            startNumberView.setText(item.qsHm);
            endNumberView.setText(item.zzHm);
            // fs is turned into text explicitly, while the other fields go to setText as they are.
            quantityView.setText(String.valueOf(item.fs));
        }
    }
}
