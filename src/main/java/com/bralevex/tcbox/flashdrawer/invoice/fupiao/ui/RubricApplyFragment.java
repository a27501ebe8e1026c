/*
 * Screen for starting a red-letter information form: the user picks an apply way, enters an
 * invoice code and number, and queries the original invoice through the presenter. The result
 * arrives back in showInvoice or showQueryInvoiceFailed. Those callbacks fill a one-item result
 * list and decide whether the next-step button is usable. The chosen way and the accepted invoice
 * are collected in applyInfo, which goToMessageFill hands to MessageFillActivity. Apply way 2
 * skips the query entirely and goes to the next step with the typed fields.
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
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.invoice.fupiao.domain.model.MessageApplyInfo;
import com.bralevex.tcbox.invoice.model.TaxInvoice;
import com.bralevex.tcbox.ui.base.ViewFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 红字信息表申请：选择申请方式并查询原 {@link TaxInvoice}
 *
 */
public final class RubricApplyFragment extends ViewFragment implements View.OnClickListener, View.OnKeyListener, InvoiceQueryContract.View2 {

    private EditText invoiceCodeInput;
    private EditText invoiceNumberInput;
    private FloatingActionButton queryButton;
    private Button nextStepButton;

    private RecyclerView resultList;
    private RubricAdapter resultAdapter;

    /**
     * Backing list shared with resultAdapter; it holds at most one invoice, because every path
     * clears it before adding.
     */
    private List<TaxInvoice> invoices = new ArrayList<>();

    private View applyWayLayout;
    private TextView applyWayLabel;
    /**
     * Stays empty until onCreateView loads the string array; the dialog's item positions become
     * the apply type.
     */
    private String[] applyWayNames = new String[0];
    private int applyWay = 0;
    /**
     * Carried to MessageFillActivity; applyType mirrors the chosen dialog position and
     * mShareInvoice holds the accepted invoice.
     */
    private MessageApplyInfo applyInfo = new MessageApplyInfo();


    /**
     * Set through setPresenter; queryInvoice2 calls it, so it must be assigned before the user can
     * query.
     */
    private InvoiceQueryContract.Presenter mPresenter;

    public static RubricApplyFragment newInstance() {
        return new RubricApplyFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Loaded before inflation so showApplyWayDialog always has the names available.
        applyWayNames = getResources().getStringArray(R.array.rubricApplyWayNames);
        View view = inflater.inflate(R.layout.page_rubric_apply, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        applyWayLayout  = view.findViewById(R.id.applyWayLayout);
        applyWayLayout.setOnClickListener(this);
        applyWayLabel   = (TextView)view.findViewById(R.id.applyWayLabel);

        invoiceCodeInput    = (EditText)view.findViewById(R.id.invoiceCode);
        invoiceNumberInput  = (EditText)view.findViewById(R.id.invoiceNumber);

        queryButton = (FloatingActionButton)view.findViewById(R.id.query);
        queryButton.setOnClickListener(this);

        resultList = (RecyclerView)view.findViewById(R.id.resultList);
        resultList.setLayoutManager(new LinearLayoutManager(getContext()));
        resultAdapter = new RubricAdapter(invoices);
        resultList.setAdapter(resultAdapter);
        // Tapping a result row behaves exactly like the next-step button.
        resultAdapter.setOnItemClickedListener(new RubricAdapter.RubricItemClickListener() {
            @Override
            public void onItemClicked() {
                goToMessageFill();
            }
        });

        nextStepButton = (Button)view.findViewById(R.id.nextStep);
        nextStepButton.setOnClickListener(this);

        // The keyboard's search action runs the same query as the floating button; returning true
        // consumes only that action.
        invoiceNumberInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_SEARCH) {
                    queryInvoice2();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.applyWayLayout) {
            showApplyWayDialog();
        } else if(id == R.id.query) {
            queryInvoice2();
        } else if(id == R.id.nextStep) {
            goToMessageFill();
        }
    }

