/*
 * Binds a list of InvoiceStock rows into RecyclerView items, each with a return button whose
 * clicks go to an ItemActionListener. setData replaces the contents of the adapter's own list but
 * does not notify the adapter, so the caller must do that afterwards. A row's refund area shows
 * only when refunds are enabled and its syfs is non-zero.
 */
package com.bralevex.tcbox.flashdrawer.taxation.invoice.query;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.invoice.model.InvoiceStock;

import java.util.ArrayList;
import java.util.List;

public class BuyInvoiceAdapter extends RecyclerView.Adapter<BuyInvoiceAdapter.BuyInvoiceViewHolder> {

    private Context context;
    /**
     * Reassigned in the constructor. setData copies elements into this list, so later adds or
     * removes on the caller's list do not reach the adapter.
     */
    private List<InvoiceStock> invoices = new ArrayList<>();
    private ItemActionListener listener;
    private boolean refundEnabled = false;

    public BuyInvoiceAdapter(Context context) {
        this.context = context;
        invoices = new ArrayList<>();
    }

    /**
     * Expects a non-null list, since addAll is called on it; an empty list clears all rows.
     */
    public void setData(List<InvoiceStock> invoices){
        this.invoices.clear();
        this.invoices.addAll(invoices);
    }

    /**
     * Takes effect on the next bind; rows already on screen keep their refund visibility until
     * they are rebound.
     */
    public void enabledRefund(boolean enabled) {
        refundEnabled = enabled;
    }

    public void setItemClickedListener(ItemActionListener listener) {
        this.listener = listener;
    }

    @Override
    public BuyInvoiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BuyInvoiceViewHolder(LayoutInflater.from(context).inflate(R.layout.item_buy_invoice_recy, parent, false));
    }

    @Override
    public void onBindViewHolder(BuyInvoiceViewHolder holder, int position) {
        // A position past the list clears the holder's invoice but leaves the previous texts in
        // its views, so a click then reports null.
        if (position >= invoices.size()) {
            holder.invoice = null;
            return;
        }

        InvoiceStock invoice = invoices.get(position);
        holder.purchaserView.setText(invoice.fpdm);
        holder.codeView.setText(invoice.qshm);
        holder.startNumberView.setText(invoice.zzhm);
        holder.typeView.setText(String.valueOf(invoice.fpfs));
        holder.dateView.setText(String.valueOf(invoice.syfs));
        holder.surplusView.setText(invoice.lgrq);
        holder.getPersonView.setText(invoice.lgry);

        // Kept so the click handler can report this row's stock.
        holder.invoice = invoice;

        // Example: syfs 0 hides the refund area even with refunds enabled, while syfs 5 shows it
        // only if enabledRefund(true) was called.
        if (invoice.syfs == 0 || !refundEnabled)
            holder.refundContainer.setVisibility(View.GONE);
        else
            holder.refundContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return invoices.size();
    }

    class BuyInvoiceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView purchaserView, startNumberView;
        TextView codeView, typeView, dateView, surplusView, getPersonView;
        Button invoiceBackButton;
        View refundContainer;
        /**
         * Null for rows bound past the list end; listeners receive it as is.
         */
        InvoiceStock invoice;

        public BuyInvoiceViewHolder(View itemView) {
            super(itemView);
            purchaserView = (TextView) itemView.findViewById(R.id.purchaser);
            startNumberView = (TextView) itemView.findViewById(R.id.startnumber);
            codeView = (TextView) itemView.findViewById(R.id.code);
            typeView = (TextView) itemView.findViewById(R.id.type);
            dateView = (TextView) itemView.findViewById(R.id.date);
            surplusView = (TextView) itemView.findViewById(R.id.surplus);
            getPersonView = (TextView) itemView.findViewById(R.id.getperson);
            invoiceBackButton = (Button) itemView.findViewById(R.id.invoice_back);
            invoiceBackButton.setOnClickListener(this);
            refundContainer = itemView.findViewById(R.id.refundBtnContainer);
        }

        @Override
        public void onClick(View view) {
            // Only the return button has this handler. Each press first reports onItemClicked and
            // then onItemInvoiceBack with the holder's position; with no listener set, both are
            // skipped.
            if (listener != null)
                listener.onItemClicked(invoice);

            if(listener != null && view.getId() == R.id.invoice_back)
                listener.onItemInvoiceBack(invoice, getPosition());
        }
    }

    public interface ItemActionListener {
        /**
         * A no-op listener that callers can pass instead of null; the adapter itself still
         * null-checks listener.
         */
        ItemActionListener NO_IMPL = new ItemActionListener() {
            @Override
            public void onItemClicked(InvoiceStock stock) {
            }

            @Override
            public void onItemInvoiceBack(InvoiceStock stock, int index) {

            }
        };

        /**
         * 选中某行
         *
         * @param stock
         */
        void onItemClicked(InvoiceStock stock);

        void onItemInvoiceBack(InvoiceStock stock, int index);
    }
}
