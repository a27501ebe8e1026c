/*
 * Shows a read-only preview of a VAT invoice by filling an inflated layout from a TaxInvoiceModel.
 * setForm stores the model and calls setData. setData fills the text views, passes the goods to
 * bindGoods, and picks the header title and the receiver row from fpLxDm. bindGoods fills the
 * adapter's goodsData list. For non-electronic types it pads that list to maxRows and keeps a copy
 * in goodsDisplay. When there are more goods than maxRows, it shows a single summary row whose
 * name opens the full list in NormalInvoiceListActivity. updateInvoiceNumber and updateMakeDate
 * patch single fields after the form has been shown.
 */
package com.bralevex.tcbox.flashdrawer.invoice.fupiao.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralevex.tcbox.data.TcboxConstants;
import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.base.AppConfig;
import com.bralevex.tcbox.flashdrawer.invoice.fillout.ui.GoodsPreviewAdapter;
import com.bralevex.tcbox.flashdrawer.invoice.fillout.ui.normal.NormalInvoiceListActivity;
import com.bralevex.tcbox.flashdrawer.invoice.viewmodel.TaxGoodsModel;
import com.bralevex.tcbox.flashdrawer.invoice.viewmodel.TaxInvoiceModel;
import com.bralevex.tcbox.flashdrawer.widget.util.DateUtils2;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class InvoiceNormalPreviewView extends RelativeLayout {

    private static final String TAG = "InvoiceNormalPreviewView";

    private TextView invoiceCodeView;       //发票代码
    private TextView invoiceNumberView;     //发票号码
    private TextView deviceNoView;          //开票终端编号

    private TextView machineCodeView;       //机器代码
    private TextView sellerNameView;        //销方名称
    private TextView sellerTaxNumberView;   //销方税号
    private TextView checkerView;           //审核人
    private TextView operatorView;          //开票人
    private TextView buyerAccountView;      //买方账号

    private TextView headerTitleView;       //发票标题

    private TextView buyerTelView;         //买方电话

    private TextView openDateView;          //开票日期
    private TextView payeeView;             //收款人
    private TextView buyerNameView;         //买方名称
    private TextView buyerTaxNumberView;    //买方税号
    private TextView taxMoneyBView;         //总价+税额2

    private RecyclerView goodsList;
    private GoodsPreviewAdapter goodsAdapter;
    /**
     * The list instance handed to GoodsPreviewAdapter, so it is only changed in place.
     */
    private ArrayList<TaxGoodsModel> goodsData;
    /**
     * Padded copy of the goods for non-electronic invoices, passed to the full-list screen. It
     * stays empty for electronic invoices.
     */
    private ArrayList<TaxGoodsModel> goodsDisplay;

    private TextView totalMoneyView;        //总价
    private TextView totalTaxMoneyView;     //总税额
    private TextView taxMoneySView;         //总价+税额1

    private TextView authCodeView;          //机打代码

    private TextView sellerTelView;         //销方电话
    private TextView sellerAccountView;     //销方账号

    private TextView invoiceReceiverView;   //发票领受人

    private View receiverLayout;

    /**
     * Read only inside setData, so it must be set before setForm to affect the receiver row.
     */
    private boolean receiverEnabled = false;

    private TextView remarkView;            //备注

    private TaxInvoiceModel invoice;

    /**
     * Fixed row count for non-electronic invoices, used both as the padding target and as the
     * overflow threshold.
     */
    private int maxRows = 8;


    public void setForm(TaxInvoiceModel invoice) {
        this.invoice = invoice;
        setData(invoice);
    }

    public void setEnabledReceiver(boolean enabled) {
        receiverEnabled = enabled;
    }

    /**
     * Also writes the number into deviceNoView, in line with setData, which puts fphm there.
     */
    public void updateInvoiceNumber(String invoiceCode, String invoiceNumber){
        invoiceCodeView.setText(invoiceCode);
        invoiceNumberView.setText(invoiceNumber);
        deviceNoView.setText(invoiceNumber);
    }

    public void updateMakeDate(Date date){
        openDateView.setText(DateUtils2.formatDate(date));
    }

    private void setData(TaxInvoiceModel invoice) {
        // A null model leaves the views untouched. A null fpLxDm or goodsList would still throw
        // later in this method or in bindGoods.
        if (invoice == null) return;
        openDateView.setText(invoice.date);
        invoiceCodeView.setText(invoice.fpdm);
        invoiceNumberView.setText(invoice.fphm);
        machineCodeView.setText(invoice.skSbBh);
        sellerTaxNumberView.setText(invoice.xfNsrSbh);
        remarkView.setText(invoice.remark);
        sellerNameView.setText(invoice.xfNsrMc);

        deviceNoView.setText(invoice.fphm);
        totalMoneyView.setText(invoice.amount);
        totalTaxMoneyView.setText(invoice.taxAmount);
        taxMoneySView.setText(invoice.totalAmount);
        taxMoneyBView.setText(invoice.totalAmountCh);
        buyerTaxNumberView.setText(invoice.gfNsrSbh);
        checkerView.setText(invoice.checker);
        operatorView.setText(invoice.drawer);
        payeeView.setText(invoice.payee);
        sellerTelView.setText(invoice.xfDzDh);
        sellerAccountView.setText(invoice.xfKhhZh);
        invoiceReceiverView.setText(invoice.receiver);

        bindGoods(invoice, invoice.fpLxDm);


        buyerNameView.setText(invoice.gfNsrMc);
        buyerTaxNumberView.setText(invoice.gfNsrSbh);
        buyerAccountView.setText(invoice.gfKhhZh);
        buyerTelView.setText(invoice.gfDzDh);
        // Hidden by default and shown again only for the electronic type when receiverEnabled is
        // true.
        receiverLayout.setVisibility(GONE);

        // The header text comes from the type: electronic, special (FP_ZHUAN_PIAO), or ordinary
        // for any other code.
        if(invoice.fpLxDm.equals(AppConfig.FP_DIAN_ZI_PIAO)) {
            headerTitleView.setText("增 值 税 普 通 发 票(电子)");
            if (receiverEnabled){
                receiverLayout.setVisibility(VISIBLE);
            }
        }else if(invoice.fpLxDm.equals(AppConfig.FP_ZHUAN_PIAO)){
            headerTitleView.setText("增 值 税 专 用 发 票");
        }else{
            headerTitleView.setText("增 值 税 普 通 发 票");
        }

    }

    /**
     * Example, non-electronic with 3 goods: 5 blank rows pad goodsData to 8, and goodsDisplay gets
     * the same 8. With 12 goods there is no padding, so goodsDisplay holds the 12, and goodsData
     * is then replaced by one summary row plus 7 blanks. For electronic invoices the adapter's max
     * length is the real goods count and nothing is padded.
     */
    private void bindGoods(TaxInvoiceModel invoice, String fplxdm) {
        List<TaxGoodsModel> goods = invoice.goodsList;

        // goodsDisplay is created lazily and then reused, so the click listener below always sees
        // the current contents.
        if (goodsDisplay == null) {
            goodsDisplay = new ArrayList<>();
        } else {
            goodsDisplay.clear();
        }

        goodsData.clear();
        goodsData.addAll(goods);
        if (fplxdm.equals(AppConfig.FP_DIAN_ZI_PIAO)) {
            goodsAdapter.setMaxLength(goodsData.size());
        }else {
            goodsAdapter.setMaxLength(maxRows);
            if (goodsData.size() < maxRows) {
                while (goodsData.size() < maxRows) {
                    goodsData.add(new TaxGoodsModel(""));
                }
            }
            goodsDisplay.addAll(goodsData);
            boolean isElectronic = TcboxConstants.FP_DIAN_ZI_PIAO.equals(invoice.fpLxDm);
            // too many goods: show a single summary row that opens the full list
            if (goods.size() > maxRows && !isElectronic) {
                // Only the original goods list is checked against maxRows, because goodsData may
                // already hold padding rows.
                goodsData.clear();
                TaxGoodsModel goodsModel = new TaxGoodsModel("详见销货清单");
                // commonTaxRate is reached only with more than maxRows goods, so goods.get(0)
                // exists here.
                goodsModel.taxrate = commonTaxRate(goods);
                // Takes the total from the stored field, which setForm assigns just before
                // setData, so it is the same model as the parameter.
                goodsModel.totalAmount = this.invoice.totalAmount;
                goodsData.add(goodsModel);

                if (goodsData.size() < maxRows) {
                    while (goodsData.size() < maxRows) {
                        goodsData.add(new TaxGoodsModel(""));
                    }
                }

                // The listener is installed only in this overflow branch. Tapping the summary
                // row's name opens the full list.
                goodsAdapter.setOnNameClickListener(new GoodsPreviewAdapter.NameClickListener() {
                    @Override
                    public void OnNameClickListener() {
                        Intent intent = new Intent(getContext(), NormalInvoiceListActivity.class);
                        // An ArrayList goes through putExtra's Serializable overload. The extra
                        // holds goodsDisplay, including any blank padding rows.
                        intent.putExtra("GOOD_LIST", goodsDisplay);
                        getContext().startActivity(intent);
                    }
                });

            }
        }
        goodsAdapter.notifyDataSetChanged();
    }

    /**
     * Returns the first item's rate when every item has an equal rate, and the fixed "99.01%"
     * string otherwise. Example: 13%, 13% gives "13%", while 13%, 6% gives "99.01%". A null first
     * rate throws at equals.
     */
    private String commonTaxRate(List<TaxGoodsModel> goods) {
        String rate = goods.get(0).taxrate;
        for (TaxGoodsModel model : goods) {
            if (!rate.equals(model.taxrate)) {
                return "99.01%";
            }
        }

        return rate;
    }

    public InvoiceNormalPreviewView(Context context) {
        this(context, null);
    }

    public InvoiceNormalPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With this as the root, the layout is attached to this view, and initViews receives that
        // view to look up children.
        View rootView = inflate(context, R.layout.activity_invoice_preview_normal, this);
        initViews(rootView);
    }

    private void initViews(View rootView) {

        invoiceCodeView = (TextView) rootView.findViewById(R.id.invoiceCode);
        invoiceNumberView = (TextView) rootView.findViewById(R.id.invoiceNumber);
        deviceNoView = (TextView) rootView.findViewById(R.id.deviceNo);

        machineCodeView = (TextView) rootView.findViewById(R.id.machine_code);
        sellerNameView = (TextView) rootView.findViewById(R.id.seller_name);
        sellerTaxNumberView = (TextView) rootView.findViewById(R.id.seller_tax_number);
        checkerView = (TextView) rootView.findViewById(R.id.checker);
        operatorView = (TextView) rootView.findViewById(R.id.operner);
        buyerAccountView = (TextView) rootView.findViewById(R.id.buyer_account);

        headerTitleView = (TextView) rootView.findViewById(R.id.id_header_title);
        openDateView = (TextView) rootView.findViewById(R.id.open_date);

        payeeView = (TextView) rootView.findViewById(R.id.recevei);
        buyerTaxNumberView = (TextView) rootView.findViewById(R.id.id_buy_number);
        buyerNameView = (TextView) rootView.findViewById(R.id.buyer_name);
        goodsList = (RecyclerView) rootView.findViewById(R.id.goodsList);

        totalMoneyView = (TextView) rootView.findViewById(R.id.total_money);
        totalTaxMoneyView = (TextView) rootView.findViewById(R.id.total_tax_money);
        taxMoneySView = (TextView) rootView.findViewById(R.id.tax_money_s);

        buyerTelView = (TextView) rootView.findViewById(R.id.buyer_tel);

        taxMoneyBView = (TextView) rootView.findViewById(R.id.tax_money_b);
        authCodeView = (TextView) rootView.findViewById(R.id.auth_code);

        sellerTelView = (TextView) rootView.findViewById(R.id.seller_tel);
        sellerAccountView = (TextView) rootView.findViewById(R.id.seller_account);

        invoiceReceiverView = (TextView) rootView.findViewById(R.id.invoice_receiver);
        receiverLayout = rootView.findViewById(R.id.invoice_receiver_layout);
        remarkView = (TextView) rootView.findViewById(R.id.remark);


        goodsData = new ArrayList<>();

        // FullyLinearLayoutManager measures every row, so the goods list grows to show all its
        // rows instead of scrolling.
        goodsList.setLayoutManager(new FullyLinearLayoutManager(getContext()));

        goodsAdapter = new GoodsPreviewAdapter(getContext(), goodsData);
        goodsList.setAdapter(goodsAdapter);
        goodsAdapter.setType(2);

    }
}
