/*
 * Shows the user's goods in a RecyclerView, sorted by the pinyin initial of each name, with a
 * letter sidebar for jumping, pull-to-refresh, paging when the list is scrolled to the bottom, and
 * an edit mode for selecting and deleting items. The presenter is injected through setPresenter
 * and answers queries by calling setGoodsList or updateGoodsList, which refill the one goodsList
 * instance the adapter was built with, compute sort keys, sort, and then adjust the menu and
 * sidebar. Menu state is tracked by editState together with switchEditMode. The menu items are
 * assigned only in onCreateOptionsMenu, so the methods that dereference them assume the menu
 * already exists.
 */
package com.bralevex.tcbox.flashdrawer.goods.goodsmanager.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.dialog.PinyinHelper;
import com.bralevex.tcbox.flashdrawer.goods.goodsmanager.ui.adapter.GoodsListAdapter;
import com.bralevex.tcbox.flashdrawer.goods.goodsmanager.ui.model.GoodsModel;
import com.bralevex.tcbox.flashdrawer.widget.SidebarView;
import com.bralevex.tcbox.ui.base.ViewFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Goods Display Fragment
 * Use created new goods models to update display ui.
 */
public class GoodsListFragment extends ViewFragment implements GoodsManagerContract2.View2 {

    public static final String REMOVE_GOOGS_ZERO = "REMOVE_GOOGS_ZERO";
    private RecyclerView recyclerView;
    private SidebarView sidebarView;
    private TextView indexDialogView;
    private TextView deletingText;
    private SwipeRefreshLayout refreshLayout;
    private GoodsListAdapter goodsAdapter;

    private GoodsListPresenter mPresenter;

    private List<GoodsModel> goodsList;

    private MenuItem editItem;
    private MenuItem doneItem;
    private MenuItem addItem;

    private Menu optionsMenu;


    /**
     * 0 is normal display. 1 is edit mode with nothing checked, where the edit button reads 全选. 2
     * means at least one item is checked, where the edit button reads 取消 and the done button reads
     * 删除.
     */
    private int editState;
    private int checkState;

    private AlertDialog deleteDialog;

    private Activity activity;

    String tag = "GOOSLISTFRAGMENT";

    /**
     * Set to true on entering edit mode, and reset to false whenever edit mode is left or a delete
     * completes.
     */
    public boolean isBackToGoodsList = false;

    /**
     * True when the last response held a full page of 1000 items, which allows the scroll listener
     * to request the next page.
     */
    private boolean hasMore;

    /**
     * Set as soon as a next-page request is posted, so later scroll events cannot post a second
     * one. setGoodsList reads it to append instead of replace, then clears it; showGetListError
     * also clears it.
     */
    private boolean loading;

    /**
     * Used to post presenter queries so they run after the current UI callback returns.
     */
    private Handler handler = new Handler();

    @Override
    public void setPresenter(GoodsManagerContract2.Presenter presenter) {
        // The presenter must be a GoodsListPresenter, otherwise this cast throws
        // ClassCastException.
        mPresenter = (GoodsListPresenter) presenter;
    }

