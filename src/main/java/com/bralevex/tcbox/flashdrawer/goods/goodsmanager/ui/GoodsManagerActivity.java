/*
 * Runs the goods-management screen as two fragment pages, a goods list and a goods edit form, each
 * wired to its own presenter. onCreateFragments registers the pages, and onCreate then shows the
 * first one. The activity also implements EditItemHolder, keeping the item being edited, its
 * position and a dirty flag, which both presenters receive. Back-key and toolbar home presses go
 * through the same checks: they are swallowed while canBack is false, or handed to the list
 * fragment when it reports it should return to its list.
 */
package com.bralevex.tcbox.flashdrawer.goods.goodsmanager.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.TextView;

import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.base.BaseAppContext;
import com.bralevex.tcbox.flashdrawer.base.widget.PageTitleListener;
import com.bralevex.tcbox.flashdrawer.goods.goodsmanager.ui.model.GoodsModel;
import com.bralevex.tcbox.ui.base.IPageDirector;
import com.bralevex.tcbox.ui.base.ViewFragmentActivity;
import com.bralevex.tcbox.ui.base.ViewUtils;

public class GoodsManagerActivity extends ViewFragmentActivity implements PageTitleListener, EditItemHolder {

    private TextView titleView;
    /**
     * Set to true at the end of onCreate. While it is false, both back paths consume the event and
     * only show a wait toast instead of leaving. It is public, so other code can change it.
     */
    public boolean canBack;
    private OnBackListener backListener;
    /**
     * Kept so the back handlers can ask the list fragment whether a back press should go to its
     * list view rather than close the activity.
     */
    private GoodsListFragment displayFragment;

    public GoodsManagerActivity() {
        mRootLayout = R.layout.activity_goods_management;
    }

    @Override
    protected void onInitData(Context context, Bundle savedInstanceState) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleView = (TextView) toolbar.findViewById(R.id.title);
        // The title is cleared on the toolbar here and on the action bar below, so only the custom
        // titleView shows text and no default title appears beside it.
        toolbar.setTitle(null);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        actionBar.setElevation(0);
        actionBar.setTitle(null);

        titleView.setText(getString(R.string.goods_manager));
        // Shows the page that onCreateFragments passed to writer.setFirstPage, the goods list.
        getScene().showFirstPage();
        canBack = true;
    }

    @Override
    protected void onCreateFragments(Context context, Bundle savedInstanceState, IPageDirector.Writer writer) {

        displayFragment = GoodsListFragment.newInstance();
        // The presenter is not stored in a field. It gets the use-case hub, the activity and its
        // fragment, and the activity is passed twice, so it can also reach the shared edit-item
        // state.
        new GoodsListPresenter(BaseAppContext.getInstance().getUseCaseHub(), this, displayFragment, this);

        GoodsInfoEditFragment editFragment = GoodsInfoEditFragment.newInstance();
        new GoodsEditPresenter(BaseAppContext.getInstance().getUseCaseHub(), this, editFragment, this);

        writer.setFirstPage(displayFragment);

        // Links the list page to the edit fragment and the edit page back to the list fragment, so
        // the scene can move between the two.
        writer.addPage(GoodsListFragment.class, null, editFragment);
        writer.addPage(GoodsInfoEditFragment.class, displayFragment, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void updatePageTitle(String title) {
        titleView.setText(title);
    }

    public interface OnBackListener{
        void onKeydown();
    }

    private ActionBar actionBar;
    private GoodsModel editItem;
    /**
     * -1 means no position has been set yet. setEditItem replaces it along with the item.
     */
    private int editPosition = -1;
    @Override
    public void setEditItem(GoodsModel item, int position) {
        this.editItem = item;
        this.editPosition = position;
    }

    @Override
    public int getEditPosition() {
        return editPosition;
    }

    @Override
    public GoodsModel getEditItem() {
        return editItem;
    }

    /**
     * Dirty flag shared by both presenters through this holder. It starts false and changes only
     * through setItemDirty.
     */
    private boolean itemDirty = false;

    @Override
    public void setItemDirty(boolean isDirty) {
        itemDirty = isDirty;
    }

    @Override
    public boolean isItemDirty() {
        return itemDirty;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(!canBack){
                ViewUtils.showShortToast("正在删除商品，请稍后...");
                return true;
            }
            if (displayFragment.isBackToGoodsList) {
                displayFragment.backToDisplayList();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if(!canBack){
                ViewUtils.showShortToast("正在删除商品，请稍后...");
                return true;
            }
            if (displayFragment.isBackToGoodsList) {
                displayFragment.backToDisplayList();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    public void setOnBackListener(OnBackListener backListener){
        this.backListener = backListener;
    }
}
