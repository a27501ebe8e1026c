/*
 * Lists TaxInvoice records as cards in a RecyclerView. It mirrors the message table adapter:
 * holders look up their views once, onBindViewHolder hands each holder the record at its position,
 * and positions past the end only clear the holder's invoice. Clicks notify an optional listener
 * without saying which card was clicked.
 */
package com.bralevex.tcbox.flashdrawer.invoice.fupiao.ui;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.widget.util.DateUtils2;
import com.bralevex.tcbox.invoice.model.TaxInvoice;

import java.util.List;

public class RubricAdapter extends RecyclerView.Adapter<RubricAdapter.RubricViewHolder> {

    /**
     * Kept by reference, not copied. The item count follows this list's size on every call.
     */
    private List<TaxInvoice> invoices;

    /**
     * Read on each click, so setting it after holders exist still takes effect.
     */
    public void setOnItemClickedListener(RubricItemClickListener l){
        this.listener = l;
    }

    public RubricAdapter(List<TaxInvoice> invoices){
        this.invoices = invoices;
    }


    @Override
    public RubricViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RubricViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.card_invoice_rubric,parent,false));
    }

    @Override
    public void onBindViewHolder(RubricViewHolder holder, int position) {
        // A position past the end of the list leaves the views untouched and only nulls the
        // holder's invoice.
        if(position >= invoices.size()){
            holder.invoice = null;
        }else{
            holder.setInvoice(invoices.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return invoices.size();
    }


    /**
     * The callback takes no arguments, so a handler learns only that some card was clicked, not
     * which one.
     */
    public interface RubricItemClickListener{
        void onItemClicked();
    }

    private RubricItemClickListener listener;

    class RubricViewHolder extends RecyclerView.ViewHolder {

        private String[] stateNames;
        TaxInvoice invoice;

        TextView buyerNameView;
        TextView buyerAddressPhoneView;
        TextView buyerBankAccountView;
        TextView openDateView;
        TextView totalMoneyView;
        TextView goodsNameView;
        TextView drawerView;
        TextView buyerIndexView;

        public RubricViewHolder(View itemView) {
            super(itemView);
            stateNames = itemView.getResources().getStringArray(R.array.invoiceStateNames);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener == null) return;
                    listener.onItemClicked();
                }
            });

            buyerNameView = (TextView) itemView.findViewById(R.id.gfDwMc);
            buyerAddressPhoneView = (TextView) itemView.findViewById(R.id.gfDzDh);
            buyerBankAccountView = (TextView) itemView.findViewById(R.id.gfYhZh);
            openDateView = (TextView) itemView.findViewById(R.id.kpRq);
            totalMoneyView = (TextView) itemView.findViewById(R.id.hjJe);
            goodsNameView = (TextView)itemView.findViewById(R.id.zySpMc);
            drawerView = (TextView) itemView.findViewById(R.id.kpr);
            buyerIndexView = (TextView)itemView.findViewById(R.id.gfxi);

        }

        /**
         * Fields are copied as stored, except date, which DateUtils2 formats, and totalAmount.
         */
        public void setInvoice(TaxInvoice invoice){
            this.invoice = invoice;

            buyerNameView.setText(invoice.gfNsrMc);
            buyerAddressPhoneView.setText(invoice.gfDzDh);
            buyerBankAccountView.setText(invoice.gfKhhZh);
            openDateView.setText(DateUtils2.formatDate(invoice.date));
            // totalAmount is shown to two decimals in the default locale. For example, 58.5
            // displays as 58.50.
            totalMoneyView.setText(String.format("%.2f",invoice.totalAmount));

            goodsNameView.setText(invoice.zyspmc);
            drawerView.setText(invoice.drawer);
        }


    }


}
