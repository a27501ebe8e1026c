/*
 * Shows one payment record and lets the user refund it. onStart reads the "BizOrderNumber" intent
 * extra and asks the presenter for that order. update fills the list, reveals the refund button
 * and keeps the order, which the button handler and the refund dialog read. A successful refund
 * triggers a fresh query so the rows show the new status, and failures of either request end in
 * onFail.
 */
package com.bralevex.tcbox.flashdrawer.pay.detail.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.pay.result.OrderResult;
import com.bralevex.tcbox.flashdrawer.pay.detail.adapter.RecordDetailAdapter;
import com.bralevex.tcbox.flashdrawer.widget.EditDialogBuilder;
import com.bralevex.tcbox.ui.base.ViewFragment;

public class RecordDetailFragment extends ViewFragment implements RecordDetailContract.View2 {
    private static final String TAG = RecordDetailFragment.class.getSimpleName();
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.tvRefundorder)
    TextView tvRefundorder;
    Unbinder unbinder;
    private RecordDetailAdapter adapter;
    private RecordDetailPresenter mPresenter;
    private String bizOrderNumber;
    private OrderResult orderDetail;


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.page_record_datil, null);
        setToolbar(view, R.id.toolbar, true);
        // Binding has to come before init, which uses recyclerView; unbinder is kept so that
        // onDestroyView can release the views.
        unbinder = ButterKnife.bind(this, view);
        init();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * onStart runs each time the page becomes visible again, so the query repeats and the rows are
     * refreshed. With no presenter, or with a missing or empty order number, nothing is requested
     * and no waiting dialog appears.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (mPresenter != null) {
            Bundle bundle = getActivity().getIntent().getExtras();
            bizOrderNumber = bundle.getString("BizOrderNumber");
            if (null != bizOrderNumber && !bizOrderNumber.equals("")) {
                mPresenter.doQueryorder(bizOrderNumber);
                setWaitingDialogDelayShow(300);
                showWaitingDialog("查询中...");
            }
        }
    }

    /**
     * 初始化视图
     */
    public void init() {
        adapter = new RecordDetailAdapter(getContext());
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(adapter.getItemDecorationManager());
    }
    @Override
    public void setPresenter(RecordDetailPresenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void update(OrderResult item) {
        adapter.upDate(item);
        hideWaitingDialog();
        tvRefundorder.setVisibility(View.VISIBLE);
        orderDetail = item;
    }

    @Override
    public void onFail(String err) {
        Log.i(TAG, "onFail:  " + err);
        hideWaitingDialog();
        showLongToast(err);
    }

    /**
     * Re-queries with the same bizOrderNumber so the refunded status reaches the list through
     * update; the waiting dialog is hidden here and again when that query returns.
     */
    @Override
    public void onSuccess() {
        mPresenter.doQueryorder(bizOrderNumber);
        hideWaitingDialog();
        showShortToast("退款完成");
    }

    @OnClick(R.id.tvRefundorder)
    public void onViewClicked() {
        // "r" is the refunded status (statusText shows it in red), so a second refund is refused
        // with a toast before any dialog opens.
        if (orderDetail.getTxnStatus().equals("r")) {
            showShortToast("已经退款完成");
        } else {
            showRefundDialog();
        }
    }

    /**
     * The amount field is prefilled with the order's full total. Confirming dismisses the dialog,
     * shows a waiting dialog and sends the entered amount as a string, and the result comes back
     * through onSuccess or onFail.
     */
    private void showRefundDialog () {
        new EditDialogBuilder(getContext(), false, false)
                .setButtonLeft("取消")
                .setTitle("退款")
                .setContent("请输入退款金额：")
                .setButtonRight("确认退款")
                .setAmount(orderDetail.getTotalSrcAmt())
                .setmOnButtonClickListener(new EditDialogBuilder.ButtonClickListener() {
                    @Override
                    public void onButtonLeft(EditDialogBuilder editDialog, MaterialDialog materialDialog) {
                        materialDialog.dismiss();
                    }

                    @Override
                    public void onButtonRight(EditDialogBuilder editDialog, MaterialDialog materialDialog) {
                        materialDialog.dismiss();
                        setWaitingDialogDelayShow(300);
                        showWaitingDialog("退款中...");
                        mPresenter.doRefundorder(bizOrderNumber, editDialog.getAmount());
                    }
                })
                .show();
    }
}
