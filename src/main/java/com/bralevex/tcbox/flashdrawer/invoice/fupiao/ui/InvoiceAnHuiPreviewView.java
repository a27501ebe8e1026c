/*
 * Shows a read-only preview of a tax invoice by filling the views of an inflated layout from a
 * TaxInvoiceModel. The constructors inflate the layout, and initViews looks up the views and
 * attaches a GoodsPreviewAdapter to the goodsItems list. setForm stores the model, and setData
 * copies its fields into the text views and passes its goods to setGoodsList. setGoodsList refills
 * goodsItems in place and pads it with blank rows up to minGoodsRows. updateInvoiceNumber can
 * overwrite the code and number once the model has been shown.
 */
package com.bralevex.tcbox.flashdrawer.invoice.fupiao.ui;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.invoice.fillout.ui.GoodsPreviewAdapter;
import com.bralevex.tcbox.flashdrawer.invoice.viewmodel.TaxGoodsModel;
import com.bralevex.tcbox.flashdrawer.invoice.viewmodel.TaxInvoiceModel;
import com.bralevex.tcbox.ui.widget.VerticalTextView;

import java.util.ArrayList;
import java.util.List;

public class InvoiceAnHuiPreviewView extends RelativeLayout {

    private TextView invoiceCodeView;       //发票代码
    private TextView invoiceNumberView;     //发票号码
    private TextView deviceNoView;          //开票终端编号

    private TextView machineCodeView;       //机器代码
    private TextView sellerNameView;        //销方名称
    private TextView sellerTaxNumberView;   //销方税号
    private TextView openDateView;          //开票日期
    private TextView payeeView;             //收款人
    private TextView buyerNameView;         //买方名称
    private TextView buyerTaxNumberView;    //买方税号
    private VerticalTextView leftVerticalText;

    private RecyclerView goodsList;
    private GoodsPreviewAdapter goodsAdapter;
    private ArrayList<TaxGoodsModel> goodsItems;

    private TextView totalMoneyView;        //总价
    private TextView totalTaxMoneyView;     //总税额
    private TextView taxMoneySView;         //总价+税额1
    private TextView taxMoneyBView;         //总价+税额2

    private TextView authCodeView;          //机打代码

    private TaxInvoiceModel invoice;
    /**
     * Minimum number of goods rows to display. It stays 0, meaning no padding, until the
     * two-argument setForm sets it.
     */
    private int minGoodsRows;

    /**
     * Keeps any minGoodsRows set by an earlier two-argument call.
     */
    public void setForm(TaxInvoiceModel invoice) {
        this.invoice = invoice;
        setData(invoice);
    }

    /**
     * Changes only the code and number views. deviceNoView keeps the fphm written by setData.
     */
    public void updateInvoiceNumber(String invoiceCode, String invoiceNumber){
        invoiceCodeView.setText(invoiceCode);
        invoiceNumberView.setText(invoiceNumber);

    }

    /**
     * invoice and its goodsList are used without null checks, so a null model or goods list
     * throws.
     */
    private void setData(TaxInvoiceModel invoice) {
        openDateView.setText(invoice.date);

        invoiceCodeView.setText(invoice.fpdm);
        invoiceNumberView.setText(invoice.fphm);

        machineCodeView.setText(invoice.skSbBh);//税控设备号

        sellerNameView.setText(invoice.xfNsrMc);
        sellerTaxNumberView.setText(invoice.xfNsrSbh);

        payeeView.setText(invoice.payee);

        buyerNameView.setText(invoice.gfNsrMc);

        // The terminal field gets fphm, the same value shown in invoiceNumberView.
        deviceNoView.setText(invoice.fphm);

        totalMoneyView.setText(invoice.amount);
        taxMoneyBView.setText(invoice.totalAmountCh);
        buyerTaxNumberView.setText(invoice.gfNsrSbh);

        setGoodsList(invoice.goodsList);

        taxMoneySView.setText(invoice.totalAmount);

        totalTaxMoneyView.setText(invoice.taxAmount);

    }

