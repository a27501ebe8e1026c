/*
 * Shows the red-letter records found between two picked dates and lets the user start a red
 * invoice from one of them. Tapping a date view opens a bottom-sheet picker, and the picked date
 * goes to startDate or endDate depending on which view was tapped. The query button checks the
 * dates and calls the presenter, whose results arrive through the View2 methods into rubricInfos,
 * the list the adapter shows. Tapping a record with an allowed status opens FillOutActivity. It
 * first asks for the original code and number when those fields are blank or all zeros.
 */
package com.bralevex.tcbox.flashdrawer.invoice.fupiao.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.flashdrawer.dialog.SimpleDialog;
import com.bralevex.tcbox.flashdrawer.invoice.fillout.ui.FillOutActivity;
import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.invoice.model.RedInvoiceInfo;
import com.bralevex.tcbox.invoice.model.TaxInvoice;
import com.bralevex.tcbox.ui.base.ViewFragment;
import com.bralevex.tcbox.ui.base.ViewUtils;
import com.bralevex.tcbox.ui.widget.AutoCompleteTextViewWithDeleteView;
import com.bralevex.tcbox.ui.widget.DatePickerController;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 红字信息表查询
 */
public final class RubricQueryFragment extends ViewFragment
        implements View.OnClickListener, InvoiceContract.View2, DatePickerController.DatePickListener {

    /**
     * Null until RubricInvoicePresenter's constructor calls setPresenter; doQuery dereferences it.
     */
    private InvoiceContract.Presenter mPresenter;

    private BottomSheetBehavior bottomSheet;
    private DatePickerController datePickerController;

    private TextView startDateView;
    private TextView endDateView;
    private View applyButton;
    private FloatingActionButton queryButton;

    private RecyclerView resultList;

    /**
     * Shared with the adapter by reference, so every change must be made in place and followed by
     * notifyDataSetChanged.
     */
    private List<RedInvoiceInfo> rubricInfos;
    private MessageTableAdapter rubricAdapter;

    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy 年 MM 月 dd 日");

    /**
     * Both start as the current time, but doQuery checks the text views, which in this class only
     * setStartDate and setEndDate fill.
     */
    private Date startDate = new Date();
    private Date endDate = new Date();
    /**
     * Holds the id of the date view tapped last, which onPickDate uses to route a single picked
     * date; it stays 0 until a date view is tapped.
     */
    private int pickedViewId = 0;

    public static RubricQueryFragment newInstance() {
        return new RubricQueryFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.page_rubric_query, container, false);
        bindViews(v);
        return v;
    }

    private void bindViews(View v) {
        startDateView = (TextView) v.findViewById(R.id.startDate);
        endDateView = (TextView) v.findViewById(R.id.endDate);
        startDateView.setOnClickListener(this);
        endDateView.setOnClickListener(this);

        queryButton = (FloatingActionButton) v.findViewById(R.id.query);
        queryButton.setOnClickListener(this);

        applyButton = v.findViewById(R.id.apply);
        applyButton.setOnClickListener(this);

        resultList = (RecyclerView) v.findViewById(R.id.resultList);

        datePickerController = new DatePickerController(v);
        datePickerController.setPickListener(this);
        bottomSheet = BottomSheetBehavior.from(v.findViewById(R.id.scroll));
        // Starts collapsed so the picker stays hidden until a date view is tapped.
        bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);

        resultList.setLayoutManager(new LinearLayoutManager(this.getContext()));
        //Rubric message 类
        rubricInfos = new ArrayList<>();
        rubricAdapter = new MessageTableAdapter(rubricInfos);
        resultList.setAdapter(rubricAdapter);
        //click item
        rubricAdapter.setOnItemClickedListener(new MessageTableAdapter.OnItemClickListener() {
            @Override
            public void onItemClicked(int position) {
                RedInvoiceInfo item = rubricInfos.get(position);
                TaxInvoice taxInvoice = toInvoice(item);
                // Only records whose status code is TZD1000 or TZD0000 can become a red invoice;
                // any other status shows the record's status description instead.
                if (item.xxbztdm.equals("TZD1000")
                        || item.xxbztdm.equals("TZD0000")) {
                    //can apply red invoice
                    if(isZeroInvoice(taxInvoice.yfpDm,taxInvoice.yfpHm)){
                        confirmInvoiceInput(taxInvoice);
                    }
                    else
                        openFillOut(taxInvoice);
                }else {
                    //can not apply
                    showShortToast(item.xxbztms);
                }
            }
        });
    }

    /**
     * Returns true when the original code or number is empty, when the code is ten or twelve
     * zeros, or when the number is eight zeros. For example, code 0000000000 with number 12345678
     * returns true, so the user is asked to enter both.
     */
    private boolean isZeroInvoice(String invDm, String invHm){
        if(invDm.equals("") || invHm.equals("")){
            return true;
        }
        else {
            if(invDm.equals("0000000000") || invDm.equals("000000000000") || invHm.equals("00000000")){
                return true;
            }else
                return false;
        }
    }

    private void openFillOut(TaxInvoice form){
        Intent intent = new Intent(getActivity(),FillOutActivity.class);
        intent.putExtra("invoiceForm",form);
        // The isrubricmessage flag marks this path; showQueryInvoiceSuccess opens the same
        // activity without it.
        intent.putExtra("isrubricmessage",true);
        startActivity(intent);
    }

    private void confirmInvoiceInput(final TaxInvoice invoice){
        // Inflated without a parent because the dialog hosts it; the right button's handler reads
        // its two fields.
        final View dialogView = LayoutInflater.from(this.getContext()).inflate(R.layout.dialog_message_input, null);
        new SimpleDialog(this.getContext(), false, false).setContent(dialogView)
                .setTitle("提示").setButtonRight("确定").setButtonLeft("取消")
                .setOnButtonClickListener(new SimpleDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonRight(MaterialDialog materialDialog) {
                        AutoCompleteTextViewWithDeleteView actDm = (AutoCompleteTextViewWithDeleteView)dialogView.findViewById(R.id.act_fpdm);
                        AutoCompleteTextViewWithDeleteView actHm = (AutoCompleteTextViewWithDeleteView)dialogView.findViewById(R.id.act_fphm);
                        String invHm = actHm.getText().toString();
                        String invDm = actDm.getText().toString();
                        // On bad lengths the dialog stays open and shows a toast, so the user can
                        // correct the input; only valid input is copied into the invoice before
                        // the form opens.
                        if(validateInputLengths(invDm,invHm)){
                            invoice.yfpDm = invDm;
                            invoice.yfpHm = invHm;
                            materialDialog.dismiss();
                            openFillOut(invoice);
                        }
                    }

                    @Override
                    public void onButtonLeft(MaterialDialog materialDialog) {
                        materialDialog.dismiss();
                    }
                }).show();
    }

    private boolean validateInputLengths(String invDm, String invHm){
        int dmLength = invDm.length();
        // The code must be 10 or 12 characters and the number exactly 8. An 11-character code
        // stops here, and a 10-character code with a 7-character number fails the second check.
        if(dmLength !=10 && dmLength != 12){
            showShortToast("发票代码长度不正确，请重新输入10位或12位的发票代码");
            return false;
        }
        if(invHm.length() != 8){
            showShortToast("发票号码长度不正确，请重新输入8位的发票号码");
            return false;
        }
        return true;
    }

    private TaxInvoice toInvoice(RedInvoiceInfo info){
        TaxInvoice result = new TaxInvoice();
        result.goodsList = info.goodsList;
        result.amount = info.hjje;
        result.taxAmount = info.hjse;
        // Total is tax plus amount, so hjje 100.00 and hjse 13.00 give 113.00; a null hjse would
        // throw here.
        result.totalAmount = info.hjse.add(info.hjje);
        result.yfpDm = info.yfpdm;
        result.yfpHm = info.yfphm;
        result.xfNsrMc = info.xhdwmc;
        result.xfNsrSbh = info.xhdwdm;
        result.gfNsrMc = info.ghdwmc;
        result.gfNsrSbh = info.ghdwdm;
        result.hsslbs = info.hsslbs;
        result.kpLx = 1;
        result.sqsm = info.sqsm;
        result.xxbbh = info.xxbbh;
        return result;
    }

    @Override
    public void onPickDate(Date start, Date end) {
        // A null start is ignored and leaves the picker open.
        if (start == null)
            return;

        // A non-null end means a range was picked and sets both dates. Otherwise the single date
        // goes to whichever view opened the picker; if pickedViewId is still 0, nothing is set but
        // the picker still closes.
        if(end != null){
            setStartDate(start);
            setEndDate(end);
        }
        else if(pickedViewId == R.id.startDate)
            setStartDate(start);
        else if(pickedViewId == R.id.endDate)
            setEndDate(start);
        hidePicker();
    }

    private String formatDate(Date date) {
        return dateFormat.format(date);
    }

    private void setStartDate(Date date) {
        startDate = date;
        startDateView.setText(formatDate(date));
    }

    private void setEndDate(Date date) {
        endDate = date;
        endDateView.setText(formatDate(date));
    }

    @Override
    public void onCancelPick() {
        hidePicker();
    }

    private void hidePicker() {
        bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    private void togglePicker() {
        // Tapping a date view while the sheet is expanded closes it instead of reopening it.
        if (bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else {
            bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.startDate || vId == R.id.endDate)
        {
            pickedViewId = vId;
            togglePicker();
        }
        else if (vId == R.id.query)
            doQuery();
        else if (vId == R.id.apply)
            openApply();
    }

    private void openApply(){
        this.showPage(RubricApplyFragment.class, null,null);
    }

    private void doQuery() {
        // Results are cleared before validation, so a rejected query also leaves the table empty.
        if (rubricInfos.size() > 0) {
            rubricInfos.clear();
            rubricAdapter.notifyDataSetChanged();
        }

        String startDateTxt = startDateView.getText().toString();
        if (startDateTxt.isEmpty()) {
            showShortToast("请输入起始日期");
            return;
        }

        String endDateTxt = endDateView.getText().toString();
        if (endDateTxt.isEmpty()) {
            showShortToast("请输入终止日期");
            return;
        }

        long start = startDate.getTime();
        long end = endDate.getTime();
        // Compares the stored dates in milliseconds; equal start and end pass.
        if (start > end) {
            showShortToast("请选择正确的时间");
            return;
        }

        // The waiting dialog opens before the request, and the callbacks of queryRubricInfo hide
        // it again through showRubricInfo, showQueryRubricInfoFailed, or showMessage with
        // closeProgress true.
        showQueryRubricInfo();
        mPresenter.queryRubricInfo(startDate, endDate);
    }

    @Override
    public void showQueryRubricInfo() {
        showWaitingDialogWithDelay(getString(R.string.waiting_query));
    }

    @Override
    public void showRubricInfo(List<RedInvoiceInfo> redInvoiceInfos) {
        hideWaitingDialog();
        // Replaces rather than appends, so the table shows only the latest query's records.
        rubricInfos.clear();
        rubricInfos.addAll(redInvoiceInfos);
        rubricAdapter.notifyDataSetChanged();
    }

    @Override
    public void showQueryRubricInfoFailed(ErrorInfo errorInfo) {
        hideWaitingDialog();
        showLongToast(errorInfo.text);
    }

    @Override
    public void showQueryInvoiceSuccess(TaxInvoice invoice) {
        hideWaitingDialog();

        Intent intent = new Intent(getActivity(), FillOutActivity.class);
        // The found invoice is passed through negate() and sent without the isrubricmessage flag.
        intent.putExtra("invoiceForm", invoice.negate());
        startActivity(intent);
    }

    @Override
    public void showQueryInvoiceFail(String message, int errCode) {
        hideWaitingDialog();
        ViewUtils.showShortToast(message);
    }

    @Override
    public void showMessage(final String message, final boolean closeProgress) {
        // Hides the waiting dialog only when asked; the toast is shown either way.
        if(closeProgress){
            hideWaitingDialog();
        }
        showShortToast(message);
    }

    @Override
    public void setPresenter(InvoiceContract.Presenter presenter) {
        mPresenter = presenter;

    }
}
