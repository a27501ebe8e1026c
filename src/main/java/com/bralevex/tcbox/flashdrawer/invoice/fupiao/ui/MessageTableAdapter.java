/*
 * Lists RedInvoiceInfo records as cards in a RecyclerView. Each holder looks up its text views
 * once when created, and onBindViewHolder hands it the record at its position to show. A click on
 * a card reports the holder's adapter position to an optional listener.
 */
package com.bralevex.tcbox.flashdrawer.invoice.fupiao.ui;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.widget.util.DateUtils2;
import com.bralevex.tcbox.invoice.model.RedInvoiceInfo;

import java.util.List;

public class MessageTableAdapter extends RecyclerView.Adapter<MessageTableAdapter.MessageViewHolder> {

    /**
     * Kept by reference, not copied. getItemCount reads its size on every call, so changes the
     * caller makes to this list appear after a notify call.
     */
    private List<RedInvoiceInfo> invoices;

    /**
     * May be set at any time, because each click reads the field when it happens.
     */
    public void setOnItemClickedListener(OnItemClickListener l){
        this.listener = l;
    }

    public MessageTableAdapter(List<RedInvoiceInfo> invoices){
        this.invoices = invoices;
    }


    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MessageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.card_invoice_message_table,parent,false));
    }

    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position) {
        // A position past the end of the list leaves the views as they were and only drops the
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


    public interface OnItemClickListener{
        void onItemClicked(int pos);
    }

    private OnItemClickListener listener;

    /**
     * Finds its views once in the constructor, so setInvoice only writes text.
     */
    class MessageViewHolder extends RecyclerView.ViewHolder {

        private String[] stateNames;
        RedInvoiceInfo invoice;

        TextView buyerNameView;
        TextView invoiceCodeView;
        TextView invoiceNumberView;
        TextView applyNumberView;
        TextView messageNumberView;
        TextView sellerNameView;
        TextView fillDateView;
        TextView totalMoneyView;
        TextView orderStatusView;

        public MessageViewHolder(View itemView) {
            super(itemView);
            stateNames = itemView.getResources().getStringArray(R.array.invoiceStateNames);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener == null) return;
                    // getAdapterPosition returns RecyclerView.NO_POSITION (-1) when the holder is
                    // not bound to a position. That value is passed on unchanged.
                    listener.onItemClicked(MessageViewHolder.this.getAdapterPosition());
                }
            });
            buyerNameView = (TextView) itemView.findViewById(R.id.buyerName);
            invoiceCodeView = (TextView) itemView.findViewById(R.id.inoiceCode);
            invoiceNumberView = (TextView) itemView.findViewById(R.id.inoiceNumber);
            applyNumberView = (TextView)itemView.findViewById(R.id.applyNumber);
            messageNumberView = (TextView)itemView.findViewById(R.id.messageNumber);
            sellerNameView = (TextView) itemView.findViewById(R.id.sellerName);
            fillDateView = (TextView) itemView.findViewById(R.id.filleDate);
            totalMoneyView = (TextView) itemView.findViewById(R.id.totalMoney);
            orderStatusView = (TextView)itemView.findViewById(R.id.orderStatus);
        }

        /**
         * Remembers the record and copies its fields into the views. Only the money total and the
         * date are formatted; the other fields are shown as stored.
         */
        public void setInvoice(RedInvoiceInfo invoice){
            this.invoice = invoice;
            buyerNameView.setText(invoice.ghdwmc);

            invoiceCodeView.setText(invoice.yfpdm);
            invoiceNumberView.setText(invoice.yfphm);

            applyNumberView.setText(invoice.sqdbh);
            messageNumberView.setText(invoice.xxbbh);
            // Shows hjje plus hjse to two decimals in the default locale. For example, 100 and 13
            // display as 113.00.
            totalMoneyView.setText(String.format("%.2f",invoice.hjje.add(invoice.hjse)));

            sellerNameView.setText(invoice.xhdwmc);
            // tkrq is formatted through DateUtils2, the same helper the preview view uses.
            fillDateView.setText(DateUtils2.formatDate(invoice.tkrq));

            orderStatusView.setText(invoice.xxbztms);
        }


    }


}