    public static GoodsListFragment newInstance() {
        return new GoodsListFragment();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu is never invoked, and editItem, doneItem and
        // addItem stay null.
        setHasOptionsMenu(true);
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.page_goods_master, container,false);
        recyclerView  = (RecyclerView)view.findViewById(R.id.chooseView);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        bindViews(view);
        return view;
    }

    /**
     * Sorts goodsList in place and also hands the sidebar the TextView it uses as its letter
     * popup. Entries with "#" come before every letter entry. Otherwise firstLetter and jm are
     * concatenated and compared. For example, "A"+"APPLE" gives "AAPPLE" and "B"+"BAI" gives
     * "BBAI", so the A entry comes first. Two "#" entries are ordered by "#"+jm.
     */
    private void sortGoodsList() {
        sidebarView.setTextView(indexDialogView);
        //sort
        Collections.sort(goodsList, new Comparator<GoodsModel>() {
            @Override
            public int compare(GoodsModel lhs, GoodsModel rhs) {
                String str1  = lhs.firstLetter;
                String str2  = rhs.firstLetter;
                if(str1.equals("#") && !str2.equals("#"))
                {
                    return -1;
                }
                else if(!str1.equals("#") && str2.equals("#"))
                {
                    return  1;
                }
                else
                {
                    str1 = str1 + lhs.jm;
                    str2 = str2 + rhs.jm;
                    return str1.compareTo(str2);
                }
            }
        });
    }


    /**
     * 初始化View
     */
    private void bindViews(View v) {
        recyclerView = (RecyclerView)v.findViewById(R.id.chooseView);
        sidebarView = (SidebarView)v.findViewById(R.id.letter_index);
        indexDialogView = (TextView)v.findViewById(R.id.index_dialog);
        deletingText = (TextView)v.findViewById(R.id.deleting);
        refreshLayout = (SwipeRefreshLayout)v.findViewById(R.id.id_refresh);

        // This list is created before setupAdapter so that the adapter receives this exact
        // instance. setGoodsList only mutates it, and never replaces it.
        goodsList = new ArrayList<>();

        // On the first call the adapter is still null, so the empty new list hides the sidebar.
        updateSidebarVisibility();

        // Set up an Adapter
        setupAdapter(goodsList);

        refreshLayout.setColorSchemeResources(R.color.colorAccent);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Add and edit stay hidden until the response arrives. updateGoodsList
                        // passes data_needed as true, which makes them visible again.
                        addItem.setVisible(false);
                        editItem.setVisible(false);
                        // Reloads from the first position with a page size of 1000. Because
                        // loading is false here, setGoodsList replaces the list instead of
                        // appending to it.
                        mPresenter.queryGoodsList(0, 1000, true);
                    }
                });
            }
        });

        deleteDialog = createDeleteDialog();
    }

    private void setupAdapter(List<GoodsModel> data) {
        goodsAdapter = new GoodsListAdapter(activity, data);
        goodsAdapter.setItemOnClickedListener(new GoodsListAdapter.ItemClickListener() {
            @Override
            public void onItemClicked(GoodsModel model, int position) {
                //是否可编辑
                if (!goodsAdapter.isEditable()) {
                    mPresenter.setEditItem(model, position);

                    showNextPage();
                }
            }

            @Override
            public void onRemoveItem(GoodsModel model, int position, boolean isAdd) {
                //开始编辑模式
                if (goodsAdapter.delList.size() ==0)
                {
                    checkState = 0;
                    editState = 1;
                    editItem.setIcon(null);
                    editItem.setTitle("全选");
                    doneItem.setVisible(false);
                }
                else
                {
                    checkState = -1;
                    editState = 2;
                    editItem.setIcon(null);
                    editItem.setTitle("取消");
                    doneItem.setVisible(true);
                    doneItem.setTitle("删除");
                }
            }

            @Override
            public void onDefaultChanged(GoodsModel model, int position) {
                mPresenter.setDefaultGoodsItem(model);
            }
        });

        recyclerView.setAdapter(goodsAdapter);

        //设置方向
        final LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Paging is skipped while a pull-to-refresh is running, so a page load never
                // overlaps a full reload.
                if(refreshLayout.isRefreshing()) return;

                // The check runs only when the scroll state changes, not on every pixel scrolled.
                // The offset sent is the current list size, so after one full page the request
                // starts at 1000.
                if (isSlideToBottom(GoodsListFragment.this.recyclerView) && hasMore && !loading) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            mPresenter.queryGoodsList(goodsList.size(), 1000, true);
                        }
                    });
                    loading = true;
                }

            }
        });
        sidebarView.setOnLetterClickedListener(new SidebarView.OnLetterClickedListener() {
            @Override
            public void onLetterClicked(String s) {
                // The adapter maps the first character of the tapped letter to a row. That row is
                // then placed at the top of the list with zero offset.
                int position = goodsAdapter.getPositionForSection(s.charAt(0));
                layoutManager.scrollToPositionWithOffset(position,0);
            }
        });
    }

    //判断recycleView是否滚动到底部
    public boolean isSlideToBottom(RecyclerView recyclerView) {
        // Visible extent plus scroll offset is compared with total range. For example, extent 1200
        // plus offset 3800 against range 5000 gives true. Content shorter than the view also
        // counts as bottom, because offset 0 plus an extent at least as large as the range already
        // reaches it.
        if (recyclerView == null) return false;
        if (recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset()
                >= recyclerView.computeVerticalScrollRange())
            return true;
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        mPresenter.upFragmentTitle(getString(R.string.mine_goods));
        // Runs on every resume, including a return from the detail page, so the list always
        // reloads.
        refreshGoodsList();
    }

    private void refreshGoodsList() {
        // Passing data_needed as false means this load does not re-show add and edit by itself.
        // Only an empty result, through updateTitle, shows add.
        mPresenter.queryGoodsList(0, 1000, false);
        refreshLayout.setRefreshing(true);
    }

    /**
     * 创建工具栏
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater = new MenuInflater(activity);
        inflater.inflate(R.menu.menu_goods_item_edit, menu);
        this.editItem = menu.findItem(R.id.edit);
        this.doneItem = menu.findItem(R.id.done);
        this.addItem = menu.findItem(R.id.add);

        //set invisible
        this.addItem.setVisible(false);
        this.editItem.setVisible(false);

        optionsMenu = menu;
        //normal editorMode
        editState = 0;

        //normal Mode
        if(goodsList!=null && goodsList.size()>0)
            this.doneItem.setVisible(false);
        else {
            this.editItem.setVisible(false);
            this.doneItem.setVisible(false);
        }

        // Mode 3 only enables pull-to-refresh and recomputes the sidebar, without changing any
        // menu item.
        switchEditMode(3);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.add) {
            mPresenter.setEditItem(new GoodsModel(), -1);
            showNextPage();
        } else if (id == R.id.edit) {
            // Each press of the edit button advances the state: 0 enters edit mode, 1 checks all
            // items, and 2 unchecks all items.
            switch (editState) {
                case 0: //normal mode
                    //edit mode
                    switchEditMode(1);
                    isBackToGoodsList = true;
                    editState = 1;
                    editItem.setVisible(true);
                    doneItem.setVisible(false);
                    editItem.setIcon(null);
                    editItem.setTitle("全选");
                    scrollToDefaultItem();
                    break;
                case 1: //全选
                    editState = 2;
                    editItem.setIcon(null);
                    editItem.setTitle("取消");
                    doneItem.setVisible(true);
                    doneItem.setTitle("删除");
                    //set checked delList
                    goodsAdapter.allCheck();
                    break;
                case 2: //取消
                    editState = 1;
                    editItem.setIcon(null);
                    editItem.setTitle("全选");
                    doneItem.setVisible(false);
                    //cancel all checked
                    goodsAdapter.cancelAllCheck();
                    break;
            }
            return true;
        } else if (id == R.id.done) {
            // With nothing checked, done simply leaves edit mode. With checked items, it asks for
            // confirmation before deleting.
            if (goodsAdapter.delList.size() == 0) {
                //Done Mode
                switchEditMode(2);
                goodsAdapter.clearDelList();
                //reset checked editState
                editState = 0;
                isBackToGoodsList = false;
                editItem.setIcon(R.drawable.ic_goods_edit);
            } else {
                //删除
                showDeleteConfirm();
            }
        }
        // Only the edit branch returns true directly. The add and done branches fall through to
        // the superclass result.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Always leaves edit mode on stop, so the fragment shows the normal list when it returns.
        backToDisplayList();
    }

    //show Delete dialog
    private void showDeleteConfirm() {
        // The message is rebuilt on each show from the current checked count, for example 3 gives
        // "确定要删除这3个商品吗?".
        deleteDialog.setMessage("确定要删除这"+ goodsAdapter.delList.size() + "个商品吗?");
        deleteDialog.show();
        // AlertDialog only creates its buttons once it is shown, so the colors can only be set
        // after show().
        deleteDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
        deleteDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
    }

    @NonNull
    private AlertDialog createDeleteDialog() {
        Log.i("showCheckDelDialog", "log");
        // Built once in bindViews and reused for every delete; only the message changes between
        // uses.
        AlertDialog deleteDialog = new AlertDialog.Builder(getContext())
                .create();

        deleteDialog.setTitle("提示");
        deleteDialog.setButton(AlertDialog.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                //执行删除操作
                showWaitingDialog("正在删除...");
                // Success is handled in notifyUpdateView, and failure in showErrorInfo, which
                // restores edit state when given the delete-failure text.
                mPresenter.deleteGoods(goodsAdapter.delList);
            }
        });

        deleteDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        return deleteDialog;
    }

    /**
     * switchEditMode
     //0:初始化
     //1:进入编辑
     //2:退出编辑
     //3:进入
     */
    private void switchEditMode(int editMode) {
        // Mode 1 hides the sidebar directly. Modes 2 and 3 recompute it instead, and in mode 2 the
        // adapter's edit flag is switched off first so the recomputation can show it. Any other
        // value does nothing.
        switch (editMode) {
            case 0:
                editItem.setVisible(false);
                doneItem.setVisible(false);
                goodsAdapter.enableEdit(false);
                refreshLayout.setEnabled(true);
                break;
            case 1:
                addItem.setVisible(false);
                editItem.setVisible(false);
                doneItem.setVisible(true);
                //delete mode data
                sidebarView.setVisibility(View.INVISIBLE);
                goodsAdapter.enableEdit(true);
                refreshLayout.setEnabled(false);
                break;
            case 2:
                addItem.setVisible(true);
                editItem.setVisible(true);
                doneItem.setVisible(false);
                goodsAdapter.enableEdit(false);
                refreshLayout.setEnabled(true);
                updateSidebarVisibility();
                break;
            case 3:
                refreshLayout.setEnabled(true);
                updateSidebarVisibility();
                break;
        }
    }


    /**
     * Precedence is: edit mode hides the sidebar, then an empty list hides it, and otherwise it is
     * shown. A null list falls through to visible.
     */
    private void updateSidebarVisibility() {
        //set Sidebar visible
        if(goodsAdapter!=null&&goodsAdapter.isEditable()) {
            sidebarView.setVisibility(View.INVISIBLE);
        }
        else if(goodsList!=null && goodsList.size()==0) {
            sidebarView.setVisibility(View.INVISIBLE);
        }
        else {
            sidebarView.setVisibility(View.VISIBLE);
        }
    }

    private void scrollToDefaultItem() {
        // The adapter computes the default item's index within goodsList, and the list scrolls to
        // that index.
        recyclerView.scrollToPosition(goodsAdapter.getmDefaultPosition(goodsList));
    }

    //验证fragment active
    @Override
    public boolean isActive() {
        // Returns true only while this fragment is added to an activity.
        return isAdded();
    }

    //update fragment title
    private void updateTitle(int size) {
        // The count shown is the size of the latest response, not the whole list. For example, a
        // second page of 200 items shows 200. A count of 0 leaves only the add button visible.
        mPresenter.upFragmentTitle(getString(R.string.mine_goods) + "(" + String.valueOf(size) + ")");
        if(size ==0) {
            editItem.setVisible(false);
            doneItem.setVisible(false);
            addItem.setVisible(true);
        }
    }

    /**
     * 更新商品集合
     */
    @Override
    public void setGoodsList(List<GoodsModel> data, boolean data_needed) {
        //show data
        // Unless a next page is pending, the list is cleared and refilled in place, never
        // reassigned, because this same instance was handed to the adapter in bindViews.
        if (!loading) {
            goodsList.clear();
        }
        loading = false;
        goodsAdapter.notifyDataChanged();
        goodsList.addAll(data);

        //生成拼音
        PinyinHelper pinyinHelper = PinyinHelper.getInstance();
        for(GoodsModel model: goodsList) {
            model.jm = pinyinHelper.getPinyin(model.name.trim()).toUpperCase();

            //若头字母为英文字母，显示该英文字母
            String firstLetter = model.jm.substring(0, 1);
            if(firstLetter.matches("[A-Z]")) {
                model.firstLetter = firstLetter;
            }
            else {
                model.firstLetter = "#";
            }
        }

        // A full page of 1000 means more items may exist. For example, 1000 items set hasMore true
        // and the next bottom scroll asks from offset 1000, while 350 items set it false.
        if (data.size() < 1000) {
            goodsAdapter.mHasMore = false;
            hasMore = false;
        } else {
            goodsAdapter.mHasMore = true;
            hasMore = true;
        }

        // Menu items are touched only once the menu exists. The size-0 check at the end overrides
        // the earlier branches, hiding both edit and done.
        if(optionsMenu!=null) {
            if(goodsAdapter.isEditable()) {
                editItem.setVisible(false);
                doneItem.setVisible(true);
            }
            else {
                if(goodsList.size()>0) {
                    doneItem.setVisible(false);
                }
                else {
                    editItem.setVisible(false);
                    doneItem.setVisible(true);
                }
            }

            if(goodsList.size() ==0) {
                editItem.setVisible(false);
                doneItem.setVisible(false);
            }
        }

        //sort Goods List By Pinyin
        sortGoodsList();

        updateSidebarVisibility();

        // The presenter's default item is handed to the adapter before the repaint, so the scroll
        // that follows can find its position.
        goodsAdapter.setDefaultItem(mPresenter.getDefaultGoodsItem());
        goodsAdapter.notifyDataChanged();

        scrollToDefaultItem();

        // The addItem null check covers responses that arrive before the menu is created, since
        // both items are set in onCreateOptionsMenu.
        if(data_needed && addItem!=null) {
            addItem.setVisible(true);
            editItem.setVisible(true);
        }
        updateTitle(data.size());
    }
    /**
     * 根据最新的商品信息，更新商品列表
     */
    @Override
    public void updateGoodsList(List<GoodsModel> data) {
        hideWaitingDialog();
        // Every response routed through this method re-shows add and edit, and then ends the
        // refresh spinner.
        setGoodsList(data, true);
        refreshLayout.setRefreshing(false);
    }


    @Override
    public void showGetListError(String errorMsg) {
        hideWaitingDialog();
        // Clearing loading lets the next bottom scroll retry the page that failed.
        loading = false;
        refreshLayout.setRefreshing(false);
        showLongToast(errorMsg);
    }

    @Override
    public void showErrorInfo(String errorMsg) {
        showLongToast(errorMsg);
        // Only this exact message text triggers the restore of edit state, so any other error
        // leaves the selection in place.
        if(errorMsg.equals("删除商品信息失败")) {
            this.resetEditState();
        }
    }
    @Override
    public void showSetDefaultGoodsResponse(boolean isSuccess, String noticeMsg) {
        if (!isSuccess) {
            showShortToast(noticeMsg);
        }
    }

    @Override
    public void notifyUpdateView() {
        resetAfterDelete();
    }

    @Override
    protected void cancelAction(int action) {
        if (action == 17) {
            // For action 17, any pending list query is cancelled and the activity is finished; any
            // other action is ignored.
            mPresenter.cancelQueryGoodsList();
            finishActivity();
        }
    }

    /**
     * Leaves edit mode, empties the selection, and requests the first page again with data_needed
     * set, so the list and menu reflect the deletion.
     */
    private void resetAfterDelete() {
        hideWaitingDialog();
        switchEditMode(2);
        editState = 0;
        editItem.setIcon(R.drawable.ic_goods_edit);
        goodsAdapter.clearDelList();
        goodsAdapter.delList.clear();

        mPresenter.queryGoodsList(0, 1000, true);

        isBackToGoodsList = false;

    }

    //删除失败后恢复编辑状态
    private void resetEditState() {
        hideWaitingDialog();
        switchEditMode(2);
        editState = 0;
        editItem.setIcon(R.drawable.ic_goods_edit);
        goodsAdapter.delList.clear();
        goodsAdapter.cancelAllCheck();
        notifyListDataChange();
    }


    //return items choose Mode
    public void backToDisplayList() {
        goodsAdapter.cancelAllCheck();
        switchEditMode(2);
        //reset checked editState
        editState = 0;
        isBackToGoodsList = false;
        editItem.setIcon(R.drawable.ic_goods_edit);
    }


    //goods Item switch Data,Notify View
    public void notifyListDataChange() {
        goodsAdapter.notifyDataChanged();
    }
}
