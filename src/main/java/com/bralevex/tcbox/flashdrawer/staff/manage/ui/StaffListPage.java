/*
 * A page that lists a store's staff accounts, lets the user open one for editing or add one, and
 * offers an edit mode for ticking several accounts and deleting them together. Staff rows, or a
 * single message item when there are none, form one GroupedItems group whose items back a
 * MultiTypeAdapter. The page keeps its own copy of the staff list plus a selection list.
 * refreshMenu derives toolbar item visibility from isEditMode and those lists. Deletion goes
 * through the presenter; the ticked entries are removed locally and redrawn only when
 * showRemoveSuccess arrives.
 */
package com.bralevex.tcbox.flashdrawer.staff.manage.ui;

import android.databinding.ViewDataBinding;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.databinding.PageStaffListBinding;
import com.bralevex.tcbox.flashdrawer.dialog.SimpleDialog;
import com.bralevex.tcbox.flashdrawer.staff.manage.ui.staffinfo.StaffInfo;
import com.bralevex.tcbox.flashdrawer.staff.manage.ui.staffinfo.StaffListAdapter;
import com.bralevex.tcbox.flashdrawer.widget.binder.DivideBarBinder;
import com.bralevex.tcbox.flashdrawer.widget.binder.DivideEndLineBinder;
import com.bralevex.tcbox.flashdrawer.widget.binder.DivideLineBinder;
import com.bralevex.tcbox.flashdrawer.widget.binder.MessageViewBinder;
import com.bralevex.tcbox.flashdrawer.widget.model.DividerItem;
import com.bralevex.tcbox.flashdrawer.widget.model.FooterItem;
import com.bralevex.tcbox.flashdrawer.widget.model.GroupedItems;
import com.bralevex.tcbox.flashdrawer.widget.model.OrderMessageItem;
import com.bralevex.tcbox.flashdrawer.widget.model.SpaceItem;
import com.bralevex.tcbox.ui.base.ViewPage;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.multitype.MultiTypeAdapter;

public class StaffListPage extends ViewPage implements StaffListContract.StaffListView {

    /**
     * Row binder for StaffInfo items. It carries the select-mode switch and reports clicks,
     * selections and unselections to itemListener.
     */
    private StaffListAdapter staffViewBinder;
    private List<StaffInfo> staffs = new ArrayList<>();
    /**
     * Ticked entries, which are the same objects held in staffs. Each entry's isSelected flag is
     * kept in step by selectStaff, unselectStaff, selectAll and clearSelection.
     */
    private List<StaffInfo> selectedStaffs = new ArrayList<>();
    public boolean isEditMode = false;
    private StaffListContract.StaffListPresenter mPresenter;
    /**
     * These four are assigned in onCreateOptionsMenu. refreshMenu uses them without null checks,
     * so it relies on the menu having been created first.
     */
    private MenuItem addMenuItem;
    private MenuItem modifyMenuItem;
    private MenuItem allSelectMenuItem;
    private MenuItem deleteMenuItem;

    private MultiTypeAdapter adapter = new MultiTypeAdapter();
    /**
     * bindView hands groupedItems.getItems() to the adapter once. Later updates go through
     * putGroup and refresh followed by notifyDataSetChanged, with no further setItems call.
     */
    private GroupedItems groupedItems = new GroupedItems();


    @Override
    protected void initView(ViewDataBinding viewBinding) {
        bindView((PageStaffListBinding)viewBinding);
    }

    @Override
    public void updateStaffs(List<StaffInfo> staffInfos) {
        // The page's copy is replaced, redrawn, and the menu refreshed, because the modify item's
        // visibility depends on whether the list has entries.
        this.staffs.clear();
        staffs.addAll(staffInfos);
        renderStaffs(staffs);
        refreshMenu();
    }

    private void renderStaffs(List<StaffInfo> updateItems){
        // The group is built from scratch on every call under the key "staff" and then passed to
        // putGroup.
        GroupedItems.Group staffGroup = new GroupedItems.Group("staff", 0);
        for(StaffInfo cur: updateItems){
            staffGroup.add(cur);
        }
        // With no staff, a message item telling the user the list is empty and asking for a new
        // account takes the place of rows.
        if(updateItems.isEmpty()){
            staffGroup.add(new OrderMessageItem("", "员工账号列表为空，请添加新的账号"));
        }
        groupedItems.putGroup(staffGroup);
        groupedItems.refresh();
        adapter.notifyDataSetChanged();
    }

