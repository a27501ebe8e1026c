/*
 * Binds a list of TaxInvoice records to card rows and sends taps either to a detail screen or to a
 * listener supplied by the caller. The adapter keeps the caller's list by reference, so the item
 * count and binding follow whatever that list holds. Each holder remembers the invoice it last
 * bound. Tapping the card itself looks the invoice up by position and starts
 * InvoiceDetailActivity, except for state 2, which only shows a toast. Taps on the red, fil and
 * print buttons go to the ItemClickListener with the bound invoice and its position.
 */
package com.bralevex.tcbox.flashdrawer.invoice.query.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bralevex.tcbox.flashdrawer.base.AppConfig;
import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.widget.util.DateUtils2;
import com.bralevex.tcbox.invoice.model.TaxInvoice;

import java.util.List;

/**
 * 发票列表适配器
 */

public class InvoiceListAdapter extends RecyclerView.Adapter<InvoiceListAdapter.InvoiceViewHolder> {

    private Context context;
    private List<TaxInvoice> invoices;
    /**
     * Built once in the constructor and reused for every card tap; each tap overwrites its three
     * extras before starting the activity.
     */
    private Intent detailIntent;
    private ItemClickListener itemClickListener;
    /**
     * Sent to the detail screen as the "TYPE" extra and read at tap time, so calling setMode
     * changes later taps without rebinding.
     */
    private int mode;

    public void setMode(int mode) {
        this.mode = mode;
    }

    public InvoiceListAdapter(Context context, List<TaxInvoice> invoices) {
        this.context = context;
        this.invoices = invoices;
        detailIntent = new Intent(this.context, InvoiceDetailActivity.class);
    }

    /**
     * 设置item监听事件
     */
    public void setItemClickedListener(ItemClickListener listener) {
        // Holders read this field when a click happens, so it can be set after rows are already
        // bound.
        itemClickListener = listener;
    }

