/*
 * Shows the registration-code record (SqInfo) in text fields and lets the user query it again or
 * apply for a code, with all the work delegated to the presenter. setPresenter must run before the
 * fragment resumes, because onResume calls the presenter straight away. On each resume it asks the
 * presenter to show any cached record, then starts a query behind waiting dialog 17. The presenter
 * answers through showSqInfo or one of the error callbacks. Those callbacks hide the waiting
 * dialog and decide whether the apply button is enabled. cancelAction turns a cancelled dialog
 * back into a cancel call on the presenter.
 */
package com.bralevex.tcbox.flashdrawer.taxation.manage.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bralevex.tcbox.base.device.model.DeviceInfo;
import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.taxdevice.model.SqInfo;
import com.bralevex.tcbox.ui.base.ViewFragment;

public class SqmSettingsFragment extends ViewFragment
        implements View.OnClickListener, SqInfoContract.SqInfoView {

    private Menu menu;
    private Button queryButton;
    private Button applyButton;
    private TextView statusText;
    private TextView hostnameText;
    private TextView errorText;
    private TextView wkmacText;
    private TextView uuidText;
    private TextView licenseDateText;


    private SqInfoContract.SqInfoPresenter mPresenter;

    public SqmSettingsFragment() {
    }

    public static SqmSettingsFragment newInstance() {
        return new SqmSettingsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag the framework does not call onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // start only redraws whatever record the presenter already holds, and the query that
        // follows then refreshes it, so every resume triggers a new query.
        mPresenter.start();
        queryRegisterInfo();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.page_sqm_settings, container, false);

        initViews(root);
        return root;
    }

    private void initViews(View root) {
        setToolbar(root, R.id.toolbar, true);

        statusText = (TextView) root.findViewById(R.id.sqzt);
        hostnameText = (TextView) root.findViewById(R.id.hostname);
        errorText = (TextView) root.findViewById(R.id.error_view);
        wkmacText = (TextView) root.findViewById(R.id.wkmac);
        uuidText = (TextView) root.findViewById(R.id.uuid);
        licenseDateText = (TextView) root.findViewById(R.id.sqsj);
        queryButton = (Button) root.findViewById(R.id.querySq);
        applyButton = (Button) root.findViewById(R.id.applySq);

        // Apply stays off until showSqInfo sees a status that allows applying.
        applyButton.setEnabled(false);

        queryButton.setOnClickListener(this);
        applyButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.querySq) {
            queryRegisterInfo();
        } else if (id == R.id.applySq) {
            mPresenter.applySqm();
        }
    }

    private void queryRegisterInfo() {
        setWaitingDialogDelayShow(300);
        // The id passed here is the one cancelAction later receives, so cancelling this dialog
        // cancels the pending query.
        showWaitingDialog("正在查询注册信息，请稍候...", 17);
        mPresenter.querySqInfo();
    }

    @Override
    public void showApplyZcm() {
        setWaitingDialogDelayShow(300);
        // This runs when the presenter starts an apply, either from the button or chained from a
        // query result, and it uses a different dialog id from the query.
        showWaitingDialog("正在申请注册码，请稍候...", 18);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        MenuInflater mi = new MenuInflater(getActivity());
        mi.inflate(R.menu.menu_complete, menu);
        this.menu = menu;
        // The first item of the inflated menu is hidden on this screen.
        menu.getItem(0).setVisible(false);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void showSqInfo(SqInfo sqInfo) {
        hideWaitingDialog();
        queryButton.setEnabled(true);

        statusText.setText(sqmStatusLabel(sqInfo.sqmzt));
        hostnameText.setText(sqInfo.hostname);
        // The error_view field is filled with the jsbh value after it passes through
        // DeviceInfo.getHideId.
        errorText.setText(DeviceInfo.getHideId(sqInfo.jsbh));
        wkmacText.setText(sqInfo.wkmac);
        uuidText.setText(sqInfo.uuid);
        licenseDateText.setText(sqInfo.licdate);

        // sqmzt 1: registered and valid
        if(sqInfo.sqmzt != 1 && sqInfo.applied == false) {
            applyButton.setEnabled(true);
        } else {
            // In this branch the button ends up enabled exactly when sqmzt is not 1.
            applyButton.setEnabled(sqInfo.sqmzt == 1 ? false : true);

            if(sqInfo.sqmzt != 1 && sqInfo.applied) {
                statusText.setText("正在处理注册申请，请稍后查询");
            }

        }
    }

    private String sqmStatusLabel(int sqmzt) {
        String[] states = new String[] {"无", "已注册并有效", "注册失效"};
        // Any status above 2 falls back to index 0, so sqmzt 5 shows the first label.
        final int index = sqmzt > 2 ? 0 : sqmzt;
        return states[index];
    }

    @Override
    public void showQuerySqmInfoError(String errMsg) {
        hideWaitingDialog();
        queryButton.setEnabled(true);
        // After a failed query there is no fresh record to apply with, so apply is switched off.
        applyButton.setEnabled(false);

        showLongToast(errMsg);
    }

    @Override
    public void showApplySqmError(String errMsg) {
        hideWaitingDialog();
        // Apply is re-enabled so the user can retry after a failure.
        applyButton.setEnabled(true);

        showLongToast(errMsg);
    }

    @Override
    public boolean isActive() {
        // The presenter checks this before each callback, so results that arrive after the
        // fragment is detached are dropped.
        return isAdded();
    }

    @Override
    public void setPresenter(SqInfoContract.SqInfoPresenter presenter) {
        mPresenter = presenter;
    }

    @Override
    protected void cancelAction(int dialogId) {
        // 17: query dialog, 18: apply dialog
        switch (dialogId) {
            // Dialog ids other than 17 and 18 are ignored.
            case 18:
                mPresenter.cancelApplySqm();
                break;

            case 17:
                mPresenter.cancelQuerySqInfo();
                break;
        }
    }
}
