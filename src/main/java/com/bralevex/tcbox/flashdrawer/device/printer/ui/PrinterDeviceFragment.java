/*
 * Runs the printer selection screen: a list of found devices, a panel for the selected device with
 * its state, and buttons for help and a forced LAN scan. On resume it starts the presenter, which
 * reports searches through showSearchDevice and hideSearchDevice. Each hide schedules another
 * doSearchDevice five seconds later until the LAN scan is forced or the fragment pauses. Picking a
 * device hands it to the presenter and opens DeviceInfoFragment for remote devices or
 * WifiConfigFragment otherwise. A reported successful connection opens the main page and closes
 * the activity.
 */
package com.bralevex.tcbox.flashdrawer.device.printer.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralevex.tcbox.base.device.model.DeviceInfo;
import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.base.BaseAppContext;
import com.bralevex.tcbox.flashdrawer.device.printer.adapter.DeviceListAdapter;
import com.bralevex.tcbox.ui.base.ViewFragment;

import java.util.ArrayList;
import java.util.List;

public class PrinterDeviceFragment extends ViewFragment implements View.OnClickListener, DevicePrinterContract.View2 {

    private LinearLayout connectDeviceLayout;
    private TextView deviceNameView;
    private TextView deviceIdView;
    private TextView deviceStateView;
    private ProgressBar progressBar;
    /**
     * Device shown in the top panel; set by showUseDevice and read for the state text and by the
     * panel click.
     */
    private DeviceInfo selectedDevice;
    private DeviceListAdapter adapter;
    private View forceScanView;
    private DevicePrinterContract.Presenter mPresenter;
    /**
     * Set once the LAN scan is forced; this field is private and only set to true, so from then on
     * hideSearchDevice stops rescheduling for this fragment instance.
     */
    private boolean scanStopped = false;
    /**
     * Posted on progressBar with a delay; it searches only while the fragment is visible, so a
     * late run after the screen is hidden does nothing.
     */
    private Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            if (isVisible())
                mPresenter.doSearchDevice();
        }
    };

    public static PrinterDeviceFragment newInstance() {
        return new PrinterDeviceFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.page_mine_device, container, false);

        setToolbar(view, R.id.toolbar, true);

        connectDeviceLayout = (LinearLayout) view.findViewById(R.id.connect_device_layout);
        RelativeLayout connectDevice = (RelativeLayout) view.findViewById(R.id.current_connect_device);
        connectDevice.setOnClickListener(this);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.device_list);
        TextView cannotFound = (TextView) view.findViewById(R.id.cannot_found_device);

        deviceNameView = (TextView) view.findViewById(R.id.device_name);
        deviceIdView = (TextView) view.findViewById(R.id.device_id);
        deviceStateView = (TextView) view.findViewById(R.id.device_state);

        // When no valid device is selected yet, this call changes nothing on screen.
        updateUserDeviceState(DEVICE_STATE_SEARCHING);

        cannotFound.setOnClickListener(this);

        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        adapter = new DeviceListAdapter();
        clearDeviceList();
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        adapter.setItemOnClickedListener(new DeviceListAdapter.OnDeviceClickListener() {
            @Override
            public void onItemClicked(DeviceInfo deviceInfo, int position, boolean isRemote) {

                mPresenter.setSelectedDevice(deviceInfo);
                if (isRemote)
                    showPage(DeviceInfoFragment.class, null, null);
                else
                    showPage(WifiConfigFragment.class, null, null);
            }
        });


        forceScanView = view.findViewById(R.id.forceScan);
        forceScanView.setVisibility(View.GONE);
        forceScanView.setOnClickListener(this::onClick);

        return view;
    }

    private void clearDeviceList() {
        adapter.setList(new ArrayList<>());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        // setPresenter must have been called before the first resume, since mPresenter is used
        // here without a null check.
        mPresenter.start();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Cancels any pending search before stopping the presenter, so no scheduled doSearchDevice
        // fires while paused.
        progressBar.removeCallbacks(searchRunnable);
        mPresenter.stop();
    }

    @Override
    public void showSearchDevice() {
        progressBar.setVisibility(View.VISIBLE);
        forceScanView.setVisibility(View.GONE);
    }

    @Override
    public void hideSearchDevice() {
        progressBar.setVisibility(View.INVISIBLE);
        forceScanView.setVisibility(View.VISIBLE);

        if(scanStopped)
            return;

        // search again after a delay until a LAN scan has been forced
        try {
            // Posted on progressBar so that onPause and the LAN scan click can cancel it with
            // removeCallbacks on the same view.
            progressBar.postDelayed(searchRunnable, 5000);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void showDeviceList(List<DeviceInfo> hidDevices) {

        // Copies the incoming list, so later changes to the caller's list do not reach the
        // adapter.
        ArrayList<DeviceInfo> list = new ArrayList<>(hidDevices);

        adapter.setList(list);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showUseDevice(DeviceInfo selectedDevice) {

        // Stored even when null or invalid; the panel is then hidden, and updateUserDeviceState
        // leaves the state text alone.
        this.selectedDevice = selectedDevice;

        if (selectedDevice != null && selectedDevice.isValid()) {

            connectDeviceLayout.setVisibility(View.VISIBLE);
            deviceNameView.setText(selectedDevice.name + " " + selectedDevice.model +
                    (selectedDevice.isRemoteDevice() ? "" : " (本地)"));
            deviceIdView.setText(DeviceInfo.getHideId(selectedDevice.id));

        } else
            connectDeviceLayout.setVisibility(View.GONE);
    }

    @Override
    public void updateUserDeviceState(int state) {

        // State 0 hides the panel; other states update the text and color only when a valid device
        // is selected.
        if (state == DEVICE_STATE_NONCONF)
            connectDeviceLayout.setVisibility(View.GONE);
        else {
            if (selectedDevice != null && selectedDevice.isValid()) {
                deviceStateView.setText(getStateText(state));
                deviceStateView.setTextColor(getStateColor(state));
            }
        }
    }

    private int getStateColor(int state) {
        // Offline and connecting use the accent color; searching, online and unrecognised codes
        // use the remark color.
        return state == DEVICE_STATE_OFFLINE || state == DEVICE_STATE_CONNECTING ?
                getResources().getColor(R.color.colorAccent) :
                getResources().getColor(R.color.color_text_remark);
    }

    @Override
    public void setPresenter(DevicePrinterContract.Presenter presenter) {
        this.mPresenter = presenter;
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.cannot_found_device)
            openNotFoundPage();
        else if (id == R.id.current_connect_device)
            useSelectedDevice();
        else if (id == R.id.forceScan){
            // Starts the LAN scan, cancels the pending periodic search, hides the button and sets
            // scanStopped so hideSearchDevice stops rescheduling.
            mPresenter.scanLanDevice();
            progressBar.removeCallbacks(searchRunnable);
            forceScanView.setVisibility(View.GONE);
            scanStopped = true;
        }
    }

    private void useSelectedDevice() {

        // Hands the panel's device back to the presenter before opening its details page.
        mPresenter.setSelectedDevice(selectedDevice);

        showPage(DeviceInfoFragment.class, null, null);
    }

    private void openNotFoundPage() {
        showPage(ConfigModeHelpFragment.class, null, null);
    }

    @Override
    public void showConnectDeviceSuccess() {

        hideWaitingDialog();

        // After 300 ms, opens the main page, which also finishes the activity, then shows the
        // success toast.
        deviceStateView.postDelayed(new Runnable() {
            @Override
            public void run() {

                openMainPage();
                showLongToast("连接成功");
            }
        }, 300);
    }

    @Override
    public void showConnectDeviceFailed(String message) {
        hideWaitingDialog();
        showLongToast(message);
    }

    private void openMainPage() {
        // Opens the main page through the launcher by its function key, then closes the hosting
        // activity.
        BaseAppContext.getInstance().getLauncher().openFunction("page.main_page", null);
        finishActivity();
    }

    private String getStateText(int state) {

        // Codes outside the five known states fall back to the unknown text.
        String stateText = "未知";

        switch (state) {
            case DEVICE_STATE_SEARCHING:
                stateText = "正在搜索...";
                break;
            case DEVICE_STATE_CONNECTING:
                stateText = "正在连接...";
                break;
            case DEVICE_STATE_ONLINE:
                stateText = "已连接";
                break;
            case DEVICE_STATE_OFFLINE:
                stateText = "设备离线";
                break;
            case DEVICE_STATE_NONCONF:
                stateText = "未配置";
                break;
        }

        return stateText;
    }
}
