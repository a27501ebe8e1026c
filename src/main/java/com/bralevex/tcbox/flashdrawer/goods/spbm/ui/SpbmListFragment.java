/*
 * Shows SpbmItem entries in a RecyclerView with a toolbar search box, and hands every user action
 * to a SpbmListContract.ListPresenter that calls back into the view methods here. The presenter
 * must be injected through setPresenter before onResume, because onResume starts the load with it
 * right away. Tapping a catalog item drills down a level. Tapping a leaf either returns it to the
 * calling activity or opens the next page. Home first closes an open search and then climbs one
 * catalog level, and each change to the search text is sent to the presenter's keyword search.
 */
package com.bralevex.tcbox.flashdrawer.goods.spbm.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bralevex.tcbox.flashdrawer.base.BaseAppContext;
import com.bralevex.tcbox.flashdrawer.dialog.SimpleDialog;
import com.bralevex.tcbox.flashdrawer.goods.spbm.domain.model.ISpbmModel;
import com.bralevex.tcbox.flashdrawer.goods.spbm.ui.model.SpbmCatalog;
import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.spbm.model.SpbmItem;
import com.bralevex.tcbox.ui.base.ViewFragment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public class SpbmListFragment extends ViewFragment
        implements SpbmListContract.ListView2, SwipeRefreshLayout.OnRefreshListener, View.OnKeyListener {

    private SearchView searchView;
    private MenuItem searchMenuItem;
    private SearchView.SearchAutoComplete searchTextView;
    private TextView versionText;
    private SpbmListAdapter adapter;

    private SpbmListContract.ListPresenter mPresenter;
    /**
     * Last keyword pushed by the presenter; showSearchKeyword stores it so the posted runnable can
     * read it later.
     */
    private String keyword = "";

    /**
     * 输入或修改关键字的监听
     */
    private SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            // Submitting runs the same search as typing; returning false lets SearchView carry out
            // its default submit handling.
            onSearchQuery(query);
            return false;
        }

        @Override
        public boolean onQueryTextChange(String query) {
            // Every text change, including the one caused by setQuery in showSearchKeyword, goes
            // to the presenter's search.
            return SpbmListFragment.this.onSearchQuery(query);
        }

    };

    /**
     * 查找框关闭事件监听
     */
    private SearchView.OnCloseListener closeListener = new SearchView.OnCloseListener() {
        @Override
        public boolean onClose() {
            // Returning false keeps SearchView's default close behaviour, so the box still clears
            // and collapses after the presenter drops its keyword and redraws the normal list.
            mPresenter.clearFindKeyword();
            return false;
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called, and searchView, searchMenuItem and
        // searchTextView stay null.
        setHasOptionsMenu(true);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.page_spbm_list, null);
        initViews(contentView);
        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        setWaitingDialogDelayShow(300);
        // Action code 17 is the value cancelAction checks, so cancelling this dialog stops the
        // load and closes the activity.
        showWaitingDialog("正在加载商品编码，请稍候...", 17);
        mPresenter.loadSpbmTree();
        // start runs after the load request so it can restore a saved search keyword, or otherwise
        // redraw the catalog and current list.
        mPresenter.start();
    }

    private void initViews(View rootView) {
        setToolbar(rootView, R.id.toolbar, true);

        RecyclerView spbmView = rootView.findViewById(R.id.spbmData);
        spbmView.setHasFixedSize(true);
        spbmView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new SpbmListAdapter(getContext());

        versionText = rootView.findViewById(R.id.bmbbh);
        // Shows the version as "v" followed by the app context value; showLoadSpbmDone sets it
        // again once a load finishes.
        versionText.setText("v" + BaseAppContext.getInstance().getSpbmBbh());
        spbmView.setAdapter(adapter);
        adapter.setItemClickListener(new SpbmListAdapter.OnSpbmItemClickListener() {
            @Override
            public void onSpbmItemClicked(SpbmItem item) {
                handleItemClick(item);
            }

            @Override
            public void onSpbmInfoClicked(SpbmItem item) {
                mPresenter.selectSpbm(item);
                // The info tap always copies the item into the presenter's model and opens the
                // next page, whatever DO_SELECT_SPBM says.
                showNextPage();
            }
        });
        spbmView.setAdapter(adapter);
    }
    
    protected void handleItemClick(SpbmItem item) {
        // Items with HZX set are opened as catalogs, so the presenter replaces the list with their
        // children; all other items count as picked.
        if (item.HZX) {// to child catalog
            mPresenter.selectCatalog(item);
        } else {
            Bundle params = getArguments();
            // In picking mode, the filled model goes back to the caller under "SPMB_SELECT_ITEM"
            // with RESULT_OK, and the activity is closed.
            if (params.getBoolean("DO_SELECT_SPBM")) {// for select goods
                ISpbmModel selected = mPresenter.selectSpbm(item);

                Intent data = new Intent();
                data.putExtra("SPMB_SELECT_ITEM", selected);
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
            } else {
                mPresenter.selectSpbm(item);
                hideSoftKeyboard();
                showNextPage();
            }
        }
    }

    @Override
    protected void cancelAction(int action) {
        // Only the loading action (17) is handled; any other code is ignored here.
        if (action == 17) {
            mPresenter.cancelLoadSpbm();
            finishActivity();
        }
    }

    /*******
     * presenter
     *******************************************************************/
    @Override
    public void setPresenter(SpbmListContract.ListPresenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public boolean isActive() {
        // The presenter checks this before every view update so that late callbacks do nothing
        // once the fragment is detached.
        return isAdded();
    }

    @Override
    public void updateSpbmCatalog(List<SpbmCatalog> catalogLevels) {

    }

    @Override
    public void updateSpbmList(List<SpbmItem> list) {
        // A null list is ignored, so the adapter keeps showing its previous data.
        if(list == null)
            return;

        Log.i("TEST", "SPBM: " + list.size() + "个商品编码");
        adapter.updateData(list);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showSearchKeyword(String keyword) {
        this.keyword = keyword;
        // Posting to the search view's queue runs the expand and setQuery after the current call
        // returns. The change listener then calls findSpbmWith with the same keyword, and the
        // presenter drops it as a duplicate.
        searchView.post(new Runnable() {
            @Override
            public void run() {
                searchMenuItem.expandActionView();
                searchView.setQuery(SpbmListFragment.this.keyword, false);
            }
        });
    }

    @Override
    public void showLoadSpbmDone() {
        hideWaitingDialog();
        // Refreshes the version text, because the load may have replaced the stored tree version.
        versionText.setText("v" + BaseAppContext.getInstance().getSpbmBbh());
    }

    @Override
    public void loadSpbmError() {
        SimpleDialog dialog = new SimpleDialog(getContext(), false ,false);
        dialog.setTitle("提示")
                .setContent("加载商品编码表失败")
                .setButtonLeft("取消")
                .setButtonRight("重试")
                .setContentGravity(Gravity.CENTER)
                .setOnButtonClickListener(new SimpleDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonLeft(MaterialDialog dialog) {
                        // The left button closes the activity without loading; the right button
                        // shows the waiting dialog again and repeats the load.
                        getActivity().finish();
                    }

                    @Override
                    public void onButtonRight(MaterialDialog dialog) {
                        showWaitingDialog("正在加载商品编码，请稍候...", 17);
                        mPresenter.loadSpbmTree();
                        dialog.dismiss();
                    }
                })
                .show();
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /*******
     * interface
     ********************************************************************/
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Back climbs one catalog level and is consumed only when upToParent actually moves, so at
        // the root the key goes on to the default back handling.
        if( keyCode == KeyEvent.KEYCODE_BACK) {
            return mPresenter.upToParent();
        }
        return false;
    }

    /**********
     * search action
     ************************************************************/
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_search_view, menu);

        searchMenuItem = menu.findItem(R.id.action_search);

        //Get the SearchView
        searchView = (SearchView)searchMenuItem.getActionView();

        searchView.setQueryHint("请输入关键字");
        searchView.setOnQueryTextListener(queryListener);
        searchView.setOnCloseListener(closeListener);
        // Removes the width cap so the expanded search box can fill the toolbar.
        searchView.setMaxWidth(Integer.MAX_VALUE);

        // Kept in a field because handleHomeOrBack checks whether this text view is shown to tell
        // if a search is open.
        searchTextView = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
        searchTextView.setHintTextColor(getResources().getColor(R.color.white));
        searchTextView.setTextColor(getResources().getColor(android.R.color.white));
        searchTextView.setTextSize(17);
        // Styling goes through reflection on private SearchView fields; if any lookup fails, the
        // exception is logged and the default look stays.
        setSearchCursorIcon();
        super.onCreateOptionsMenu(menu, inflater);
    }

    private void setSearchCursorIcon() {
        try {
            Class<?> clazz = Class.forName("android.support.v7.widget.SearchView");

            // get search src text view
            Field mSearchSrcTextViewField = clazz.getDeclaredField("mSearchSrcTextView");
            mSearchSrcTextViewField.setAccessible(true);
            EditText mSearchSrcTextView = (EditText) mSearchSrcTextViewField.get(searchView);

            // get search view plate and clear background
            Field mSearchPlateField = searchView.getClass().getDeclaredField("mSearchPlate");
            mSearchPlateField.setAccessible(true);
            View mSearchPlateView = (View) mSearchPlateField.get(searchView);
            // Clears the search plate background so only the toolbar colour shows behind the text.
            mSearchPlateView.setBackgroundColor(Color.TRANSPARENT);

            // get SearchAutoComplete and set new cursor drawable
            for (Class clCls : clazz.getDeclaredClasses()) {
                if (clCls.toString().endsWith("android.support.v7.widget.SearchView$SearchAutoComplete")) {

                    // Four getSuperclass steps go SearchAutoComplete →
                    // AppCompatAutoCompleteTextView → AutoCompleteTextView → EditText → TextView,
                    // which is the class that declares mCursorDrawableRes.
                    Field resIdfield = clCls.getSuperclass().getSuperclass()
                            .getSuperclass().getSuperclass()
                            .getDeclaredField("mCursorDrawableRes");
                    resIdfield.setAccessible(true);
                    resIdfield.set(mSearchSrcTextView,
                            R.drawable.searview_cursor);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("TAG", "ERROR setCursorIcon = " + e.toString());
        }
    }

    private boolean onSearchQuery(String text) {
        if(TextUtils.isEmpty(text) && !TextUtils.isEmpty(text)) {
            keyword = "";
            return false;
        }

        // Forwards the query to the presenter and returns true to report the change as handled.
        mPresenter.findSpbmWith(text);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        switch(id) {
            case android.R.id.home:
                // Home is handled like back: it closes an open search or moves up one catalog
                // level.
                return handleHomeOrBack();
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    private boolean handleHomeOrBack() {
        // A visible search text view means a search is open, so home closes the search instead of
        // moving through the catalogs.
        if (searchTextView.isShown()) {
            try {
                searchTextView.setText("");
                // Calls SearchView's private close handler so it collapses exactly as if its close
                // button were pressed, which also fires closeListener.
                Method method = searchView.getClass().getDeclaredMethod("onCloseClicked");
                method.setAccessible(true);
                method.invoke(searchView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Home is consumed even if the reflective close fails, so it never climbs a level
            // while the search box is visible.
            return true;
        }
        // At the root, upToParent returns false, so the menu item is not consumed here.
        return mPresenter.upToParent();
    }
}
