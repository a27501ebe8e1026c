/*
 * Shows the invoice stock list with pull-to-refresh and per-row distribution, acting as the
 * FpcxContract view for the presenter passed to setPresenter. Both refresh and distribute first
 * ask the presenter whether a bspkl is stored. If none is, they open the bspkl dialog and park a
 * Runnable in pendingAction, which the dialog's positive button runs once a non-empty bspkl is
 * entered and which dismissal discards. Results and errors return through the View2 callbacks,
 * which update the refresh spinner, warning bar, waiting dialog and list.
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

/**
 * 发票查询
 */
public class InvoiceListFragment extends ViewFragment implements FpLxListener, FpcxContract.View2,
        DistributeAdapter.ItemClickListener, OnPageSelectedListener {

    private RecyclerView recyclerView;
    private DistributeAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private FpcxContract.Presenter mPresenter;
    private RefreshTask refreshTask = new RefreshTask();
    /**
     * One shared instance whose fields are overwritten by each deferred distribution, so only the
     * latest request can be pending.
     */
    private DistributeTask distributeTask = new DistributeTask();
    BspkeyDialog bspklDialog = null;
    /**
     * Holds at most one deferred action, and a newer one replaces an older one; onDismiss and
     * onPositive both clear it.
     */
    private Runnable pendingAction = null;

    public static InvoiceListFragment newInstance() {
        return new InvoiceListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.page_taxreturn_get, container, false);

        recyclerView = (RecyclerView) root.findViewById(R.id.resultList);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new DistributeAdapter(getContext());
        adapter.setItemClickedListener(this);
        recyclerView.setAdapter(adapter);

        setWarningView(root.findViewById(R.id.warningBar), (TextView) root.findViewById(R.id.warningLabel));

        refreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.refreshLayout);
        refreshLayout.setColorSchemeResources(R.color.colorPrimary);
        refreshLayout.setOnRefreshListener(() -> refreshInvoices());

        return root;
    }

    private void refreshInvoices() {
        // Without a stored bspkl, the spinner is stopped, the dialog is opened and the refresh is
        // parked until a bspkl is entered.
        if (!mPresenter.hasBspkl()) {
            refreshLayout.setRefreshing(false);
            showEnterBspKl();
            pendingAction = refreshTask;
            return;
        }

        hideWarning();
        refreshLayout.setRefreshing(true);
        mPresenter.doBSPFPCX();
    }

    @Override
    public boolean isActive() {
        // isAdded lets the presenter drop callbacks that arrive after the fragment is detached.
        return isAdded();
    }

    @Override
    public void showInvoiceDistributeGet(String content) {
        hideWaitingDialog();
        showLongToast(content);
        // A successful distribution reloads the list, so the rows reflect it; this goes through
        // the same bspkl check as a manual refresh.
        refreshInvoices();
    }

    @Override
    public void showInvoiceDistributeError(String content) {
        hideWaitingDialog();
        showWarning(content);
    }

    @Override
    public void showGetInfo(List<InvoiceStock> invoiceStocks) {
        refreshLayout.setRefreshing(false);
        hideWarning();
        showInvoiceList(invoiceStocks);
    }

    private void showInvoiceList(List<InvoiceStock> invoiceStocks) {
        List<InvoiceStock> stockList = new ArrayList<>();
        // The adapter keeps the list it is given, so a fresh copy is handed over to keep the
        // caller's list separate.
        stockList.addAll(invoiceStocks);
        adapter.setData(stockList);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showGetInfoError(String content) {
        refreshLayout.setRefreshing(false);

        // Besides any prompt the presenter already raised, an error text containing this phrase
        // also opens the bspkl dialog, which is the same reused instance.
        if (content.contains("报税盘口令认证失败"))
            showEnterBspKl();

        showWarning(content);
        // Empties the list on error, so selecting the page again triggers a refresh. A bspkl
        // confirmed afterwards runs the query again.
        showInvoiceList(new ArrayList<>());
        pendingAction = refreshTask;
    }

    @Override
    public void setPresenter(FpcxContract.Presenter presenter) {
        mPresenter = presenter;
    }

    private void distributeInvoice(String fpdm, String qshm, String fpfs) {
        // The waiting dialog stays up while the bspkl is requested. The distribute result
        // callbacks hide it, as does dropping the deferred action.
        showWaitingDialog("正在分发，请稍候...", 0);

        if (mPresenter.hasBspkl())
            mPresenter.doBspFpFf(fpdm, qshm, fpfs);
        else {
            showEnterBspKl();

            distributeTask.fpdm = fpdm;
            distributeTask.qshm = qshm;
            distributeTask.fpfs = fpfs;
            pendingAction = distributeTask;
        }
    }

    @Override
    protected void cancelAction(int taskId) {
        if (taskId == 17) {
            mPresenter.cancelBspFpCx();
        }
    }

    @Override
    public void onItemClicked(InvoiceStock invoiceStock) {
        // Registers the list for a context menu on each row click.
        registerForContextMenu(recyclerView);
    }

    @Override
    public void onItemInvoiceDistribute(InvoiceStock invoiceStock, String orderNum, int postion) {
        hideSoftKeyboard();
        distributeInvoice(invoiceStock.fpdm, invoiceStock.qshm, orderNum);
    }

    @Override
    public void showEnterBspKl() {
        // Created lazily on first use and then reused, so repeated prompts reopen the same dialog
        // with the same listener.
        if (bspklDialog == null) {
            bspklDialog = new BspkeyDialog(getContext());
            bspklDialog.setListener(bspklListener);
        }
        bspklDialog.showEnterBspkl();
    }

    private BspkeyDialog.BspkeyListener bspklListener = new BspkeyDialog.BspkeyListener() {

        @Override
        public void onDismiss(BspkeyDialog dialog) {
            // Dismissing the dialog clears the stored bspkl and drops the deferred action.
            mPresenter.emptyBspkl();
            pendingAction = null;
            hideWaitingDialog();
        }

        @Override
        public void onPositive(BspkeyDialog dialog) {
            String pwd = dialog.getBspkl();
            // The entered text is stored even when empty; in that case the parked action is
            // dropped and the waiting dialog is closed.
            mPresenter.setBspkl(pwd);

            Runnable action = pendingAction;
            // Cleared before running, so a pendingAction set while the action runs is kept rather
            // than wiped afterwards.
            pendingAction = null;
            if (!TextUtils.isEmpty(pwd) && action != null)
                action.run();
            else
                hideWaitingDialog();
        }
    };

    private class RefreshTask implements Runnable {
        public String fplxdm;

        @Override
        public void run() {
            // Repeats the steps of refreshInvoices without the bspkl check, since it only runs
            // after a non-empty bspkl was entered.
            hideWarning();
            refreshLayout.setRefreshing(true);
            mPresenter.doBSPFPCX();
        }
    }

    private class DistributeTask implements Runnable {
        public String fpdm, qshm, fpfs, fplxdm;

        @Override
        public void run() {
            mPresenter.doBspFpFf(fpdm, qshm, fpfs);
        }
    }

    @Override
    public void onPageSelected() {
        // Only an empty list triggers a query on page selection; an existing list is shown as is.
        if (adapter.getItemCount() == 0)
            refreshInvoices();
    }

    @Override
    public void onFpLxChanged(String fplxdm) {
        refreshInvoices();
    }

}