    @Override
    public InvoiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new InvoiceViewHolder(LayoutInflater.from(context).inflate(R.layout.card_invoice, parent, false));
    }

    @Override
    public void onBindViewHolder(InvoiceViewHolder holder, int position) {
        // For a position past the end of the list, the bound invoice is cleared and the text views
        // keep whatever a recycled holder showed before.
        if (position >= invoices.size()) {
            holder.invoice = null;
            return;
        }
        //当前发票
        TaxInvoice taxInvoice = invoices.get(position);
        holder.purchaserView.setText(String.format("%s", taxInvoice.gfNsrMc));
        holder.codeView.setText(String.format("%s", taxInvoice.code));
        holder.numberView.setText(String.format("%s", taxInvoice.number));
        holder.dateView.setText(DateUtils2.formatDate(taxInvoice.date));
        // The total is shown with two decimals; for example, 1234.5 becomes "1234.50".
        holder.amountView.setText(String.format("%.2f", taxInvoice.totalAmount));
        // When scBz is 0 the row reads as not uploaded and yqjg is not checked; otherwise yqjg
        // picks signature-check success or failure.
        String scZt = taxInvoice.scBz == 0 ? "未上传" : taxInvoice.yqjg ? "验签成功" : "验签失败";
        holder.stateView.setText(scZt);
        holder.bmbbbhView.setText(taxInvoice.bmbbbh);

        //如果是空白作废发票 隐藏操作布局区域
        holder.invoice = taxInvoice;
        // Visibility is set both ways on every bind because holders are recycled; a row that once
        // showed state 2 would otherwise stay hidden.
        holder.layoutView.setVisibility(taxInvoice.state == 2 ? View.GONE : View.VISIBLE);

        // A state outside 0 to 4 leaves typeView untouched, so a recycled row keeps the previous
        // invoice's type text.
        switch (taxInvoice.state) {
            case 0:
                holder.typeView.setText(String.format("%s", "正数发票"));
                break;
            case 1:
                holder.typeView.setText(String.format("%s", "负数发票"));
                break;
            case 2:
                holder.typeView.setText(String.format("%s", "空白作废发票"));
                break;
            case 3:
                holder.typeView.setText(String.format("%s", "正数作废发票"));
                break;
            case 4:
                holder.typeView.setText(String.format("%s", "负数作废发票"));
                break;
        }
    }

    @Override
    public int getItemCount() {
        return invoices.size();
    }


    public interface ItemClickListener {
        /**
         * Every method is an empty body, so this can be passed where a listener is required but
         * nothing should happen.
         */
        ItemClickListener NO_IMPL = new ItemClickListener() {
            @Override
            public void onItemClicked(TaxInvoice invoice) {

            }

            @Override
            public void onItemInvoiceVoid(TaxInvoice invoice, int pos) {

            }

            @Override
            public void onItemInvoiceRed(TaxInvoice invoice, int position) {

            }

            @Override
            public void onItemInvoiceFill(TaxInvoice invoice, int position) {

            }

            @Override
            public void onItemInboiceCopy(TaxInvoice invoice, int position) {

            }
        };

        //点击item
        void onItemClicked(TaxInvoice invoice);

        //红冲发票
        void onItemInvoiceRed(TaxInvoice invoice, int pos);

        /**
         * The adapter calls this from the invoice_print button.
         */
        void onItemInvoiceFill(TaxInvoice invoice, int pos);

        //发票作废
        void onItemInvoiceVoid(TaxInvoice invoice, int pos);

        //发票复制
        void onItemInboiceCopy(TaxInvoice invoice, int pos);
    }

    /**
     * The class is non-static so its handlers can read the adapter's list, intent, mode, context
     * and listener.
     */
    class InvoiceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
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
        TextView bmbbbhView;
        View layoutView;

        public InvoiceViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The card tap reads the invoice from the list by position rather than from
                    // the holder's bound field.
                    TaxInvoice in = invoices.get(getPosition());
                    if (in.state == 2) {
                        Toast.makeText(v.getContext(), "此发票为空白作废发票，无详细信息", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    detailIntent.putExtra("invoce_detail", in);
                    // The position extra uses getAdapterPosition, while the list lookup above uses
                    // getPosition.
                    detailIntent.putExtra("INNOICE_POSITION", getAdapterPosition());
                    detailIntent.putExtra("TYPE", mode);
                    context.startActivity(detailIntent);
                }
            });
            purchaserView = (TextView) itemView.findViewById(R.id.purchaser);
            layoutView = itemView.findViewById(R.id.purchaserLayout);
            numberView = (TextView) itemView.findViewById(R.id.startnumber);
            codeView = (TextView) itemView.findViewById(R.id.code);
            typeView = (TextView) itemView.findViewById(R.id.type);
            dateView = (TextView) itemView.findViewById(R.id.date);
            amountView = (TextView) itemView.findViewById(R.id.amount);
            stateView = (TextView) itemView.findViewById(R.id.state);
            bmbbbhView = (TextView) itemView.findViewById(R.id.bmbBbh);
            // All three buttons share this holder's onClick, which branches on the view id; the
            // card's own tap uses the separate handler above.
            itemView.findViewById(R.id.invoice_red).setOnClickListener(this);
            itemView.findViewById(R.id.invoice_fil).setOnClickListener(this);
            itemView.findViewById(R.id.invoice_print).setOnClickListener(this);
            // The bmbBbh row is made visible only when the build is not the release version.
            if(!AppConfig.IS_RELEASE_VERSION){
                //非正式版本时显示 bmbBbh 区域
                View bmb = itemView.findViewById(R.id.bmbBbhLayout);
                bmb.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
            // onItemClicked runs first for every button tap, before the callback that matches the
            // button's id.
            if (itemClickListener != null) {
                itemClickListener.onItemClicked(invoice);
            }
            int id = v.getId();

            // The red button maps to onItemInvoiceRed, fil maps to onItemInvoiceVoid, and print
            // maps to onItemInvoiceFill.
            if (id == R.id.invoice_red) {//红冲

                itemClickListener.onItemInvoiceRed(invoice, getPosition());

            } else if (id == R.id.invoice_fil) {//作废

                itemClickListener.onItemInvoiceVoid(invoice, getPosition());

            } else if (id == R.id.invoice_print) {

                itemClickListener.onItemInvoiceFill(invoice, getPosition());

            }

        }

    }
}
