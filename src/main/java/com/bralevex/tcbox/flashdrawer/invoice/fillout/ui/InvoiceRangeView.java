/*
 * Binds one InvoiceBatch to a row of invoice-range widgets and lets the user choose how many
 * invoices to take from the batch's start number. setInvoicePurchaseNetInfo must run first,
 * because it sets the batch that refreshRange reads and only then attaches the quantity watcher.
 * Each typed change recomputes the end number, colours it, enables or disables the submit button
 * and writes count, start and end back into that same batch. The button runs submitIfValid, which
 * notifies the ItemClickListener, and getGoods copies the displayed values into a new
 * InvoiceBatch.
 */
package com.bralevex.tcbox.flashdrawer.invoice.fillout.ui;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bralevex.tcbox.data.TaxNumberFormat;
import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.invoice.model.InvoiceBatch;
import com.bralevex.tcbox.ui.base.ViewUtils;

public class InvoiceRangeView implements View.OnClickListener {
    private Context context;

    private View view;

    public EditText invoiceQuantity;
    private TextView invoiceCodeView;
    private TextView startNumberView;
    private TextView endNumberView;
    private TextView fsTips;
    private TextView endTipsView;
    private Button networkInvoiceButton;

    private int position;

    private int errorColor;
    private int normalColor;

    /**
     * Notified from submitIfValid once its checks pass; it has to be set before the button can be
     * clicked.
     */
    private ItemClickListener listener;

    public interface ItemClickListener {
        void onItemClicked();
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    private InvoiceBatch invoiceInfo;

    public InvoiceRangeView(View v, Context context) {
        this.context = context;
        view = v;
        initViews(view);
    }

    private void initViews(View view) {
        invoiceQuantity = (EditText) view.findViewById(R.id.invoiceQuantity);
        fsTips = (TextView) view.findViewById(R.id.fpFsTips);
        startNumberView = (TextView) view.findViewById(R.id.startNumber);
        invoiceCodeView = (TextView) view.findViewById(R.id.invoiceCode);
        endNumberView = (TextView) view.findViewById(R.id.endNumber);
        endTipsView = (TextView) view.findViewById(R.id.fpEndTips);
        networkInvoiceButton = (Button) view.findViewById(R.id.networkInvoice);
        networkInvoiceButton.setOnClickListener(networkClickListener);
        // Opaque ARGB colour ints: errorColor marks an end number past the batch end, normalColor
        // restores the usual text colour.
        errorColor = 0xFFFF5252;
        normalColor = 0xFF3F3F3F;
    }

    @Override
    public void onClick(View view) {
    }

