/*
 * Binds a network settings form to an IpConfig. A spinner chooses between automatic assignment at
 * position 0 and manual entry, which reveals the address, gateway, mask and DNS fields. In manual
 * mode, each field is checked as an IP address when it loses focus and again by checkFields, and a
 * failure shows a short toast. setIpConfig fills the form and getIpConfig reads it back,
 * converting the mask between dotted text and a prefix length.
 */
package com.bralevex.tcbox.flashdrawer.device.printer.ui;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.bralevex.tcbox.base.device.model.IpConfig;
import com.bralevex.tcbox.data.TaxNumberFormat;
import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.databinding.IpConfigViewBinding;
import com.bralevex.tcbox.flashdrawer.dialog.ParamValidator;
import com.bralevex.tcbox.ui.base.ViewUtils;

import java.util.HashMap;
import java.util.Map;

public class IpConfigPresenter {

    private ParamValidator validator = new ParamValidator();
    /**
     * Filled by setupViews and read by both the focus listener and checkFields, so it is the one
     * list of fields that manual mode checks.
     */
    private Map<TextView, String[]> fieldMessages = new HashMap<>();
    private IpConfigViewBinding binding;

    public IpConfigPresenter(View layout) {

        binding = DataBindingUtil.bind(layout);
        setupViews(binding);
    }

    public IpConfigPresenter(IpConfigViewBinding b) {
        binding = b;
        setupViews(binding);
    }

