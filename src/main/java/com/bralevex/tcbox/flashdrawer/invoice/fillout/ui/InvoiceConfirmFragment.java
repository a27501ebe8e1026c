/*
 * Shows the confirm page for the shared draft. One button first makes the invoice and then prints
 * it; after printing, the page offers "next" or "done". Its presenter calls the View2 methods to
 * supply the spec, the preview model, the invoice number and the outcome of each step. When an
 * invoice is made, the drawer, payee and checker names are saved into three locally stored name
 * lists, with new names placed first. After an invoice is made, back either returns to the first
 * page for another invoice or ends the flow.
 */
package com.bralevex.tcbox.flashdrawer.invoice.fillout.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.dialog.DefaultContextHolder;
import com.bralevex.tcbox.flashdrawer.invoice.fupiao.ui.InvoiceAnHuiPreviewView;
import com.bralevex.tcbox.flashdrawer.invoice.fupiao.ui.InvoicePreviewView;
import com.bralevex.tcbox.flashdrawer.invoice.viewmodel.TaxInvoiceModel;
import com.bralevex.tcbox.ui.base.ViewFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Because it implements View2, FillOutActivity keeps the type popup closed while this page is
 * current.
 */
public class InvoiceConfirmFragment extends ViewFragment implements View.OnClickListener, View.OnKeyListener, InvoiceFillOutContract.View2 {

    private Menu optionsMenu;
    private Button makeButton, makeNextButton, makeDoneButton;
    private InvoicePreviewView invoicePreview;
    private InvoiceAnHuiPreviewView anhuiPreview;
    private View printToolbar;
    private InvoiceFillOutContract.Presenter mPresenter;
    /**
     * Set by showMakeSuccess and cleared in onResume. While set, back goes to handleBack's
     * post-make branch instead of the default behaviour.
     */
    private boolean invoiceMade = false;
    /**
     * In proxy mode, and for a negative invoice, "next" is hidden and back ends the flow.
     */
    private boolean proxyMode = false;
    private TaxInvoiceModel invoice;
    /**
     * Replaced in onAttach only when the host implements InvoiceMakeListener; otherwise it stays
     * InvoiceMakeListener.EMPTY.
     */
    private InvoiceMakeListener callback = InvoiceMakeListener.EMPTY;

    /**
     * Set by showFpGg and read by showInvoice, so the spec must arrive before the first invoice is
     * shown. A value starting with "16" selects the Anhui preview.
     */
    private String fpSpec;

    public InvoiceConfirmFragment() {
        // Required empty public constructor
    }

