/*
 * Shows the static IP settings form. On each resume it unchecks the connection confirmation box
 * and asks the presenter to fill the form, and the start button stays disabled until that box is
 * ticked. Starting validates the fields, hands the IpConfig to the presenter and moves to the next
 * page; the menu item switches to the Wi-Fi configuration page instead.
 */
package com.bralevex.tcbox.flashdrawer.device.printer.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.bralevex.tcbox.base.device.model.IpConfig;
import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.databinding.PageConfigDeviceLanBinding;
import com.bralevex.tcbox.ui.base.ViewFragment;

/**
 * IP通信配置
 */
public class IpConfigFragment extends ViewFragment implements IpConfigContract.IpConfigView {

    /**
     * Built around the binding's ipConfig view; it receives an IpConfig for display and supplies
     * checkFields and getIpConfig when starting.
     */
    private IpConfigPresenter ipConfigPanel;

    private

    PageConfigDeviceLanBinding binding;

    /**
     * Assigned by setPresenter, which the presenter's constructor calls; onResume and startConfig
     * both depend on it.
     */
    private IpConfigContract.IpConfigPresenter mPresenter;


    public static IpConfigFragment newInstance() {
        return new IpConfigFragment();
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.binding = PageConfigDeviceLanBinding.inflate(inflater, container, false);
        this.binding.setPresenter(new IpConfigActions());

        setToolbar(binding.getRoot(), R.id.toolbar, true);

        this.ipConfigPanel = new IpConfigPresenter(this.binding.ipConfig);
        // Disabled at creation; the checkbox listener below is the only place that enables it.
        this.binding.startConfig.setEnabled(false);
        //确认已连接UP
        this.binding.confirmConnectUp.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        binding.startConfig.setEnabled(isChecked);
                    }
                });

        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Unchecking on each resume forces the user to confirm the connection again after leaving
        // the page; if the box was checked, the listener also disables the start button.
        this.binding.confirmConnectUp.setChecked(false);

        // Fills the form from the shared selection, or from defaults.
        this.mPresenter.start();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        //菜单
        MenuInflater menuInflater = new MenuInflater(this.getActivity());
        menuInflater.inflate(R.menu.menu_config_device_lan, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.toWifi) {
            // Goes through the binding's IpConfigActions, so the menu and the binding share one
            // path to the Wi-Fi page.
            this.binding.getPresenter().toConfigWifi();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void showIpConfig(IpConfig config) {
        this.ipConfigPanel.setIpConfig(config);
    }

    @Override
    public void setPresenter(IpConfigContract.IpConfigPresenter presenter) {
        this.mPresenter = presenter;
    }


    public final class IpConfigActions {

        public void toConfigWifi() {
            // Shows the Wi-Fi page, then clears the back stack.
            IpConfigFragment.this.showPage(WifiConfigFragment.class, null, null);
            IpConfigFragment.this.clearBackStack();
        }

        public void toggleConnectUp() {
            boolean checked = IpConfigFragment.this.binding.confirmConnectUp.isChecked();
            // Flips the checkbox, which in turn toggles the start button through its listener.
            IpConfigFragment.this.binding.confirmConnectUp.setChecked(!checked);
        }

        public void startConfig() {
            // When checkFields fails, the page stays open and nothing is saved.
            if (!IpConfigFragment.this.ipConfigPanel.checkFields()) {
                return;
            }

            // Saves the config into the shared state before moving on, so later pages can read it.
            IpConfigFragment.this.mPresenter.setIpConfig(IpConfigFragment.this.ipConfigPanel.getIpConfig());
            IpConfigFragment.this.showNextPage();
        }

    }
}
