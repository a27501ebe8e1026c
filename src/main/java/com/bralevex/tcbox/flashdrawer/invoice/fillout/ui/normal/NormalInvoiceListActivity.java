/*
 * Edits the goods rows of an invoice. It takes the rows from the GOOD_LIST extra and shows them
 * through SimpleGoodsAdapter. When GOOD_CURRENT_TOTAL_LIST is also given, the user can add rows
 * from a selection dialog, remove rows, and tap complete to return the list as GOOD_LIST with
 * RESULT_OK. Without it, the add and complete buttons are hidden and no remove listener is set. A
 * discount row sits right after its goods row and is added and removed with it. The list holds at
 * most 20 rows, discount rows included.
 */
package com.bralevex.tcbox.flashdrawer.invoice.fillout.ui.normal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.base.BaseAppContext;
import com.bralevex.tcbox.flashdrawer.goods.goodsmanager.ui.GoodsManagerActivity;
import com.bralevex.tcbox.flashdrawer.invoice.fillout.domain.model.OnGoodsChangeListener;
import com.bralevex.tcbox.flashdrawer.invoice.fillout.ui.GoodsSelectAdapter;
import com.bralevex.tcbox.flashdrawer.invoice.fillout.ui.TaxGoodsHelper;
import com.bralevex.tcbox.flashdrawer.invoice.viewmodel.TaxGoodsModel;
import com.bralevex.tcbox.taxdevice.model.PageSpecs;
import com.bralevex.tcbox.ui.base.IPageDirector;
import com.bralevex.tcbox.ui.base.ViewFragmentActivity;
import com.bralevex.tcbox.ui.base.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class NormalInvoiceListActivity extends ViewFragmentActivity {
    private RecyclerView goodsRecyclerView;
    private SimpleGoodsAdapter goodsAdapter;//商品recyclerView的适配器
    private MaterialDialog goodsDialog;//"添加项目"按钮触发的对话框
    private PageSpecs pageSpecs;
    private ArrayList<TaxGoodsModel> goodList;//当前已经添加的商品信息
    private ArrayList<TaxGoodsModel> goodsCurrentTotalList;//当前所有可以添加的商品信息
    private View addNewGoodView;//添加新项目按钮

    @Override
    protected void onCreateFragments(Context context, Bundle bundle, IPageDirector.Writer writer) {

    }

    @Override
    protected void onInitData(Context context, Bundle bundle) {

    }

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.activity_invoice_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(null);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(null);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setElevation(0);
        Bundle bundle = getIntent().getExtras();
        // The extras may be missing, and goodList falls back to an empty list, so the adapter and
        // the handlers always have a list.
        if (bundle != null) {
            goodList = (ArrayList<TaxGoodsModel>) getIntent().getExtras().getSerializable("GOOD_LIST");
        }
        if (goodList == null) {
            goodList=new ArrayList<>();
        }
        goodsRecyclerView = (RecyclerView) findViewById(R.id.spbmData);
        goodsRecyclerView.setLayoutManager(new LinearLayoutManager(this));//线性显示管理器
        // Taken from the tax context; used by the adapter and for rounding in
        // prepareGoodForSelection.
        pageSpecs = BaseAppContext.getInstance().getTaxContext().getPageSpecs();
        goodsAdapter = new SimpleGoodsAdapter(this, goodList);
        goodsAdapter.setInvoicePageSpecs(pageSpecs);
        goodsRecyclerView.setAdapter(goodsAdapter);
        // goodsCurrentTotalList is set only here, so the check below takes the editing branch
        // exactly when this listener was installed.
        if (bundle!=null&&bundle.getSerializable("GOOD_CURRENT_TOTAL_LIST") != null) {
            goodsCurrentTotalList = (ArrayList<TaxGoodsModel>) getIntent().getExtras().getSerializable("GOOD_CURRENT_TOTAL_LIST");

            goodsAdapter.setonAddGoodItemClickListener(new OnGoodsChangeListener() {
                @Override
                public void onUpdateAllGoodMoney(List<TaxGoodsModel> taxGoodsInfoList) {

                }

                @Override
                public void onQueryMoreGoodListener() {
                }


                @Override
                public void onRemoveGoodListener(int index) {
                    // The last row has no next row to check and is removed alone. For example,
                    // with size 3 and index 2, only row 2 goes.
                    if(index>=goodList.size()-1){
                        goodList.remove(index);
                        goodsAdapter.notifyDataSetChanged();
                        updateAddGoodVisibility();
                        return;
                    }
                    TaxGoodsModel model = goodList.get(index+1);
                    //下一行是折扣行时一并删除
                    if(model.isDiscount){
                        // After the first removal the discount row moves into the same index, so
                        // removing at index twice drops both. For example, [G0, G1, D1] with index
                        // 1 leaves [G0].
                        goodList.remove(index);
                        goodList.remove(index);
                    }else{
                        goodList.remove(index);
                    }
                    goodsAdapter.notifyDataSetChanged();
                    updateAddGoodVisibility();
                }

                @Override
                public void onAddGoodListener() {
                }
            });
        }
        if(goodsCurrentTotalList!=null){
            // The add button opens the selection dialog through cancelLoadingDialog.
            this.findViewById(R.id.add_new_good).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cancelLoadingDialog();
                }
            });
            findViewById(R.id.id_complete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    // Discount rows are dropped before the list goes back to the caller.
                    Intent intent = new Intent();
                    //移除折扣行
                    for(int i=0;i<goodList.size();i++){
                        TaxGoodsModel model = goodList.get(i);
                        if(model.isDiscount){
                            goodList.remove(model);
                        }
                    }

                    intent.putExtra("GOOD_LIST", goodList);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
            // The only place addNewGoodView is set; updateAddGoodVisibility is reached only from
            // this branch and from the handlers installed under the same condition.
            addNewGoodView = findViewById(R.id.add_new_good);
            updateAddGoodVisibility();
        } else {
            findViewById(R.id.add_new_good).setVisibility(View.GONE);
            findViewById(R.id.id_complete).setVisibility(View.GONE);
        }

    }

    /**
     * 显示选择商品的对话框
     */
    private void cancelLoadingDialog() {
        // The dialog is built once and then reused; later calls just show it again.
        if (goodsDialog != null) {
            goodsDialog.show();
            return;
        }
        if(goodsCurrentTotalList==null){
            goodsCurrentTotalList=  new ArrayList<>();
        }
        final GoodsSelectAdapter goodsSelectAdapter = new GoodsSelectAdapter(this, goodsCurrentTotalList);
        final View dialogView = getLayoutInflater().inflate(R.layout.dialog_sel_good, null);
        //返回
        dialogView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goodsDialog.dismiss();
            }
        });
        ListView goodListView = (ListView) dialogView.findViewById(R.id.id_good_list);
        goodListView.setAdapter(goodsSelectAdapter);
        goodListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // A copy is added, so edits to the new row don't change the entry in the total
                // list.
                TaxGoodsModel selectedGoods = prepareGoodForSelection(goodsCurrentTotalList.get(position));
                TaxGoodsModel selectedGoodsDiscountModel = TaxGoodsHelper.getDiscountModel(selectedGoods);
                //超出20项
                if(selectedGoodsDiscountModel!=null&&goodList.size()==19){
                    ViewUtils.showShortToast(getResources().getString(R.string.add_fail));
                    return;
                }
                goodList.add(selectedGoods);
                if(selectedGoodsDiscountModel!=null){
                    goodList.add(selectedGoodsDiscountModel);
                }


                goodsDialog.dismiss();
                goodsAdapter.notifyDataSetChanged();
                updateAddGoodVisibility();
            }
        });

        ImageView addDone = (ImageView) dialogView.findViewById(R.id.makeDone);
        addDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goodsDialog.dismiss();
                // Closes the dialog and opens GoodsManagerActivity to manage the goods catalogue.
                startActivity(new Intent(NormalInvoiceListActivity.this, GoodsManagerActivity.class));
            }
        });

        goodsDialog = new MaterialDialog.Builder(this)
                .customView(dialogView, false)
                .cancelable(true)
                .build();
        goodsDialog.show();


    }

    /**
     * 更新“添加新项目”按钮的可见性
     */
    private void updateAddGoodVisibility() {
        // The count includes discount rows. The toast appears on every call made at or over the
        // limit, such as after each add that reaches 20.
        if (goodList.size() >= 20) {
            addNewGoodView.setVisibility(View.GONE);
            ViewUtils.showShortToast("已经达到最大项目数量，不能再继续添加项目");
        } else {
            addNewGoodView.setVisibility(View.VISIBLE);
        }
    }

    private TaxGoodsModel prepareGoodForSelection(TaxGoodsModel taxGoods) {
        TaxGoodsModel copy = taxGoods.copy();
        // The quantity is blank when both prices are empty, and "1" otherwise. The amount is then
        // worked out from it using pageSpecs.decimalPlaces; for example, price "10" gives quantity
        // "1" before the helper fills in the amount.
        if (copy.taxPrice.isEmpty() && copy.price.isEmpty()) {
            copy.quantity = "";
        } else {
            copy.quantity = "1";
        }
        TaxGoodsHelper.updateAmountFor(copy, pageSpecs.decimalPlaces);
        return copy;
    }
}
