/*
 * Shows a preview of a filled-in invoice, and sends make and print requests to an
 * InvoiceFillOutContract.Presenter that the host sets through setPresenter. The presenter reports
 * back through the View2 callbacks, which record the invoice code and number, switch the button
 * rows and set the madeInvoice flag. setPresenter must be called before onResume (which calls
 * start) and showInvoice before any click or back press, because both read the held invoice. Once
 * an invoice is made, back, makeNext and makeDone either reset to the first page for a new invoice
 * or hand the invoice to the host's InvoiceMakeListener.
 */
package com.bralevex.tcbox.flashdrawer.invoice.fillout.ui.normal;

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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.base.AppConfig;
import com.bralevex.tcbox.flashdrawer.dialog.DefaultContextHolder;
import com.bralevex.tcbox.flashdrawer.invoice.fillout.ui.InvoiceFillOutContract;
import com.bralevex.tcbox.flashdrawer.invoice.fillout.ui.InvoiceMakeListener;
import com.bralevex.tcbox.flashdrawer.invoice.fupiao.ui.InvoiceNormalPreviewView;
import com.bralevex.tcbox.flashdrawer.invoice.viewmodel.TaxInvoiceModel;
import com.bralevex.tcbox.ui.base.ViewFragment;

import java.util.ArrayList;
import java.util.List;