    private void setupViews(IpConfigViewBinding b) {

        Context context = b.getRoot().getContext();

        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(context, R.layout.spinner_item_device_info);
        spinnerAdapter.setDropDownViewResource(R.layout.spinner_item);
        spinnerAdapter.addAll(context.getResources().getStringArray(R.array.ipAssignName));

        b.ipAssign.setAdapter(spinnerAdapter);

        b.ipAssign.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is automatic assignment, the same meaning isIpAutoAssign and
                // checkFields rely on, so the manual fields are hidden there.
                int visibility = (position == 0) ? View.GONE : View.VISIBLE;
                binding.ipConfig.setVisibility(visibility);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // focusListener is a field initializer, so it already exists when a constructor calls
        // setupViews.
        b.ipAddress.setOnFocusChangeListener(focusListener);

        b.gateway.setOnFocusChangeListener(focusListener);
        b.netMask.setOnFocusChangeListener(focusListener);
        b.dns1.setOnFocusChangeListener(focusListener);
        b.dns2.setOnFocusChangeListener(focusListener);

        // { message when empty, message when invalid }; an empty first message means the field is optional
        fieldMessages.put(b.ipAddress, new String[]{"请输入IP地址", "输入IP地址有误"});
        fieldMessages.put(b.gateway, new String[]{"请输入网关地址", "输入网关地址有误"});
        fieldMessages.put(b.netMask, new String[]{"请输入网络掩码", "输入网络掩码有误"});
        fieldMessages.put(b.dns1, new String[]{"请输入主DNS地址", "请输入主DNS地址有误"});
        fieldMessages.put(b.dns2, new String[]{"", "请输入辅DNS地址有误"});
    }

    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {

            // Validation runs only when an edit field loses focus while manual assignment is
            // selected, so typing and automatic mode raise no toasts.
            if (!(v instanceof EditText))
                return;

            if (hasFocus)
                return;

            if (isIpAutoAssign())
                return;

            TextView field = (TextView) v;
            String[] strings = fieldMessages.get(v);

            if (field == null) return;

            validateField(field, strings[0], strings[1]);
        }
    };

    public View getView() {
        return binding.getRoot();
    }

    private boolean isIpAutoAssign() {
        return binding.ipAssign.getSelectedItemPosition() == 0;
    }

    /**
     * Automatic mode passes at once; otherwise fields are validated until the first failure, which
     * toasts its message and returns false. Entries come from a HashMap, so which failing field is
     * reported first does not follow the form layout.
     */
    public boolean checkFields() {

        if (binding.ipAssign.getSelectedItemPosition() == 0)
            return true;

        for (Map.Entry<TextView, String[]> entry : fieldMessages.entrySet()) {

            TextView field = entry.getKey();
            String[] strings = entry.getValue();

            if (!validateField(field, strings[0], strings[1])) {

                // Focus is requested through post, so it runs on a later pass of the view's
                // message queue rather than inside this check.
                field.post(new Runnable() {
                    @Override
                    public void run() {
                        field.requestFocus();
                    }
                });
                return false;
            }
        }

        return true;
    }

    /**
     * Empty text fails with emptyMsg when that is non-empty; non-empty text fails with invalidMsg
     * unless ParamValidator accepts it as an IP, which is also how the mask field is judged.
     */
    private boolean validateField(TextView field, String emptyMsg, String invalidMsg) {

        String text = field.getText().toString().trim();

        if (emptyMsg.isEmpty()) { // dns server is not required

            if (text.isEmpty())
                return true;

            if (!validator.validateIP(text)) {
                showMessage(invalidMsg);
                return false;
            }

        } else {
            if (text.isEmpty()) {
                showMessage(emptyMsg);
                return false;
            }

            if (!validator.validateIP(text)) {
                showMessage(invalidMsg);
                return false;
            }
        }

        return true;
    }

    private void showMessage(String msg) {
        ViewUtils.showShortToast(msg);
    }

    /**
     * A null config leaves the form unchanged, and a prefixLength of 0 or less shows an empty mask
     * field. The assign value is used directly as the spinner position.
     */
    public void setIpConfig(IpConfig ipConfig) {

        if (ipConfig == null)
            return;

        IpConfigViewBinding b = binding;

        b.ipAddress.setText(ipConfig.addr);
        b.gateway.setText(ipConfig.gateway);
        b.netMask.setText(ipConfig.prefixLength > 0 ? prefixLengthToNetMask(ipConfig.prefixLength) : "");
        b.dns1.setText(ipConfig.dns1);
        b.dns2.setText(ipConfig.dns2);
        b.ipAssign.setSelection(ipConfig.assign);
    }

    public IpConfig getIpConfig() {

        IpConfig config = new IpConfig();

        IpConfigViewBinding b = binding;
        config.assign = b.ipAssign.getSelectedItemPosition();

        if (config.assign == 0)
            return config;

        config.addr = b.ipAddress.getText().toString().trim();
        config.gateway = b.gateway.getText().toString().trim();
        config.prefixLength = netMaskToPrefixLength(b.netMask.getText().toString().trim());
        config.dns1 = b.dns1.getText().toString().trim();
        config.dns2 = b.dns2.getText().toString().trim();

        return config;
    }

    // get net mask by prefixLength, eg: 16 => 255.255.0.0
    public static String prefixLengthToNetMask(int prefixLength) {
        // Expects 0 to 32. Example: 20 gives two full bytes of 255, then 20 % 8 = 4 bits, giving
        // 0xF0 = 240, so the result is 255.255.240.0.
        int[] values = new int[4];
        int zeors = prefixLength / 8;

        for (int i = 0; i < zeors; i++) {
            values[i] = 0xFF;
        }

        // remaining bits fill the next byte from its high end
        zeors = prefixLength % 8;
        if (zeors > 0) {
            int v = 0, m = 0x80;
            for (int j = 0; j < zeors; ++j) {
                v |= m;
                m = m >> 1;
            }

            values[prefixLength / 8] = v;
        }

        StringBuilder builder = new StringBuilder();
        for (int v : values) {
            builder.append(v);
            builder.append(".");
        }

        // Drops the trailing dot left by the loop.
        builder.delete(builder.length() - 1, builder.length());

        return builder.toString();
    }

    // get prefixLength by net mask, eg: 255.255.0.0 => 16
    public static int netMaskToPrefixLength(String netMask) {

        // Any text that does not split into exactly four dot-separated parts yields 0.
        String[] maskPart = netMask.split("\\.");

        if (maskPart.length != 4)
            return 0;

        int mask = 0;
        for (int i = 0; i < 4; ++i) {
            int v = TaxNumberFormat.parseInt(maskPart[i]) & 0xFF;
            mask |= (v << (24 - i * 8));
        }

        // the lowest set bit decides the prefix length
        int m = 0x01;

        for (int i = 0; i < 32; ++i) {
            if ((m & mask) != 0)
                return 32 - i;

            m = m << 1;
        }

        return 0;
    }
}
