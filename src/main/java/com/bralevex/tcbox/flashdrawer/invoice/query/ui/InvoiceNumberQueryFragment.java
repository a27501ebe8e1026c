/*
 * Lets the user query invoices by code and a start–end number range, and changes list rows after
 * actions reported through a TypePosition. The code field is filled from the tax disk info for the
 * activity's current type. Pressing search on the end-number field, or tapping the scan button,
 * clears the list, checks the three inputs and asks the presenter to query. That query shows a
 * waiting dialog with request code 17, which cancelAction ties back to cancelQueryInvoice. The
 * presenter replies through the View2 callbacks, which hide the dialog and fill or empty the list;
 * the list received is kept in invoices so updateItem can change rows by position.
 */
package com.bralevex.tcbox.flashdrawer.invoice.query.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.bralevex.tcbox.data.TaxNumberFormat;
import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.base.BaseAppContext;
import com.bralevex.tcbox.flashdrawer.invoice.query.sort.TypePosition;
import com.bralevex.tcbox.invoice.model.InvalidInvoiceEntity;
import com.bralevex.tcbox.invoice.model.TaxInvoice;
import com.bralevex.tcbox.ui.base.ViewFragment;
import com.bralevex.tcbox.ui.widget.AutoCompleteTextViewWithDeleteView;

import java.util.ArrayList;
import java.util.List;

