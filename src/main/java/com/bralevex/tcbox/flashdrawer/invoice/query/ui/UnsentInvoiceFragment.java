/*
 * Shows the invoice count that the presenter reports for the activity's current type, and uploads
 * on request. The search button, or refreshCurrentType with refreshWsc true, asks for a Counter
 * under waiting-dialog code 18. showWscFpInfo stores that Counter, shows its count and enables
 * sending only when the count is above zero. Sending opens a dialog with code 17 and uploads with
 * the stored count. A successful upload disables the button and fetches the count again, and
 * cancelAction maps codes 17 and 18 to cancelling the upload or the query.
 */
package com.bralevex.tcbox.flashdrawer.invoice.query.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.base.AppConfig;
import com.bralevex.tcbox.invoice.model.Counter;
import com.bralevex.tcbox.ui.base.ViewFragment;
import com.bralevex.tcbox.ui.base.ViewUtils;

public class UnsentInvoiceFragment extends ViewFragment implements UnsentInvoiceContract.View2 {

    private UnsentInvoiceContract.Presenter mPresenter;

    private TextView invoiceCountView;
    private TextView typeView;
    private Button searchButton;
    private Button sendButton;

    /**
     * Starts as a new Counter and is replaced by each showWscFpInfo, so sending uses the most
     * recently reported count.
     */
    private Counter invoiceSummary = new Counter();

    public static UnsentInvoiceFragment newInstance() {
        UnsentInvoiceFragment fragment = new UnsentInvoiceFragment();

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup parent, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so the root element's layout_ attributes are not applied.
        View view = inflater.inflate(R.layout.page_no_send, null);

        invoiceCountView = (TextView) view.findViewById(R.id.invoice_count);
        typeView = (TextView) view.findViewById(R.id.type);
        searchButton = (Button) view.findViewById(R.id.search);
        sendButton = (Button) view.findViewById(R.id.send);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                queryWscFp();
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A negative count stops the upload; the button itself is enabled by showWscFpInfo
                // for counts above zero and again after a failed upload.
                if (invoiceSummary.count < 0) return;

                showWaitingDialog("正在上传，请稍候...",
                        17);

                // Uploads with the current type and the count from the last showWscFpInfo.
                mPresenter.doUploadInvoice(((InvoiceQueryActivity)getActivity()).getCurrentType(),invoiceSummary.count);
            }
        });
        // Sending stays off until a query reports a count above zero.
        sendButton.setEnabled(false);

        // Runs while the view is being created, so typeView is set, and the label shows the
        // current type with the count cleared and no query made.
        InvoiceQueryActivity activity = (InvoiceQueryActivity) getActivity();
        refreshCurrentType(activity.getCurrentType(),false);

        return view;
    }

    public void refreshCurrentType(String type, boolean refreshWsc){
        // If called before onCreateView has run, typeView is still null and the call is ignored.
        if (typeView == null) return;
        // The type code at index i of INVOICE_TYPE_CODES selects the name at the same index, for
        // indexes 0 to 3; an unmatched code leaves the label unchanged.
        if (type.equals(AppConfig.INVOICE_TYPE_CODES[0])) {
            typeView.setText(AppConfig.INVOICE_TYPE_NAMES[0]);
        } else if (type.equals(AppConfig.INVOICE_TYPE_CODES[1])) {
            typeView.setText(AppConfig.INVOICE_TYPE_NAMES[1]);
        } else if (type.equals(AppConfig.INVOICE_TYPE_CODES[2])) {
            typeView.setText(AppConfig.INVOICE_TYPE_NAMES[2]);
        } else if (type.equals(AppConfig.INVOICE_TYPE_CODES[3])) {
            typeView.setText(AppConfig.INVOICE_TYPE_NAMES[3]);
        }
        // With refreshWsc false the old count is blanked and sending is disabled, so a count from
        // another type is not offered for upload.
        if (refreshWsc) {
            queryWscFp();
        } else {
            invoiceCountView.setText("");
            sendButton.setEnabled(false);
        }
    }

    private void queryWscFp() {
        // Skips quietly when the fragment is detached or no presenter has been set yet.
        if (getActivity() == null || mPresenter == null) return;
        showWaitingDialog("正在查询，请稍候...", 18);
        mPresenter.doQueryWscFp(((InvoiceQueryActivity)getActivity()).getCurrentType());
    }

    @Override
    public void setPresenter(UnsentInvoiceContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public boolean isActive() {
        return isAdded();
    }

    @Override
    public void showWscFpInfo(Counter invoiceSummary) {
        invoiceCountView.setText(String.valueOf(invoiceSummary.count));
        this.invoiceSummary = invoiceSummary;
        hideWaitingDialog();
        sendButton.setEnabled(invoiceSummary.count > 0);
    }

    @Override
    public void showWscFpInfoQueryFailed(String msg) {
        ViewUtils.showShortToast(msg);
        hideWaitingDialog();
    }

    @Override
    public void showUploadSuccess(String data) {
        ViewUtils.showShortToast(data);
        hideWaitingDialog();
        sendButton.setEnabled(false);
        // Re-queries directly, without the waiting dialog, so the count and send button are
        // refreshed after the upload.
        mPresenter.doQueryWscFp(((InvoiceQueryActivity)getActivity()).getCurrentType());
    }

    @Override
    public void showUploadFailed(String msg) {
        ViewUtils.showShortToast(msg);
        hideWaitingDialog();
        // Re-enabled so the same count can be sent again.
        sendButton.setEnabled(true);

    }

    @Override
    public void cancelAction(int requestCode) {
        // 18 is the code queryWscFp uses and 17 the one the send button uses; any other code does
        // nothing.
        switch (requestCode){
            case 18:
                mPresenter.cancelQueryWscFp();
                break;
            case 17:
                mPresenter.cancelUploadInvoice();
                break;
        }
    }
}