    private void setGoodsList(List<TaxGoodsModel> items) {
        // goodsItems is the list instance given to GoodsPreviewAdapter in initViews, so it is
        // cleared and refilled rather than replaced, and notifyDataSetChanged follows.
        goodsItems.clear();
        goodsItems.addAll(items);

        // Example: with minGoodsRows 4 and one item, three TaxGoodsModel("") rows are added,
        // giving 4. With six items nothing is added and all six are kept.
        if(minGoodsRows != 0 && goodsItems.size() < minGoodsRows){
            while (goodsItems.size() < minGoodsRows){
                goodsItems.add(new TaxGoodsModel(""));
            }
        }

        goodsAdapter.notifyDataSetChanged();
    }


    public InvoiceAnHuiPreviewView(Context context) {
        this(context, null);
    }

    public InvoiceAnHuiPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // inflate with this as the root attaches the layout and returns this view. rootView must
        // be assigned before initViews, which looks up every child through it.
        rootView = inflate(context, R.layout.activity_invoice_preview_anhui, this);
        initViews();

    }

    /**
     * Declared after the constructors but assigned in the constructor before any lookup.
     */
    private View rootView;

    private void initViews() {
        invoiceCodeView = (TextView) rootView.findViewById(R.id.invoiceCode);
        invoiceNumberView = (TextView) rootView.findViewById(R.id.invoiceNumber);
        deviceNoView = (TextView) rootView.findViewById(R.id.deviceNo);

        machineCodeView = (TextView) rootView.findViewById(R.id.machine_code);
        sellerNameView = (TextView) rootView.findViewById(R.id.seller_name);
        sellerTaxNumberView = (TextView) rootView.findViewById(R.id.seller_tax_number);
        openDateView = (TextView) rootView.findViewById(R.id.open_date);
        payeeView = (TextView) rootView.findViewById(R.id.recevei);
        buyerTaxNumberView = (TextView) rootView.findViewById(R.id.id_buy_number);
        buyerNameView = (TextView) rootView.findViewById(R.id.buyer_name);
        leftVerticalText = (VerticalTextView) rootView.findViewById(R.id.left_verticaltx);
        goodsList = (RecyclerView) rootView.findViewById(R.id.goodsList);

        totalMoneyView = (TextView) rootView.findViewById(R.id.total_money);
        taxMoneyBView = (TextView) rootView.findViewById(R.id.tax_money_b);
        authCodeView = (TextView) rootView.findViewById(R.id.auth_code);

        goodsItems = new ArrayList<>();


        // FullyLinearLayoutManager measures every goods row, so the list takes the height of all
        // its rows instead of scrolling in a fixed area.
        goodsList.setLayoutManager(new FullyLinearLayoutManager(getContext()));
        goodsAdapter = new GoodsPreviewAdapter(getContext(), goodsItems);
        goodsList.setAdapter(goodsAdapter);

        leftVerticalText.setTextColor(Color.BLACK);
        leftVerticalText.setTextSize(10);
        leftVerticalText.setText(getResources().getString(R.string.invoice_title_left));


        // These two views are looked up after the adapter setup, but they must still be bound
        // before setData writes to them.
        totalTaxMoneyView = (TextView) rootView.findViewById(R.id.total_tax_money);
        taxMoneySView = (TextView) rootView.findViewById(R.id.tax_money_s);
    }

    /**
     * The row count passed in is halved and then raised to at least 3. Example: 10 gives 5, 4
     * gives 2 which becomes 3, and 0 or a negative value also becomes 3. So this overload always
     * pads.
     */
    public void setForm(TaxInvoiceModel invoice, int minGoodsRows) {
        this.minGoodsRows = minGoodsRows /2;
        if (this.minGoodsRows < 3){
            this.minGoodsRows = 3;
        }
        setForm(invoice);
    }
}
