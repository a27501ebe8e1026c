/*
 * Amount-entry and scan page of the cashier. The user types an amount, optionally picks a wallet
 * from a bottom sheet and taps pay. After the presenter's check passes, CaptureActivity opens, and
 * the scanned code comes back through onActivityResult and goes to the presenter with the amount
 * and wallet. Presenter callbacks close the waiting dialog and report the result, while waitPay
 * keeps querying pending orders. The goods and totals callbacks do nothing on this page.
 */
package com.bralevex.tcbox.flashdrawer.pay.cashier.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.zxing.activity.CaptureActivity;
import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.data.TaxNumberFormat;
import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.dialog.SignedDecimalInputFilter;
import com.bralevex.tcbox.flashdrawer.dialog.SimpleDialog;
import com.bralevex.tcbox.flashdrawer.invoice.viewmodel.TaxGoodsModel;
import com.bralevex.tcbox.flashdrawer.mainpage.MainItem;
import com.bralevex.tcbox.flashdrawer.pay.result.OrderResult;
import com.bralevex.tcbox.flashdrawer.pay.usecase.QrcodePay;
import com.bralevex.tcbox.flashdrawer.widget.payWay.PayWayItemBinder;
import com.bralevex.tcbox.flashdrawer.widget.payWay.PayWayView;
import com.bralevex.tcbox.taxdevice.model.PageSpecs;
import com.bralevex.tcbox.ui.base.ViewFragment;
import com.bralevex.tcbox.ui.widget.ClearEditText;

import java.math.BigDecimal;
import java.util.List;

public class ScanPayFragment extends ViewFragment implements CashierContract.View2 {
    private static final String TAG = "ScanPayFragment";

    @BindView(R.id.toolbar)
    protected Toolbar toolbar;
    @BindView(R.id.recyclerView)
    protected RecyclerView recyclerView;


    @BindView(R.id.amount)
    ClearEditText amount;
    @BindView(R.id.to_pay)
    Button toPay;
    @BindView(R.id.tv_seleted)
    TextView tvSeleted;
    @BindView(R.id.tv_selet)
    TextView tvSelet;

    Unbinder unbinder;
    private CashierContract.Presenter mPresenter;

    private TaxNumberFormat numberParser = new TaxNumberFormat();

    private BottomSheetDialog payWayDialog;
    private PayWayView payWayView;
    /**
     * The default matches the label text set in initViews. Only payWayListener changes it.
     */
    private int selectedWallet = QrcodePay.QrcodePayRequest.WALLET_WENXIN;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View painView = inflater.inflate(R.layout.page_scan_pay, null);

        unbinder = ButterKnife.bind(this, painView);
        initViews(painView);

