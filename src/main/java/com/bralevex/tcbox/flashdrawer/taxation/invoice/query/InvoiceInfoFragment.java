/*
 * Shows the stock of purchased invoices in a pull-to-refresh list and lets the user recall an
 * invoice through the presenter. A swipe, a page selection or a change of invoice type starts a
 * refresh, and the result comes back through showInvoiceInfo or showQueryInvoiceFailed. A recall
 * first stores its invoice code, start number and fpfs in pendingRefund. It is then sent at once
 * if the presenter already holds a password; otherwise the BspkeyDialog opens, and its positive
 * button resends the stored request. setPresenter must run before any refresh, because every path
 * uses mPresenter.
 */
package com.bralevex.tcbox.flashdrawer.taxation.invoice.query;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralevex.tcbox.flashdrawer.base.widget.FpLxListener;
import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.taxation.bsp.ui.BspkeyDialog;
import com.bralevex.tcbox.invoice.model.InvoiceStock;
import com.bralevex.tcbox.ui.base.OnPageSelectedListener;
import com.bralevex.tcbox.ui.base.ViewFragment;

import java.util.ArrayList;
import java.util.List;

public class InvoiceInfoFragment extends ViewFragment implements FpLxListener, BuyInvoiceAdapter.ItemActionListener
        , RefundContract.View2, OnPageSelectedListener {

    private RecyclerView invoiceList;
    private BuyInvoiceAdapter invoiceAdapter;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Set through setPresenter, which the presenter's constructor calls; every refresh, cancel and
     * recall path uses it.
     */
    private RefundContract.Presenter mPresenter;

    /**
     * 待处理的发票操作申请
     */
    PendingRefund pendingRefund = new PendingRefund();
    /**
     * Runs from the dialog's positive button only when a non-empty password was entered, and is
     * reset to null afterwards either way.
     */
    Runnable pendingAction = null;  // 验证通过后的待执行操作

    /**
     * Created on the first password prompt and then reused, so the listener is attached only once.
     */
    BspkeyDialog bspDialog = null;

    // factory for InvoiceInfoFragment
    public static InvoiceInfoFragment newInstance() {
        return new InvoiceInfoFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.page_buy_invoice_info, container, false);

        invoiceList = (RecyclerView) root.findViewById(R.id.resultList);
        invoiceList.setLayoutManager(new LinearLayoutManager(getContext()));

        invoiceAdapter = new BuyInvoiceAdapter(getContext());
        invoiceAdapter.setItemClickedListener(this);

        // connection relationship between adapter and recyclerview.
        invoiceList.setAdapter(invoiceAdapter);

        // warning bar
        setWarningView(root.findViewById(R.id.warningBar),
                (TextView) root.findViewById(R.id.warningLabel));

        // refresh-list view
        refreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.refreshLayout);
        refreshLayout.setColorSchemeResources(R.color.colorPrimary);
        refreshLayout.setOnRefreshListener(() -> refreshInvoices());

        return root;
    }

    /**
     * Hides any earlier warning and starts the spinner before querying; only the showInvoiceInfo
     * and showQueryInvoiceFailed callbacks stop the spinner.
     */
    private void refreshInvoices() {
        // hide warning
        hideWarning();

        // refresh invoice list
        refreshLayout.setRefreshing(true);

        mPresenter.doQueryInvoiceList();
    }

    @Override
    protected void cancelAction(int requestCode) {
        // Only request code 17 cancels the list query; other codes are ignored.
        if (requestCode == 17) {
            mPresenter.cancelQueryInvoiceList();
        }
    }

    @Override
    public boolean isActive() {
        // Presenter callbacks check this and drop results once the fragment is detached, so late
        // responses do not touch its views.
        return isAdded();
    }

    @Override
    public void showInvoiceInfo(List<InvoiceStock> invoiceInfoList) {
        hideWarning();

        refreshLayout.setRefreshing(false);

        // Recall is enabled only when the presenter reports a non-empty bspbh, and this is checked
        // again on every list load.
        invoiceAdapter.enabledRefund(mPresenter.hasBsp());
        invoiceAdapter.setData(invoiceInfoList);
        invoiceAdapter.notifyDataSetChanged();
    }

    @Override
    public void showQueryInvoiceFailed(String message) {
        refreshLayout.setRefreshing(false);

        // Uses the success path with an empty list to clear the rows; that path hides the warning,
        // so the warning must be shown after it.
        showInvoiceInfo(new ArrayList<>());    // 清空界面

        showWarning(message);
    }

    @Override
    public void showRefundInvoice(String message) {
        hideWaitingDialog();
        showLongToast(message);

        // Reloads the list so the stock reflects the recalled invoice.
        refreshInvoices();  // 更新发票库存
    }

    @Override
    public void showRefundInvoiceFailed(String message) {
        hideWaitingDialog();

        showWarning(message);
    }

    // implementation of OnPageSelected
    @Override
    public void onPageSelected() {
        // Skips the query when rows are already loaded, so coming back to this page does not
        // refetch; an empty list, including the one left by a failed query, does refetch.
        if (invoiceAdapter.getItemCount() > 0) {
            return;
        }

        refreshInvoices();
    }

    // implementation of FpLxListener
    @Override
    public void onFpLxChanged(String fplxdm) {
        refreshInvoices();
    }

    @Override
    public void setPresenter(RefundContract.Presenter presenter) {
        mPresenter = presenter;
    }

    // click a invoice
    @Override
    public void onItemClicked(InvoiceStock invoice) {
        // Only registers the list for a context menu; the clicked invoice is not used.
        registerForContextMenu(invoiceList);
    }

    // recall the invoice
    @Override
    public void onItemInvoiceBack(InvoiceStock invoice, int pos) {
        refundInvoice(invoice.fpdm, invoice.qshm, invoice.fpfs);
    }

    /**
     * Holds the last requested recall; its fields stay set after sending, so a later password
     * entry can resend the same request.
     */
    private class PendingRefund implements Runnable {
        public String fpdm;
        public String qshm;
        public int fpfs;

        @Override
        public void run() {
            showWaitingDialog("正在收回，请稍候...", 0);
            mPresenter.doRefundInvoice(fpdm, qshm, fpfs);
        }
    }

    // private methods
    private void refundInvoice(String fpdm, String qshm, int fpfs) {
        // Stored before the branch so the password-dialog path can resend this exact invoice once
        // a password is entered.
        pendingRefund.fpdm = fpdm;
        pendingRefund.qshm = qshm;
        pendingRefund.fpfs = fpfs;
        // 已有密码时直接发送收回申请，否则先输入密码
        if (mPresenter.hasBspkl()) {
            showWaitingDialog("正在收回，请稍候...", 1);
            mPresenter.doRefundInvoice(fpdm, qshm, fpfs);
        } else {
            showEnterBspkl();
        }
    }

    @Override
    public void showEnterBspkl() {
        // Created on first use and reused afterwards.
        if (bspDialog == null) {
            bspDialog = new BspkeyDialog(getContext());
            bspDialog.setListener(bspDialogListener);
        }
        bspDialog.showEnterBspkl();
    }

    private BspkeyDialog.BspkeyListener bspDialogListener = new BspkeyDialog.BspkeyListener() {
        @Override
        public void onPositive(BspkeyDialog dialog) {
            String bspkl = dialog.getBspkl();
            // The entered value is stored even when it is empty; only the sends below require it
            // to be non-empty.
            mPresenter.setBspkl(bspkl);

            if (!TextUtils.isEmpty(bspkl)) {
                if (pendingAction != null) {
                    pendingAction.run();
                }
            }

            pendingAction = null;

            // refund invoice and show waiting dialog
            if (!TextUtils.isEmpty(bspkl) && pendingRefund.fpdm != null) {
                // The fpdm null check skips sending when no recall has been requested yet. After a
                // failed recall the presenter reopens this prompt, and a new password resends the
                // same stored invoice from here.
                mPresenter.doRefundInvoice(pendingRefund.fpdm, pendingRefund.qshm, pendingRefund.fpfs);
                showWaitingDialog("正在收回，请稍候...", 0);
            }
        }

        @Override
        public void onDismiss(BspkeyDialog dialog) {
            // Dismissing the dialog clears the stored password through the presenter, so the next
            // recall prompts again.
            mPresenter.emptyBspkl();
        }
    };
}
