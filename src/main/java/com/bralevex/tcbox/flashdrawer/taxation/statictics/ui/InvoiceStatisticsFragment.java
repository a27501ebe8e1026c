/*
 * Lets the user pick a year and month, queries the invoice summary for the selected invoice type
 * through the presenter, and shows it as a header of counts above a list of amount rows. A bottom
 * sheet holding a DatePicker without its day column sets queryYear and queryMonth on confirm; the
 * search button validates them and calls doQueryFpHzXx with the activity's type. The presenter
 * answers through showStatisticsInfo or showQueryInfoError, both of which close the waiting dialog
 * opened with request code 17, and canceling that dialog calls cancelQueryFpHzXx. setPresenter
 * must have run before a search starts.
 */
package com.bralevex.tcbox.flashdrawer.taxation.statictics.ui;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.NestedScrollView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.taxation.manage.ui.InvoiceItemAdapter;
import com.bralevex.tcbox.flashdrawer.widget.util.DateUtils2;
import com.bralevex.tcbox.taxation.model.InvoiceAmountSummary;
import com.bralevex.tcbox.taxation.model.InvoiceStatistics;
import com.bralevex.tcbox.ui.base.ViewFragment;
import com.bralevex.tcbox.ui.base.ViewUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class InvoiceStatisticsFragment extends ViewFragment
        implements View.OnClickListener, StatisticsContract.View2 {

    private RelativeLayout    relativeLayout;
    private LinearLayout      titleLayout;
    private LinearLayout      startDateChooser;
    private TextView          startYearView;        // 开始时间
    private FloatingActionButton searchButton;
    private ListView          statisticsListView;
    private TextView          endYearView;          // 结束时间
    private NestedScrollView scrollView;
    private InvoiceItemAdapter listAdapter;
    /**
     * Backing list of the adapter; results are cleared and refilled in this same list so the
     * adapter sees them after notifyDataSetChanged.
     */
    private List<InvoiceAmountSummary> invoiceItems;


    private TextView zbrqView;
    private TextView ssqjView;
    private TextView skpView;
    private TextView nsrdjhView;
    private TextView qymcView;
    private TextView dzdhView;
    private TextView qckcfsView;
    private TextView zsfpfsView;
    private TextView fsfpfsView;
    private TextView gjfpfsView;
    private TextView zsfeipfsView;
    private TextView fusfpfsView;
    private TextView thfpfsView;
    private TextView qimkcfsView;
    private View headerView;

    private BottomSheetBehavior bottomSheetBehavior;
    private DatePicker datePicker;

    /**
     * Year and month (1 to 12) of the next query; they start at the current month and change only
     * on confirm.
     */
    private int               queryYear;            // 查询年份
    private int               queryMonth;           // 查询月份
    private TextView          kffpfsView;

    private StatisticsContract.Presenter mPresenter;


    public static InvoiceStatisticsFragment newInstance() {
        return new InvoiceStatisticsFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.page_invoice_statics, container, false);

        initViews(root);

        return root;
    }

    private void initViews(View fview) {

        relativeLayout = (RelativeLayout) fview.findViewById(R.id.relativeLayout);
        titleLayout = (LinearLayout) fview.findViewById(R.id.title);
        startDateChooser = (LinearLayout) fview.findViewById(R.id.startdatechoose);
        startYearView = (TextView) fview.findViewById(R.id.startyear);
        endYearView = (TextView) fview.findViewById(R.id.endyear);
        searchButton = (FloatingActionButton) fview.findViewById(R.id.searchInvoice);
        statisticsListView = (ListView) fview.findViewById(R.id.statisticalRecyclerView);
        scrollView = (NestedScrollView) fview.findViewById(R.id.scroll);

        invoiceItems = new ArrayList<>();
        listAdapter = new InvoiceItemAdapter(getActivity(), invoiceItems);

        // Inflated without a parent and added as a list header so its count fields scroll with the
        // rows; it stays invisible until a result arrives.
        headerView = getActivity().getLayoutInflater()
                .inflate(R.layout.header_invoice_statics_first, null);

        statisticsListView.addHeaderView(headerView);
        statisticsListView.setAdapter(listAdapter);

        headerView.setVisibility(View.INVISIBLE);

        zbrqView = (TextView) headerView.findViewById(R.id.zbrq);
        ssqjView = (TextView) headerView.findViewById(R.id.ssqj);
        skpView = (TextView) headerView.findViewById(R.id.skp);
        nsrdjhView = (TextView) headerView.findViewById(R.id.nsrdjh);
        qymcView = (TextView) headerView.findViewById(R.id.qymc);
        dzdhView = (TextView) headerView.findViewById(R.id.dzdh);
        qckcfsView = (TextView) headerView.findViewById(R.id.qckcfs);
        zsfpfsView = (TextView) headerView.findViewById(R.id.zsfpfs);
        fsfpfsView = (TextView) headerView.findViewById(R.id.fsfpfs);
        gjfpfsView = (TextView) headerView.findViewById(R.id.gjfpfs);
        zsfeipfsView = (TextView) headerView.findViewById(R.id.zsfeipfs);
        fusfpfsView = (TextView) headerView.findViewById(R.id.fusfpfs);
        thfpfsView = (TextView) headerView.findViewById(R.id.thfpfs);
        qimkcfsView = (TextView) headerView.findViewById(R.id.qimkcfs);
        kffpfsView = (TextView) headerView.findViewById(R.id.kffpfs);

        Button cancel = (Button) fview.findViewById(R.id.cancel);
        Button confirm = (Button) fview.findViewById(R.id.confirm);
        datePicker = (DatePicker) fview.findViewById(R.id.dpPicker);
        //禁止子控件获取焦点
        datePicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        //限制可选日期范围，最大不超过当前日期
        datePicker.setMinDate(DateUtils2.getLastYear().getTime());
        // The picker spans from DateUtils2.getLastYear() up to now, so later months cannot be
        // picked there; queryStatistics still rejects future months on its own.
        long currentTime = System.currentTimeMillis();
        datePicker.setMaxDate(currentTime);
        //初始化当前日期
        SimpleDateFormat sdtFormat = new SimpleDateFormat("yyyy 年 MM 月");
        // The label shows the current month in the same "yyyy 年 MM 月" pattern the confirm handler
        // produces, with the month padded to two digits.
        Date date = new Date(currentTime);
        String curTime = sdtFormat.format(date);
        startYearView.setText(curTime);


        SimpleDateFormat sdf = new SimpleDateFormat("yyyy");

        // Year and month are taken from the same Date, so they describe one moment; the padded
        // month text becomes a plain int, e.g. "03" gives 3.
        queryYear = Integer.valueOf(sdf.format(date));

        sdf = new SimpleDateFormat("MM");
        queryMonth = Integer.valueOf(sdf.format(date));

        LinearLayout id_topview = (LinearLayout) fview.findViewById(R.id.id_topview);
        id_topview.setVisibility(View.GONE);

        // 隐藏日期选择器中的"日"，只选择年月
        int daySpinnerId = Resources.getSystem().
                getIdentifier("day", "id", "android");

        // getIdentifier returns 0 when the platform has no id named day; in that case, or when the
        // picker has no such child view, the day column stays visible.
        if (daySpinnerId != 0) {
            View daySpinner = datePicker.findViewById(daySpinnerId);
            if (daySpinner != null) {
                daySpinner.setVisibility(View.GONE);
            }
        }

        // The scroll view is the bottom sheet holding the picker; starting collapsed keeps it
        // hidden until a date row is tapped.
        bottomSheetBehavior = BottomSheetBehavior.from(fview.findViewById(R.id.scroll));
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);


        cancel.setOnClickListener(this);
        confirm.setOnClickListener(this);
        startDateChooser.setOnClickListener(this);
        fview.findViewById(R.id.enddatechoose).setOnClickListener(this);

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                queryStatistics();
            }
        });
    }

    /**
     * 查询发票统计信息
     */
    private void queryStatistics() {
        // An open picker is collapsed so the results are not covered; values not yet confirmed are
        // not used.
        if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }

        if (startYearView.getText().toString().trim().isEmpty()){
            ViewUtils.showShortToast(getContext().getString(R.string.please_select_query_time));
            return;
        }

        // 1. 不能查询大于当前时间的统计数据
        if (isQueryTimeIllegal()){
            ViewUtils.showShortToast(getContext().getString(R.string.query_time_illegal));
            return;
        }
        // 2. 清空界面信息, 并显示等待窗口
        invoiceItems.clear();
        // Old rows and header are cleared before the request, so a failed query leaves nothing
        // from a previous result on screen.
        listAdapter.notifyDataSetChanged();
        headerView.setVisibility(View.INVISIBLE);
        // Request code 17 ties this dialog to cancelAction, which cancels the summary query when
        // the dialog is canceled; both places must use the same value.
        showWaitingDialog(getString(R.string.waiting_query), 17);

        // 3. 查询发票汇总信息
        InvoiceStatisticsActivity activity = (InvoiceStatisticsActivity)getActivity();
        // The cast requires the fragment to live in InvoiceStatisticsActivity, which supplies the
        // selected invoice type code.
        mPresenter.doQueryFpHzXx(activity.getType(), queryYear, queryMonth);
    }

    /** 查询时间是否非法 */
    private boolean isQueryTimeIllegal(){
        // True only for a month after the current one: with the current month at year Y month 5,
        // Y/6 or any month of Y+1 is illegal, while Y/5 and any month of Y-1 pass. Calendar.MONTH
        // counts from 0, hence the +1.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;

        if (queryYear > year) return true;
        else if (queryYear == year) return queryMonth > month;
        return false;
    }

    @Override
    public String[] getInvoiceDataList() {
        // Always an empty array.
        return new String[0];
    }

    @Override
    public void setPresenter(StatisticsContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public boolean isActive() {
        // Active means attached to its activity; isAdded turns false after detach.
        return isAdded();
    }

    @Override
    public void showStatisticsInfo(InvoiceStatistics info) {
        hideWaitingDialog();
        // null clears the rows and hides the header; the activity passes null when the invoice
        // type changes.
        if (info == null) {
            invoiceItems.clear();
            listAdapter.notifyDataSetChanged();
            headerView.setVisibility(View.INVISIBLE);
        } else {
            headerView.setVisibility(View.VISIBLE);
            fillStatisticsView(info);

            invoiceItems.clear();
            // Rows are copied from xxqkModels into the existing list instead of adopting that
            // list.
            invoiceItems.addAll(info.xxqkModels);
            listAdapter.notifyDataSetChanged();
        }
    }

    private void fillStatisticsView(InvoiceStatistics info){
        zbrqView.setText(formatBillingDate(info.zbrq));
        // The period shown is the label text, not queryYear and queryMonth, so it reflects the
        // last confirmed picker value.
        ssqjView.setText(startYearView.getText().toString());
        nsrdjhView.setText(info.xhdwsbh);
        qymcView.setText(info.xhdwmc);
        dzdhView.setText(info.xhdwdzdh);
        // Counts become text by string concatenation, e.g. 12 becomes "12".
        qckcfsView.setText(info.qckcfs + "");
        zsfpfsView.setText(info.zsfpfs + "");
        fsfpfsView.setText(info.fsfpfs + "");
        gjfpfsView.setText(info.lgfpfs + "");
        zsfeipfsView.setText(info.zffpfs + "");
        fusfpfsView.setText(info.fffpfs + "");
        thfpfsView.setText(info.thfpfs + "");
        qimkcfsView.setText(info.qmkcfs + "");
        kffpfsView.setText(info.kffpfs + "");

    }

    /**
     * Turns a yyyyMMddHHmmss timestamp into "yyyy年MM月dd日", dropping the time; on a ParseException
     * the stack trace is printed and null is returned.
     */
    private String formatBillingDate(String ledgerDate) {
        String resultDate = null;
        Date date = null;
        try {

            date = new SimpleDateFormat("yyyyMMddHHmmss").
                    parse(ledgerDate);

            resultDate = new SimpleDateFormat("yyyy年MM月dd日").
                    format(date);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return resultDate;
    }

    @Override
    public void showQueryInfoError(String msg) {
        // Closes the dialog opened by queryStatistics; the list and header stay cleared from
        // before the request.
        hideWaitingDialog();
        showLongToast(msg);
    }


    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.cancel) {

            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else if (id == R.id.confirm) {
            // DatePicker months count from 0, so 0 becomes 1. The label is first built unpadded,
            // e.g. "<year> 年 1 月 ", then parsed and reformatted with the label pattern, which pads
            // it to 01; if parsing fails the unpadded text is shown.
            queryYear = datePicker.getYear();
            queryMonth = datePicker.getMonth() + 1;
            String curTime = queryYear + " 年 " + queryMonth + " 月 ";
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy 年 MM 月");
            try {
                curTime = sdf1.format(sdf1.parse(curTime));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            startYearView.setText(curTime);
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else if (id == R.id.startdatechoose) {
            if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            } else {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }

        } else if (id == R.id.enddatechoose) {
            if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            } else {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        }

    }

    @Override
    protected void cancelAction(int requestCode) {
        // Only the waiting dialog from queryStatistics uses 17; other request codes are ignored.
        if (requestCode == 17){
            mPresenter.cancelQueryFpHzXx();
        }
    }
}