public class NormalInvoiceFragment extends ViewFragment implements View.OnClickListener
        , View.OnKeyListener, InvoiceFillOutContract.View2 {

    private Button makeButton;

    private InvoiceNormalPreviewView previewView;
    private InvoiceFillOutContract.Presenter mPresenter;
    private boolean madeInvoice = false;
    private LinearLayout printToolbar;
    private Button printButton;
    private Button printListButton;
    private Button makeNextButton;
    private Button makeDoneButton;
    private Menu menu;
    private TaxInvoiceModel invoice;
    private boolean proxyMode = false;
    /**
     * Starts as the EMPTY listener so onMakeDone can be called without a null check; onAttach
     * replaces it only when the host context implements InvoiceMakeListener.
     */
    private InvoiceMakeListener listener = InvoiceMakeListener.EMPTY;

    public static NormalInvoiceFragment newInstance() {
        return new NormalInvoiceFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(false);
    }

    public boolean isFuPiao() {
        // True only when kpLx equals 1; needs an invoice from showInvoice first.
        return invoice.kpLx == 1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.page_confirm_normal_invoice, parent, false);

        initViews(rootView);

        return rootView;
    }

    private void initViews(View rootView) {
        this.previewView = (InvoiceNormalPreviewView) rootView.findViewById(R.id.invoicePreview);
        this.previewView.setEnabledReceiver(true);

        makeButton = (Button) rootView.findViewById(R.id.make);
        makeButton.setOnClickListener(this);

        makeNextButton = (Button) rootView.findViewById(R.id.makeNext);
        makeNextButton.setOnClickListener(this);
        makeNextButton.setVisibility(View.GONE);

        makeDoneButton = (Button) rootView.findViewById(R.id.makeDone);
        makeDoneButton.setOnClickListener(this);

        makeButton.setVisibility(View.VISIBLE);
        // These later calls override the GONE set above, so makeNext and makeDone keep their
        // layout space but stay hidden until showMakeSuccess shows them.
        makeNextButton.setVisibility(View.INVISIBLE);
        makeDoneButton.setVisibility(View.INVISIBLE);

        printToolbar = (LinearLayout) rootView.findViewById(R.id.printToolbar);
        printToolbar.setVisibility(View.GONE);

        printButton = (Button) rootView.findViewById(R.id.print);
        printListButton = (Button) rootView.findViewById(R.id.printList);
        printListButton.setVisibility(View.GONE);

        printButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWaitingDialog("正在打印，请稍候...");
                // Disabled so repeat taps can't start a second print; only showPrintFailed enables
                // it again.
                printButton.setEnabled(false);
                mPresenter.printInvoice();
            }
        });

        printListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Kept so hideMenuItems can hide and disable every item the host added.
        this.menu = menu;
        hideMenuItems();
    }

    private void hideMenuItems() {
        if (this.menu != null) {
            for (int i = 0; i < this.menu.size(); i++) {
                this.menu.getItem(i).setVisible(false);
                this.menu.getItem(i).setEnabled(false);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The flag is cleared on each resume, so until the next make succeeds, handleBack treats
        // the screen as not yet made.
        if (madeInvoice) {
            madeInvoice = false;
        }

        mPresenter.start();

        // Posted through makeButton with a 500 ms delay, so the keyboard is hidden after resume
        // and start have run.
        makeButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideSoftKeyboard();
            }
        }, 500);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof InvoiceMakeListener) {
            listener = (InvoiceMakeListener) context;
        }
    }

    @Override
    public void setProxyMode(boolean proxyMode) {
        this.proxyMode = proxyMode;
    }

    @Override
    public void showInvoice(TaxInvoiceModel invoiceForm, int pageNo) {
        this.invoice = invoiceForm;
        previewView.setForm(invoiceForm);
    }

    @Override
    public void updateInvoiceResult(String fpdm, String fphm) {
        // Writes the code and number into the held model, so onMakeDone passes the made invoice
        // with them.
        this.invoice.fpdm = fpdm;
        this.invoice.fphm = fphm;
        previewView.updateInvoiceNumber(fpdm, fphm);
    }

    @Override
    public void showMakeSuccess(String msg) {
        hideWaitingDialog();
        showShortToast(msg);
        // Switches from make mode to done mode. For example, an electronic invoice
        // (FP_DIAN_ZI_PIAO) hides print, and a kpLx of 1 or proxy mode hides makeNext, which
        // leaves only makeDone.
        madeInvoice = true;

        makeButton.setVisibility(View.INVISIBLE);
        printToolbar.setVisibility(View.VISIBLE);

        makeDoneButton.setVisibility(View.VISIBLE);

        if (invoice.fpLxDm.equals(AppConfig.FP_DIAN_ZI_PIAO)) {
            printButton.setVisibility(View.GONE);
        } else {
            printButton.setVisibility(View.VISIBLE);
        }

        if (isFuPiao() || proxyMode) {
            makeNextButton.setVisibility(View.GONE);
        } else {
            makeNextButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showMakeFailed(String errMsg) {
        hideWaitingDialog();
        showLongToast(errMsg);
        // Enables the button again after doMakeInvoice disabled it, so the user can retry.
        makeButton.setEnabled(true);
    }

    @Override
    public void showPrintSuccessful(String msg) {
        // Stays disabled after a successful print, so this invoice can be printed only once from
        // this screen.
        printButton.setEnabled(false);
        hideWaitingDialog();
        showShortToast(msg);
    }

    @Override
    public void showPrintFailed(String errMsg) {
        hideWaitingDialog();
        showLongToast(errMsg);
        printButton.setEnabled(true);
    }

    @Override
    public boolean isActive() {
        return isAdded();
    }

    @Override
    public void setPresenter(InvoiceFillOutContract.Presenter presenter) {
        this.mPresenter = presenter;
    }

    public boolean hasPresenter() {
        return mPresenter != null;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.make) {
            doMakeInvoice();
        } else if (id == R.id.makeNext) {
            resetToFirstPage();
        } else if (id == R.id.makeDone) {
            onMakeDone();
        }
    }

    private void onMakeDone() {
        listener.onMakeDone(invoice);
    }

    /**
     * Clears the presenter's last invoice, resets the activity title, and returns what
     * showFirstPage reports, which handleBack then uses as its own result.
     */
    private boolean resetToFirstPage() {
        mPresenter.clearLastInvoiceInfo();
        setFragmentTitle();
        return showFirstPage();
    }

    private void setFragmentTitle() {
        // The title view is looked up in the host activity; if the layout has none, the title is
        // left alone.
        TextView idTitle = (TextView) getActivity().findViewById(R.id.id_title);
        if (idTitle != null) {
            idTitle.setText("发票开具");
        }
    }

    /**
     * Disabled here and enabled again only by showMakeFailed, so one tap sends one make request.
     */
    private void doMakeInvoice() {
        makeButton.setEnabled(false);
        showWaitingDialog("正在开票，请稍候...");
        String thisCurrentDrawderName = invoice.drawer;
        String thisCurrentPayeeName = invoice.payee;
        String thisCurrentCheckerName = invoice.checker;
        ArrayList<String> drawerList;
        // Each history list is stored in DefaultContextHolder under its key; a missing entry
        // starts an empty list. The payee history lives under PAYERLIST.
        if(DefaultContextHolder.get(getActivity()).getAsObject("DRAWDERLIST")==null ){
            drawerList = new ArrayList<>();
        }else{
            drawerList = (ArrayList<String>) DefaultContextHolder.get(getActivity()).getAsObject("DRAWDERLIST");
        }
        ArrayList<String> payeeList;
        if(DefaultContextHolder.get(getActivity()).getAsObject("PAYERLIST")==null){
            payeeList = new ArrayList<>();
        }else{
            payeeList = (ArrayList<String>) DefaultContextHolder.get(getActivity()).getAsObject("PAYERLIST");
        }
        ArrayList<String> checkerList;
        if(DefaultContextHolder.get(getActivity()).getAsObject("CHECKERLIST")==null){
            checkerList = new ArrayList<>();
        }else{
            checkerList = (ArrayList<String>) DefaultContextHolder.get(getActivity()).getAsObject("CHECKERLIST");
        }
        // A new non-empty name is put at index 0, so the newest name is first; a known name keeps
        // its place. For example, with [A, B], drawer C gives [C, A, B], but drawer B leaves [A,
        // B].
        if(!thisCurrentDrawderName.isEmpty()&&!containsString(thisCurrentDrawderName,drawerList)){
            drawerList.add(0,thisCurrentDrawderName);
        }
        if(!thisCurrentPayeeName.isEmpty()&&!containsString(thisCurrentPayeeName, payeeList)){
            payeeList.add(0,thisCurrentPayeeName);
        }
        if(!thisCurrentCheckerName.isEmpty()&&!containsString(thisCurrentCheckerName, checkerList)){
            checkerList.add(0,thisCurrentCheckerName);
        }
        // All three lists are written back on every attempt, even when none changed.
        DefaultContextHolder.get(getActivity()).put("DRAWDERLIST",drawerList);
        DefaultContextHolder.get(getActivity()).put("PAYERLIST",payeeList);
        DefaultContextHolder.get(getActivity()).put("CHECKERLIST",checkerList);
        // The roll type (FP_JUAN_PIAO) goes through makeInvoice; every other type goes through
        // makeInvoiceNormal.
        if (AppConfig.FP_JUAN_PIAO.equals(invoice.fpLxDm)) {
            mPresenter.makeInvoice();
        } else {
            mPresenter.makeInvoiceNormal();
        }
    }

    /**
     * 判断字符串在之前是否加入过列表
     */
    private boolean containsString(String thisCurrentDrawderName, List<String> drawerList) {
        // Uses an exact, case-sensitive equals; an empty list gives false.
        for(String name:drawerList){
            if(thisCurrentDrawderName.equals(name)){
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button uses the same logic as the hardware back key.
        if (item.getItemId() == android.R.id.home) {
            return handleBack();
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the back key is handled; other keys return false and pass through.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return handleBack();
        }
        return false;
    }

    /**
     * Returns false before an invoice is made, so normal back handling runs. After a made invoice
     * with kpLx 1 or proxy mode it finishes through the listener and returns true; otherwise it
     * resets to a fresh first page.
     */
    private boolean handleBack() {
        if (madeInvoice) {
            if (isFuPiao()||proxyMode) {
                onMakeDone();
                return true;
            } else {
                return resetToFirstPage();
            }
        } else {
            return false;
        }
    }

    @Override
    public void showFpGg(String msg) {

    }
}