        return painView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    private void startScan() {
        // A zero amount is rejected with a toast before any check or scan.
        if (getAmount() == 0) {
            showShortToast("请输入正确的金额");
            return;
        }

        ErrorInfo errorInfo = mPresenter.canDoPay();
        if (errorInfo.hasError()) {
            return;
        }

        Intent intent = new Intent(getActivity(), CaptureActivity.class);
        // This request code must match the case in onActivityResult, or the scan result is
        // dropped.
        startActivityForResult(intent, 0x5152);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed scans are ignored silently.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 0x5152:
                if (data == null) {
                    return;
                }
                byte[] barcodeBytes = data.getByteArrayExtra("result");
                if (barcodeBytes == null || barcodeBytes.length == 0) {
                    return;
                }
                // The bytes are decoded with the platform default charset. An empty array was
                // already rejected, so only a non-empty, all-digit code proceeds.
                String barcodeStr = new String(barcodeBytes);

                if (TextUtils.isDigitsOnly(barcodeStr)) {
                    payWithCode(barcodeStr);
                } else {
                    showShortToast("暂不支持此种付款码");
                }
                break;
            default:
                break;
        }
    }

    private void payWithCode(String barcode) {
        // The waiting dialog stays up until showPaySuccess or showPayFailed hides it. The amount
        // is reread here, so edits made while scanning take effect.
        setWaitingDialogDelayShow(300);
        showWaitingDialog("正在收款中, 请稍后");

        mPresenter.doPay(barcode, getAmount(), selectedWallet);
    }

    private void initViews(View manView) {
        setToolbar(manView, R.id.toolbar, true);

        tvSeleted.setText("使用 微信 收款,");
        payWayDialog = new BottomSheetDialog(getContext());
        payWayView = new PayWayView(getContext());
        payWayDialog.setContentView(payWayView.createView());
        payWayView.setOnItemClickListener(payWayListener);

        // The amount field gets a signed decimal filter.
        amount.setFilters(new InputFilter[]{new SignedDecimalInputFilter(20, 2)});
    }

    @OnClick(R.id.to_pay)
    public void btnToPay() {
        startScan();
    }

    @OnClick(R.id.tv_selet)
    public void tvSelet() {
        payWayDialog.show();
    }


    @Override
    public void updateSkuList(List<TaxGoodsModel> goodsModelList) {

    }

    @Override
    public void waitPay(String bizOrderNumber) {
        // The next query starts immediately, with no delay between attempts.
        mPresenter.doQueryorder(bizOrderNumber);
    }

    @Override
    public void showPaySuccess(OrderResult result) {
        hideWaitingDialog();
        // The continue-or-leave dialog appears only when the host is ScanPayActivity. Other hosts
        // get a toast. The amount is cleared either way.
        if (getActivity() instanceof ScanPayActivity) {
            showPaySuccessDialog(result.getTotalSrcAmt());
        } else {
            showLongToast("收款 ￥" + result.getTotalSrcAmt());
        }
        amount.setText("");
    }

    @Override
    public void showPayFailed(ErrorInfo errorInfo) {
        hideWaitingDialog();
        showLongToast("收款失败 ：" + errorInfo.text);
    }

    @Override
    public void updateAmountInfo(BigDecimal amount, BigDecimal taxAmount, BigDecimal totalAmount) {

    }

    @Override
    public void showGoodsList(List<TaxGoodsModel> goodsModelList, TaxGoodsModel defaultGoodsModel) {

    }

    @Override
    public void showInvoicePageSpecs(PageSpecs pageSpecs) {

    }

    @Override
    public void setPresenter(CashierContract.Presenter presenter) {
        mPresenter = presenter;
    }

    /**
     * Sets the label and the wallet used by the next payWithCode, then closes the sheet.
     */
    private PayWayItemBinder.OnItemClickListener payWayListener = new PayWayItemBinder.OnItemClickListener() {
        @Override
        public void onItemClick(View itemView, MainItem item) {
            tvSeleted.setText("使用 " + item.getTitle() + " 收款,");
            payWayDialog.dismiss();
            selectedWallet = item.getWallet();
        }
    };

    private double getAmount() {
        // Trimmed field text is parsed here. The value both gates scanning and becomes the amount
        // charged.
        return TaxNumberFormat.parseDouble(amount.getText().toString().trim());
    }

    private void showPaySuccessDialog(String money) {
        SimpleDialog simpleDialog = new SimpleDialog(getContext(), false, false);


        simpleDialog.setTitle("收款完成")
            .setContent("收款 ￥" + money + "，是否继续收款?")
            .setButtonLeft("取消")
            .setButtonRight("继续收款")
            .setOnButtonClickListener(new SimpleDialog.OnButtonClickListener() {
                @Override
                public void onButtonLeft(MaterialDialog dialog) {
                    // The left button also finishes the activity. The right button keeps the
                    // screen open for the next payment.
                    dialog.dismiss();
                    getActivity().finish();
                }

                @Override
                public void onButtonRight(MaterialDialog dialog) {
                    dialog.dismiss();
                }
            })
            .show();
    }
}
