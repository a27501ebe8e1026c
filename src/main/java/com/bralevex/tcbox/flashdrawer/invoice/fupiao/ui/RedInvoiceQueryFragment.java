/*
 * Screen for finding a blue invoice to issue a negative (red) invoice against. A search validates
 * the code and number, then asks the presenter to look the invoice up on the local device. Two
 * error codes lead instead to a dialog that offers a server lookup of the amount that can still be
 * reversed. The invoice that is found or built is sent negated to FillOutActivity, and then this
 * activity is finished. The querying flag, the scan button's enabled state and notFoundPending
 * stop queries from overlapping and stop onResume from repeating a search while the not-found
 * dialog is open. The fragment is subscribed to EventBus from onCreate to onDestroy.
 */
package com.bralevex.tcbox.flashdrawer.invoice.fupiao.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.data.TaxNumberFormat;
import com.bralevex.tcbox.flashdrawer.dialog.SimpleDialog;
import com.bralevex.tcbox.flashdrawer.invoice.fillout.ui.FillOutActivity;
import com.bralevex.tcbox.flashdrawer.invoice.query.domain.event.InvoiceStateChangedEvent;
import com.bralevex.tcbox.flashdrawer.invoice.query.ui.SimpleInvoiceListAdapter;
import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.invoice.model.TaxInvoice;
import com.bralevex.tcbox.taxation.model.InvoiceSummaryRecord;
import com.bralevex.tcbox.ui.base.ViewFragment;
import com.bralevex.tcbox.ui.widget.AutoCompleteTextViewWithDeleteView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class RedInvoiceQueryFragment extends ViewFragment
        implements View.OnClickListener, RedInvoiceContract.View2 {

    private FloatingActionButton scanButton;
    private AutoCompleteTextViewWithDeleteView codeInput, startNumberInput;
    private RecyclerView resultList;
    private Button   nextButton;

    private SimpleInvoiceListAdapter adapter;
    /**
     * Backs the adapter and holds at most one invoice: showInvoice clears it before adding, and
     * clearView empties it.
     */
    private List<TaxInvoice> invoices;

    private RedInvoiceContract.Presenter mPresenter;

    /**
     * 待开负票发票信息。
     */
    private TaxInvoice invoice;

    // 防止多次点击启动多个 Task
    private boolean querying;

    // 当提示发票不存在对话框时置位，防止 onResume 时再次查询
    private boolean notFoundPending;

    /**
     * The last input submitted. A non-empty queryNumber makes onResume run the local search again,
     * and showHzJeFailed uses both values to build the invoice it offers to issue.
     */
    private String queryCode, queryNumber;

    public RedInvoiceQueryFragment() {
        // Created here so that the adapter built in onCreateView wraps the same list instance that
        // showInvoice and clearView change.
        invoices = new ArrayList<>();
    }

    public static RedInvoiceQueryFragment newInstance() {
        return new RedInvoiceQueryFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume refreshes the current invoice code and lets the presenter show its cached
        // invoice again.
        mPresenter.start();

        // After a search for an 8-digit number, coming back to this screen runs the local search
        // again, unless the not-found dialog is still waiting for an answer.
        if (queryNumber != null && !queryNumber.isEmpty()) {
            if (notFoundPending) {
                return; // 说明正弹出提示发票不存在对话框
            }
            queryByInvoiceNumber();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(InvoiceStateChangedEvent event) {
        // 发票状态改变后，不能再次开具
        nextButton.setEnabled(false);
        // The listed item is the same object as invoice, so setting state to 1 also makes
        // issueNegative refuse it.
        invoices.get(0).state = 1;
        adapter.notifyDataSetChanged();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.page_red_search, container, false);

        codeInput = root.findViewById(R.id.code);
        startNumberInput = root.findViewById(R.id.startnumber);
        scanButton = root.findViewById(R.id.scan);
        scanButton.setOnClickListener(this);

        resultList = root.findViewById(R.id.resultList);
        resultList.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new SimpleInvoiceListAdapter(invoices);
        resultList.setAdapter(adapter);
        // A tap on a list item goes through the same checks as the next-step button.
        adapter.setOnItemClickedListener(new SimpleInvoiceListAdapter.ItemClickedListener() {
            @Override
            public void onItemClicked() {
                issueNegative();
            }
        });

        nextButton = root.findViewById(R.id.nextstep);
        nextButton.setOnClickListener(this);


        startNumberInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action starts a query; returning false lets other
                // actions use their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    queryByInvoiceNumber();
                    return true;
                }
                return false;
            }
        });

        return root;
    }

    /** 用户点击 nextButton 或列表 item 时触发 */
    private void issueNegative() {
        // Only an invoice in state 0 can be reversed.
        if (invoice == null || invoice.state != 0) {
            showShortToast("当前发票不能开具负数发票");
            return;
        }

        // 已开负数金额 ykFsJe 等于原蓝字发票金额时，不能再开
        Double canFillOutAmount = invoice.amount.subtract(invoice.ykFsJe).doubleValue();
        if (canFillOutAmount > 0) {
            openFillOut();
        } else {
            showShortToast("红字发票累计金额等于原蓝字发票金额，不能再开具负数发票");
        }
    }

    private void openFillOut() {
        if (invoice == null) {
            showLongToast("发票数据有误");
            return;
        }

        Intent intent = new Intent(getActivity(), FillOutActivity.class);
        // The negated invoice goes under the key "invoiceForm". The activity is then finished, so
        // going back does not return to this search.
        intent.putExtra("invoiceForm", invoice.negate());
        startActivity(intent);

        finishActivity();
    }

    /** 检查用户输入是否合法 */
    private boolean validateInput() {
        String code = codeInput.getText().toString().trim();
        // Only lengths are checked after trimming: the code must have 10 or 12 characters and the
        // number exactly 8; digits are not checked.
        if (!(code.length() == 10 || code.length() == 12)) {
            showShortToast("发票代号的长度不正确，请输入" + "10位或者12位发票代码");
            codeInput.requestFocus();
            return false;
        }

        String number = startNumberInput.getText().toString().trim();
        if (number.length() != 8) {
            showShortToast("发票号码的长度不正确，请输入" + "8位的" + "发票号码");
            startNumberInput.requestFocus();
            return false;
        }

        return true;
    }

    /** 在本地设备中查询发票信息 */
    private void queryByInvoiceNumber() {
        // Calls are ignored between showWaitingQuery and the reset done in a result callback.
        if (querying) {
            // 当前查询未完成前，不再发起新的查询
            return;
        }

        if (!validateInput()) {
            return;
        }

        // The scan button stays disabled until a result callback, or the not-found dialog's
        // buttons, enable it again.
        scanButton.setEnabled(false);
        clearView();  // 先更新 UI
        queryCode = codeInput.getText().toString().trim();
        queryNumber = startNumberInput.getText().toString().trim();
        hideSoftKeyboard();
        // The number is passed as both start and end, so the search asks for exactly one invoice.
        mPresenter.doQueryInvoiceNumber(queryCode, queryNumber, queryNumber);
        showWaitingQuery();
    }

    @Override
    protected void cancelAction(int actionID) {
        // 17 is the action id passed with the waiting dialog in showWaitingQuery, so cancelling
        // that dialog cancels both the local query and the server query.
        if (actionID == 17) {
            mPresenter.cancelQueryInvoice();
            mPresenter.cancelQueryHzJe();
        }
    }


    @Override
    public void showDqFpDm(String detailFpDm) {
        // Fills in the current code and enables the field that showQueryDqFpDm had disabled.
        scanButton.setVisibility(View.VISIBLE);

        codeInput.setEnabled(true);
        codeInput.setText(detailFpDm);
    }

    /**
     * The input is enabled again but stays empty, because showQueryDqFpDm cleared it.
     */
    @Override
    public void showDqFpDmFailed(ErrorInfo error) {
        // 暂不考虑错误代码
        codeInput.setEnabled(true);
    }

    @Override
    public void showWaitingQuery() {
        querying = true;
        // With a 300 ms delay, queries that return sooner may never show the dialog.
        setWaitingDialogDelayShow(300);
        showWaitingDialog(getResources().getString(R.string.waiting_query), 17);
    }

    /**
     * 当本地查询到此发票信息后，调用此方法，为用户显示发票基本信息。
     */
    @Override
    public void showInvoice(TaxInvoice invoice) {
        // Shows the single invoice found locally and decides whether the next step is allowed.
        hideWaitingDialog();

        // 当前策略是只缓存设备中查询到的一张发票。
        invoices.clear();
        adapter.notifyDataSetChanged();

        this.invoice = invoice;
        invoices.add(invoice);
        adapter.notifyDataSetChanged();             // 通知列表刷新

        nextButton.setVisibility(View.VISIBLE);     // 下一步按钮

        // Next is enabled only for state 0, the same rule that issueNegative checks.
        if (this.invoice.state == 0) {
            nextButton.setEnabled(true);
        } else {
            nextButton.setEnabled(false);
        }

        // Re-enables scanning and clears the busy flag so that a new search can start.
        scanButton.setEnabled(true);
        querying = false;
    }

    @Override
    public void showQueryInfoFailed(ErrorInfo errorInfo) {
        hideWaitingDialog();
        handleQueryError(errorInfo);
    }

    @Override
    public void showHzJe(InvoiceSummaryRecord summaryRecord) {
        // Resets the busy state before any dialog, so the user can search again whatever they
        // choose.
        scanButton.setEnabled(true);
        querying = false;
        hideWaitingDialog();

        // 原发票可开具负数发票金额为 0 时，不能再开具负数发票
        if (!summaryRecord.fslHzJe && summaryRecord.hzJe.doubleValue() == 0) {
            String msg = "原发票可开具负数发票金额为0，不能再开具负数发票";
            showInfoDialog(msg);
            return;
        }

        String msg;
        // Otherwise the message includes the server's remaining amount, formatted by
        // TaxNumberFormat.
        if (summaryRecord.fslHzJe) {   // 未查询到原发票
            msg = getString(R.string.query_invoice_not_found_on_server);
        } else {                       // 已经查询到原发票
            msg = String.format(getString(R.string.query_invoice_found_on_server),
                    TaxNumberFormat.getInstance().formatAmount(summaryRecord.hzJe));
        }

        // 用于 open fill out
        invoice = new TaxInvoice();
        // The built invoice carries only code, number and amount. The confirm dialog opens
        // fill-out directly, without the state and amount checks in issueNegative.
        invoice.code = summaryRecord.fpDm;
        invoice.number = summaryRecord.fpHm;
        invoice.amount = summaryRecord.hzJe;
        showConfirmDialog(msg);
        querying = false;
    }


    @Override
    public void showHzJeFailed(ErrorInfo error) {
        hideWaitingDialog();
        querying = false;

        // Code -21 only shows its text. Any other error still offers to issue against the code and
        // number the user typed.
        if (error.code == -21) {
            showShortToast(error.text);
            return;
        }

        // 用于 open fill out
        invoice = new TaxInvoice();
        invoice.code = queryCode;
        invoice.number = queryNumber;

        showConfirmDialog(getString(R.string.query_invoice_not_found_on_server));
    }

    private void handleQueryError(ErrorInfo error) {
        clearView();

        // Only these two codes lead to the dialog that offers a server query; other errors
        // re-enable scanning and show the error text.
        boolean isServerQuery = error.code == 643334 ||
                error.code == 53510;

        boolean shouldTrigger = isServerQuery;
        if (shouldTrigger) {
            showNotExistDialog();
        } else {
            scanButton.setEnabled(true);
            querying = false;
            showLongToast(error.text);
        }
    }

    @Override
    public void setPresenter(RedInvoiceContract.Presenter presenter) {
        this.mPresenter = presenter;
    }

    @Override
    public void clearView() {
        // Hides next step and empties the list; the code and number inputs are left as they are.
        nextButton.setVisibility(View.GONE);        // 下一步按钮
        invoices.clear();                           // list 内容
        adapter.notifyDataSetChanged();             // list 刷新
    }

    @Override
    public void showQueryDqFpDm() {
        clearView();

        // 切换完成前，禁用输入。
        codeInput.setHint("正在查询当前发票代码……");
        codeInput.getText().clear();
        codeInput.setEnabled(false);
    }
    /**
     * 服务器查询发票生成发票
     */
    private void queryByServer() {
        // Runs the same input check as the local search, but asks for the summary amount; the
        // answer comes through showHzJe or showHzJeFailed.
        if (!validateInput()) {
            return;
        }
        queryCode = codeInput.getText().toString().trim();
        queryNumber = startNumberInput.getText().toString().trim();
        hideSoftKeyboard();
        mPresenter.doQueryHzJe(queryCode, queryNumber);

        showWaitingQuery();
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();

        if (vid == R.id.scan) {
            queryByInvoiceNumber();
        } else if (vid == R.id.nextstep) {
            issueNegative();
        } else if (vid == R.id.queryByServer) {
            queryByServer();
        }
    }

    /**
     * 从本地设备中无法查询到发票数据，提示用户是否尝试在服务器上重新查询
     */
    private void showNotExistDialog() {
        // querying is cleared so that queryByServer can run from the dialog. The scan button stays
        // disabled and notFoundPending stays set until one of the two buttons is pressed.
        querying = false;
        scanButton.setEnabled(false);
        notFoundPending = true;

        new SimpleDialog(getActivity(), false, false)
                .setTitle("负数发票")
                .setContent(getString(R.string.query_invoice_not_existed))
                .setButtonLeft("取消").setButtonRight("查询")
                .setOnButtonClickListener(new SimpleDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonLeft(MaterialDialog dialog) {
                        dialog.dismiss();
                        scanButton.setEnabled(true);
                        notFoundPending = false;
                    }

                    @Override
                    public void onButtonRight(MaterialDialog dialog) {
                        dialog.dismiss();
                        // queryByServer runs first and sets querying through showWaitingQuery; the
                        // scan button is then enabled while that query is in progress.
                        queryByServer();
                        scanButton.setEnabled(true);
                        notFoundPending = false;
                    }
                }).show();
    }

    private void showConfirmDialog(String message) {
        // The right-hand button opens fill-out with whatever invoice showHzJe or showHzJeFailed
        // has just built.
        new SimpleDialog(getActivity(), false, false)
                .setTitle("负数发票")
                .setContent(message)
                .setButtonLeft("取消").setButtonRight("开具")
                .setOnButtonClickListener(new SimpleDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonLeft(MaterialDialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onButtonRight(MaterialDialog dialog) {
                        dialog.dismiss();
                        openFillOut();
                    }
                }).show();
    }

    /**
     * Only the left button is labelled; both handlers just close the dialog.
     */
    private void showInfoDialog(String message) {
        new SimpleDialog(getActivity(), false, false)
                .setTitle("负数发票")
                .setContent(message)
                .setButtonLeft("确定").setButtonRight(null)
                .setOnButtonClickListener(new SimpleDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonLeft(MaterialDialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onButtonRight(MaterialDialog dialog) {
                        dialog.dismiss();
                    }
                }).show();
    }
}
