/*
 * Base class for the request-statistics pages. It holds the record list and the map from error
 * code to text, owns the adapter that subclasses build in createAdapter, and implements the view
 * side of RequestRecordContract. The presenter is set through setPresenter and started from
 * onStart. Its query results come back through updateRecordList and updateErrorMap, and the
 * waiting dialog is shown by showQuerying and hidden by showQuerySuccess or showQueryFailed.
 */
package com.bralevex.tcbox.flashdrawer.profiler.requeststat;

import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;

import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.ui.base.ViewPage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @param <RT> Data Record Type
 */
public abstract class BaseRecordPage<VB extends ViewDataBinding, RT> extends ViewPage<VB> implements RequestRecordContract.RequestRecordView<RT> {

    /**
     * Subclasses pass this same list into their adapter, so it must be changed in place and never
     * reassigned.
     */
    protected List<RT> records = new ArrayList<>();
    protected Map<Integer, String> errorMap = new HashMap<>();
    protected RequestRecordContract.RequestRecordPresenter mPresenter;

    protected RecyclerView.Adapter adapter;

    @Override
    public void updateRecordList(List<RT> recordList) {
        // Replaces the contents in place so the adapter, which holds this list, shows the new rows
        // after notifyDataSetChanged. An empty result also shows a short toast.
        records.clear();
        records.addAll(recordList);
        adapter.notifyDataSetChanged();

        if (recordList.isEmpty()) {
            showShortToast("没有记录");
        }
    }

    @Override
    public void updateErrorMap(Map<Integer, String> errorMap) {
        // Merges rather than replaces: codes from earlier queries stay, and a repeated code takes
        // the newer text.
        this.errorMap.putAll(errorMap);
    }

    @Override
    public void showQuerying() {
        showWaitingDialogWithDelay("正在查询记录...", 17);
    }

    @Override
    public void showQuerySuccess() {
        hideWaitingDialog();
    }

    @Override
    public void showQueryFailed(ErrorInfo errorInfo) {
        hideWaitingDialog();
        showShortToast(errorInfo.formatText());
    }

    @Override
    public void setPresenter(RequestRecordContract.RequestRecordPresenter presenter) {
        mPresenter = presenter;
    }

    @Override
    protected void cancelAction(int arg) {
        mPresenter.cancelAction();
    }

    protected void setAdapter(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Requires setPresenter to have run first; the presenter's constructor makes that call.
        mPresenter.start();
    }

    @Override
    protected void initView(VB binding) {
        setToolbar(binding.getRoot(), R.id.toolbar, true);
        adapter = createAdapter();
    }

    protected abstract RecyclerView.Adapter createAdapter();

}
