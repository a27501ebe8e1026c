package com.bralevex.tcbox.flashdrawer.taxation.jksj.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.dialog.SimpleDialog;
import com.bralevex.tcbox.taxation.model.JkSj;
import com.bralevex.tcbox.ui.base.ViewFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Represent a fragment view for showing tax-control disk information.
 */
public final class JkSjFragment extends ViewFragment implements JkSjContract.JkSjView {

    private RecyclerView recyclerView;
    private JkSjAdapter adapter;

    // Data loading is started from onResume().
    private List<JkSj> jkSjList = new ArrayList<>();
    private List<String> fpLxDmList = new ArrayList<>();

    private JkSjContract.JkSjPresenter mPresenter;

    public JkSjFragment() {
    }
    /**
     * Create an instance of the fragment.
     * @return  {@link JkSjFragment} instance.
     */
    public static JkSjFragment newInstance() {
        return new JkSjFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layoutView = inflater.inflate(R.layout.page_taxdisk_jksj, container, false);

        setToolbar(layoutView, R.id.toolbar, true);

        recyclerView = (RecyclerView)layoutView.findViewById(R.id.listView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new JkSjAdapter(getContext(), jkSjList);
        recyclerView.setAdapter(adapter);

        return layoutView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // start() must run first, because it refills fpLxDmList through showFpLxDmList. When that
        // list is empty no query is sent, since showFpLxDmList has already opened the closing
        // dialog.
        mPresenter.start();
        if (fpLxDmList.isEmpty()) {
            // Do nothing...
            return;
        }

        jkSjList.clear();
        adapter.notifyDataSetChanged();

        setWaitingDialogDelayShow(300);
        showWaitingDialog(getString(R.string.waiting_query));

        jkSjList.clear();
        adapter.notifyDataSetChanged();

        mPresenter.queryJkSj();
    }


    @Override
    public void showFpLxDmList(List<String> fpLxDmList) {
        // The caller's list is copied, so this list does not change when the presenter removes
        // codes it has queried.
        this.fpLxDmList.clear();
        this.fpLxDmList.addAll(fpLxDmList);

        if (this.fpLxDmList.isEmpty()) showNoInvoiceTypeDialog();
    }

    @Override
    public void showJkSjInfo(JkSj jkSj) {
        hideWaitingDialog();

        // One row is added per invoice type as each result arrives. The first result hides the
        // waiting dialog, and the list is only cleared again in onResume.
        jkSjList.add(jkSj);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showJkSjFailed(String errorText) {
        // The dialog is hidden and the error text is shown. Rows already received
        // stay, and the presenter queries no further types.
        hideWaitingDialog();
        showLongToast(errorText);
    }

    @Override
    public void setPresenter(JkSjContract.JkSjPresenter presenter) {
        mPresenter = presenter;
    }

    /**
     * Popup warning dialog to notify user there is no invoice define in the tax-control disk.
     */
    private void showNoInvoiceTypeDialog() {
        // Both buttons finish the activity, and the right button gets an empty label.
        new SimpleDialog(getContext(), false, false)
                .setTitle("税控盘信息")
                .setContent("发票种类信息为空，无法查询具体的发票种类的监控信息")
                .setButtonLeft("知道了").setButtonRight("")
                .setOnButtonClickListener(new SimpleDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonLeft(MaterialDialog dialog) {
                        dialog.dismiss();
                        // Close Activity or back to previous page
                        finishActivity();
                    }

                    @Override
                    public void onButtonRight(MaterialDialog dialog) {
                        dialog.dismiss();
                        // Close Activity or back to previous page
                        finishActivity();
                    }
                })
                .show();
    }
}
