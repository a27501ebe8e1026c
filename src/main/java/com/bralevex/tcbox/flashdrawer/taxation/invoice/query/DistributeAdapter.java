/*
 * Shows InvoiceStock rows in a RecyclerView, where each row carries a copy-count input and a
 * distribute button. Pressing the button checks the typed count against the row's syfs, read back
 * from dateView. Only a count that passes reaches the ItemClickListener, together with the stock
 * and the row position. setData keeps the given list itself rather than a copy, and the caller
 * notifies the adapter of the change.
 */
package com.bralevex.tcbox.flashdrawer.taxation.invoice.query;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bralevex.tcbox.data.TaxNumberFormat;
import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.invoice.model.InvoiceStock;
import com.bralevex.tcbox.ui.base.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 发票分发列表Adapter
 */

public class DistributeAdapter extends RecyclerView.Adapter<DistributeAdapter.DistributeViewHolder> {

    private Context context;
    /**
     * Replaced wholesale by setData; a null argument becomes an empty list, so this field is never
     * null.
     */
    private List<InvoiceStock> invoices = new ArrayList<>();
    private ItemClickListener listener;

    public DistributeAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<InvoiceStock> invoices) {
        // Holds the caller's list by reference, so changes the caller makes to it show on the next
        // bind.
        this.invoices = invoices == null ? new ArrayList<>() : invoices;
    }

    public void setItemClickedListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public DistributeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DistributeViewHolder(LayoutInflater.from(context).inflate(R.layout.item_invoice_distribute, parent, false));
    }

    @Override
    public void onBindViewHolder(DistributeViewHolder holder, int position) {
        // Past the list end the holder's invoice is cleared but the views keep their old text,
        // which the count check then reads from dateView.
        if (position >= invoices.size()) {
            holder.invoice = null;
            return;
        }

        InvoiceStock invoice = invoices.get(position);
        holder.purchaserView.setText(invoice.fpdm);
        holder.codeView.setText(invoice.qshm);
        holder.startNumberView.setText(invoice.zzhm);
        holder.typeView.setText(String.valueOf(invoice.fpfs));
        // dateView shows syfs, and onClick parses this text back as the upper limit for the copy
        // count.
        holder.dateView.setText(String.valueOf(invoice.syfs));
        holder.surplusView.setText(invoice.lgrq);
        holder.getPersonView.setText(invoice.lgry);

        holder.invoice = invoice;

    }

    @Override
    public int getItemCount() {
        return invoices.size();
    }

    class DistributeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView purchaserView, codeView, startNumberView, typeView, dateView, surplusView, getPersonView;
        EditText copiesInput;
        Button taxReturnButton;
        InvoiceStock invoice;

        public DistributeViewHolder(View itemView) {
            super(itemView);
            purchaserView = (TextView) itemView.findViewById(R.id.purchaser);
            startNumberView = (TextView) itemView.findViewById(R.id.startnumber);
            codeView = (TextView) itemView.findViewById(R.id.code);
            typeView = (TextView) itemView.findViewById(R.id.type);
            dateView = (TextView) itemView.findViewById(R.id.date);
            surplusView = (TextView) itemView.findViewById(R.id.surplus);
            getPersonView = (TextView) itemView.findViewById(R.id.getperson);
            taxReturnButton = (Button) itemView.findViewById(R.id.taxReturnInvoice);
            copiesInput = (EditText) itemView.findViewById(R.id.fpfffs);

            taxReturnButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Every press of the distribute button reports onItemClicked first, before any input
            // check.
            if (listener != null)
                listener.onItemClicked(invoice);

            if(view.getId() == R.id.taxReturnInvoice) {
                // Example with syfs 50: empty input shows a toast asking for a count; "20" passes
                // 20 <= 50 and reaches the listener; "60" shows a toast that the count exceeds the
                // remaining copies.
                if(copiesInput.getText().toString().equals(""))
                    ViewUtils.showShortToast("请输入分发份数");
                else if(TaxNumberFormat.parseInt(copiesInput.getText().toString()) <= TaxNumberFormat.parseInt(dateView.getText().toString()))
                {
                    // Only an accepted count reaches the listener, and it is passed as the raw
                    // typed text rather than the parsed number.
                    if (listener != null)
                        listener.onItemInvoiceDistribute(invoice, copiesInput.getText().toString(), getAdapterPosition());
                }
                else
                    ViewUtils.showShortToast("分发份数大于剩余份数");
                // The input is cleared after every press, whether the count was accepted or
                // rejected.
                copiesInput.setText("");
            }
        }
    }

    public interface ItemClickListener {

        /**
         * A no-op listener for callers that want nothing done; the holder still null-checks
         * listener.
         */
        ItemClickListener NO_IMPL = new ItemClickListener() {
            @Override
            public void onItemClicked(InvoiceStock stock) {
            }

            @Override
            public void onItemInvoiceDistribute(InvoiceStock invoiceStock, String orderNum, int position) {

            }
        };

        /**
         * 选中某行
         * @param stock
         */
        void onItemClicked(InvoiceStock stock);

        void onItemInvoiceDistribute(InvoiceStock invoiceStock, String orderNum, int position);
    }

}