public class InvoiceNumberQueryFragment extends ViewFragment implements TextView.OnEditorActionListener,
        InvoiceQueryContract3.View2 {

    /**
     * Set through setPresenter, which the presenter's constructor calls; it has to be set before
     * onCreateView because initViews hands it to the list.
     */
    private InvoiceQueryContract3.Presenter mPresenter;
    private View rootView;
    private AutoCompleteTextViewWithDeleteView codeInput;
    private AutoCompleteTextViewWithDeleteView startNumberInput;
    private AutoCompleteTextViewWithDeleteView endNumberInput;
    private FloatingActionButton scanButton;
    private QueryRecycleView recycleView;
    /**
     * Holds the last non-empty result from showQueryInfo; updateItem indexes into it by row
     * position, and clear() replaces it with an empty list.
     */
    private List<TaxInvoice> invoices = new ArrayList<>();

    @Override
    public boolean isActive() {
        // Presenter callbacks check this and drop results once the fragment is no longer added to
        // its activity.
        return isAdded();
    }

    @Override
    public void setPresenter(InvoiceQueryContract3.Presenter presenter) {
        mPresenter = presenter;
    }

    public static InvoiceNumberQueryFragment newInstance() {
        return new InvoiceNumberQueryFragment();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.page_query_invoice_number, container, false);
        initViews();
        // Must come after initViews, since recycleView is only assigned there.
        registerForContextMenu(recycleView);
        return rootView;
    }

    public void setCode(){
        String code;
        // Assumes the host activity is an InvoiceQueryActivity; the cast fails otherwise.
        InvoiceQueryActivity activity = (InvoiceQueryActivity) getActivity();
        // Looks up the code for the activity's current invoice type, so calling setCode again
        // after the type changes refills the field and empties old results.
        code = BaseAppContext.getInstance().getTaxHostInfo().getTaxDiskInfo().getDqFpDm(activity.getCurrentType());
        codeInput.setText(code);
        scanButton.setVisibility(View.VISIBLE);
        clear();
    }


    private void initViews() {
        codeInput = (AutoCompleteTextViewWithDeleteView) rootView.findViewById(R.id.code);
        startNumberInput = (AutoCompleteTextViewWithDeleteView) rootView.findViewById(R.id.startnumber);
        endNumberInput = (AutoCompleteTextViewWithDeleteView) rootView.findViewById(R.id.endnumber);
        endNumberInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action starts a query; returning true consumes it, while any
                // other action returns false so default handling goes on.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    clear();
                    queryInvoice();
                    hideSoftKeyboard();
                    return true;
                }
                return false;
            }
        });
        recycleView = (QueryRecycleView) rootView.findViewById(R.id.quarylist);
        // Passes whatever presenter is set at this moment, so setPresenter has to run before the
        // view is inflated.
        recycleView.setPresenter(mPresenter,1);
        scanButton = (FloatingActionButton) rootView.findViewById(R.id.scan);
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clear();
                queryInvoice();
                hideSoftKeyboard();
            }
        });
        // Runs last because setCode calls clear(), which needs recycleView already found.
        setCode();
    }

    private void queryInvoice() {

        String code = codeInput.getText().toString();
        String startNumber = startNumberInput.getText().toString();
        String endNumber = endNumberInput.getText().toString();

        // Checks run in the order code, start, end, then range; the first failure shows a toast
        // and returns without calling the presenter.
        if (code.isEmpty()) {
            showLongToast(getString(R.string.please_input_code));
            return;
        }
        if (startNumber.isEmpty()) {
            showLongToast(getString(R.string.number_not_null));
            return;
        }
        if (endNumber.isEmpty()) {
            showLongToast("请输入发票终止号码");
            return;
        }
        // Numbers are compared as the longs TaxNumberFormat.parseLong returns, so start 120 with
        // end 100 is refused, while equal numbers pass as a one-invoice range.
        if (!endNumber.isEmpty() && TaxNumberFormat.parseLong(startNumber) > TaxNumberFormat.parseLong(endNumber)) {
            showLongToast(getString(R.string.start_not_end));
            return;
        }

        InvoiceQueryActivity activity = (InvoiceQueryActivity) getActivity();
        String type = activity.getCurrentType();

        // The query is asynchronous; the dialog opened next is closed by showQueryInfo or
        // showQueryInfoError, and its request code 17 is what cancelAction matches.
        mPresenter.doQueryInvoice(type,code,startNumber,endNumber);
        showWaitingDialog(getResources().getString(R.string.waiting_query),
                17);

    }

    @Override
    protected void cancelAction(int requestCode) {
        // 17 is the request code given to showWaitingDialog in queryInvoice, so dismissing that
        // dialog cancels the running query.
        if (requestCode == 17) {
            mPresenter.cancelQueryInvoice();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returns false even after moving focus, so the editor's own handling of the action still
        // runs.
        if (actionId != EditorInfo.IME_ACTION_NEXT) {
            return false;
        }
        moveFocusToStartNumber(v);
        return false;
    }

    private void moveFocusToStartNumber(View v) {
        // Only a NEXT from the code field moves focus; from other fields nothing happens here.
        if (v == codeInput) {
            startNumberInput.requestFocus();
        }
    }



    @Override
    public void showNullCalcelGet(InvalidInvoiceEntity entity,String code) {
        hideWaitingDialog();
        showLongToast(entity.errorMessage);
        recycleView.hideDialog();
        // Hands the code back to the list so it can re-enable the button for that code.
        recycleView.setEnableButton(code);
    }

    @Override
    public void showNullCalcelInfoError(String msg) {
        hideWaitingDialog();
        showLongToast(msg);
        recycleView.hideDialog();
    }

    @Override
    public void showQueryInfo(List<TaxInvoice> invoices) {
        hideWaitingDialog();
        // An empty result leaves invoices and the list as they are, which after clear() is an
        // empty list.
        if (invoices.isEmpty()){
            return;
        }
        this.invoices = invoices;
        recycleView.setList(invoices);
    }

    @Override
    public void showQueryInfoError(String msg) {
        hideWaitingDialog();
        showLongToast(msg);
        recycleView.hideDialog();
        // Passing null empties the list view after a failed query.
        recycleView.setList(null);
    }

    @Override
    public void showPrintInfo() {
        recycleView.hideDialog();
        recycleView.hideDialog();
        showLongToast(getString(R.string.add_success));
    }

    @Override
    public void showPrintInfoError(String msg) {
        recycleView.hideDialog();
        showLongToast(msg);
    }

    public void clear(){
        // Both are reset together so positions reported by the list keep matching entries in
        // invoices.
        invoices = new ArrayList<>();
        recycleView.setList(null);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public void updateItem(TypePosition typePosition){
        int position = typePosition.getPosition();
        int type = typePosition.getType();
        // position has to fall within the last list from showQueryInfo; after clear() the list is
        // empty and get throws IndexOutOfBoundsException.
        TaxInvoice invoice = invoices.get(position);
        // For NULL, state 0 becomes 3 and state 1 becomes 4, while other states stay; for RED the
        // state is set to 1 whatever it was; other types change nothing but still refresh the
        // list.
        if (type == TypePosition.NULL){
            if (invoice.state == 0){
                invoice.state = 3;
            }else if (invoice.state == 1){
                invoice.state = 4;
            }
        }else if (type == TypePosition.RED){
            invoice.state = 1;
        }
        // The invoice object was changed in place, so the list is only asked to redraw.
        recycleView.updateView();
    }
}
