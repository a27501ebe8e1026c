/*
 * Shows the online user's details in a list and lets the user log out after confirming. setupView
 * connects a RecyclerView to an AccountInfoAdapter and gives the layout a LogoutActions object.
 * onStart asks the presenter to load the user, whose details then arrive through showUserInfo.
 * Tapping a row opens the page class and tag stored on that row's FormField. When logout ends,
 * whether it succeeded or failed, the waiting dialog is hidden and the activity finishes.
 */
package com.bralevex.tcbox.flashdrawer.staff.login.ui;

import android.databinding.ViewDataBinding;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.client.model.UserInfo;
import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.databinding.PageUserInfoBinding;
import com.bralevex.tcbox.flashdrawer.dialog.SimpleDialog;
import com.bralevex.tcbox.flashdrawer.staff.login.ui.form.AccountInfoAdapter;
import com.bralevex.tcbox.flashdrawer.staff.login.ui.form.FieldBinder;
import com.bralevex.tcbox.flashdrawer.staff.login.ui.model.FormField;
import com.bralevex.tcbox.ui.base.ViewPage;

/**
 * 用户信息显示界面
 */
public class UserInfoPage extends ViewPage
        implements FieldBinder.OnItemClickListener,
        UserInfoContract.UserInfoView
{

    /**
     * Assigned by setPresenter when the presenter is constructed; onStart depends on it being set.
     */
    private UserInfoContract.UserInfoPresenter mPresenter;

    private AccountInfoAdapter adapter;

    @Override
    protected void initView(ViewDataBinding binding) {
        // The raw binding is cast here because the class extends ViewPage without a type argument,
        // so the layout from getPageLayoutId must produce a PageUserInfoBinding.
        setupView((PageUserInfoBinding) binding);
    }

    public static UserInfoPage newInstance() {
        return new UserInfoPage();
    }

    public UserInfoPage() {
    }

    @Override
    protected int getPageLayoutId() {
        return R.layout.page_user_info;
    }

    protected void setupView(PageUserInfoBinding binding) {
        binding.setPresenter(new LogoutActions());

        RecyclerView recyclerView = binding.recyclerView;

        adapter = new AccountInfoAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter supplies its own item decorations for the list.
        recyclerView.addItemDecoration(adapter.getItemDecorationManager());

        adapter.setItemClickListener(this);

        setToolbar(binding.getRoot(), R.id.toolbar, true);
    }

    @Override
    public void onStart() {
        super.onStart();
        mPresenter.start();
    }

    @Override
    public void setPresenter(UserInfoContract.UserInfoPresenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void showUserInfo(UserInfo userInfo) {
        // Fills the list rows from the given user.
        adapter.updateView(userInfo);
    }

    @Override
    public void showLogouting() {
        setWaitingDialogDelayShow(300);
        showWaitingDialog("正在退出登录，请稍等...");
    }

    @Override
    public void showLogoutSuccess() {
        hideWaitingDialog();
        closePage();
    }

    @Override
    public void showLogoutFailed(ErrorInfo error) {
        // Closes the page the same way as on success; the error itself is not displayed.
        hideWaitingDialog();
        closePage();
    }

    private void closePage() {
        finishActivity();
    }

    @Override
    public void onItemClick(View view, FormField field, int position) {
        // Opens the page class and tag carried by the tapped field; the click position is not
        // used.
        showPage(field.klass, field.tag, null, null);
    }

    public class LogoutActions{

        public void doLogout()
        {
            // Cancel only dismisses the dialog. Confirm shows the waiting dialog, starts the
            // logout and then dismisses the confirmation.
            new SimpleDialog(getContext(), false, false)
                    .setTitle("退出登录")
                    .setContent("确定退出登录？")
                    .setContentGravity(Gravity.CENTER)
                    .setButtonLeft("取消")
                    .setButtonRight("确定")
                    .setOnButtonClickListener(new SimpleDialog.OnButtonClickListener() {
                        @Override
                        public void onButtonLeft(MaterialDialog dialog) {
                            dialog.dismiss();
                        }

                        @Override
                        public void onButtonRight(MaterialDialog dialog) {
                            showLogouting();
                            mPresenter.doLogout();
                            dialog.dismiss();
                        }
                    }).show();
        }
    }
}
