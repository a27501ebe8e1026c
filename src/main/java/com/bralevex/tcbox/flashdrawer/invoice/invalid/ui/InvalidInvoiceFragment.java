/*
 * Blank-cancellation page: it shows the next invoice code and number and the remaining count from
 * a query, and cancels that invoice when the button is pressed. The activity pushes the selected
 * type in through onFpLxChanged and triggers queryItem, and the presenter answers through the
 * View2 callbacks. A successful cancel starts a fresh query so the shown numbers move on. Each
 * request opens a waiting dialog that the matching callback closes.
 */
package com.bralevex.tcbox.flashdrawer.invoice.invalid.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.base.AppConfig;
import com.bralevex.tcbox.flashdrawer.base.widget.FpLxListener;
import com.bralevex.tcbox.invoice.model.InvalidInvoiceEntity;
import com.bralevex.tcbox.ui.base.ViewFragment;
import com.bralevex.tcbox.ui.base.ViewUtils;

public class InvalidInvoiceFragment extends ViewFragment implements FpLxListener,InvalidInvoiceContract.View2 {

    private TextView invoiceCodeView;
    private TextView invoiceNumberView;
    private TextView bufferView;
    private EditText startNumberInput;
    private TextView remainNumberView;
    private Button invalidButton;
    private InvalidInvoiceContract.Presenter mPresenter;
    /**
     * Null until the first onFpLxChanged; passed unchanged to every presenter call.
     */
    private String currentType;

    public static InvalidInvoiceFragment newInstance() {
        InvalidInvoiceFragment fragment = new InvalidInvoiceFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.page_null_invoice_invaild, container, false);

        startNumberInput = (EditText) view.findViewById(R.id.startnumber);

        invalidButton = (Button) view.findViewById(R.id.invalid);
        remainNumberView = (TextView) view.findViewById(R.id.remainNumber);
        invoiceCodeView = (TextView) view.findViewById(R.id.invoiceCode);
        invoiceNumberView = (TextView) view.findViewById(R.id.invoiceNumber);
        bufferView = (TextView) view.findViewById(R.id.show_buff);
        invalidButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code and number come from the last query result shown, not from what the
                // user typed.
                String invoiceCode = invoiceCodeView.getText().toString();
                String invoiceNumber = invoiceNumberView.getText().toString();

                // zfr is passed as an empty string. The waiting dialog is closed by
                // showNullCalcelGet or showNullCalcelInfoError.
                mPresenter.doNullCalcel(invoiceCode, invoiceNumber, "", currentType);
                showWaitingDialog("正在作废发票，请稍候...");
            }
        });

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item closes the host activity.
        this.getActivity().finish();
        return true;
    }

    @Override
    public boolean isActive() {
        return isAdded();
    }

    @Override
    public void showNullCalcelGet(InvalidInvoiceEntity entity) {
        hideWaitingDialog();

        // After a cancel, the entity's message is shown and the remaining-invoice query runs
        // again, so the next code and number replace the cancelled one.
        bufferView.setText(entity.errorMessage);
        showWaitingDialog("正在查询发票信息");
        mPresenter.doQueryBuyInvoiceNumber(currentType);
        ViewUtils.showLongToast(entity.errorMessage);
    }

    @Override
    public void showNullCalcelInfoError(String message) {
        hideWaitingDialog();

        bufferView.setText(message);
        ViewUtils.showLongToast(message);
    }

    @Override
    public void updatePageTitle(String title) {
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(title);
    }

    @Override
    public void showBuyInfo(String invoiceCode, String invoiceNumber, int buyCount) {
        hideWaitingDialog();
        invoiceCodeView.setText(invoiceCode);
        invoiceNumberView.setText(invoiceNumber);
        // Appending "" turns the count into text, so 25 becomes "25"; setText(int) would treat the
        // number as a string resource id.
        remainNumberView.setText(buyCount + "");
    }

    @Override
    public void showQueryInfoError(String message) {
        hideWaitingDialog();
        // Clears the fields and disables the button; only updateButtonState, reached through
        // queryItem, enables it again.
        showBuyInfo("", "", 0);
        invalidButton.setEnabled(false);
        ViewUtils.showShortToast(message);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setPresenter(InvalidInvoiceContract.Presenter presenter) {
        mPresenter = presenter;
    }

    public void queryItem() {
        showWaitingDialog("正在查询发票信息");
        mPresenter.doQueryBuyInvoiceNumber(currentType);

        // The button state is set from the type alone, right after the query is dispatched. A
        // later query error can still disable the button.
        updateButtonState(currentType);
    }

    private void updateButtonState(String domainType) {
        // Calling equals on the constant means a null type takes the else branch and enables the
        // button.
        if (AppConfig.FP_DIAN_ZI_PIAO.equals(domainType)) {
            bufferView.setText("增值税电子发票不能作废");
            invalidButton.setEnabled(false);
        } else {
            bufferView.setText("");
            invalidButton.setEnabled(true);
        }
    }

    @Override
    public void onFpLxChanged(String domainType) {
        currentType = domainType;
    }
}
