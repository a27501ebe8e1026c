/*
 * Shows a refreshable list of ChaoBaoItem rows with two action buttons, and passes each user
 * action to a ChaoBaoContract.Presenter, which reports back through the View2 callbacks. A
 * refresh, started by selecting the page or by pulling the list, hides both buttons and calls
 * queryJkSj. The presenter then answers with updateChaoBaoInfo, the enable calls, and
 * queryJkSjFinished or queryJkSjFailed. The ChaoBao button calls chaoBaoSj at once, while FanXie
 * first asks for confirmation. Both actions run behind a waiting dialog with id 18. setPresenter
 * must be called, and onCreateView must have run, before the page is selected or a button is used.
 */
package com.bralevex.tcbox.flashdrawer.taxation.checkin.ui;

import android.os.Bundle;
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
import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.dialog.SimpleDialog;
import com.bralevex.tcbox.ui.base.OnPageSelectedListener;
import com.bralevex.tcbox.ui.base.ViewFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Represent a page fragment for showing "ChaoBao information" and related actions.
 * Also represent the "FanXie (反写)" action.
 */
public class ChaoBaoFragment2 extends ViewFragment implements FpLxListener, ChaoBaoContract.View2, OnPageSelectedListener {

    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private Button chaoBaoButton;
    private Button fanXieButton;

    private ChaoBaoAdapter adapter;

    /**
     * Null until setPresenter is called; onBack, onPageSelected and both actions dereference it
     * without a check.
     */
    protected ChaoBaoContract.Presenter mPresenter;
    /**
     * The adapter is given this exact list, so updates must change its contents in place;
     * assigning a new list would leave the adapter drawing the old one.
     */
    private List<ChaoBaoItem> items = new ArrayList<>();

    public ChaoBaoFragment2() {
    }

    public static ChaoBaoFragment2 newInstance() {
        return new ChaoBaoFragment2();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layoutView = inflater.inflate(R.layout.page_net_chao_bao, container, false);

        recyclerView = (RecyclerView) layoutView.findViewById(R.id.resultList);
        setWarningView(layoutView.findViewById(R.id.warningBar),
                (TextView) (layoutView.findViewById(R.id.warningLabel)));

        refreshLayout = (SwipeRefreshLayout) layoutView.findViewById(R.id.refreshLayout);
        refreshLayout.setColorSchemeResources(R.color.colorPrimary);
        // A pull gesture runs the same query as selecting an empty page, but it does not call
        // mPresenter.start().
        refreshLayout.setOnRefreshListener(()->{
            refreshJkSj();
        });
        chaoBaoButton = (Button)layoutView.findViewById(R.id.chaoBao);
        fanXieButton = (Button)layoutView.findViewById(R.id.fanXie);

        chaoBaoButton.setOnClickListener(v -> {
            startChaoBao();
        });
        fanXieButton.setOnClickListener(v -> {
            showFanXieConfirm();
        });


        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new ChaoBaoAdapter(getContext(), items);
        recyclerView.setAdapter(adapter);

        // both action buttons start disabled
        enableChaoBao(false);
        enableFanXie(false);

        return layoutView;
    }

    @Override
    protected void onBack() {
        // Cancels only while the refresh spinner is showing; refreshJkSj turns it on, and
        // queryJkSjFinished or queryJkSjFailed turn it off.
        if (refreshLayout != null && refreshLayout.isRefreshing()) {
            mPresenter.cancelAction();
        }
    }

    @Override
    protected void cancelAction(int actionId) {
        switch (actionId) {
            // Id 18 is the one every waiting dialog in this class is shown with, so cancelling
            // that dialog reaches the presenter; ids other than 17 and 18 are ignored.
            case 17:
            case 18:
                mPresenter.cancelAction();
                break;

            default:
                break;
        }
    }

    @Override
    public boolean isActive() {
        return isAdded();
    }

    @Override
    public void setPresenter(ChaoBaoContract.Presenter presenter) {
        this.mPresenter = presenter;
    }

