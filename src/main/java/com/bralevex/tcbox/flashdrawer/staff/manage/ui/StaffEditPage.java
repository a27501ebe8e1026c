/*
 * Edits or creates one staff account and reports each presenter result back to the user. The page
 * sends load, save, delete and password-reset work to a StaffManageContract.Presenter, shows a
 * cancellable waiting dialog for each, and hides it in the matching show callback. The inner
 * FormBinder holds the form state: it validates the two text fields, keeps a working copy of the
 * role list with its default selection, and builds the StaffInfo sent on commit. Add or edit mode
 * follows from the uid last passed to setFormData, and it drives the title, whether the account
 * field can be edited, and the options menu.
 */
package com.bralevex.tcbox.flashdrawer.staff.manage.ui;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.databinding.EditStaffBinding;
import com.bralevex.tcbox.flashdrawer.dialog.PinyinHelper;
import com.bralevex.tcbox.flashdrawer.dialog.SimpleDialog;
import com.bralevex.tcbox.flashdrawer.staff.manage.ui.staffinfo.RoleListAdapter;
import com.bralevex.tcbox.flashdrawer.staff.manage.ui.staffinfo.StaffInfo;
import com.bralevex.tcbox.ui.form.BaseForm;
import com.bralevex.tcbox.ui.form.Form;
import com.bralevex.tcbox.ui.form.item.FormItem;
import com.bralevex.tcbox.ui.form.item.ItemFactory;
import com.bralevex.tcbox.ui.form.item.StringValidator;
import com.bralevex.tcbox.ui.form.item.TextViewItem;
import com.bralevex.tcbox.ui.form.item.ValueItem;
import com.bralevex.tcbox.ui.base.ViewPage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StaffEditPage extends ViewPage implements StaffManageContract.View2 {
    /**
     * Must be set through setPresenter before onStart, which calls it with no null check.
     */
    private StaffManageContract.Presenter mPresenter;
    /**
     * True when the staff shown has an empty uid. It is set in FormBinder.setFormData and read
     * when the options menu is built, so the delete and reset items exist only when editing.
     */
    private boolean addMode;

    /**
     * Static, so it is shared by every instance of this page: the first account created after the
     * class loads gets a confirmation dialog, and every later one only a toast.
     */
    private static boolean accountCreatedNoticeShown;

    @Override
    protected void initView(ViewDataBinding viewBinding) {
        bindView((EditStaffBinding) viewBinding);
    }

    @Override
    public void setRoleList(@NonNull List<StaffInfo.RoleInfo> roleList) {
        formBinder.setRoleList(roleList);
    }

    @Override
    public void showLoadingStaff() {
        // Uses the shared action id, so cancelling this dialog reaches cancelAction and the
        // presenter's pending load.
        showWaitingDialogWithDelay("\u5237\u65b0\u5458\u5de5\u4fe1\u606f\u4e2d...", WAITING_STAFF_ACTION);
    }

    @Override
    public void showLoadStaffSuccess() {
        hideWaitingDialog();
    }

    @Override
    public void showLoadStaffFailed(ErrorInfo errorInfo) {
        hideWaitingDialog();
        showShortToast(errorInfo.formatText());
    }

    @Override
    public void showStaff(StaffInfo staffInfo) {
        formBinder.setFormData(staffInfo);
    }

    @Override
    public void showCommitSuccess() {
        hideWaitingDialog();

        // An empty uid means the submitted form was a new account, so on success the form is reset
        // for the next entry; an existing staff keeps its values and only gets a toast.
        if (formBinder.uidField.getValue().isEmpty()) {
            // Built before resetForm runs, so it uses the name as it was submitted.
            String message = formBinder.realNameField.getValue() +
                    " \u7684\u8d26\u53f7\u5df2\u7ecf\u521b\u5efa\u6210\u529f\uff0c\u8bf7\u7559\u610f\u63a5\u6536\u77ed\u4fe1";
            formBinder.resetForm();
            if (accountCreatedNoticeShown) {
                showShortToast(message);
            } else {
                showConfirmMessage("\u521b\u5efa\u8d26\u53f7", message);
                accountCreatedNoticeShown = true;
            }
        } else {
            showShortToast("\u4fdd\u5b58\u6210\u529f");
        }
    }

    @Override
    public void showCommitFailed(ErrorInfo errorInfo) {
        hideWaitingDialog();

        // Same add-or-edit test as showCommitSuccess; only the add case shows the error detail.
        if (formBinder.uidField.getValue().isEmpty()) {
            showShortToast("\u6dfb\u52a0\u5458\u5de5\u8d26\u53f7\u5931\u8d25\uff1a\n" + errorInfo.formatText());
        } else {
            showShortToast("\u4fdd\u5b58\u5931\u8d25");
        }
    }

    @Override
    public void showRemoveStaffSuccess() {
        hideWaitingDialog();
        showShortToast("\u5220\u9664\u8d26\u53f7\u6210\u529f");
        backPage(null, null);
    }

    @Override
    public void showRemoveStaffFailed(ErrorInfo errorInfo) {
        hideWaitingDialog();
        showShortToast("\u5220\u9664\u8d26\u53f7\u5931\u8d25\uff1a\n" + errorInfo.formatText());
    }

    @Override
    public void showResetPwdSuccess(String account) {
        hideWaitingDialog();
        showShortToast("\u91cd\u7f6e\u5bc6\u7801\u6210\u529f\uff0c\u8bf7\u7559\u610f\u63a5\u6536\u77ed\u4fe1");
    }

    @Override
    public void showResetPwdFailed(ErrorInfo errorInfo) {
        hideWaitingDialog();
        showLongToast(errorInfo.formatText());
    }

    public void setPresenter(StaffManageContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    protected int getPageLayoutId() {
        return R.layout.page_edit_staff;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, not only the first, so the presenter is started again whenever the
        // page returns.
        mPresenter.start();
    }

    /**
     * The binding gets a FormCommitter to call on submit, and the FormBinder takes over the
     * fields. formBinder stays null until this runs, so every callback that uses it depends on
     * initView having run first.
     */
    protected void bindView(EditStaffBinding viewBinding) {
        viewBinding.setPresenter(new FormCommitter());
        setToolbar(viewBinding.getRoot(), R.id.toolbar, true);
        setHasOptionsMenu(true);
        formBinder = new FormBinder(viewBinding);
    }

    @Override
    protected void cancelAction(int actionId) {
        // Only the shared waiting id is handled; other ids are ignored.
        switch (actionId) {
            case WAITING_STAFF_ACTION:
                mPresenter.cancelLastAction();
                break;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // No menu is inflated in add mode, because there is no existing account to delete or
        // reset.
        if (!addMode) {
            inflater.inflate(R.menu.menu_modify_staff, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId ==R.id.del_staff) {
            // Both actions ask for confirmation first and name the staff by the current real-name
            // field value.
            confirmDelete(formBinder.realNameField.getValue());
            return true;
        } else if (itemId == R.id.reset_staff) {
            confirmResetPwd(formBinder.realNameField.getValue());
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Either button dismisses the dialog; only the right one goes on to resetPassword.
     */
    private void confirmResetPwd(String accountName) {
        new SimpleDialog(getContext(), false, false).setTitle("\u5458\u5de5\u8d26\u53f7")
                .setContent(String.format("\u4f60\u786e\u5b9a\u9700\u8981\u91cd\u7f6e %s \u7684\u8d26\u53f7\u5bc6\u7801", accountName))
                .setButtonLeft("\u53d6\u6d88")
                .setButtonRight("\u91cd\u7f6e")
                .setOnButtonClickListener(new SimpleDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonLeft(MaterialDialog dlg) {
                        dlg.dismiss();
                    }

                    @Override
                    public void onButtonRight(MaterialDialog dlg) {
                        dlg.dismiss();
                        resetPassword();
                    }
                }).show();
    }

    /**
     * Same two-button flow as confirmResetPwd, ending in removeStaff instead.
     */
    private void confirmDelete(String accountName) {
        new SimpleDialog(getContext(), false, false).setTitle("\u4fee\u6539\u5458\u5de5\u4fe1\u606f")
                .setContent(String.format("\u4f60\u786e\u5b9a\u9700\u8981\u5220\u9664 %s \u7684\u8d26\u53f7\uff1f", accountName))
                .setButtonLeft("\u53d6\u6d88")
                .setButtonRight("\u5220\u9664")
                .setOnButtonClickListener(new SimpleDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonLeft(MaterialDialog dlg) {
                        dlg.dismiss();
                    }

                    @Override
                    public void onButtonRight(MaterialDialog dlg) {
                        dlg.dismiss();
                        removeStaff();
                    }
                }).show();
    }

    /**
     * Form model for the page. Validation comes from BaseForm through putItem and the FormListener
     * callbacks, roleItems backs the role checkboxes, and getFormData and setFormData convert
     * between the widgets and StaffInfo.
     */
    private class FormBinder extends BaseForm<StaffInfo> implements View.OnFocusChangeListener,
            Form.FormListener {
        /**
         * Working copies shown by roleAdapter; their isEnabled flags hold the current selection
         * and are never the caller's own objects.
         */
        private List<StaffInfo.RoleInfo> roleItems = new ArrayList<>();
        private RoleListAdapter roleAdapter;
        /**
         * Ids of the roles that arrived enabled in setRoleList. They become the default selection
         * when a staff has no known active role or when the role item is reset.
         */
        private Set<String> enabledRoleIds = new LinkedHashSet<>();
        /**
         * Maps rid to the shown copy so incoming roles resolve to roleItems entries; if two roles
         * share a rid, the later copy wins.
         */
        private Map<String, StaffInfo.RoleInfo> roleById = new HashMap<>();
        /**
         * Last StaffInfo set on the form; getFormData starts from it, so fields the form does not
         * edit are sent back as they were.
         */
        private FormItem<StaffInfo> formState = new ValueItem<>(new StaffInfo());
        /**
         * Empty in add mode; after a commit, its value chooses the success and failure messages.
         */
        private FormItem<String> uidField = new ValueItem<>("");
        /**
         * Its reset is handled in onResetItem, which restores the default roles.
         */
        private FormItem<String> roleField = new ValueItem<>("");

        private TextViewItem userNameField, realNameField;

        public FormBinder(EditStaffBinding viewBinding) {
            userNameField = (TextViewItem) ItemFactory.create(viewBinding.userName);
            realNameField = (TextViewItem) ItemFactory.create(viewBinding.realName);

            // Account pattern: a 1, then one of 3, 5, 7 or 8, then nine more digits, eleven
            // characters in all, so 13812345678 fits and 12812345678 does not. The real name needs
            // at least two characters, and the role item has no validator.
            putItem(userNameField, new StringValidator("\u8bf7\u8f93\u5165\u5458\u5de5\u7684\u624b\u673a\u53f7\u7801")
                    .addFormat("[1][3578]\\d{9}", "\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u624b\u673a\u53f7"))
                    .putItem(realNameField, new StringValidator("\u8bf7\u8f93\u5165\u5458\u5de5\u7684\u771f\u5b9e\u4fe1\u606f")
                            .addMinLength(2, "\u59d3\u540d\u6700\u5c11\u4e3a2\u4e2a\u5b57\u7b26"))
                    .putItem(roleField, null);
            setFormListener(this);

            // The adapter shares the roleItems list, so changes to it appear after
            // notifyDataSetChanged.
            roleAdapter = new RoleListAdapter(roleItems);
            viewBinding.roleList.setLayoutManager(new LinearLayoutManager(StaffEditPage.this.getContext()));
            viewBinding.roleList.setAdapter(roleAdapter);

            viewBinding.realName.setOnFocusChangeListener(this);
        }

        /**
         * Replaces the role catalogue. Each role is copied, its incoming isEnabled survives only
         * as a default in enabledRoleIds, and the copy starts unchecked. Example: A (enabled) and
         * B give roleItems [A off, B off] and defaults {A}. The adapter is not notified here;
         * setFormData does that.
         */
        public void setRoleList(List<StaffInfo.RoleInfo> roleList) {
            roleItems.clear();
            enabledRoleIds.clear();
            roleById.clear();
            for (StaffInfo.RoleInfo r : roleList) {
                StaffInfo.RoleInfo newRole = r.copy();
                if (newRole.isEnabled) {
                    enabledRoleIds.add(newRole.rid);
                }
                newRole.isEnabled = false;
                roleItems.add(newRole);
                roleById.put(newRole.rid, newRole);
            }
        }

        /**
         * All shown copies are cleared, then each incoming rid found in roleById takes its
         * isEnabled, and unknown rids are skipped. Example: incoming [C on] with C not in the
         * catalogue leaves nothing active, so the defaults come back.
         */
        public void setSelectedRole(List<StaffInfo.RoleInfo> roleList) {
            for (StaffInfo.RoleInfo role : roleItems) {
                role.isEnabled = false;
            }

            boolean hasActive = false;
            for (StaffInfo.RoleInfo r : roleList) {
                StaffInfo.RoleInfo item = roleById.get(r.rid);
                if (item == null)
                    continue;

                item.isEnabled = r.isEnabled;
                if (item.isEnabled)
                    hasActive = true;
            }

            // No known role selected: fall back to the default roles
            if (!hasActive) {
                resetSelectedRoles();
            }
        }

        /**
         * Merges the selection into roleList in place. A role already present by rid gets its
         * isEnabled updated, a missing one is appended as a copy, and entries for roles not shown
         * stay as they were. If a rid appears twice in roleList, only the first entry is updated.
         */
        public void getSelectedRole(List<StaffInfo.RoleInfo> roleList) {
            for (StaffInfo.RoleInfo r : roleItems) {
                StaffInfo.RoleInfo target = findRole(roleList, r.rid);
                if (target == null) {
                    roleList.add(r.copy());
                } else {
                    target.isEnabled = r.isEnabled;
                }
            }
        }

        /**
         * Selects exactly the default roles from setRoleList; the caller must refresh the adapter.
         */
        public void resetSelectedRoles() {
            for (StaffInfo.RoleInfo role : roleItems) {
                role.isEnabled = enabledRoleIds.contains(role.rid);
            }
        }

        /**
         * Linear search by rid; returns the first match, or null if there is none.
         */
        private StaffInfo.RoleInfo findRole(List<StaffInfo.RoleInfo> roleList, String roleId) {
            for (StaffInfo.RoleInfo r : roleList) {
                if (r.rid.equals(roleId)) {
                    return r;
                }
            }
            return null;
        }

        @Override
        public StaffInfo getFormData() {
            // Overwrites uid, account and name on the stored copy with current values, then merges
            // the checkbox selection into its roleList.
            StaffInfo item = formState.getValue().copy();
            item.uid = uidField.getValue();
            item.account = TextViewItem.getText(((EditStaffBinding) mViewBinding).userName);
            item.realName = TextViewItem.getText(((EditStaffBinding) mViewBinding).realName);
            getSelectedRole(item.roleList);
            return item;
        }

        @Override
        public void setFormData(StaffInfo item) {
            formState.setValue(item.copy());
            // This uid sets the mode below and later picks the add or edit branch in the commit
            // callbacks.
            uidField.setValue(item.uid);
            ((EditStaffBinding) mViewBinding).userName.setText(item.account);
            ((EditStaffBinding) mViewBinding).realName.setText(item.realName);
            // An empty uid means a new account: the add title is shown and the account can be
            // typed. In edit mode the account field is disabled.
            addMode = item.uid.isEmpty();
            ((EditStaffBinding) mViewBinding).pageTitle.setText(addMode ? R.string.title_add_staff :
                    R.string.title_edit_staff);
            ((EditStaffBinding) mViewBinding).userName.setEnabled(addMode);
            // Needs setRoleList to have filled roleById first; with an empty catalogue every
            // incoming role is skipped and nothing is selected.
            setSelectedRole(item.roleList);
            roleAdapter.notifyDataSetChanged();
        }

        @Override
        public void onCheckItemError(FormItem item, ErrorInfo errorInfo) {
            // Shows the validator message and moves focus to the failing field.
            showShortToast(errorInfo.text);
            requestFocusFor(item.getView());
        }

        @Override
        public void onEnabledItem(FormItem formItem, boolean isEnabled) {
        }

        @Override
        public void onResetItem(FormItem formItem) {
            // When the account item is reset, focus goes back to the account field.
            if (formItem == userNameField) {
                new Runnable() {
                    @Override
                    public void run() {
                        userNameField.getView().requestFocus();
                    }
                }.run();
            }
            // Resetting the role item restores the default selection and redraws the list.
            if (formItem == roleField) {
                resetSelectedRoles();
                roleAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
        }

        /**
         * Takes each character in turn. If its default-charset encoding needs two or more bytes,
         * it goes through PinyinHelper.convert; otherwise it is kept as it is. The first character
         * of each non-null piece is appended, so "ab" gives "ab" and an empty input gives "".
         */
        public String getPinYinAbbr(String chinese){
            PinyinHelper instance = PinyinHelper.getInstance();
            StringBuilder sb=new StringBuilder();
            for(int i=0;i<chinese.length();i++){
                String pinYin = chinese.substring(i, i + 1);
                //判断是否为汉字字符
                if(pinYin.getBytes().length>=2){
                    pinYin = instance.convert(pinYin);
                }
                if(pinYin != null){
                    sb.append(pinYin.charAt(0));
                }
            }
            return sb.toString();
        }
    }

    private FormBinder formBinder;

    /**
     * Set as the binding's presenter in bindView, so the layout can reach commitForm.
     */
    public class FormCommitter {
        public void commitForm() {
            // Nothing is sent unless the form check reports OK.
            if (formBinder.checkForm(true).isOK()) {
                saveStaff();
            }
        }
    }

    /**
     * Each of these three actions first shows the waiting dialog under the shared id, so the user
     * can cancel; the matching presenter callback hides it again.
     */
    private void removeStaff() {
        showWaitingDialogWithDelay("\u6b63\u5728\u5220\u9664\u5458\u5de5\u8d26\u53f7...", WAITING_STAFF_ACTION);
        // Sends the whole form data, not just the uid.
        mPresenter.commitRemove(formBinder.getFormData());
    }

    private void saveStaff() {
        showWaitingDialogWithDelay("\u6b63\u5728\u4fdd\u5b58\u5458\u5de5\u4fe1\u606f...", WAITING_STAFF_ACTION);
        mPresenter.commitStaff(formBinder.getFormData());
    }

    private void resetPassword() {
        showWaitingDialogWithDelay("\u6b63\u5728\u91cd\u7f6e\u8d26\u53f7\u5bc6\u7801...", WAITING_STAFF_ACTION);
        // The reset is keyed by the account field's value, not by uid.
        mPresenter.resetPwd(formBinder.userNameField.getValue());
    }

    // Shared id of every waiting dialog on this page; cancelling it cancels the presenter's last action
    private static final int WAITING_STAFF_ACTION = 17;
}
