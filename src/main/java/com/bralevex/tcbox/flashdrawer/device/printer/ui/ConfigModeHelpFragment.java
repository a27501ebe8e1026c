/*
 * Shows a fixed help page for the device's configuration mode: it inflates one layout and attaches
 * its toolbar, with no other logic.
 */
package com.bralevex.tcbox.flashdrawer.device.printer.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.ui.base.ViewFragment;

public final class ConfigModeHelpFragment extends ViewFragment {
    public static ConfigModeHelpFragment newInstance() {
        return new ConfigModeHelpFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so layout parameters on the root element are not resolved
        // against the container.
        View view = inflater.inflate(R.layout.page_device_config_mode_help_new, null);

        setToolbar(view, R.id.toolbar, true);
        return view;
    }
}
