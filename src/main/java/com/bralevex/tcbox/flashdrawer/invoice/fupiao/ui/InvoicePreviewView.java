/*
 * Shows a filled-in invoice form as a RelativeLayout that inflates its own layout and fills a set
 * of text views and a goods RecyclerView from a TaxInvoiceModel. The constructor inflates the
 * layout and calls initView, which looks up the views and creates the goods list and its adapter.
 * setForm stores the model, and setData copies each field into its view and then refills the goods
 * rows, padding them with blank rows up to minRows. The two-argument setForm sets minRows from a
 * page size first. updateInvoiceNumber and updateMakeDate later overwrite single fields.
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
import com.bralevex.tcbox.flashdrawer.widget.util.DateUtils2;
import com.bralevex.tcbox.ui.widget.VerticalTextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class InvoicePreviewView extends RelativeLayout {

    private TextView buyerTaxNumberView;    //购买方纳税人识别号
    private TextView buyerNameView;  //购买
    private TextView sellerTaxNumberView;  //销售方纳税人识别号
    private TextView sellerNameView;  //销售方
    private VerticalTextView leftVerticalTextView ;
    private RecyclerView goodsListView ;


    private TextView invoiceCodeView;   //发票代码
    private TextView invoiceNumberView; //发票号码
    private TextView deviceNoView; //发票号码
    private TextView totalMoneyView;  //合计金额
    private TextView taxMoneyCnView;  //合计金额
    private TextView openDateView;  //开票日期
    private TextView remarkView;
    private TextView payeeView;
    private TextView machineCodeView;

    protected View rootView;

    /**
     * Most recent model passed to setForm.
     */
    private TaxInvoiceModel form;

    /**
     * Created in initView and handed to goodsAdapter. setGoodsList clears and refills this same
     * instance rather than assigning a new list.
     */
    private ArrayList<TaxGoodsModel> goodsList;

    public void setForm(TaxInvoiceModel form){
        this.form = form;
        setData(form);
    }
    //更新发票代码
    public void updateInvoiceNumber(String invoiceCode, String invoiceNo){
        invoiceCodeView.setText(invoiceCode);
        invoiceNumberView.setText(invoiceNo);
        deviceNoView.setText(invoiceNo);
    }
    //更新发票时间
    public void updateMakeDate(Date date){
        // Unlike setData, which shows model.date exactly as given, this path formats a Date
        // through DateUtils2.
        String dateStr = DateUtils2.formatDate(date);
        openDateView.setText(dateStr);

    }


    /**
     * The model must be non-null. Each field is copied into its view as-is, and the goods rows are
     * refreshed last.
     */
    private void setData(TaxInvoiceModel model){
        openDateView.setText(model.date);
        invoiceCodeView.setText(model.fpdm);
        invoiceNumberView.setText(model.fphm);
        machineCodeView.setText(model.skSbBh);
        sellerNameView.setText(model.xfNsrMc);
        sellerTaxNumberView.setText(model.xfNsrSbh);
        payeeView.setText(model.payee);
        buyerNameView.setText(model.gfNsrMc);
        deviceNoView.setText(model.fphm);
        totalMoneyView.setText(model.totalAmount);
        taxMoneyCnView.setText(model.totalAmountCh);
        buyerTaxNumberView.setText(model.gfNsrSbh);
        remarkView.setText(model.remark);

        setGoodsList(model.goodsList);
    }

    /**
     * Minimum number of goods rows to list. Its initial value of 0 turns padding off, and only the
     * two-argument setForm changes it.
     */
    private int minRows;


    /**
     * The list must be non-null, because ArrayList.addAll throws on null.
     */
    private void setGoodsList(List<TaxGoodsModel> list){
        goodsList.clear();
        goodsList.addAll(list);

        // Blank TaxGoodsModel rows are appended until at least minRows rows exist. For example,
        // minRows 5 with 2 goods appends 3 empty rows. Longer lists are kept whole and never cut.
        if(minRows != 0 && goodsList.size() < minRows){
            //填充
            while(goodsList.size() < minRows){
                goodsList.add(new TaxGoodsModel(""));
            }
        }

        // Called once, after all edits, so the adapter redraws the refilled list.
        this.goodsAdapter.notifyDataSetChanged();
    }

    public InvoicePreviewView(Context context) {
        this(context,null);
    }

    public InvoicePreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this view as root attaches the layout to it. View.inflate then returns
        // the root, so rootView is this view and every findViewById call searches its children.
        rootView = View.inflate(context, R.layout.activity_invoice_preview, this);
        initView();
    }

    private GoodsPreviewAdapter goodsAdapter;

    /**
     * Must run before setForm, since it creates goodsList and goodsAdapter, which setGoodsList
     * uses. The constructor runs it.
     */
    public void initView(){
        invoiceCodeView = (TextView)rootView.findViewById(R.id.invoiceCode);
        invoiceNumberView =(TextView)rootView.findViewById(R.id.invoiceNumber);
        deviceNoView =(TextView)rootView.findViewById(R.id.deviceNo);
        machineCodeView = (TextView)rootView.findViewById(R.id.machine_code);
        sellerNameView =     (TextView)rootView.findViewById(R.id.seller_name);
        sellerTaxNumberView = (TextView)rootView.findViewById(R.id.seller_tax_number);

        openDateView =     (TextView)rootView.findViewById(R.id.open_date);
        payeeView =  (TextView)rootView.findViewById(R.id.recevei);
        remarkView =  (TextView)rootView.findViewById(R.id.remark);

        buyerTaxNumberView =  (TextView)rootView.findViewById(R.id.id_buy_number);
        buyerNameView =(TextView)rootView.findViewById(R.id.buyer_name);
        leftVerticalTextView = (VerticalTextView)rootView.findViewById(R.id.left_verticaltx);
        goodsListView = (RecyclerView)rootView.findViewById(R.id.goodsList);

        totalMoneyView =  (TextView)rootView.findViewById(R.id.total_money);
        taxMoneyCnView = (TextView)rootView.findViewById(R.id.tax_money_b);

        goodsList = new ArrayList<>();
        goodsListView.setLayoutManager(new FullyLinearLayoutManager(getContext()));
        goodsAdapter = new GoodsPreviewAdapter(getContext(),goodsList);
        goodsListView.setAdapter(goodsAdapter);

        leftVerticalTextView.setTextColor(Color.BLACK);
        leftVerticalTextView.setTextSize(10);
        String text =getResources().getString(R.string.invoice_title_left);
        leftVerticalTextView.setText(text);
    }

    //页面上最少显示的行数
    public void setForm(TaxInvoiceModel form,int pageSize) {
        this.minRows = pageSize;

        // The page size is halved and floored at 3. A pageSize of 10 gives 5, a pageSize of 4
        // gives 2 and so 3, and a pageSize of 0 gives 3. The assignment above is always
        // overwritten here.
        int rows = pageSize /2;
        this.minRows = rows < 3? 3: rows;

        setForm(form);
    }
}
