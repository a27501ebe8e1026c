/*
 * Lists invoices for an invoice type and date range, with a bottom sheet toggled by the date
 * inputs and a name filter over loaded results. onCreate reads pageType from the arguments. Page
 * type 0 keeps every result and 1 keeps states 0 and 1. Page type 2 keeps states 0 and 1 with yqjg
 * false and scBz 1, queries without dates and disables the date inputs. The scan button sends the
 * query to the presenter, and showQueryInfo filters the answer into invoices and shownInvoices,
 * which filterByName and updateItem later read. onFpLxChanged supplies the type code for the next
 * query.
 */
package com.bralevex.tcbox.flashdrawer.invoice.query.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.NestedScrollView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;

import com.bralevex.tcbox.flashdrawer.base.widget.FpLxListener;
import com.bralevex.tcbox.flashdrawer.invoice.query.sort.TypePosition;
import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.invoice.model.InvalidInvoiceEntity;
import com.bralevex.tcbox.invoice.model.TaxInvoice;
import com.bralevex.tcbox.ui.base.ViewFragment;
import com.bralevex.tcbox.ui.widget.DatePickerController;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class InvoiceQueryFragment extends ViewFragment implements
        View.OnClickListener, FpLxListener, InvoiceQueryContract2.QueryView, DatePickerController.DatePickListener {

    private AutoCompleteTextView startTimeInput, endTimeInput, nameFilterInput;
    private QueryRecycleView invoiceList;
    private FloatingActionButton scanButton;

    /**
     * Formats dates for the two inputs with year, month and day suffix characters; the inputs show
     * this text, while queries use the startDate and endDate fields.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");
    private Date startDate;
    private Date endDate;

    /**
     * Id of the date input last clicked, 0 before any click; onPickDate uses it to route a single
     * picked date.
     */
    private int clickedFieldId = 0;
    private int pageType = 0;

    private String fpLxCode;
    private DatePickerController datePicker;
    private InvoiceQueryContract2.QueryPresenter mPresenter;
    NestedScrollView filterSheet;
    /**
     * Behavior of the scroll view toggled by the date inputs; it is collapsed after a pick, a
     * cancel or a query.
     */
    private BottomSheetBehavior filterSheetBehavior;

    private View rootView;

    /**
     * Last non-empty query result after page-type filtering; filterByName searches it.
     */
    private List<TaxInvoice> invoices;
    private LinearLayout filterLayout;
    /**
     * One list object, reused by the name filter and also appended to by showQueryInfo; it may be
     * the list the view shows.
     */
    private List<TaxInvoice> filteredInvoices = new ArrayList<>();
    /**
     * The list the view currently shows, so positions given to updateItem index into it; it is
     * null until a query or filter fills it.
     */
    private List<TaxInvoice> shownInvoices;

    public InvoiceQueryFragment() {
        // Both dates start as now; initViews then moves the start to the first day of the month.
        startDate = new Date();
        endDate = new Date();
    }

    public static InvoiceQueryFragment newInstance() {
        return new InvoiceQueryFragment();
    }

    /**
     * 创建未验证发票查询页面
     *
     * @return 未验证发票查询页面
     */
    public static InvoiceQueryFragment newVerifyFailedPage() {
        InvoiceQueryFragment fragment = new InvoiceQueryFragment();
        // pageType is also kept in the arguments, so a fragment re-created by the system
        // through the no-argument constructor comes back with the same page type.
        fragment.pageType = 2;
        Bundle args = new Bundle();
        args.putInt("pageType", 2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 创建有效发票查询页
     *
     * @return 有效发票查询页
     */
    public static InvoiceQueryFragment newInvoiceValid() {
        InvoiceQueryFragment fragment = new InvoiceQueryFragment();
        fragment.pageType = 1;
        Bundle args = new Bundle();
        args.putInt("pageType", 1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A value in the arguments wins; without the key the field keeps its value, 0 for
        // newInstance.
        if (getArguments() != null) pageType = getArguments().getInt("pageType", pageType);
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.page_query_invoice_date, container, false);
        initViews();
        return rootView;
    }

    private void initViews() {
        invoiceList = (QueryRecycleView) rootView.findViewById(R.id.quarylist);
        // 将未验证发票和有效发票标签切换成可打印列表模式
        if (pageType == 2
                || pageType == 1) invoiceList.setMode(2);
        // Passes the presenter held at view creation; a later setPresenter does not reach the
        // list.
        invoiceList.setPresenter(mPresenter, 2);
        startTimeInput = (AutoCompleteTextView) rootView.findViewById(R.id.starttime);
        endTimeInput = (AutoCompleteTextView) rootView.findViewById(R.id.endtime);
        if (pageType == 2) {
            // 对于未验证发票列表, 时间设置无效
            startTimeInput.setEnabled(false);
            endTimeInput.setEnabled(false);
        }
        scanButton = (FloatingActionButton) rootView.findViewById(R.id.scan);
        filterSheet = (NestedScrollView) rootView.findViewById(R.id.scroll);
        filterLayout = (LinearLayout) rootView.findViewById(R.id.ll_filter);
        nameFilterInput = (AutoCompleteTextView) rootView.findViewById(R.id.name_filter);

        nameFilterInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Filtering runs on every edit, including deletion down to an empty string, which
                // matches every loaded invoice.
                String nameText = s.toString();
                // 根据购货单位名称过滤
                filterByName(nameText);
            }
        });

        datePicker = new DatePickerController(rootView);
        datePicker.setPickListener(this);

        filterSheetBehavior = BottomSheetBehavior.from(rootView.findViewById(R.id.scroll));
        filterSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

        startTimeInput.setOnClickListener(this);
        endTimeInput.setOnClickListener(this);
        scanButton.setOnClickListener(this);
        // 初始化时间
        final Calendar cld = Calendar.getInstance();
        // Adding 0 months leaves the month unchanged, so the default range runs from the first of
        // the current month to now; with both dates non-null, onPickDate sets both inputs and
        // collapses the sheet.
        cld.add(Calendar.MONTH, 0);
        cld.set(Calendar.DAY_OF_MONTH, 1);
        onPickDate(cld.getTime(), new Date());
    }

    /**
     * 根据客户名称过滤发票列表
     *
     * @param name 客户名称
     */
    private void filterByName(String name) {
        // Nothing happens before a query has stored a non-empty result.
        if (invoices == null || invoices.size() == 0) return;
        if (filteredInvoices.size() > 0) filteredInvoices.clear();
        for (TaxInvoice invoice : invoices) {
            // Case-sensitive substring match on gfNsrMc, which must be non-null: with buyer names
            // ab and cd, the filter a keeps only the first.
            if (invoice.gfNsrMc.contains(name)) {
                filteredInvoices.add(invoice);
            }
        }
        // The same list object goes to the view and to shownInvoices, so the next filter's clear
        // also empties what they hold.
        invoiceList.setList(filteredInvoices);
        shownInvoices = filteredInvoices;
    }

    @Override
    public void onClick(View view) {
        // The keyboard is hidden before the presenter check, so it closes even when the click is
        // refused.
        hideSoftKeyboard();
        if (mPresenter == null) {
            showLongToast("页面加载出错，请重新打开页面");
            return;
        }

        int id = view.getId();
        if (id == R.id.starttime
                || id == R.id.endtime) {
            clickedFieldId = view.getId(); // 记录选中的日期, 以便于后续赋值
            // Either date input toggles the sheet; the picked date comes back through onPickDate.
            toggleFilterSheet();

        } else if (id == R.id.scan) {
            // 点击"搜索"按钮后, 清空列表
            clear();
            // Page type 2 queries by type code only and ignores the date fields.
            if (pageType == 2) {
                showWaitingDialog("正在查询,请稍后...");
                mPresenter.queryVerifyFailed(fpLxCode);
            } else {
                queryInvoices();
            }
        }
    }

    /**
     * 根据发票类型和日期来查询发票
     */
    private void queryInvoices() {
        collapseFilterSheet();

        // Both helpers ignore status and read the start and end inputs directly.
        String status = startTimeInput.getText().toString();
        String startTime = readStartTime(status);
        String endTime = readEndTime(status);

        // Empty input text is refused before the range check, and the range check compares the
        // Date fields, not the text.
        if (startTime.isEmpty()) {
            showLongToast(getResources().getString(R.string.please_select_time));
            return;
        }
        if (endTime.isEmpty()) {
            showLongToast(getResources().getString(R.string.please_select_end_time));
            return;
        }
        //结束时间在开始时间之前
        if (startDate.after(endDate)) {
            showLongToast(getResources().getString(R.string.start_time_not_end_time));
            return;
        }
        // The request is sent before the waiting dialog opens with request code 17, the code
        // cancelAction maps to cancelQueryInvoice.
        mPresenter.doQueryInvoice(fpLxCode, startDate, endDate);
        showWaitingDialog(getResources().getString(R.string.waiting_query), 17);
    }

    /**
     * 读取开始时间
     *
     * @param data 日期
     * @return 开始时间
     */
    private String readStartTime(String data) {
        return startTimeInput.getText().toString();
    }

    /**
     * 读取结束时间
     *
     * @param data 日期
     * @return 结束时间
     */
    private String readEndTime(String data) {
        return endTimeInput.getText().toString();
    }

    @Override
    protected void cancelAction(int requestCode) {
        if (requestCode == 17) {
            mPresenter.cancelQueryInvoice();
        }
    }

    @Override
    public boolean isActive() {
        return isAdded();
    }

    @Override
    public void showNullCalcelGet(InvalidInvoiceEntity invalidInvoiceEntity, String position) {
        // invalidInvoiceEntity must be non-null; the row position string is handed to
        // setEnableButton after the list dialog closes.
        showLongToast(invalidInvoiceEntity.errorMessage);
        invoiceList.hideDialog();
        invoiceList.setEnableButton(position);
    }

    @Override
    public void showNullCalcelInfoError(String error) {
        showLongToast(error);
        invoiceList.hideDialog();
    }

    @Override
    public void showQueryInfo(List<TaxInvoice> invoiceFormList) {
        hideWaitingDialog();
        // 正常发票查询, 需要将该月份的所有数据存入内存, 以便于"发票名称"快速检索
        if (pageType != 2) {
            // Outside page type 2, every returned row is appended to filteredInvoices without
            // clearing it first, and filterByName clears it on its next run. The filter row
            // appears only for a non-empty answer.
            filteredInvoices.addAll(invoiceFormList);
            if (invoiceFormList.size() > 0) filterLayout.setVisibility(View.VISIBLE);
        }

        List<TaxInvoice> queryResultList = new ArrayList<>();
        // An empty answer stops here, so invoices and shownInvoices keep their earlier lists.
        if (invoiceFormList.size() == 0) {
            showShortToast(getResources().getString(R.string.no_query_data));
            return;
        }
        switch (pageType) {
            case 0: //所有发票
                queryResultList.addAll(invoiceFormList);
                break;
            case 1://有效发票
                for (int i = 0; i < invoiceFormList.size(); i++) {
                    TaxInvoice item = invoiceFormList.get(i);
                    // Valid means state 0 or 1; states 2 to 4 are dropped.
                    if (item.state == 0
                            || item.state == 1) {
                        queryResultList.add(invoiceFormList.get(i));
                    }
                }
                break;
            case 2: //未验签发票
                for (TaxInvoice invoiceForm : invoiceFormList) {
                    // A state 0 row with yqjg false and scBz 1 is kept, and the same row with scBz
                    // 0 is dropped.
                    boolean isValid = invoiceForm.state == 0
                            || invoiceForm.state == 1;
                    isValid = isValid && !invoiceForm.yqjg && invoiceForm.scBz == 1;
                    if (isValid) queryResultList.add(invoiceForm);
                }
                break;
            default:
                break;
        }
        // 更新发票查询结果
        if (queryResultList.size() != 0) {
            invoiceList.setList(queryResultList);
            shownInvoices = queryResultList;
            // Only a non-empty result replaces invoices, which filterByName reads.
            invoices = queryResultList;
        } else {
            // When filtering leaves nothing, the filter row is hidden and the view's list is not
            // replaced.
            filterLayout.setVisibility(View.GONE);
            if (pageType == 2) {
                showLongToast("没有未验签的发票");
            }
        }
    }

    @Override
    public void showQueryInfoError(String info) {
        hideWaitingDialog();
        showLongToast(info);
    }

    @Override
    public void showPrintInfo() {
        hideWaitingDialog();
        showLongToast(getResources().getString(R.string.add_success));
        invoiceList.hideDialog();
    }

    @Override
    public void showPrintInfoError(String msg) {
        hideWaitingDialog();
        showLongToast(msg);
        invoiceList.hideDialog();
    }

    public void clear() {
        // Only the view is emptied; invoices and shownInvoices still hold the earlier lists.
        invoiceList.setList(null);
        filterLayout.setVisibility(View.GONE);
    }

    public void setCode() {
        // The host must be an InvoiceQueryActivity, or the cast throws before the scan button is
        // shown.
        InvoiceQueryActivity activity = (InvoiceQueryActivity) getActivity();
        scanButton.setVisibility(View.VISIBLE);
        clear();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void setPresenter(InvoiceQueryContract2.QueryPresenter presenter) {
        mPresenter = presenter;
    }

    /**
     * 根据发票作废/红冲的结果, 更新对应列表项的状态
     */
    public void updateItem(TypePosition typePosition) {
        // The position must be non-negative and index the list currently shown. Voiding
        // maps state 0 to 3 and 1 to 4 and leaves other states unchanged. Red-flush always sets
        // state 1.
        int po = typePosition.getPosition();
        if (po >= shownInvoices.size()) {
            return;
        }
        int type = typePosition.getType();
        // The invoice is changed in place, so every list holding the same object, such as invoices
        // or filteredInvoices, sees the new state.
        TaxInvoice invoiceForm1 = shownInvoices.get(po);
        if (type == TypePosition.NULL) {
            //作废
            if (invoiceForm1.state == 0) {
                invoiceForm1.state = 3;
            } else if (invoiceForm1.state == 1) {
                invoiceForm1.state = 4;
            }
        } else if (type == TypePosition.RED) {
            //红冲
            invoiceForm1.state = 1;
        }

        //通知adapter更新
        invoiceList.updateView();
    }

    @Override
    public void onPickDate(Date startDate, Date endDate) {
        // Two dates set the whole range, and a single date goes to the input last clicked. With
        // clickedFieldId still 0 neither input changes, but the sheet still collapses. A null
        // start returns without collapsing.
        if (startDate != null && endDate != null) {
            setStartDate(startDate);
            setEndDate(endDate);

        } else if (startDate != null) {
            // 单日期, 赋值给相应的
            if (clickedFieldId == R.id.starttime) {
                setStartDate(startDate);
            } else if (clickedFieldId == R.id.endtime) {
                setEndDate(startDate);
            }
        } else {
            // 空值, 不做任何处理
            return;
        }
        collapseFilterSheet();
    }

    private String formatDate(Date date) {
        return dateFormat.format(date);
    }

    private void setStartDate(Date date) {
        startDate = date;
        startTimeInput.setText(formatDate(date));
    }

    private void setEndDate(Date date) {
        endDate = date;
        endTimeInput.setText(formatDate(date));
    }

    @Override
    public void onCancelPick() {
        collapseFilterSheet();
    }

    private void collapseFilterSheet() {
        filterSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    private void toggleFilterSheet() {
        // Any state other than expanded, including collapsed or settling, expands the sheet.
        if (filterSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            filterSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else {
            filterSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    @Override
    public void onFpLxChanged(String s) {
        // The code is stored for the next query. The null checks allow calls before the views
        // exist, and the list is cleared only while the filter row is showing.
        fpLxCode = s;
        if (invoiceList != null
                && filterLayout != null
                && filterLayout.getVisibility() == View.VISIBLE) clear();

    }
}