    private void showApplyWayDialog() {
        new MaterialDialog.Builder(getContext())
                .cancelable(true)
                .items(applyWayNames)
                .itemsColor(getResources().getColor(R.color.color_text_Large))
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        // The dialog position, not the text, decides the behaviour; the text is
                        // only shown in the label.
                        setApplyWay((String)text, position);
                        dialog.dismiss();
                    }
                })
                .show();
    }

    private void setApplyWay(String applyWayName, int position) {
        this.applyWay = position;
        applyWayLabel.setText(applyWayName);

        // Only position 2 turns off the inputs. For example, picking the third item clears and
        // disables both fields, hides the query button, and enables next step at once, so no query
        // is needed.
        boolean bisInputEnable = (this.applyWay == 2? true: false);
        applyInfo.applyType = position;

        if(bisInputEnable) {
            invoiceCodeInput.setEnabled(false);
            invoiceCodeInput.setText("");
            invoiceCodeInput.setHint("此项为空，无需输入");
            invoiceNumberInput.setEnabled(false);
            invoiceNumberInput.setText("");
            invoiceNumberInput.setHint("此项为空，无需输入");

            queryButton.setVisibility(View.GONE);
            nextStepButton.setVisibility(View.VISIBLE);
            nextStepButton.setEnabled(true);
        } else {
            // Every other way needs a queried invoice first; showInvoice re-enables the button
            // once a positive invoice arrives.
            nextStepButton.setEnabled(false);
            invoiceCodeInput.setEnabled(true);
            invoiceCodeInput.setHint("请输入原发票正数发票代码");
            invoiceNumberInput.setEnabled(true);
            invoiceNumberInput.setHint("请输入原发票正数发票号码");

            queryButton.setVisibility(View.VISIBLE);
            nextStepButton.setVisibility(View.VISIBLE);
        }

        // Any change of way discards the previously shown result.
        invoices.clear();
        resultAdapter.notifyDataSetChanged();
    }

    /**
     * Validates the input, clears old results, then shows a waiting dialog. The dialog is closed
     * by whichever of showInvoice or showQueryInvoiceFailed the presenter calls back.
     */
    private void queryInvoice2() {
        if(!validateInputs()) {
            return;
        }

        resetResults();
        hideSoftKeyboard();
        showWaitingDialogWithDelay(getString(R.string.waiting_query));
        mPresenter.queryInvoice(invoiceCodeInput.getText().toString().trim(),
                invoiceNumberInput.getText().toString().trim());

    }

    private void resetResults() {
        // The next-step button is hidden until a query answer decides its state.
        nextStepButton.setVisibility(View.GONE);
        invoices.clear();
        resultAdapter.notifyDataSetChanged();
    }

    private void goToMessageFill() {
        Intent intent = new Intent(getActivity(), MessageFillActivity.class);

        // For way 2 no invoice was queried, so a new TaxInvoice carries just the code and number
        // from the inputs.
        if(applyInfo.applyType == 2) {
            applyInfo.mShareInvoice = new TaxInvoice();
            applyInfo.mShareInvoice.code = invoiceCodeInput.getText().toString().trim();
            applyInfo.mShareInvoice.number = invoiceNumberInput.getText().toString().trim();
        }

        intent.putExtra("message",applyInfo);
        getActivity().startActivity(intent);
    }

    /**
     * The code must be 10 or 12 characters after trimming and the number exactly 8. For example,
     * an 11-character code fails with a toast and focus moves there; the number is not checked
     * until the code passes.
     */
    private boolean validateInputs() {
        String code = invoiceCodeInput.getText().toString().trim();

        if(code.length() != 10 &&
                code.length() != 12) {
            showShortToast("发票代号的长度不正确，请输入10位或者12位发票代码");
            invoiceCodeInput.requestFocus();
            return false;
        }

        String invoiceNo = invoiceNumberInput.getText().toString().trim();
        if(invoiceNo.length() != 8) {
            showShortToast("发票号码的长度不正确，请输入8位的发票号码");
            invoiceNumberInput.requestFocus();
            return false;
        }

        return true;
    }

    @Override
    public void showInvoice(TaxInvoice invoice1) {
        hideWaitingDialog();
        invoices.clear();
        invoices.add(invoice1);
        resultAdapter.notifyDataSetChanged();

        // A non-zero state warns, drops the invoice and leaves next step disabled.
        if(invoice1.state != 0) {
            showLongToast("此发票不是正数发票，不能申请红字信息表");
            invoices.clear();
            resultAdapter.notifyDataSetChanged();
            nextStepButton.setEnabled(false);
            return;
        }

        // Only a state 0 invoice reaches here; it becomes applyInfo.mShareInvoice for
        // goToMessageFill.
        nextStepButton.setVisibility(View.VISIBLE);
        applyInfo.mShareInvoice = invoice1;
        // The list holds exactly one invoice at this point, so the button is enabled whenever it
        // was disabled.
        if (invoices.size() > 0 && !nextStepButton.isEnabled()) {
            nextStepButton.setEnabled(true);
        }
    }

    @Override
    public void showQueryInvoiceFailed(ErrorInfo errorInfo) {
        hideWaitingDialog();
        showLongToast(errorInfo.text);

        if(applyInfo.applyType == 2) {
            nextStepButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setPresenter(InvoiceQueryContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button goes back through the scene director, and falls back to the
        // default handling when the director does not take it.
        if(item.getItemId() == android.R.id.home){
            if(goBack()) {
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            return goBack();
        }
        return false;
    }

    private boolean goBack() {
        return getSceneDirector().backPage(this,null,null);
    }

}
