/*
 * Lists invoice apply records for a chosen date range and drives them through
 * InvoiceApplyContract. Tapping either date field records which one was tapped and toggles a
 * bottom-sheet date picker. The picker reports back through onPickDate, which stores startDate and
 * endDate. The query button validates the range and calls reloadApplyList, which clears the list,
 * shows the spinner, hides the apply button and asks the presenter. The presenter answers through
 * querySuccessful or queryFailed and enabledApply. Row buttons lead to a confirmed backout, which
 * reloads on success, or to the detail screen. Results flagged as applied or confirmed by the
 * started activities also trigger a reload.
 */
package com.bralevex.tcbox.flashdrawer.taxation.apply.ui.list;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.flashdrawer.base.widget.FpLxListener;
import com.bralevex.tcbox.flashdrawer.dialog.SimpleDialog;
import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.taxation.apply.ui.apply.ApplyInvoiceActivity;
import com.bralevex.tcbox.flashdrawer.taxation.apply.ui.detail.ApplyDetailActivity;
import com.bralevex.tcbox.taxdevice.model.InvoiceApplyInfo;
import com.bralevex.tcbox.ui.base.ViewFragment;
import com.bralevex.tcbox.ui.widget.DatePickerController;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

public class InvoiceApplyFragment extends ViewFragment implements View.OnClickListener,
        FpLxListener,InvoiceApplyContract.View2, DatePickerController.DatePickListener{

    private Button applyButton;
    private BottomSheetBehavior bottomSheet;
    private TextView startDateView;
    private TextView endDateView;
    /**
     * One formatter serves both date fields, so they share the pattern the list rows use.
     */
    private SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy年MM月dd日");
    private SwipeRefreshLayout refreshLayout;
    private Items items;
    private MultiTypeAdapter adapter;
    /**
     * Set only by the query button. Until then, a type change does not reload.
     */
    private boolean queried=false;


    private Date startDate;
    private Date endDate;
    private DatePickerController datePicker;
    /**
     * Holds the id of the date field tapped last. It starts at 0, so a single-date pick before any
     * tap updates neither field.
     */
    private int pickTarget;//当前点击的开始日期/结束日期

    private InvoiceApplyContract.Presenter mPresenter;
    @Override
    public void setPresenter(InvoiceApplyContract.Presenter presenter) {
        mPresenter=presenter;
    }

    @Override
    public boolean isActive() {
        // Presenter callbacks check this, so results that arrive after the fragment is detached
        // are dropped.
        return isAdded();
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View root=inflater.inflate(R.layout.page_net_apply_query,container,false);

        startDateView=root.findViewById(R.id.startDate);
        endDateView=root.findViewById(R.id.endDate);
        applyButton=root.findViewById(R.id.doApply);

        View queryBtn=root.findViewById(R.id.query);
        queryBtn.setOnClickListener(this);

        View warningBar=root.findViewById(R.id.warningBar);
        TextView warningLabel=root.findViewById(R.id.warningLabel);
        setWarningView(warningBar,warningLabel);

        refreshLayout=root.findViewById(R.id.refreshLayout);
        refreshLayout.setColorSchemeResources(R.color.colorPrimary);
        // A pull refresh reloads with the stored dates and skips the checks the query button
        // makes.
        refreshLayout.setOnRefreshListener(()->reloadApplyList());
        initList(root);

        applyButton.setOnClickListener(this);
        // Hidden until the presenter calls enabledApply(true) after a query.
        applyButton.setVisibility(View.GONE);

        View bsContainer=root.findViewById(R.id.scroll);//底部弹出框内容区域
        bottomSheet=BottomSheetBehavior.from(bsContainer);
        bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);//初始折叠

        datePicker=new DatePickerController(root);
        datePicker.setPickListener(this);

        startDateView.setOnClickListener(this);
        endDateView.setOnClickListener(this);

        //查询1日到当前的日期
        Calendar c=Calendar.getInstance();
        // Adding zero months keeps the current month. Setting day 1 then moves to its first day
        // and keeps the current time of day.
        c.add(Calendar.MONTH,0);
        c.set(Calendar.DAY_OF_MONTH,1);
        Date stDate=c.getTime();
        // With two non-null dates, onPickDate fills both fields. That gives a default range from
        // the first of this month to now, and it also collapses the sheet.
        onPickDate(stDate,new Date());

        return root;
    }

    private void initList(View root){
        RecyclerView rv= root.findViewById(R.id.list);

        items=new Items();
        adapter=new MultiTypeAdapter(items);
        InvoiceApplyAdapter itemViewBinder=new InvoiceApplyAdapter();

        itemViewBinder.setOnItemListener(new InvoiceApplyAdapter.OnItemActionListener() {
            @Override
            public void onClickedItem(int actionType, InvoiceApplyInfo applyInfo) {
                if (actionType==ITEM_BACKOUT){
                    confirmBackout(applyInfo.slXh);
                }else if (actionType==ITEM_DETAIL){
                    openApplyDetail(applyInfo);
                }
            }
        });

        adapter.register(InvoiceApplyInfo.class,itemViewBinder);
        rv.setAdapter(adapter);
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    @Override
    public void onPickDate(Date stDate, Date edDate) {
        // A null start means nothing was picked, so the fields and the sheet stay as they are.
        if (stDate==null){
            return;
        }else if (edDate==null){
            //选择了第1个日期
            if (pickTarget==R.id.startDate){
                showStartDate(stDate);
            }else if (pickTarget==R.id.endDate){
                showEndDate(stDate);
            }

        }else{
            //都选择了
            showStartDate(stDate);
            showEndDate(edDate);
        }
        // Collapsed after any pick, so the sheet closes once a date is chosen.
        hideBottomSheet();
    }

    @Override
    public void onCancelPick() {
        hideBottomSheet();
    }

    private void showStartDate(Date date){
        startDate=date;
        startDateView.setText(formatDate(date));
    }

    private void showEndDate(Date date){
        endDate=date;
        endDateView.setText(formatDate(date));
    }

    private String formatDate(Date date){
        return dateFormat.format(date);
    }
    /**
     * 收起日期选择面板
     */
    private void hideBottomSheet(){
        bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    /**
     * 展开/收起日期选择面板
     */
    private void toggleBottomSheet(){
        if (bottomSheet.getState()==BottomSheetBehavior.STATE_EXPANDED){
            bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }else{
            bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
        }

    }

    @Override
    public void onClick(View v) {

        if (v.getId()==R.id.startDate||v.getId()==R.id.endDate){
            // Remembered so that a single picked date lands in the field that opened the picker.
            // Control then reaches the query check below, which does not match these ids.
            pickTarget=v.getId();
            toggleBottomSheet();
        }else if (v.getId()==R.id.doApply){
            openApplyInvoice();
            // Returns so the apply button never reaches the query branch.
            return;
        }

        if (v.getId()==R.id.query){
            //校验
            if (startDateView.getText().toString().isEmpty()){
                showShortToast("请选择开始日期");
                return;
            }

            // The text checks guard the date fields. After onCreateView both fields are filled, so
            // startDate and endDate are non-null when compared.
            if (endDateView.getText().toString().isEmpty()){
                showShortToast("请选择结束日期");
                return;
            }

            // Rejects a start after the end. Equal dates pass, as does a start at the first of the
            // month against an end of now.
            if (startDate.after(endDate)){
                showShortToast("开始日期不能大于结束日期");
                return;
            }

            hideBottomSheet();
            // queried is set only after the reload has been started.
            reloadApplyList();

            queried=true;
        }
    }

    private void reloadApplyList(){
        //隐藏提示
        hideWarning();
        //清空列表
        items.clear();
        // The list is cleared and redrawn before the query, because querySuccessful appends with
        // addAll. Old rows would otherwise stay above the new ones.
        adapter.notifyDataSetChanged();

        //显示refresh控件
        refreshLayout.setRefreshing(true);

        //隐藏申领按钮
        enabledApply(false);

        // Needs mPresenter to be set already; the presenter's constructor does this when the page
        // is created.
        mPresenter.query(startDate,endDate);

    }

    @Override
    public void onFpLxChanged(String fplxdm) {
        // Before the first explicit query, a type change only takes effect on the next query.
        if (queried){
            //已查询过则当类型变化时 重新查询
            reloadApplyList();
        }
    }

    @Override
    public void querySuccessful(List<InvoiceApplyInfo> applyInfoList) {
        refreshLayout.setRefreshing(false);//隐藏refresh控件
        // Appends to the list that reloadApplyList emptied.
        items.addAll(applyInfoList);
        adapter.notifyDataSetChanged();

        // An empty result still clears the spinner, then shows a warning instead of a blank list.
        if (items.isEmpty()){
            showWarning("当前查询的申领记录为空");
        }
    }

    @Override
    public void queryFailed(ErrorInfo errorInfo) {
        refreshLayout.setRefreshing(false);//隐藏refresh控件
        showWarning(errorInfo.text);

        // Clears again so a failed query never leaves rows in view.
        items.clear();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void backoutSuccessful() {
        // Closes the dialog opened by requestBackout before the list reloads to show the new
        // state.
        hideWaitingDialog();

        reloadApplyList();
    }

    @Override
    public void backoutFailed(ErrorInfo errorInfo) {
        hideWaitingDialog();

        showWarning(errorInfo.text);
    }

    /**
     * 是否可以申领
     */
    @Override
    public void enabledApply(boolean enabled){
        // Uses GONE rather than INVISIBLE, so the button takes no space while applying is not
        // allowed.
        applyButton.setVisibility(enabled?View.VISIBLE:View.GONE);

    }

    private void requestBackout(String applySn){
        // The dialog stays open until backoutSuccessful or backoutFailed closes it.
        showWaitingDialog("正在提交撤销...");
        mPresenter.backoutApply(applySn);
    }

    /**
     * 打开发票申领页面
     */
    private void openApplyInvoice(){
        Intent intent=new Intent(getContext(),ApplyInvoiceActivity.class);
        startActivityForResult(intent,ApplyInvoiceActivity.REQ_APPLY);
    }

    /**
     * 打开发票确认/发票明细页面
     */
    private void openApplyDetail(InvoiceApplyInfo info){
        Intent intent=new Intent(getContext(),ApplyDetailActivity.class);
        // The detail screen reads the record from the applyInfo extra.
        intent.putExtra("applyInfo",info);
        startActivityForResult(intent,ApplyDetailActivity.REQ_DETAILS);
    }

    private void confirmBackout(String applySn){
        // The left button only dismisses. The right button dismisses, then starts the backout for
        // this serial.
        new SimpleDialog(getActivity(),false,false)
                .setTitle("申领撤销").setContent("你确定需要撤销此次发票领购？")
                .setButtonLeft("取消").setButtonRight("撤销")
                .setOnButtonClickListener(new SimpleDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonLeft(MaterialDialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onButtonRight(MaterialDialog dialog) {
                        dialog.dismiss();

                        requestBackout(applySn);
                    }
                }).show();
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results and results without data are ignored, so the list reloads only when a
        // started activity reports a change.
        if (resultCode == Activity.RESULT_OK && data!=null) {
            if (requestCode== ApplyInvoiceActivity.REQ_APPLY){
                //发票申领
                boolean applied=data.getBooleanExtra("applied",false);
                if (applied){
                    reloadApplyList();
                }

            }else if (requestCode==ApplyDetailActivity.REQ_DETAILS){
                //发票确认
                boolean confirmed=data.getBooleanExtra("confirmed",false);
                if (confirmed){
                    reloadApplyList();
                }
            }
        }

    }
}
