/*
 * Runs the goods management screen: a goods list page and a goods edit page linked to each other,
 * under a toolbar whose custom title text pages can change. The activity doubles as ToolbarHost
 * and EditItemHolder, and both presenters receive it, so they share the goods item being edited
 * and its list position. Back key and toolbar up are intercepted. While canBack is false, a toast
 * says goods are being deleted. While the list page reports isBackToGoodsList, the list page
 * returns to its display mode. Otherwise the base activity handles the event.
 */
package com.bralevex.tcbox.flashdrawer.sale.goodsmanager.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.base.AppContext;
import com.bralevex.tcbox.flashdrawer.base.page.ToolbarHost;
import com.bralevex.tcbox.flashdrawer.sale.goodsmanager.ui.model.EditableGoods;
import com.bralevex.tcbox.goods.data.GoodsRepository;
import com.bralevex.tcbox.ui.base.IPageDirector;
import com.bralevex.tcbox.ui.base.ViewFragmentActivity;

/**
 * 商品管理主 Activity
 */

public class GoodsManagerActivity extends ViewFragmentActivity implements ToolbarHost, EditItemHolder {

    private GoodsListPage goodsListPage;
    private GoodsManagerActivity.OnBackListener onBackListener;
    /**
     * Set true in onCreate and not changed elsewhere in this class; while false, back and up are
     * consumed and only a toast is shown.
     */
    public boolean canBack;
    private EditableGoods editItem;
    /**
     * Stays -1 until setEditItem is called, meaning no list position has been chosen.
     */
    private int editPosition = -1;
    private ActionBar actionBar;
    private TextView titleText;

    public GoodsManagerActivity() {
        mRootLayout = R.layout.activity_goods_management;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        titleText = (TextView)toolbar.findViewById(R.id.title);
        // Blanking both the toolbar and action bar titles leaves the custom TextView as the only
        // visible title.
        toolbar.setTitle(null);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setElevation(0.0f);
        actionBar.setTitle(null);
        titleText.setText(getString(R.string.goods_manager));

        getScene().showFirstPage();
        GoodsRepository.getInstance(null).refreshGoods();
        canBack = true;
    }

    @Override protected void onInitData(Context context, Bundle savedBundle) {
    }

    @Override protected void onCreateFragments(Context context, Bundle savedBundle, IPageDirector.Writer scene) {
        goodsListPage = GoodsListPage.newInstance();
        new GoodsListPresenter(AppContext.getInstance().getUseCaseHub(), this, goodsListPage, this);

        GoodsEditPage editPage = GoodsEditPage.newInstance();
        new GoodsEditPresenter(AppContext.getInstance().getUseCaseHub(), this, editPage, this);

        scene.setFirstPage(goodsListPage);
        // The list page has no previous page and leads to the edit page; the edit page leads back
        // to the list page and has no next page.
        scene.addPage(GoodsListPage.class, null,editPage);
        scene.addPage(GoodsEditPage.class, goodsListPage,null);
    }

    @Override protected void onResume() {
        super.onResume();
    }


    public interface OnBackListener {
        void onKeydown();
    }

    @Override public void updatePageTitle(String title) {
        titleText.setText(title);
    }

    @Override public void setEditItem(EditableGoods editableGoods,int position) {
        this.editItem = editableGoods;
        this.editPosition = position;
    }

    @Override public int getEditPosition() {
        return editPosition;
    }

    @Override public EditableGoods getEditItem() {
        return editItem;
    }

    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        switch (keyCode) {
            // With canBack true and isBackToGoodsList false, this case has no break and falls
            // through to default, so the base back handling runs and its return value is reported.
            case KeyEvent.KEYCODE_BACK:
            if (!canBack) {
                Toast.makeText(GoodsManagerActivity.this,"正在删除商品，请稍后...",Toast.LENGTH_SHORT).show();
                break;
            }
            else if(goodsListPage.isBackToGoodsList){
                goodsListPage.backToDisplayList();
                break;
            }

            default:
                handled = super.onKeyDown(keyCode,event);
                break;

        }
        return handled;
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()){
            case android.R.id.home:
                // Applies the same rules as the back key to the toolbar up arrow, falling through
                // to the base handler in the same way.
                if (!canBack) {
                    Toast.makeText(GoodsManagerActivity.this,"正在删除商品，请稍后...",Toast.LENGTH_SHORT).show();
                    break;
                }
                else if (goodsListPage.isBackToGoodsList) {
                    goodsListPage.backToDisplayList();
                    break;
                }
            default:
                handled = super.onOptionsItemSelected(item);
                break;

        }
        return handled;
    }


    public void setOnBackListener(OnBackListener onBackListener) {
        this.onBackListener = onBackListener;
    }
}