    /**
     * Each selected entry is removed from staffs only if the very same object (==) is found there.
     * The selection list is emptied afterwards, but the entries' isSelected flags are not touched
     * here.
     */
    private void removeSelectedStaffs(){
        for(StaffInfo cur: selectedStaffs){
            boolean isContain = false;
            for(StaffInfo staffInfo: staffs){
                if(staffInfo == cur){
                    isContain = true;
                    break;
                }
            }
            if(isContain){
                staffs.remove(cur);
            }
        }
        selectedStaffs.clear();
    }

    @Override
    public void showLoadingStaff() {
        // cancelAction below handles the same code 17 by cancelling the presenter's last task.
        showWaitingDialogWithDelay("正在加载员工信息...", 17);
    }

    @Override
    public void showLoadStaffsSuccess() {
        hideWaitingDialog();
    }

    @Override
    public void showLoadStaffsFailed(ErrorInfo errorInfo) {
        hideWaitingDialog();
        showShortToast(errorInfo.formatText());
    }

    @Override
    public void showRemoveSuccess() {
        hideWaitingDialog();
        // The local list shrinks only after the presenter reports success. If nothing is left,
        // edit mode is exited before the redraw so the menu goes back to normal mode.
        removeSelectedStaffs();
        if(staffs.isEmpty()){
            exitEditMode();
        }
        renderStaffs(staffs);
        refreshMenu();
    }

    @Override
    public void showRemoveError(String message) {
        // The selection is left as it was, so the same entries stay ticked for another attempt.
        hideWaitingDialog();
        showShortToast(message);
    }

    public void setPresenter(StaffListContract.StaffListPresenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each onStart calls the presenter's start, which in StaffListPresenterImpl reloads the
        // whole list.
        mPresenter.start();
    }

