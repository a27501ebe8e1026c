/*
 * Lists the devices that have records and lets the user pick one. On every resume the page calls
 * its presenter's start, which shows the waiting dialog and starts the query. The presenter
 * answers through updateDeviceList and showQuerySuccess, or through showQueryFailed. A click maps
 * the row position to the stored name, hands that name to the presenter and opens StatListPage.
 * setPresenter must have run before the page resumes.
 */
package com.bralevex.tcbox.flashdrawer.profiler.ui;

import android.databinding.ViewDataBinding;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.binding.PageProfileDeviceListBinding;
import com.bralevex.tcbox.flashdrawer.dialog.SimpleDialog;
import com.bralevex.tcbox.flashdrawer.staff.login.ui.form.FieldBinder;
import com.bralevex.tcbox.flashdrawer.staff.login.ui.model.FormField;
import com.bralevex.tcbox.ui.base.ViewPage;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备列表页
 */

public final class DeviceListPage extends ViewPage
        implements DeviceListContract.View2, FieldBinder.OnItemClickListener {

    private DeviceListContract.Presenter mPresenter;
    private DeviceListAdapter  adapter;

    /**
     * Local copy of the last names received, indexed the same way as the adapter rows, so a
     * clicked position can be turned back into a device name.
     */
    private List<String> deviceNames = new ArrayList<>();

    @Override
    protected int getPageLayoutId() {
        return R.layout.page_profile_device_list;
    }

    @Override
    protected void initView(ViewDataBinding viewBinding) {
        bindView((PageProfileDeviceListBinding)viewBinding);
    }

    protected void bindView(PageProfileDeviceListBinding binding) {
        setToolbar(binding.getRoot(), R.id.toolbar, true);

        RecyclerView stationList = binding.deviceList;

        adapter = new DeviceListAdapter(getActivity());
        stationList.setAdapter(adapter);
        stationList.setLayoutManager(new LinearLayoutManager(getContext()));
        stationList.addItemDecoration(adapter.getItemDecorationManager());
        adapter.setItemClickListener(this);
    }

    /* 点选某个设备后，记下该设备并转到统计列表页
     */
    @Override
    public void onItemClick(View view, FormField item, int adapterPosition) {
        // Bounds check on the position, e.g. with 3 names only positions 0 to 2 select a device;
        // any other value shows the error toast instead.
        if (adapterPosition >= 0 && adapterPosition < deviceNames.size()) {
            mPresenter.selectedDevice(deviceNames.get(adapterPosition));
            // The device is handed to the presenter before StatListPage is shown, because that
            // page's presenter reads the selected device when the page resumes.
            showPage(StatListPage.class, null, null);
        } else {
            showShortToast("选择设备出错");
        }
    }

    /**
     * 更新设备列表
     * @param devices 设备列表
     */
    @Override
    public void updateDeviceList(List<String> devices) {
        // The names are copied, not kept by reference, because the list passed in is the
        // presenter's own list, which it clears on the next successful query.
        deviceNames.clear();
        deviceNames.addAll(devices);
        adapter.updateItemList(deviceNames);

        // An empty result still goes through the adapter, so old rows are removed before the
        // dialog asks the user to go back.
        if (devices.isEmpty()) {
            showEmptyRecordsDialog();
        }
    }

    /*
     * 记录为空，提示一下
     */
    private void showEmptyRecordsDialog() {
        // Only the right button finishes the activity. The left button just closes the dialog and
        // leaves the empty list on screen.
        showConfirmMessage("查询记录", "设备的记录为空，请返回",
            new SimpleDialog.OnButtonClickListener() {
                @Override
                public void onButtonLeft(MaterialDialog dialog) {
                    dialog.dismiss();
                }

                @Override
                public void onButtonRight(MaterialDialog dialog) {
                    dialog.dismiss();

                    finishActivity();
                }
            });
    }

    /* -------- View2[Presenter] 的实现 -------- */

    /**
     * 显示查询处理
     *
     */
    @Override
    public void showQuerying() {
        // The dialog stays up until showQuerySuccess or showQueryFailed hides it.
        showWaitingDialogWithDelay("正在查询记录设备...", 11);
    }

    @Override
    public void showQuerySuccess() {
        hideWaitingDialog();
    }

    @Override
    public void showQueryFailed(ErrorInfo error) {
        hideWaitingDialog();
        // The text comes from the ErrorInfo that the presenter builds from the error code and
        // message.
        showShortToast(error.formatText());
    }

    // Presenter
    @Override
    public void setPresenter(DeviceListContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The query runs again on every resume, so the list is reloaded whenever the page comes
        // back. DeviceListPresenter's constructor sets mPresenter, so it has to be constructed
        // before the page resumes.
        mPresenter.start();
    }

}
