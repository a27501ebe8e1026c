/*
 * Wraps a RecyclerView of tax invoices and turns its row actions into presenter calls. The list
 * shown is the same object given to InvoiceListAdapter; setList fills it and setEnableButton edits
 * it in place. A red-reversal action starts InvoiceGoRedActivity. A void or reprint action first
 * asks for confirmation. It then shows a loading dialog and calls the presenter chosen by the kind
 * from setPresenter; hideDialog closes the loading dialog.
 */
package com.bralevex.tcbox.flashdrawer.invoice.query.ui;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bralevex.tcbox.flashdrawer.invoice.fupiao.ui.InvoiceGoRedActivity;
import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.invoice.model.TaxInvoice;
import com.bralevex.tcbox.ui.base.ViewUtils;
import com.bralevex.tcbox.ui.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class QueryRecycleView extends RelativeLayout implements InvoiceListAdapter.ItemClickListener {

    /**
     * Used both as list modes for setMode and as the action type in showConfirmDialog, where
     * TYPENORMAL means void and TYPEDATE means reprint.
     */
    public final static int TYPENORMAL  = 1;
    public final static int TYPEDATE    = 2;
    private int             mode;
    private RecyclerView            recyclerView;
    /**
     * Handed to the adapter at construction; setList clears and refills this same list instead of
     * replacing it, so the adapter keeps showing it.
     */
    private List<TaxInvoice>        invoices        = new ArrayList<>();
    private InvoiceListAdapter      adapter;
    private LoadingDialog           loadingDialog;
    /**
     * -1 until setPresenter runs; kind 2 routes actions to invoicePresenter and any other value
     * routes them to queryPresenter.
     */
    private int                     presenterKind   = -1;
    private InvoiceQueryContract2.QueryPresenter    invoicePresenter;
    private InvoiceQueryContract3.Presenter         queryPresenter;

    /**
     * Forwards the mode to the adapter, which initView creates during construction.
     */
    public void setMode(int mode){
        this.mode = mode;
        if(adapter!=null)
            adapter.setMode(mode);
    }

    public QueryRecycleView(Context context) {
        this(context, null);
    }

    public QueryRecycleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        View rootView = inflate(getContext(), R.layout.item_query_recycleview, this);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.resultList);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new InvoiceListAdapter(getContext(), invoices);
        adapter.setItemClickedListener(this);
        recyclerView.setAdapter(adapter);
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public QueryRecycleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        // Delegates to the one-argument constructor, so attrs and defStyleAttr are not applied.
        this(context);
    }

    @Override
    public void onItemClicked(TaxInvoice invoice) {
    }

    @Override
    public void onItemInboiceCopy(TaxInvoice invoice, int position) {
        //无操作
    }

    /**
     * The intent carries invoices.get(position), not the invoice argument, under the keys
     * InvoiceDetailActivity reads, so position must index this view's list.
     */
    @Override
    public void onItemInvoiceRed(TaxInvoice invoice, int position) {
        //开启activity
        Intent intent = new Intent(getContext(),InvoiceGoRedActivity.class);
        //intent携带发票信息
        intent.putExtra("invoce_detail",invoices.get(position));
        intent.putExtra("INNOICE_POSITION",position);
        getContext().startActivity(intent);
    }

    @Override
    public void onItemInvoiceVoid(TaxInvoice invoice,final int position) {
         // Void confirmation uses TYPENORMAL as its action type.
         showConfirmDialog("作废提示","请仔细核对信息后再作废","取消","作废",TYPENORMAL,invoice,position);
    }

    @Override
    public void onItemInvoiceFill(TaxInvoice invoice,final int position) {
         showConfirmDialog("补打提示","请仔细核对信息后再补打","取消","补打",TYPEDATE,invoice,position);
    }

    /**
     * The first label goes on the positive button and the second on the negative one, so callers
     * pass the cancel text first. The positive button only closes the dialog. The negative button,
     * labelled with the action, closes it, shows loading and runs the action. For example, a void
     * with kind 2 calls invoicePresenter.doNullCalcel with the invoice's code, number and type
     * code, so the matching presenter must be set first.
     */
    private void showConfirmDialog(String title, String content, String positiveText, String nagtiveText, final int actionType, final TaxInvoice invoice, final int position){
        new MaterialDialog.Builder(getContext())
                .title(title)
                .content(content)
                .positiveText(positiveText)
                .negativeText(nagtiveText)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);

                        dialog.dismiss();
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                        dialog.dismiss();
                        if(presenterKind == 2){
                            if(actionType == TYPENORMAL){
                                showLoading("正在作废，请稍候...");
                                invoicePresenter.doNullCalcel(invoice.code,invoice.number, "",invoice.fplxdm);
                            } else{
                                //补打
                                showLoading("正在补打，请稍候...");
                                // Reprint also sends the row position along with code, number and
                                // type code.
                                invoicePresenter.doPrintInvoiceNumber(position,invoice.code,invoice.number,invoice.fplxdm);
                            }
                        } else {
                            if(actionType == TYPENORMAL){
                                showLoading("正在作废，请稍候...");
                                queryPresenter.doNullCalcel(invoice.code,invoice.number, "",invoice.fplxdm);
                            } else{
                                //补打
                                showLoading("正在补打，请稍候...");
                                queryPresenter.doPrintInvoiceNumber(position,invoice.code,invoice.number,invoice.fplxdm);
                            }
                        }
                    }
                })
                .show();
    }

    /**
     * Creates the loading dialog on first use and reuses it afterwards, changing only its message.
     */
    private void showLoading(String msg) {
        if (loadingDialog == null) {
            loadingDialog = ViewUtils.createLoadingDialog(getContext(), null, null);
        }
        loadingDialog.setMessage(msg);
        loadingDialog.showLoading();
    }

    /**
     * A null list leaves the view empty.
     */
    public void setList(List<TaxInvoice> list) {
        this.invoices.clear();
        if (list != null)
            this.invoices.addAll(list);
        adapter.notifyDataSetChanged();
    }

    public void updateView(){
        adapter.notifyDataSetChanged();
    }

    public void setPresenter(InvoiceQueryContract2.QueryPresenter presenter, int kind) {
        this.invoicePresenter = presenter;
        this.presenterKind = kind;
    }

    public void setPresenter(InvoiceQueryContract3.Presenter presenter, int kind) {
        this.queryPresenter = presenter;
        this.presenterKind = kind;
    }

  /**
   * Does nothing when no loading dialog has been created yet.
   */
  public void hideDialog(){
    if(loadingDialog == null){
        return;
    }
      loadingDialog.dismiss();
  }

    /**
     * Marks every row whose number matches: state 0 becomes 3 and any other state becomes 4, so a
     * matching row in state 1 ends in state 4. The adapter is refreshed once after the loop.
     */
    public void setEnableButton(String invoiceNumber) {
        //找到invoiceNumber对应的项
        for (int i = 0; i < invoices.size(); i++){

            TaxInvoice invoice = invoices.get(i);
            if (invoice.number.equals(invoiceNumber)){
                if (invoice.state == 0){
                    invoice.state = 3;
                }
                else {
                    invoice.state = 4;
                }
            }
        }
        adapter.notifyDataSetChanged();
    }
}
