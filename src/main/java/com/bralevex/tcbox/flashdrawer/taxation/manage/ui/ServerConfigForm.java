/*
 * Binds the server settings form: host, port and path fields, an auto switch, a server drop-down
 * and a connection test button. Drop-down row 0 is the fixed custom entry, and serverList is kept
 * one-to-one with the rows, with entry 0 standing for the current input or a default address.
 * Picking a row fills host and port, and typing in host or port moves the selection to the
 * matching row; two flags stop these two paths from triggering each other. Test requests go to the
 * ServerConnectListener, and showServerConnectResult re-enables the button.
 */
package com.bralevex.tcbox.flashdrawer.taxation.manage.ui;

import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.bralevex.tcbox.client.service.AddressInfo;
import com.bralevex.tcbox.flashdrawer.dialog.InputFilters;
import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.taxdevice.model.TaxServerParams;
import com.bralevex.tcbox.ui.widget.ClearEditText;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务器信息表单
 */

public class ServerConfigForm implements TextView.OnEditorActionListener {

    public final View mRootView;

    private ClearEditText mServerHost;
    private ClearEditText mServerPath;
    private ClearEditText mServerPort;
    private Spinner serverListSpinner;
    private Button   connectTestBtn;
    private TextView mConnectResult;

    private Switch mAutoCbSwicth;

    private ArrayAdapter<String> serverListAdapter;
    /**
     * Parallel to the adapter rows: serverList.get(i) is the address behind spinner position i.
     */
    private List<AddressInfo> serverList = new ArrayList<>();

    /**
     * Starts as a no-op listener, so the test button can be pressed before setListener is called.
     */
    private ServerConnectListener listener = ServerConnectListener.EMPTY;

    /**
     * Set just before a programmatic setSelection and consumed by the next onItemSelected, so
     * selections the form makes itself do not overwrite the fields.
     */
    private boolean ignoreSelection = false;
    /**
     * True while onItemSelected writes host and port, so the text watcher does not resync the
     * spinner from half-filled fields.
     */
    private boolean fillingFromSelection = false;