    private TextWatcher quantityWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Only recomputes while the quantity field has focus, so text changes made while
            // another view is focused do not rerun refreshRange.
            if (invoiceQuantity.hasFocus()) {
                refreshRange();
            }
        }
    };

    private View.OnClickListener networkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (TextUtils.isEmpty(invoiceQuantity.getText().toString())) {
                ViewUtils.showLongToast(context.getString(R.string.net_input_invoice_number));
            } else {
                submitIfValid();
            }
        }
    };

    /**
     * 设置公式计算
     */
    private void refreshRange() {
        // Computes the last number as start + count - 1, zero-padded to the width of fphm_z; e.g.
        // fphm_q 00001000, fphm_z 00001099 and count 10 give 1009, shown as 00001009 with the
        // button enabled, while count 200 gives 1199, past the end, so the text turns red and the
        // tip appears.
        final int fphmLen = invoiceInfo.fphm_z.length();
        long start = TaxNumberFormat.parseLong(invoiceInfo.fphm_q);
        long end = TaxNumberFormat.parseLong(invoiceInfo.fphm_z);
        long current = TaxNumberFormat.parseLong(invoiceQuantity.getText().toString());

        String predict;
        if (current == 0) {
            predict = String.format("%0" + fphmLen + "d", end);
            endNumberView.setTextColor(normalColor);
            endTipsView.setText("");
        } else {
            long num = start + (current - 1);
            predict = String.format("%0" + fphmLen + "d", num);
            if (num > end) {
                endNumberView.setTextColor(errorColor);
                endTipsView.setText(context.getString(R.string.start_number_error));
            } else {
                endNumberView.setTextColor(normalColor);
                endTipsView.setText("");
            }
        }
        endNumberView.setText(predict);
        // The button stays disabled unless at least one invoice is requested and the last number
        // does not pass the batch end.
        networkInvoiceButton.setEnabled(current > 0 && (start + (current - 1)) <= end);

        // Writes the user's choice back into the bound batch, so binding the same batch again
        // restores these values in the widgets.
        invoiceInfo.fphmCount = invoiceQuantity.getText().toString();
        invoiceInfo.fphmEndNumber = endNumberView.getText().toString();
        //去除首位空格
        invoiceInfo.fphmStartNumber = startNumberView.getText().toString().trim();
    }

    /**
     * 获取数据
     */
    public InvoiceBatch getGoods() {
        // Builds a new batch from what is displayed, not from invoiceInfo; only the count is
        // trimmed.
        InvoiceBatch invoice = new InvoiceBatch();
        String invoiceCode = invoiceCodeView.getText().toString();
        String startNumber = startNumberView.getText().toString();
        String endNumber = endNumberView.getText().toString();

        invoice.fpdm = invoiceCode;
        invoice.fphm_q = startNumber;
        invoice.fphm_z = endNumber;
        invoice.fs = invoiceQuantity.getText().toString().trim();
        return invoice;
    }

    /**
     * 判断是否合法
     */
    private void submitIfValid() {

        // Each check shows a short toast and returns on failure; only when all pass is the
        // listener notified.
        if (endNumberView.getText().equals(context.getString(R.string.start_number_error))) {
            ViewUtils.showShortToast(context.getString(R.string.start_number_error));
            return;
        }
        if (startNumberView.getText().toString().isEmpty()) {
            ViewUtils.showShortToast(context.getString(R.string.please_input_invoice_start_number));
            return;
        }
        if (invoiceQuantity.getText().toString().isEmpty()) {
            ViewUtils.showShortToast(context.getString(R.string.please_input_invoice_count));
            return;
        }
        listener.onItemClicked();
    }

    /**
     * 设置领购数据
     *
     * @param invoice
     * @param position
     */
    public void setInvoicePurchaseNetInfo(InvoiceBatch invoice, int position) {
        this.position = position;
        invoiceInfo = invoice;

        invoiceCodeView.setText(invoice.fpdm);
        endNumberView.setText(invoice.fphmEndNumber);
        startNumberView.setText(invoice.fphmStartNumber);
        invoiceQuantity.setText(invoice.fphmCount);
        startNumberView.setTag(position);
        invoiceQuantity.setTag(position);

        try {
            // Limits typing to the lengths of fphm_q and fs, so with fs of 100 the quantity
            // accepts at most three characters.
            startNumberView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(invoice.fphm_q.length())});
            invoiceQuantity.setFilters(new InputFilter[]{new InputFilter.LengthFilter(invoice.fs.length())});
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        // A gpzt of 0 leaves the batch open for the user to request; any other value disables the
        // quantity and hides the button, with status text for 1 and 2 and fsTips left as it was
        // for other values.
        if (invoice.gpzt == 0) {
            invoiceQuantity.setEnabled(true);
            networkInvoiceButton.setVisibility(View.VISIBLE);
            startNumberView.setHint("大于等于" + invoice.fphm_q);
            endNumberView.setHint("小于等于" + invoice.fphm_z);
            // With exactly one invoice left the quantity is fixed to it and cannot be edited.
            if (TaxNumberFormat.parseInt(invoice.fs) == 1) {
                invoiceQuantity.setText(invoice.fs);
                fsTips.setText("只有1份了");
                invoiceQuantity.setEnabled(false);
            } else {
                invoiceQuantity.setEnabled(true);
                invoiceQuantity.setHint(invoice.fs);
                fsTips.setText("最多可以分发" + invoice.fs + "份");
            }

        } else {
            invoiceQuantity.setEnabled(false);
            networkInvoiceButton.setVisibility(View.GONE);
            invoiceQuantity.setHint(invoice.fs);
            switch (invoice.gpzt) {
                case 1:
                    fsTips.setText("分发中");
                    break;
                case 2:
                    fsTips.setText("已分发");
                    break;
            }
        }
        // Runs once on bind so the end number, button and batch fields match the freshly set text.
        refreshRange();
        // Removing before adding keeps a single watcher when the same row is bound again, and
        // attaching it after the setText calls keeps those calls from triggering it.
        invoiceQuantity.removeTextChangedListener(quantityWatcher);
        invoiceQuantity.addTextChangedListener(quantityWatcher);

    }
}