    @Override
    protected void cancelAction(int requestCode){
        switch (requestCode) {
            // 17 is the request code of the staff loading dialog
            case 17:
                mPresenter.cancelLastAction();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onWillBack(){
        // In edit mode the back press only leaves edit mode and false is returned. Otherwise true
        // is returned and nothing changes.
        if(isEditMode){
            exitEditMode();
            return false;
        }
        return true;
    }

    public StaffListContract.StaffListPresenter getPresenter() {
        return mPresenter;
    }

    @Override
    protected int getPageLayoutId() {
        return R.layout.page_staff_list;
    }

    protected void bindView(PageStaffListBinding binding){
        mViewBinding = binding;
        setToolbar(mViewBinding.getRoot(), R.id.toolbar, true);
        setHasOptionsMenu(true);

        staffViewBinder = new StaffListAdapter(itemListener);
        groupedItems.setHasTopDivider(false);
        // Each item class gets its own binder. StaffInfo rows use staffViewBinder, so their clicks
        // and selection changes reach itemListener.
        adapter.setItems(groupedItems.getItems());
        adapter.register(DividerItem.class, new DivideLineBinder());
        adapter.register(FooterItem.class, new DivideEndLineBinder());
        adapter.register(SpaceItem.class, new DivideBarBinder());
        adapter.register(OrderMessageItem.class, new MessageViewBinder());
        adapter.register(StaffInfo.class, staffViewBinder);

        binding.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        binding.recyclerView.setAdapter(adapter);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        inflater.inflate(R.menu.menu_staff_list_page, menu);
        addMenuItem = menu.findItem(R.id.add);
        modifyMenuItem = menu.findItem(R.id.modify);
        allSelectMenuItem = menu.findItem(R.id.all_select);
        deleteMenuItem = menu.findItem(R.id.del);

        // The menu is refreshed as soon as its items exist, so their first visibility matches the
        // current mode and list.
        refreshMenu();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        if(item.getItemId() == R.id.add){
            openAddStaff();
            return true;
        }else if(item.getItemId() == R.id.modify){
            enterEditMode();
            return true;
        }else if(item.getItemId() == R.id.all_select){
            // The all-select item toggles. With nothing ticked it ticks every staff; otherwise it
            // clears the selection. With 3 staff and 1 ticked, one press clears all and the next
            // ticks all 3. selectAll is only reached when selectedStaffs is empty, so its plain
            // add cannot create duplicates.
            if(selectedStaffs.size() == 0){
                selectAll();
            }else{
                clearSelection();
            }
            refreshMenu();
            return true;
        }else if(item.getItemId() == R.id.del){
            confirmRemove();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void selectStaff(StaffInfo staffInfo){
        staffInfo.isSelected = true;
        // The identity check means repeated select callbacks for one row leave a single entry in
        // selectedStaffs.
        boolean isSelected = false;
        for(StaffInfo cur: selectedStaffs){
            if(cur == staffInfo){
                isSelected = true;
                break;
            }
        }
        if(!isSelected){
            selectedStaffs.add(staffInfo);
        }
    }

    private void unselectStaff(StaffInfo staffInfo){
        staffInfo.isSelected = false;
        selectedStaffs.remove(staffInfo);
    }

    private void selectAll(){
        for(StaffInfo cur: staffs){
            cur.isSelected = true;
            selectedStaffs.add(cur);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Flags are reset before the list is emptied, because once it is cleared the ticked objects
     * can no longer be reached from here.
     */
    private void clearSelection(){
        for(StaffInfo cur: selectedStaffs){
            cur.isSelected = false;
        }
        selectedStaffs.clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * The count in the message is read when the dialog is built. On confirm the selectedStaffs
     * list itself, not a copy, is passed to the presenter.
     */
    private void confirmRemove(){
        new SimpleDialog(getActivity(), false, false)
                .setTitle("删除员工账号")
                .setContent("确定要删除这"+ selectedStaffs.size() +"个员工账号吗?")
                .setButtonLeft("取消")
                .setButtonRight("确定")
                .setOnButtonClickListener(new SimpleDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonLeft(MaterialDialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onButtonRight(MaterialDialog dialog) {
                        dialog.dismiss();
                        // This dialog is hidden again by showRemoveSuccess or showRemoveError.
                        showWaitingDialog("正在删除");
                        mPresenter.removeList(selectedStaffs);
                    }
                })
                .show();
    }

    private void enterEditMode(){
        // The flag is set before refreshMenu so the edit-mode items appear. The binder is switched
        // and the rows redrawn to put them into select mode.
        isEditMode = true;
        refreshMenu();
        staffViewBinder.setEnableSelectMode(isEditMode);
        adapter.notifyDataSetChanged();
    }

    private void exitEditMode(){
        isEditMode = false;
        // clearSelection resets every ticked row before select mode is switched off, so no
        // isSelected flag is left set when edit mode is entered again.
        clearSelection();
        refreshMenu();
        staffViewBinder.setEnableSelectMode(isEditMode);
        adapter.notifyDataSetChanged();
    }

    private void refreshMenu(){
        // In edit mode the add and modify items are hidden and all-select is shown. Its title
        // reads select-all when nothing is ticked and cancel otherwise, and delete shows only with
        // at least one ticked entry. In normal mode add is shown, modify only when the list has
        // entries, and all-select and delete are hidden.
        if(isEditMode){
            addMenuItem.setVisible(false);
            modifyMenuItem.setVisible(false);
            allSelectMenuItem.setVisible(true);
            deleteMenuItem.setVisible(selectedStaffs.size() > 0);
            allSelectMenuItem.setTitle(selectedStaffs.isEmpty()? "全选" : "取消");
        }else{
            allSelectMenuItem.setTitle("全选");
            addMenuItem.setVisible(true);
            modifyMenuItem.setVisible(staffs.size() > 0);
            allSelectMenuItem.setVisible(false);
            deleteMenuItem.setVisible(false);
        }
    }

    private void openAddStaff(){
        // The presenter puts a new StaffInfo into the shared model before the edit page opens, so
        // that page starts from it rather than from the last edited staff.
        mPresenter.addNewStaff();
        showPage(StaffEditPage.class, null, null);
    }

    private void openStaffEditor(StaffInfo staffInfo){
        // The clicked staff is stored in the shared model first; StaffEditPresenter.start reads it
        // from there.
        mPresenter.setEditItem(staffInfo);
        showPage(StaffEditPage.class, null, null);
    }

    /**
     * As a field initializer it exists before bindView passes it to StaffListAdapter. The select
     * and unselect callbacks refresh the menu so the delete item and the all-select title follow
     * the count.
     */
    private StaffListAdapter.OnStaffActionListener itemListener = new StaffListAdapter.OnStaffActionListener() {
        @Override
        public void onClickedStaff(StaffInfo item) {
            openStaffEditor(item);
        }

        @Override
        public void onSelectedStaff(StaffInfo item) {
            selectStaff(item);
            refreshMenu();
        }

        @Override
        public void onUnSelectedStaff(StaffInfo item) {
            unselectStaff(item);
            refreshMenu();
        }
    };

}
