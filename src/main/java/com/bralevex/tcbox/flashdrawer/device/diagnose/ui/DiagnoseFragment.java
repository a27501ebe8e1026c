/*
 * Shows the diagnosis as a list in which a MultiTypeAdapter binds each row by its model class. A
 * swipe refresh or the button starts a run: the button is disabled and the spinner shows until the
 * presenter calls diagnoseFinished or diagnoseError. The presenter injects itself through
 * setPresenter. In onStart it pushes the current items, and in onStop the running diagnosis is
 * cancelled. Pressing back while a run is in progress asks for confirmation first.
 */
package com.bralevex.tcbox.flashdrawer.device.diagnose.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.bralevex.tcbox.flashdrawer.dialog.SimpleDialog;
import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.widget.binder.PropertyViewBinder;
import com.bralevex.tcbox.flashdrawer.widget.binder.DivideEndLineBinder;
import com.bralevex.tcbox.flashdrawer.widget.binder.DivideLineBinder;
import com.bralevex.tcbox.flashdrawer.widget.binder.DivideBarBinder;
import com.bralevex.tcbox.flashdrawer.widget.binder.MessageViewBinder;
import com.bralevex.tcbox.flashdrawer.widget.binder.DiagnoseItemViewBinder;
import com.bralevex.tcbox.flashdrawer.widget.model.FooterItem;
import com.bralevex.tcbox.flashdrawer.widget.model.DividerItem;
import com.bralevex.tcbox.flashdrawer.widget.model.PropertyItem;
import com.bralevex.tcbox.flashdrawer.widget.model.SpaceItem;
import com.bralevex.tcbox.flashdrawer.widget.model.TestResult;
import com.bralevex.tcbox.flashdrawer.widget.model.OrderMessageItem;
import com.bralevex.tcbox.ui.base.ViewFragment;

import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

/**
 * 设备诊断界面
 *
 */
public class DiagnoseFragment extends ViewFragment implements DiagnoseContract.DiagnoseView {

    /**
     * Set by the presenter's constructor. It must be non-null by onStart, because onStart, onStop,
     * startDiagnose2 and the exit dialog all use it without a check.
     */
    private DiagnoseContract.DiagnosePresenter presenter;

    private MultiTypeAdapter adapter = new MultiTypeAdapter();
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private Button diagnoseButton;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        int layout = R.layout.page_device_diagnose;
        View rootView = inflater.inflate(layout, container, false);

        setToolbar(rootView, R.id.toolbar, true);
        initViews(rootView);
        return rootView;
    }

    private void initViews(View rootView) {
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refreshLayout);
        refreshLayout.setColorSchemeResources(R.color.colorPrimary);
        // The swipe and the button both go through startDiagnose2, so the controls end up in the
        // same state whichever one starts the run.
        refreshLayout.setOnRefreshListener(() -> startDiagnose2());

        diagnoseButton = (Button) rootView.findViewById(R.id.doDiagnose);
        diagnoseButton.setOnClickListener(v -> startDiagnose2());

        recyclerView = (RecyclerView) rootView.findViewById(R.id.itemList);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        // Every model class that the presenter places in its Items needs a binder registered here
        // so the adapter can render that row.
        adapter.register(DividerItem.class, new DivideLineBinder());
        adapter.register(FooterItem.class, new DivideEndLineBinder());
        adapter.register(PropertyItem.class, new PropertyViewBinder());
        adapter.register(OrderMessageItem.class, new MessageViewBinder());
        adapter.register(SpaceItem.class, new DivideBarBinder());
        adapter.register(TestResult.class, new DiagnoseItemViewBinder());
    }

    @Override
    public void onStart() {
        super.onStart();

        // Shows whatever the presenter already holds, such as the info group, before any run has
        // started.
        presenter.start();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Resets the button and spinner directly after cancelling, instead of waiting for a
        // callback from the cancelled run.
        presenter.stopDiagnose();
        diagnoseFinished();
    }

    @Override
    public void updateDiagnoseInfo(Items items) {
        // The presenter always sends the full list, so the list is replaced and redrawn as a
        // whole.
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    private void startDiagnose2() {
        // The spinning refresh layout also acts as the "run in progress" flag that confirmExit
        // reads.
        diagnoseButton.setEnabled(false);
        refreshLayout.setRefreshing(true);
        presenter.startDiagnose();
    }

    @Override
    public void diagnoseError(Error error) {
        // The error details are not displayed; the controls are only reset.
        diagnoseFinished();
    }

    @Override
    public void diagnoseFinished() {
        refreshLayout.setRefreshing(false);
        diagnoseButton.setEnabled(true);
    }

    @Override
    public void setPresenter(DiagnoseContract.DiagnosePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    @NonNull
    protected boolean onWillBack() {
        // True lets the back action go ahead when no run is active; false keeps the page while the
        // confirm dialog decides.
        return confirmExit();
    }

    private boolean confirmExit() {
        if (!refreshLayout.isRefreshing()) {
            return true;
        }

        new SimpleDialog(getActivity(), false, false)
                .setTitle("开票环境检测")
                .setContent("正在检测中，确定需要退出？")
                .setButtonLeft("取消")
                .setButtonRight("确定")
                .setOnButtonClickListener(new SimpleDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonLeft(com.afollestad.materialdialogs.MaterialDialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onButtonRight(com.afollestad.materialdialogs.MaterialDialog dialog) {
                        dialog.dismiss();
                        // Cancels the running use case before the activity closes.
                        presenter.stopDiagnose();

                        finishActivity();
                    }
                })
                .show();
        return false;
    }
}
