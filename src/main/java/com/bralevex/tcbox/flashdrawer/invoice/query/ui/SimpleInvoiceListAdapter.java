/*
 * Binds TaxInvoice records to the same card layout for display only, showing purchaser, code,
 * number, date, total, upload flag and type name. The list is held by reference. Each holder reads
 * the type-name string array once when it is created and maps an invoice's state to an index in
 * it. A card tap goes to an optional listener that receives no arguments.
 */
package com.bralevex.tcbox.flashdrawer.invoice.query.ui;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.widget.util.DateUtils2;
import com.bralevex.tcbox.invoice.model.TaxInvoice;

import java.util.List;

/**
 * 发票查询列表适配器
 */

public class SimpleInvoiceListAdapter extends RecyclerView.Adapter<SimpleInvoiceListAdapter.SimpleInvoiceViewHolder> {

    private List<TaxInvoice> invoices;
    /**
     * This field may be null; the click handler checks it before every call.
     */
    private ItemClickedListener itemClickedListener;

    public void setOnItemClickedListener(ItemClickedListener listener){
        itemClickedListener = listener;
    }

    public SimpleInvoiceListAdapter(List<TaxInvoice> invoices) {
        this.invoices = invoices;
    }

    @Override
    public SimpleInvoiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SimpleInvoiceViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_invoice, parent, false));
    }

    @Override
    public void onBindViewHolder(SimpleInvoiceViewHolder holder, int position) {
        // When the position is out of range, the holder's invoice is cleared and its text views
        // keep their earlier contents.
        if (position >= invoices.size()) {
            holder.invoice = null;
            return;
        }
        holder.setInvoice(invoices.get(position));
    }

    @Override
    public int getItemCount() {
        return invoices.size();
    }

    class SimpleInvoiceViewHolder extends RecyclerView.ViewHolder {
        TaxInvoice invoice;
        //购方名称
        TextView purchaserView;
        //发票类型
        TextView typeView;
        TextView dateView;
        //发票起始号码
        TextView numberView;
        //发票代码
        TextView codeView;
        TextView amountView;
        TextView stateView;
        private String[] stateNames;

        public SimpleInvoiceViewHolder(View itemView) {
            super(itemView);
            // The array is read once per holder so that binding does no resource lookups.
            stateNames=itemView.getResources().getStringArray(R.array.invoiceStateNames);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener set, the tap is ignored; the callback itself is given
                    // neither the invoice nor its position.
                    if (itemClickedListener == null) return;
                    itemClickedListener.onItemClicked();
                }
            });
            purchaserView = (TextView) itemView.findViewById(R.id.purchaser);
            numberView = (TextView) itemView.findViewById(R.id.startnumber);
            codeView = (TextView) itemView.findViewById(R.id.code);
            typeView = (TextView) itemView.findViewById(R.id.type);
            dateView = (TextView) itemView.findViewById(R.id.date);
            amountView = (TextView) itemView.findViewById(R.id.amount);
            stateView = (TextView) itemView.findViewById(R.id.state);
        }


        public void setInvoice(TaxInvoice invoice) {
            this.invoice = invoice;
            purchaserView.setText(invoice.gfNsrMc);
            codeView.setText(invoice.code);
            numberView.setText(invoice.number);
            dateView.setText(DateUtils2.formatDate(invoice.date));
            amountView.setText(String.format("%.2f", invoice.totalAmount));
            // The upload text depends only on whether scBz is 0; any other value reads as
            // uploaded.
            stateView.setText(invoice.scBz == 0 ? "未上传" : "已上传");
            typeView.setText(getInvoiceState(invoice.state));
        }

        public String getInvoiceState(int state){
            // 超出范围的状态取最后一项
            state = (state < 0 || state >= stateNames.length) ? (stateNames.length - 1) : state;
            return stateNames[state];
        }
    }

    /**
     * 列表项被点击回调接口
     */
    public interface ItemClickedListener {
        void onItemClicked();
    }

}