    public static InvoiceConfirmFragment newInstance() {
        InvoiceConfirmFragment fragment = new InvoiceConfirmFragment();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.page_confirm_invoice, container, false);
        bindViews(root);
        return root;
    }

    private void bindViews(View root) {
        invoicePreview = (InvoicePreviewView) root.findViewById(R.id.invoicePreview);
        anhuiPreview = (InvoiceAnHuiPreviewView) root.findViewById(R.id.invoicePreviewAnhui);
        makeButton = (Button)root.findViewById(R.id.make);
        makeButton.setOnClickListener(this);

        makeNextButton = (Button)root.findViewById(R.id.makeNext);
        makeNextButton.setOnClickListener(this);
        makeDoneButton = (Button)root.findViewById(R.id.makeDone);
        makeDoneButton.setOnClickListener(this);
        makeButton.setVisibility(View.VISIBLE);

        printToolbar = root.findViewById(R.id.printToolbar);
        // The page starts with only the make button shown; the print toolbar appears once printing
        // succeeds.
        printToolbar.setVisibility(View.GONE);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof InvoiceMakeListener){
            this.callback = (InvoiceMakeListener) context;
        }
    }

    public boolean isFuPiao(){
        // kpLx 1 marks a negative invoice; this reads the model that showInvoice stored.
        return invoice.kpLx == 1;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        optionsMenu = menu;
        updateMenuItems();
    }

    /**
     * Every menu item is hidden and disabled, so this page shows no options.
     */
    private void updateMenuItems() {
        if (optionsMenu != null) {
            for (int i = 0; i < optionsMenu.size(); i++) {
                optionsMenu.getItem(i).setVisible(false);
                optionsMenu.getItem(i).setEnabled(false);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();


        // Clearing the flag on resume means that back after leaving and returning no longer takes
        // the post-make branch.
        if (invoiceMade) {
            invoiceMade = false;
        }

        // Requires setPresenter to have run first; FillOutActivity attaches the presenter while it
        // builds the scene.
        mPresenter.start();

        //在页面出现500ms后，自动隐藏键盘。
        makeButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideSoftKeyboard();
            }
        }, 500);
    }

    private void resetTitle(){
        // The title view belongs to the host activity and is checked for null, because another
        // host may not have it.
        TextView textView = (TextView) getActivity().findViewById(R.id.id_title);
        if (textView != null) {
            textView.setText("发票开具");
        }
    }

    @Override
    public void setProxyMode(boolean proxyMode){
        this.proxyMode = proxyMode;
    }

    @Override
    public void showInvoice(TaxInvoiceModel invoice, int pos) {
        this.invoice = invoice;

        // Only one of the two previews is visible at a time; the spec prefix decides which one
        // gets the form.
        if (fpSpec.startsWith("16")){
            anhuiPreview.setVisibility(View.VISIBLE);
            invoicePreview.setVisibility(View.GONE);
            anhuiPreview.setForm(invoice, pos);
        }else {
            anhuiPreview.setVisibility(View.GONE);
            invoicePreview.setVisibility(View.VISIBLE);
            invoicePreview.setForm(invoice, pos);
        }
    }

    @Override
    public void updateInvoiceResult(String invoiceNumCode, String invoiceNum) {
        invoice.fpdm = invoiceNumCode;
        invoice.fphm = invoiceNum;
        // The number is pushed to both previews, whichever one is visible.
        invoicePreview.updateInvoiceNumber(invoiceNumCode, invoiceNum);
        anhuiPreview.updateInvoiceNumber(invoiceNumCode, invoiceNum);
    }

    @Override
    public void showMakeSuccess(String msg) {
        invoiceMade = true;
        // makeOrPrint checks this label, so from now on a tap prints. The waiting dialog stays
        // open until a print or failure callback hides it.
        makeButton.setText("打印发票");

        showWaitingDialog(msg);
    }

    @Override
    public void showMakeFailed(String msg) {
        hideWaitingDialog();
        showLongToast(msg);
        //恢复按钮
        makeButton.setEnabled(true);
    }

    @Override
    public void showPrintSuccessful(String msg) {
        // INVISIBLE keeps the button's space in the layout. "Next" appears only outside proxy mode
        // and for non-negative invoices.
        makeButton.setVisibility(View.INVISIBLE);
        //恢复页面
        makeDoneButton.setVisibility(View.VISIBLE);
        printToolbar.setVisibility(View.VISIBLE);
        if (proxyMode || isFuPiao()) {
            makeNextButton.setVisibility(View.GONE);
        } else {
            makeNextButton.setVisibility(View.VISIBLE);
        }
        hideWaitingDialog();
        showShortToast(msg);
    }

    @Override
    public void showPrintFailed(String msg) {
        //恢复按钮
        makeButton.setEnabled(true);

        hideWaitingDialog();
        showLongToast(msg);
    }

    @Override
    public boolean isActive() {
        // The page counts as active only while it is added to an activity.
        return isAdded();
    }

    @Override
    public void showFpGg(String fpSpec) {
        this.fpSpec = fpSpec;
    }

    @Override
    public void setPresenter(InvoiceFillOutContract.Presenter presenter) {
        mPresenter = presenter;
    }

    public boolean hasPresenter() {
        return mPresenter != null;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.make) {
            makeOrPrint();
        } else if (id == R.id.makeNext) {
            // Starts another invoice: the presenter clears the last result, the title is reset,
            // and the first page is shown.
            resetToFirstPage();
        }else if (id == R.id.makeDone) {
            notifyMakeDone();
        }
    }

    private void notifyMakeDone() {
        // With FillOutActivity as host, this finishes the activity.
        callback.onMakeDone(invoice);
    }

    //还原到发票开具第一页
    private boolean resetToFirstPage() {
        mPresenter.clearLastInvoiceInfo();
        resetTitle();
        return showFirstPage();
    }

    private void makeOrPrint() {
        // The button label chooses the action: "立即开票" makes the invoice, and any other label
        // prints it.
        if (makeButton.getText().equals("立即开票")) {
            makeButton.setEnabled(false);
            showWaitingDialog("正在开票，请稍候...");

            //记录数据到本地
            String drawer = invoice.drawer;
            String payee = invoice.payee;
            String checker = invoice.checker;
            //获取本地存储的三个人名
            //1.如果为空，则新建列表
            //2.如果不是空，取出数据，添加新数据，再存入数据
            ArrayList drawders, payers, checkers;
            // A missing stored list starts empty; otherwise the stored list is extended and then
            // written back under the same key.
            if (DefaultContextHolder.get(getActivity()).getAsObject("DRAWDERLIST") == null) {
                drawders = new ArrayList();
            } else {
                drawders = (ArrayList)DefaultContextHolder.get(getActivity()).getAsObject("DRAWDERLIST");
            }
            if (DefaultContextHolder.get(getActivity()).getAsObject("PAYERLIST") == null) {
                payers = new ArrayList();
            } else {
                payers = (ArrayList)DefaultContextHolder.get(getActivity()).getAsObject("PAYERLIST");
            }
            if (DefaultContextHolder.get(getActivity()).getAsObject("CHECKERLIST") == null) {
                checkers = new ArrayList();
            } else {
                checkers = (ArrayList)DefaultContextHolder.get(getActivity()).getAsObject("CHECKERLIST");
            }
            // A non-empty name not yet present is inserted at index 0, and existing names are not
            // moved. For example, [A, B] with the new name C becomes [C, A, B], while the name B
            // leaves the list as it is.
            if (!drawer.isEmpty() && !containsItem(drawer, drawders)) {
                drawders.add(0, drawer);
            }
            if (!payee.isEmpty() && !containsItem(payee, payers)) {
                payers.add(0, payee);
            }
            if (!checker.isEmpty() && !containsItem(checker, checkers)) {
                checkers.add(0, checker);
            }
            DefaultContextHolder.get(getActivity()).put("DRAWDERLIST", drawders);
            DefaultContextHolder.get(getActivity()).put("PAYERLIST", payers);
            DefaultContextHolder.get(getActivity()).put("CHECKERLIST", checkers);
            // Runs after all three lists have been stored, so the names are saved even if making
            // the invoice then fails.
            mPresenter.makeInvoice();

        } else {
            showWaitingDialog("正在打印，请稍候...");
            makeButton.setEnabled(false);
            mPresenter.printInvoice();
        }
    }


    private boolean containsItem(String item, List<String> list) {
        // A linear scan with equals, so matching is exact and case-sensitive.
        for (String _item : list) {
            if (item.equals(_item)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the Up (home) item is handled here; every other item goes to the default handling.
        if (id != android.R.id.home){
            return super.onOptionsItemSelected(item);
        }
        return handleBack();
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the back key is handled; other keys return false and pass through.
        boolean ret = false;
        if (keyCode == KeyEvent.KEYCODE_BACK){
            ret = handleBack();
        }
        return ret;
    }

    private boolean handleBack() {
        boolean ret = false;
        // Before an invoice is made this returns false, so the default back behaviour applies.
        // After that, proxy mode or a negative invoice ends the flow; otherwise the page resets to
        // the first page.
        if (invoiceMade) {
            if (proxyMode ||  isFuPiao()) {
                notifyMakeDone();
                ret = true;
            }else {
                ret = resetToFirstPage();
            }
        }
        return ret;
    }
}
