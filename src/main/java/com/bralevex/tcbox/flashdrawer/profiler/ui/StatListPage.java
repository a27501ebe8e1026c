/*
 * Shows the selected device and a menu of four statistics pages, and lets the user clear that
 * device's records. On each resume the presenter's start writes the selected device into the
 * deviceId view, and a row click opens the page class stored in that row. The binding's
 * ClearPresenter asks for confirmation, then shows the waiting dialog and calls the presenter's
 * clearRecords. The result comes back through showClearSuccess, which goes back a page, or through
 * showClearFailed, which shows a toast.
 */
package com.bralevex.tcbox.flashdrawer.profiler.ui;

import android.databinding.ViewDataBinding;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.binding.PageProfileStatListBinding;
import com.bralevex.tcbox.flashdrawer.dialog.SimpleDialog;
import com.bralevex.tcbox.flashdrawer.profiler.requeststat.ErrorRecordPage;
import com.bralevex.tcbox.flashdrawer.profiler.requeststat.ErrorStatPage;
import com.bralevex.tcbox.flashdrawer.profiler.requeststat.RequestTimePage;
import com.bralevex.tcbox.flashdrawer.profiler.requeststat.RequestTimeStatFragment;
import com.bralevex.tcbox.flashdrawer.staff.login.ui.form.FieldBinder;
import com.bralevex.tcbox.flashdrawer.staff.login.ui.model.FormField;
import com.bralevex.tcbox.ui.base.ViewPage;

/**
 * 统计数据列表页
 *
 */

public final class StatListPage extends ViewPage
    implements RecordsContract.View2, FieldBinder.OnItemClickListener {

    private StatListAdapter statAdapter;
    private RecordsContract.Presenter mPresenter;

    @Override
    protected int getPageLayoutId() {
        return R.layout.page_profile_stat_list;
    }

    @Override
    protected void initView(ViewDataBinding viewBinding) {
        bindView((PageProfileStatListBinding)viewBinding);
    }

    protected void bindView(PageProfileStatListBinding binding) {
        setToolbar(binding.getRoot(), R.id.toolbar, true);

        // The binding receives a ClearPresenter instead of mPresenter itself, and ClearPresenter's
        // clearRecords only opens the confirmation dialog.
        binding.setPresenter(new ClearPresenter());

        RecyclerView statItemList = binding.statItemList;

        statAdapter = new StatListAdapter(getActivity());
        statItemList.setAdapter(statAdapter);
        statItemList.setLayoutManager(new LinearLayoutManager(getContext()));
        statItemList.addItemDecoration(statAdapter.getItemDecorationManager());
        statAdapter.setItemClickListener(this);

        // 添加这几个统计项
        statAdapter.setItem("请求时间记录", RequestTimePage.class);
        statAdapter.setItem("请求时间统计", RequestTimeStatFragment.class);

        statAdapter.setItem("错误代码记录", ErrorRecordPage.class);

        statAdapter.setItem("错误代码统计", ErrorStatPage.class);

        // All four rows must be set before this call, because updateItemList copies entries only
        // while the shown list is empty. A setItem made afterwards would not appear.
        statAdapter.updateItemList();
    }

    /* 点选某个统计项后，显示对应的页面
     */
    @Override
    public void onItemClick(View view, FormField item, int adapterPosition) {
        // A row without a class does nothing. All four rows set in bindView carry one. The row's
        // tag is passed on to showPage.
        if (item.klass != null) {
            showPage(item.klass, item.tag, null, null);
        }
    }

    /* 清除当前设备的记录
     */
    // 清除设备记录，需要再次确认一下
    public class ClearPresenter {
        /**
         * Only opens the confirmation dialog. The actual clearing starts from the dialog's right
         * button.
         */
        public void clearRecords() {
            showClearConfirm();
        }
    }

    /**
     * 清除记录，需要操作员确认一下
     */
    private void showClearConfirm() {
        SimpleDialog dialog = new SimpleDialog(getActivity(),
            false, false);
        dialog.setTitle("警告")
            .setContent("此操作会清除这个设备的所有记录，确定需要清除吗？")
            .setButtonLeft("取消")
            .setButtonRight("清除")
            .setOnButtonClickListener(new SimpleDialog.OnButtonClickListener() {
                @Override
                public void onButtonLeft(MaterialDialog dialog) {
                    dialog.dismiss();
                }

                @Override
                public void onButtonRight(MaterialDialog dialog) {
                    // The confirm dialog closes first. showClearing runs before clearRecords so
                    // the waiting dialog is already up when a callback tries to hide it.
                    dialog.dismiss();

                    // 清除设备数据
                    showClearing();
                    mPresenter.clearRecords();
                }
            }).show();
    }

    /**
     * 显示当前的设备
     *
     */
    public void setSelectedDevice(String deviceId) {
        ((PageProfileStatListBinding)mViewBinding).deviceId.setText(deviceId);
    }

    /* -------- View2[Presenter] 的实现 -------- */

    /**
     * 显示清除设备数据
     */
    @Override
    public void showClearing() {
        // Hidden again by showClearSuccess or showClearFailed.
        showWaitingDialogWithDelay("正在清除记录...", 1);
    }

    @Override
    public void showClearSuccess() {
        hideWaitingDialog();

        // A successful clear leaves this page. A failure keeps the page open, so the user can try
        // again.
        backPage(null, null);   // 返回上一页
    }

    @Override
    public void showClearFailed(ErrorInfo error) {
        hideWaitingDialog();
        showShortToast(error.formatText());
    }

    // Presenter
    @Override
    public void setPresenter(RecordsContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    protected void cancelAction(int requestCode) {
        // The requestCode is ignored, and every cancel is forwarded to the presenter's
        // cancelAction.
        mPresenter.cancelAction();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The device label is refreshed on each resume, because the selection may have changed
        // while the page was in the background.
        mPresenter.start();
    }

}