    @Override
    public void onPageSelected() {
        // If rows are already loaded, the page only redraws; an empty list starts the presenter
        // and queries again, so an empty result is re-queried on every selection.
        if (adapter.getItemCount() > 0) {
            adapter.notifyDataSetChanged();
        } else {
            mPresenter.start();
            refreshJkSj();
        }
    }

    protected void refreshJkSj() {
        // Both buttons stay hidden until the presenter re-enables them for the new data.
        refreshLayout.setRefreshing(true);
        hideWarning();
        enableChaoBao(false);
        enableFanXie(false);
        mPresenter.queryJkSj();
    }

    protected void startChaoBao() {
        // The same id 18 lets cancelAction forward a cancel to the presenter during the upload.
        showWaitingDialog("正在抄报中...", 18);
        mPresenter.chaoBaoSj();
    }

    protected void startFanXie() {
        showWaitingDialog("正在反写中...", 18);
        mPresenter.fanXieJkSj();
    }
    @Override
    public void onFpLxChanged(final String fpLxDm) {
        // Reuses the page-selection logic, so with rows present a type change only redraws and
        // does not query.
        onPageSelected();
    }


    ////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // Implement the ChaoBaoContract.View2 interface
    //
    @Override
    public void updateChaoBaoInfo(List<ChaoBaoItem> newItems) {
        // Clearing and refilling the shared list is what makes the adapter see the new rows.
        items.clear();
        items.addAll(newItems);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void queryJkSjFinished() {
        hideWarning();
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void enableChaoBao(boolean enabled) {
        chaoBaoButton.setEnabled(enabled);
        // A disabled button is also set to GONE, so it takes no layout space rather than showing
        // greyed out.
        chaoBaoButton.setVisibility( (enabled) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void enableFanXie(boolean enabled) {
        fanXieButton.setEnabled(enabled);
        fanXieButton.setVisibility( (enabled) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showEnterBspKl() {
        // Do Nothing
    }

    @Override
    public void queryJkSjFailed(ErrorInfo errorInfo) {
        // On failure the previous rows stay, and the buttons stay hidden as refreshJkSj left them.
        refreshLayout.setRefreshing(false);
        showWarning(errorInfo.text);
    }

    @Override
    public void chaoBaoSjFailed(ErrorInfo errorInfo) {
        hideWaitingDialog();
        showWarning(errorInfo.text);
    }

    @Override
    public void updateChaoBaoState(int stateId, String stateText) {
        // Each progress step re-shows the waiting dialog with new text under the same id, so
        // cancelling still works mid-run.
        showWaitingDialog(stateText, 18);
    }

    @Override
    public void chaoBaoFinished(boolean succeed) {
        hideWaitingDialog();
        // The waiting dialog is closed before the toast reports the outcome.
        showLongToast(succeed ? "抄报成功" : "抄报失败");
    }

    @Override
    public void updateFanXieState(int stateCode, String stateText) {
        showWaitingDialog(stateText, 18);
    }

    @Override
    public void fanXieJkSjFailed(ErrorInfo errorInfo) {
        hideWaitingDialog();
        showWarning(errorInfo.text);
    }

    @Override
    public void fanXieFinished(boolean succeed) {
        hideWaitingDialog();
        showLongToast(succeed ? "反写成功" : "反写失败");
    }


    /**
     * Popup a dialog asking the user to confirm that the declaration has been done before
     * the "反写" is started.
     */
    private void showFanXieConfirm() {
        // FanXie starts only from the right button; the left button just dismisses, so nothing
        // runs without confirmation.
        new SimpleDialog(getActivity(), false, false)
                .setTitle("反写")
                .setContent("抄税已经完成，在进行反写操作之前必须先进行申报处理，请确认你是否已经申报成功了？")
                .setButtonLeft("没有")
                .setButtonRight("已经申报了")
                .setOnButtonClickListener(new SimpleDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonLeft(MaterialDialog dialog) {
                        dialog.dismiss();
                    }
                    @Override
                    public void onButtonRight(MaterialDialog dialog) {
                        dialog.dismiss();
                        startFanXie();
                    }
                })
                .show();
    }

}
