/*
 * Lists the network invoice batches waiting to be issued to the taxpayer and distributes a chosen
 * batch after a confirmation dialog. A swipe, every page selection or an invoice-type change
 * refreshes the list through queryNetInvoicesInfo, and the result arrives in showNetInvoicesList
 * or showNetInvoicesListError. Distributing opens a waiting dialog tagged 17 and calls
 * doNetworkGet. The presenter then replies with the updated list and afterwards calls
 * showNetworkGet, which closes that dialog. The invoices list is owned here and refilled in place.
 */
package com.bralevex.tcbox.flashdrawer.taxation.invoice.query;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bralevex.tcbox.data.TaxNumberFormat;
import com.bralevex.tcbox.flashdrawer.base.widget.FpLxListener;
import com.bralevex.tcbox.flashdrawer.dialog.SimpleDialog;
import com.bralevex.tcbox.flashdrawer.invoice.fillout.ui.InvoiceNetAdapter;
import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.invoice.model.InvoiceBatch;
import com.bralevex.tcbox.ui.base.OnPageSelectedListener;
import com.bralevex.tcbox.ui.base.ViewFragment;

import java.util.ArrayList;
import java.util.List;

public class NetworkGetFragment extends ViewFragment implements FpLxListener
        , NetworkGetContract.View2, OnPageSelectedListener {

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView invoiceList;
    private InvoiceNetAdapter invoiceAdapter;

    private NetworkGetContract.Presenter mPresenter;

    /**
     * Handed to the adapter at construction; showNetInvoicesList clears and refills it rather than
     * replacing it, so the reference the adapter received stays current.
     */
    private List<InvoiceBatch> invoices = new ArrayList<>();

    //
    // 业务方法
    //
    /**
     * 定义类 NetworkGetFragment 的工厂方法。
     * @return NetworkGetFragment 类的实例
     */
    public static NetworkGetFragment newInstance() {
        return new NetworkGetFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.page_network_get, container, false);

        // refresh list view
        refreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.refreshLayout);
        refreshLayout.setColorSchemeResources(R.color.colorPrimary);
        refreshLayout.setOnRefreshListener(this::refreshInvoices);

        // warning bar
        setWarningView(root.findViewById(R.id.warningBar),
                (TextView) root.findViewById(R.id.warningLabel));

        invoiceList = (RecyclerView)root.findViewById(R.id.resultList);
        invoiceList.setLayoutManager(new LinearLayoutManager(getContext()));

        invoiceAdapter = new InvoiceNetAdapter(getContext(), invoices);

        invoiceList.setAdapter(invoiceAdapter);

        // set item click listener
        invoiceAdapter.setItemClickedListener(new InvoiceNetAdapter.ItemClickListener() {
            @Override
            public void onItemClicked(InvoiceBatch invoice, int pos) {
                // A tap never distributes directly; it always goes through the confirmation dialog
                // first.
                confirmDistribute(invoice);
            }
        });

        return root;
    }

    //
    // implementation of NetworkGet View2
    //
    /**
     * Returns if fragment is active.
     * @return true - 活动; false - 没有被激活
     */
    @Override
    public boolean isActive() {
        return isAdded();
    }

    /**
     * 领取发票。
     * @param info 领取发票返回信息
     */
    @Override
    public void showNetworkGet(String info) {
        // Only closes the waiting dialog and ignores info; the presenter has already refreshed the
        // rows through showNetInvoicesList.
        hideWaitingDialog();
    }

    /**
     * 网络发票下载失败。
     * @param msg 失败信息
     */
    @Override
    public void showNetworkGetInfoError(String msg) {
        hideWaitingDialog();
        // Leaves the current rows unchanged and only closes the dialog and shows the message.
        showWarning(msg);
    }

    /**
     * 显示网络发票清单。
     */
    @Override
    public void showNetInvoicesList(List<InvoiceBatch> netInvoicesList) {
        hideWarning();

        // 更新界面
        refreshLayout.setRefreshing(false);

        // Example: a response with 3 batches replaces whatever was shown with those 3 rows, while
        // an empty response clears the rows and shows the warning below.
        invoices.clear();
        invoices.addAll(netInvoicesList);
        invoiceAdapter.notifyDataSetChanged();

        if (invoices.size() == 0) {
            showWarning("数据库中无该纳税人购票信息");
        }
    }

    /**
     * 查询网络发票清单失败。
     * @param msg 失败信息
     */
    @Override
    public void showNetInvoicesListError(String msg) {
        // Keeps the previous rows; only the spinner stops and the message is shown.
        refreshLayout.setRefreshing(false);
        showWarning(msg);
    }

    // override ViewFragment class.
    @Override
    public void setPresenter(NetworkGetContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    protected void cancelAction(int requestCode) {
        // Code 17 is the tag that distributeInvoice gives its waiting dialog, so cancelling that
        // dialog cancels through the presenter.
        if (requestCode == 17) {
            mPresenter.cancelAction();
        }
    }

    //
    // 实现类 NetworkGetFragment 的其它业务方法，处理切换页面的情形
    //
    @Override
    public void onPageSelected() {
        // Refetches on every selection, even when rows are already shown.
        mPresenter.start();
        refreshInvoices();
    }

    @Override
    public void onFpLxChanged(String fplxdm) {
        refreshInvoices();
    }

    private void refreshInvoices() {
        // hide warning
        hideWarning();

        // refresh invoice list
        refreshLayout.setRefreshing(true);

        mPresenter.queryNetInvoicesInfo();
    }

    /**
     * 分发指定的发票。
     * @param invoice 待分发的发票
     */
    private void distributeInvoice(InvoiceBatch invoice) {
        hideWarning();

        // Tag 17 links cancelling this dialog to cancelAction above.
        showWaitingDialog("分发中...", 17);

        // fs is held as a string and converted with TaxNumberFormat.parseInt for the presenter's
        // int parameter, while the confirmation text shows the raw string.
        mPresenter.doNetworkGet(invoice.fpdm, invoice.fphm_q, invoice.fphm_z, TaxNumberFormat.parseInt(invoice.fs));
    }

    private void confirmDistribute(InvoiceBatch invoice) {
        // The count fs appears twice: once in the question and once in the detail lines, after the
        // code and the start and end numbers.
        String hintMessage = String.format("您确定分发这%s份发票吗？\n"
                + "发票代码：%s\n起始号码：%s \n终止号码：%s\n发票份数：%s"
                , invoice.fs, invoice.fpdm, invoice.fphm_q, invoice.fphm_z, invoice.fs);
        new SimpleDialog(getActivity(), false, false)
                .setTitle("发票分发").setContent(hintMessage)
                .setButtonLeft("取消")
                .setButtonRight("分发")
                .setOnButtonClickListener(new SimpleDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonLeft(MaterialDialog materialDialog) {
                        materialDialog.dismiss();
                    }

                    @Override
                    public void onButtonRight(MaterialDialog materialDialog) {
                        // Only the right button goes on to distribute; the left one only
                        // dismisses.
                        materialDialog.dismiss();
                        distributeInvoice(invoice);
                    }
                })
                .show();
    }
}
