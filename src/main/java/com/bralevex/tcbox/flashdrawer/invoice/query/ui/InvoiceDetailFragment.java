/*
 * Shows one invoice in detail: a preview layout chosen by invoice type, a seal image for its
 * state, and red-flush, void, reprint and copy buttons. Fragment arguments supply the TaxInvoice,
 * its list position and a page type. The presenter must be set through setPresenter before
 * onResume calls start. It later hands a TaxInvoiceModel to setTaxInvoice and answers void and
 * reprint requests through showFpZfSuccess, showFpZfFailed and showPrintInfo. setTaxInvoice and
 * updateButtonsForStatus only ever disable buttons. EventBus registration lasts from onCreate to
 * onDestroy: it receives RedInvoiceEvent, and a TypePosition is posted after a successful void.
 */
package com.bralevex.tcbox.flashdrawer.invoice.query.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.flashdrawer.base.AppConfig;
import com.bralevex.tcbox.flashdrawer.invoice.fillout.ui.FillOutActivity;
import com.bralevex.tcbox.flashdrawer.invoice.fupiao.ui.InvoiceNormalPreviewView;
import com.bralevex.tcbox.flashdrawer.invoice.fupiao.ui.InvoicePreviewView;
import com.bralevex.tcbox.flashdrawer.invoice.query.data.event.RedInvoiceEvent;
import com.bralevex.tcbox.flashdrawer.invoice.query.sort.TypePosition;
import com.bralevex.tcbox.flashdrawer.invoice.viewmodel.TaxInvoiceModel;
import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.goods.model.TaxGoods;
import com.bralevex.tcbox.invoice.model.TaxInvoice;
import com.bralevex.tcbox.ui.base.ViewFragment;
import com.bralevex.tcbox.ui.base.ViewUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class InvoiceDetailFragment extends ViewFragment implements View.OnClickListener, InvoiceQueryContract.View2 {
    private View view;
    private InvoicePreviewView invoiceDetail;
    private InvoiceNormalPreviewView invoiceDetailNormal;

    private Button invoiceRed;
    private Button invoiceFil;
    private Button invoicePrint;
    private Button invoiceCopy;
    private InvoiceQueryContract.Presenter mPresenter;
    private ImageView invoiceSeal;
    /**
     * Invoice passed in the arguments; onCreateView, the red-flush check, the copy action and the
     * void and reprint requests all read it.
     */
    private TaxInvoice invoice;
    /**
     * Model handed over by the presenter through setTaxInvoice and null until then; it picks the
     * preview layout and seal, and its state drives updateButtonsForStatus.
     */
    private TaxInvoiceModel invoiceModel;
    /**
     * Row index of this invoice in the list that opened it, sent back in the TypePosition posted
     * after a successful void.
     */
    private int invoicePosition;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //注册EventBus 当前界面是发票界面
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.page_invoice_detail, null);
        invoiceDetail = (InvoicePreviewView) view.findViewById(R.id.id_invoice_detail);
        invoiceDetailNormal = (InvoiceNormalPreviewView) view.findViewById(R.id.id_invoice_detail_normal);

        invoiceRed = (Button) view.findViewById(R.id.invoice_red);
        invoiceFil = (Button) view.findViewById(R.id.invoice_fil);
        invoicePrint = (Button) view.findViewById(R.id.invoice_print);
        invoiceCopy = (Button) view.findViewById(R.id.invoice_copy);

        invoiceRed.setOnClickListener(this);
        invoiceFil.setOnClickListener(this);
        invoicePrint.setOnClickListener(this);
        invoiceCopy.setOnClickListener(this);

        // Arguments must be set with exactly these keys; without an invoice, the state check below
        // throws a NullPointerException.
        invoice = (TaxInvoice) getArguments().getSerializable("invoce_detail");
        invoicePosition = getArguments().getInt("INNOICE_POSITION");

        int pageType = getArguments().getInt("TYPE");
        // Page type 2 hides red-flush, reprint and copy, leaving only the void button.
        if (pageType == 2) {
            // 验证失败
            invoiceRed.setVisibility(View.GONE);
            invoicePrint.setVisibility(View.GONE);
            invoiceCopy.setVisibility(View.GONE);
        }

        if (invoice.state != 0) {// 只有状态为正常时候才有复制功能
            invoiceCopy.setVisibility(View.GONE);
        }
        // Runs after the visibility changes and only sets the enabled state, so a hidden button
        // stays hidden.
        updateRedButton(); // 根据结余金额和开票状态, 判断能否开具"红字发票"
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // mPresenter must already be set through setPresenter here, or this call throws a
        // NullPointerException.
        mPresenter.start();
    }

    /**
     * 根据结余金额和发票状态, 控制"红冲"按钮的显示
     */
    private void updateRedButton() {
        if (invoice != null && invoice.state == 0) {
            // Red-flush stays possible while the amount exceeds the negative amount already
            // issued: amount 100.00 with ykFsJe 30.00 leaves 70.00 and enables it, while ykFsJe
            // 100.00 leaves 0 and disables it.
            if (invoice.amount.subtract(invoice.ykFsJe).doubleValue() > 0) {
                invoiceRed.setEnabled(true);
            } else {
                invoiceRed.setEnabled(false);
            }
        } else {
            invoiceRed.setEnabled(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean isActive() {
        return isAdded();
    }

    @Override
    public void setTaxInvoice(TaxInvoiceModel form) {
        invoiceModel = form;
        // A null model returns early and leaves the layouts, seal and buttons as they were.
        if (invoiceModel == null) {
            return;
        }
        //根据发票类别显示不同的布局
        if (invoiceModel.fpLxDm.equals(AppConfig.FP_JUAN_PIAO)) {
            invoiceDetailNormal.setVisibility(View.GONE);
            invoiceSeal = (ImageView) invoiceDetail.findViewById(R.id.invoice_seal);
            invoiceDetail.setForm(invoiceModel, 18);
            invoiceDetail.setVisibility(View.VISIBLE);
        } else {
            invoiceDetail.setVisibility(View.GONE);
            invoiceSeal = (ImageView) invoiceDetailNormal.findViewById(R.id.invoice_seal);
            invoiceDetailNormal.setVisibility(View.VISIBLE);
            invoiceDetailNormal.setForm(invoiceModel);
            // Electronic invoices lose void and reprint, and FP_ZHUAN_PIAO invoices lose
            // red-flush; other types keep their current button states.
            if (invoiceModel.fpLxDm.equals(AppConfig.FP_DIAN_ZI_PIAO)) {
                //电子票没有作废
                invoiceFil.setEnabled(false);
                invoicePrint.setEnabled(false);
            } else if (AppConfig.FP_ZHUAN_PIAO.equals(invoiceModel.fpLxDm)) {
                invoiceRed.setEnabled(false);
            }
        }
        // A state outside 0 to 4 leaves the seal visible with whatever image the layout already
        // had.
        invoiceSeal.setVisibility(View.VISIBLE);

        switch (invoiceModel.state) {
            case 0://正数发票完好
                invoiceSeal.setImageResource(R.drawable.ic_seal_zsfp);
                break;
            case 1://负数发票完好
                invoiceSeal.setImageResource(R.drawable.ic_seal_fsfp);
                break;
            case 2://已报作废
                invoiceSeal.setImageResource(R.drawable.ic_seal_kbzf);
                break;
            case 3://正数作废
                invoiceSeal.setImageResource(R.drawable.ic_seal_zfzp);
                break;
            case 4://负数作废
                invoiceSeal.setImageResource(R.drawable.ic_seal_zffp);
                break;
        }
        // 当蓝票已被红冲, 或发票已作废时, 禁掉"红冲"按钮
        updateButtonsForStatus();
    }

    /**
     * 当蓝票已被红冲, 或发票已作废时, 禁掉操作按钮
     */
    private void updateButtonsForStatus() {
        if (invoiceModel == null) return;

        // State 0 changes nothing, state 1 disables only red-flush, states 2 to 4 disable every
        // action, and any other value changes nothing.
        switch (invoiceModel.state) {
            case 0:
                break;
            case 1:
                invoiceRed.setEnabled(false);
                invoiceRed.setTextColor(Color.GRAY);
                break;
            case 2:
            case 3:
            case 4:
                disableActionButtons();
                break;
            default:
                break;
        }
    }

    @Override
    public void showPrintInfo(String msg) {
        // A null message falls back to the default reprint success text.
        if (msg == null) msg = "补打发票成功";
        hideWaitingDialog();
        ViewUtils.showLongToast(msg);
    }

    @Override
    public void showFpZfSuccess(String msg) {
        hideWaitingDialog();
        showShortToast(msg);
        // After a void, every action is disabled and greyed. The TypePosition posted next uses
        // TypePosition.NULL, the type that updateItem in the query list treats as a void.
        disableActionButtons();
        //作废成功之后通知列表界面更改状态
        EventBus.getDefault().post(new TypePosition(TypePosition.NULL, invoicePosition));
    }

    @Override
    public void showFpZfFailed(ErrorInfo error) {
        hideWaitingDialog();
        // error must be non-null; its text is shown as a long toast.
        showLongToast(error.text);
    }

    /**
     * disable all action buttons
     */
    private void disableActionButtons() {
        invoiceFil.setEnabled(false);
        invoiceFil.setTextColor(Color.GRAY);
        invoiceRed.setEnabled(false);
        invoiceRed.setTextColor(Color.GRAY);
        invoicePrint.setEnabled(false);
        invoicePrint.setTextColor(Color.GRAY);
        invoiceCopy.setEnabled(false);
        invoiceCopy.setTextColor(Color.GRAY);
    }

    @Override
    public void setPresenter(InvoiceQueryContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.invoice_red) {
            issueRedInvoice(); // 开具"红字发票"
        } else if (id == R.id.invoice_fil) {
            // Void (type 1) and reprint (type 2) go through showConfirmDialog, which calls the
            // presenter only after the user confirms.
            showConfirmDialog("作废提示", "请仔细核对信息后再作废", "取消", "作废", 1, invoice); //作废
        } else if (id == R.id.invoice_print) {
            showConfirmDialog("补打提示", "请仔细核对信息后再补打", "取消", "补打", 2, invoice); //补打
        } else if (id == R.id.invoice_copy) { //复制开票
            // Copy finishes the host activity first, then opens FillOutActivity in copy mode with
            // a merged copy of the invoice; mergeDiscountGoods changes the object returned by
            // copy().
            getActivity().finish();
            Intent intent = new Intent(getActivity(), FillOutActivity.class);
            intent.putExtra("copy_invoice_mode", true);
            intent.putExtra("copy_invoice", mergeDiscountGoods(invoice.copy()));
            startActivity(intent);
        }
    }

    /**
     * 由于不知道折扣的商品序列好, 所以合并两种金额总计
     * @param invoice 需要合并的发票
     * @return 合并后的发票
     */
    private TaxInvoice mergeDiscountGoods(TaxInvoice invoice) {
        // A row with fphxz 1 is a discount row, expected right after the row it discounts; it is
        // folded into that row as a ratio and then removed.
        for (int i = 0; i < invoice.goodsList.size(); i++) {
            TaxGoods taxGoods = invoice.goodsList.get(i);
            if (taxGoods.fphxz == 1) {
                // 上一个商品行的索引
                TaxGoods upGoods = invoice.goodsList.get(i - 1);
                // The ratio is the discount row's absolute total over the item's total, to 6
                // places, half up: an item of 200.00 with a discount row of -20.00 gives 0.100000.
                upGoods.discount = taxGoods.totalAmount.abs().divide(upGoods.totalAmount, 6, RoundingMode.HALF_UP);
                upGoods.fphxz = 0;
                invoice.goodsList.remove(taxGoods);
            }
        }
        for (TaxGoods taxGoods : invoice.goodsList) {
            // Every remaining row gets hsbz = true before the copy is handed to FillOutActivity.
            taxGoods.hsbz = true;
        }
        return invoice;
    }

    /**
     * 开具"红字发票"
     * <p>
     * 若"累计负票金额" >= "蓝票总金额", 则tip用户已无结余金额可开具"红票"
     */
    private void issueRedInvoice() {
        // Only a state 0 invoice may take a negative invoice; a null invoice is refused with the
        // same message.
        if (invoice==null||invoice.state != 0) {
            showShortToast("当前发票不能开具负数发票");
            return;
        }
        BigDecimal yue = invoice.amount.subtract(invoice.ykFsJe);
        if (yue.doubleValue() > 0) { //蓝票可以开到负数发票
            Intent intent = new Intent(getActivity(), FillOutActivity.class);
            // FillOutActivity receives the negated invoice under invoiceForm, and this screen's
            // activity is finished after starting it.
            intent.putExtra("invoiceForm", invoice.negate());
            startActivity(intent);
            finishActivity();
        } else {
            showShortToast("红字发票累计金额等于原蓝字发票金额，不能再开具负数发票");
        }
    }

    /**
     * 显示作废/重打确认框
     *
     * @param title       标题
     * @param content     提示内容
     * @param cancelStr   positive按钮的内容
     * @param determineSt negative按钮的内容
     * @param type        重打:2 作废:1
     * @param invoice     发票
     */
    private void showConfirmDialog(String title, String content, String cancelStr,
                                   String determineSt, final int type, final TaxInvoice invoice) {
        // The action runs only from onNegative; onPositive just dismisses the dialog.
        new MaterialDialog.Builder(getContext())
                .title(title)
                .content(content)
                .positiveText(cancelStr)
                .negativeText(determineSt)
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
                        if (type == 1) {
                            showWaitingDialog("正在作废，请稍候...");
                            // The void request sends the code, the number, an empty string, the
                            // type code and the amount's BigDecimal string.
                            mPresenter.doNullCalcel(invoice.code, invoice.number, "", invoice.fplxdm, invoice.amount.toString());
                        } else {
                            showWaitingDialog("正在补打，请稍候...");
                            // -1 is passed as the position because this screen has no list row.
                            mPresenter.doPrintInvoiceNumber(-1, invoice.code, invoice.number, invoice.fplxdm);
                        }
                    }
                }).show();
    }

    /**
     * 收到红冲事件后, 更新发票状态和按钮
     */
    @Subscribe
    public void onEventMainThread(RedInvoiceEvent event) {
        // Without a model from setTaxInvoice there is nothing to update. @Subscribe has no
        // threadMode here, so EventBus delivers on the posting thread; the method name does not
        // change that.
        if (invoiceModel == null) return;
        // State 1 makes updateButtonsForStatus disable only red-flush. The TaxInvoice in invoice
        // keeps its old state, and updateRedButton and issueRedInvoice read that one.
        invoiceModel.state = 1;
        updateButtonsForStatus();
    }
}