    public ServerConfigForm(View root) {
        mRootView = root;

        bindViews(root);
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Text set while neither host nor port has focus does not move the spinner.
            if (mServerHost.hasFocus() || mServerPort.hasFocus()) {
                syncSpinnerToHost();
            }
        }
    };

    // 当服务器列表中的选项发生变化时，确保显示正确
    private AdapterView.OnItemSelectedListener serverSelectListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // An empty list means updateServerList has not run yet, so no address stands behind
            // the custom row.
            if (serverList.isEmpty())
                return;

            // 忽略 host 和 port 输入时的更新
            if (ignoreSelection) {
                ignoreSelection = false;
                return;
            }

            fillingFromSelection = true;

            // Position 0, the custom row, yields the entry updateServerList put first: either the
            // input at that time or the default address.
            AddressInfo selected = serverList.get(position);

            mServerHost.setText(selected.fwqdz);
            moveCursorToEnd(mServerHost);

            mServerPort.setText(selected.dkh);
            moveCursorToEnd(mServerPort);

            // 清除上次的测试结果
            mConnectResult.setText("");

            // 等文本变化处理完毕后再恢复标志
            mConnectResult.post(new Runnable() {
                @Override
                public void run() {
                    fillingFromSelection = false;
                }
            });
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    private void bindViews(View root) {
        mServerHost = (ClearEditText) root.findViewById(R.id.server_host);
        mServerHost.setFilters(InputFilters.getLimitFilterPointNumEng3());
        mServerHost.setInputType(InputType.TYPE_TEXT_VARIATION_URI | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        mServerPath = (ClearEditText) root.findViewById(R.id.server_path);
        mServerPort = (ClearEditText) root.findViewById(R.id.server_port);
        serverListSpinner = (Spinner) root.findViewById(R.id.invoice_serverlist);
        connectTestBtn = (Button) root.findViewById(R.id.connect_test);
        mAutoCbSwicth = (Switch) root.findViewById(R.id.sw_auto_cb);

        // 绑定输入框的编辑动作回调
        mServerHost.setOnEditorActionListener(this);
        mServerPort.setOnEditorActionListener(this);
        mServerPath.setOnEditorActionListener(this);

        // 映射地址改变
        mServerHost.addTextChangedListener(textWatcher);
        mServerPort.addTextChangedListener(textWatcher);

        // 连接测试
        connectTestBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runConnectTest();
            }
        });

        mConnectResult = (TextView) root.findViewById(R.id.connect_test_result);
        mConnectResult.setText("");

        // 服务器列表
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(mRootView.getContext(),
                R.layout.spinner_item_device_info);
        adapter.setDropDownViewResource(R.layout.spinner_item);
        // Row 0 exists before any list arrives and matches the custom row that updateServerList
        // adds again.
        adapter.add("自定义");
        serverListSpinner.setAdapter(adapter);
        serverListAdapter = adapter;
        serverListSpinner.setOnItemSelectedListener(serverSelectListener);
    }

    public interface ServerConnectListener {

        ServerConnectListener EMPTY = new ServerConnectListener() {
            @Override
            public void doServerConnectTest() {

            }
        };

        void doServerConnectTest();
    }

    public void setListener(ServerConnectListener listener) {
        this.listener = listener;
    }

    /**
     * The result text is set after the listener returns. The button stays disabled until
     * showServerConnectResult runs.
     */
    private void runConnectTest() {
        listener.doServerConnectTest();
        mConnectResult.setText("测试中...");
        connectTestBtn.setEnabled(false);
    }

    private void syncSpinnerToHost() {
        if (fillingFromSelection)
            return;

        if (serverList.size() == 0)
            return;

        // Example: with serverList [D, A, B] and input equal to B, index_server is 2. Input that
        // matches nothing falls back to row 0.
        int index_server = indexOfServer(currentServerFromInput(), serverList);
        int selected = serverListSpinner.getSelectedItemPosition();

        // 如果编辑的服务器已经在列表中，则选中
        // 如果不在列表中，就选中自定义项
        if (index_server < 0)
            index_server = 0;

        // The flag is set only when the position really changes, because only a selection callback
        // clears it.
        if (selected != index_server) {
            ignoreSelection = true;

            serverListSpinner.setSelection(index_server);

            // 更新端口数据
            if (index_server > 0)
                mServerPort.setText(serverList.get(index_server).dkh);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId != EditorInfo.IME_ACTION_NEXT) {
            return false;
        }

        // Only IME_ACTION_NEXT is consumed. From the path field focus stays put, but the action is
        // still reported as handled.
        focusNext(v);
        return true;
    }

    // 焦点移动逻辑
    private void focusNext(View v) {
        if (v == mServerHost) {
            mServerPort.requestFocus();
        }

        if (v == mServerPort) {
            mServerPath.requestFocus();
        }
    }

    /**
     * 获取输入的服务器信息
     */
    public TaxServerParams getServerParams() {
        // Values are trimmed, and the switch maps to zdcbfx 1 when on and 0 when off.
        TaxServerParams params = new TaxServerParams();
        params.sjcbdz = mServerHost.getText().toString().trim();
        params.sjcbdk = mServerPort.getText().toString().trim();
        params.sjcbhz = mServerPath.getText().toString().trim();
        params.zdcbfx = mAutoCbSwicth.isChecked() ? 1 : 0;

        return params;
    }

    /**
     * 显示服务器信息
     */
    public void showServerParams(TaxServerParams params) {
        mServerHost.setText(params.sjcbdz);
        mServerPort.setText(params.sjcbdk);
        mServerPath.setText(params.sjcbhz);
        // Any zdcbfx other than 1 leaves the switch off.
        mAutoCbSwicth.setChecked(params.zdcbfx == 1);

        // 将光标都移到当前文本编辑框的末尾
        mServerHost.post(new Runnable() {
            @Override
            public void run() {
                moveCursorToEnd(mServerHost);
                moveCursorToEnd(mServerPort);
                moveCursorToEnd(mServerPath);
            }
        });

        // 同步下拉项的选择
        int index_server = indexOfServer(currentServerFromInput(), serverList);

        // 如果不在列表中，就选中自定义项
        if (index_server < 0)
            index_server = 0;

        // As in syncSpinnerToHost, the flag is set only on a real position change; otherwise it
        // would stay pending and swallow the user's next pick.
        if (serverListSpinner.getSelectedItemPosition() != index_server) {
            ignoreSelection = true;
            serverListSpinner.setSelection(index_server);
        }
    }

    /**
     * 移动光标到末尾
     */
    private void moveCursorToEnd(EditText editText) {
        editText.setSelection(editText.getText().length());
    }

    public void showServerList(List<AddressInfo> serverList) {
        updateServerList(serverList);
    }

    /**
     * result is not read; only the message is shown.
     */
    public void showServerConnectResult(boolean result, String message) {
        connectTestBtn.setEnabled(true);
        mConnectResult.setText(message);
    }

    /**
     * Rebuilds the drop-down from a server list, and a null list becomes a new empty one. The list
     * passed in gains a new first entry: the current input when it is not listed, otherwise the
     * default address, and the selection follows the current input. Example: servers [A, B] with
     * input B gives [D, A, B] with selection 2, while input C gives [C, A, B] with selection 0.
     */
    private void updateServerList(List<AddressInfo> servers) {
        if (servers == null)
            servers = new ArrayList<>();

        ArrayAdapter<String> adapter = serverListAdapter;

        AddressInfo cur = currentServerFromInput();
        int index = indexOfServer(cur, servers);
        int selected;

        // 当前编辑项没在列表项中，则加入列表项中
        if (index < 0) {
            servers.add(0, cur);   // 添加到列表顶部
            selected = 0;    // 选择
        } else {
            // 在列表顶部加入默认项，select仍然选中当前编辑项目
            servers.add(0, defaultServer());
            selected = index + 1;
        }

        adapter.clear();
        adapter.add("自定义");

        serverList.clear();
        serverList.addAll(servers);

        // 注入显示值
        for (int i = 0; i < servers.size(); i++) {
            AddressInfo server = servers.get(i);

            // Entry 0 is shown by the "自定义" row and gets no spinner row of its own.
            if (i == 0)
                continue;    // 忽略

            adapter.add(server.fwqdz + " (" + server.txlx + ")");
        }

        // 更新
        serverListAdapter.notifyDataSetChanged();

        // 重新设置选择项目
        serverListSpinner.setSelection(selected);
    }

    /**
     * Compares with AddressInfo.equals and returns the first matching index, or -1.
     */
    private int indexOfServer(AddressInfo target, List<AddressInfo> servers) {
        for (int i = 0; i < servers.size(); i++) {
            AddressInfo server = servers.get(i);
            if (server.equals(target))
                return i;
        }
        return -1;
    }

    /**
     * Only host and port from the fields are set; the path takes no part in list matching.
     */
    private AddressInfo currentServerFromInput() {
        AddressInfo address = new AddressInfo();
        address.fwqdz = mServerHost.getText().toString().trim();
        address.dkh = mServerPort.getText().toString().trim();

        return address;
    }

    /**
     * Takes host and port from the defaults of a freshly built TaxServerParams.
     */
    private AddressInfo defaultServer() {
        AddressInfo address = new AddressInfo();
        TaxServerParams defaultValue = new TaxServerParams();
        address.fwqdz = defaultValue.sjcbdz;
        address.dkh   = defaultValue.sjcbdk;
        return address;
    }
}
