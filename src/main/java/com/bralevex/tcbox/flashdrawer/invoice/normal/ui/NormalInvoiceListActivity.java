/*
 * Shows the invoice's goods lines passed in under "GOOD_LIST" in a RecyclerView. When a
 * "GOOD_CURRENT_TOTAL_LIST" catalog is also passed, the page becomes editable: the user can remove
 * lines, add lines picked from that catalog through a dialog, and return the edited list. goodList
 * is the one list shared by the adapter, the removal callback, the selection dialog and the
 * completion handler. Each of them mutates it in place, then calls notifyDataSetChanged and
 * refreshAddGoodButton. A discount line is always placed right after the good it belongs to, and
 * the page allows at most 20 lines; without the catalog, the add and complete buttons are hidden
 * and the list is view-only.
 */
package com.bralevex.tcbox.flashdrawer.invoice.normal.ui;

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
import com.bralevex.tcbox.flashdrawer.base.AppContext;
import com.bralevex.tcbox.flashdrawer.base.activity.BaseActivity;
import com.bralevex.tcbox.flashdrawer.invoice.fillout.domain.model.GoodsActionListener;
import com.bralevex.tcbox.flashdrawer.invoice.fillout.ui.GoodsSelectAdapter;
import com.bralevex.tcbox.flashdrawer.invoice.fillout.ui.InvoiceGoodsHelper;
import com.bralevex.tcbox.flashdrawer.invoice.viewmodel.TaxGoodsModel;
import com.bralevex.tcbox.flashdrawer.sale.goodsmanager.ui.GoodsManagerActivity;
import com.bralevex.tcbox.taxdevice.model.PageSpecs;
import com.bralevex.tcbox.taxdevice.model.PageSpecsFactory;
import com.bralevex.tcbox.ui.base.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class NormalInvoiceListActivity extends BaseActivity {

    private GoodsAdapter goodsAdapter;

    private PageSpecs pageSpecs;

    private ArrayList<TaxGoodsModel> goodList;
    /**
     * Catalog that new lines are picked from. Whether the intent carries it decides if the page is
     * editable.
     */
    private ArrayList<TaxGoodsModel> goodCurrentTotalList;

    /**
     * Built on the first open of the picker and reused after that, so later opens show the same
     * dialog and adapter.
     */
    private MaterialDialog goodSelectDialog;

    private RecyclerView goodsRecyclerView;

    /**
     * Assigned only in editable mode. refreshAddGoodButton reads it, so it is called only from the
     * removal callback, the picker and the editable branch, which all exist only in that mode.
     */
    private View addGoodButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice_list);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(null);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(null);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setElevation(0);

        // The extra is cast without a check. A missing list becomes an empty one, so the adapter
        // always gets a non-null list.
        goodList = (ArrayList<TaxGoodsModel>) getIntent().getExtras().getSerializable("GOOD_LIST");
        if (goodList == null) goodList = new ArrayList<>();

        goodsRecyclerView = findViewById(R.id.spbmData);
        goodsRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // The specs come from the AppContext type code. Their decimalPlaces is used later when
        // copyWithDefaults computes a new line's amount.
        pageSpecs = PageSpecsFactory.createPageSpecs(AppContext.getInstance().getFpLxDm(), "");

        // The adapter holds this same list instance, so the in-place changes below become visible
        // once notifyDataSetChanged is called.
        goodsAdapter = new GoodsAdapter(this, goodList);
        goodsAdapter.setInvoicePageSpecs(pageSpecs);
        goodsRecyclerView.setAdapter(goodsAdapter);

        if (getIntent().getExtras().getSerializable("GOOD_CURRENT_TOTAL_LIST") != null) {
            goodCurrentTotalList = (ArrayList<TaxGoodsModel>) getIntent().getExtras().getSerializable("GOOD_CURRENT_TOTAL_LIST");
            goodsAdapter.setonAddGoodItemClickListener(new GoodsActionListener() {
                @Override
                public void onUpdateAllGoodMoney(List<TaxGoodsModel> goodList) {

                }

                @Override
                public void onRemoveGoodListener(int pos) {
                    // The last line has no follower, so only it is removed. Otherwise a discount
                    // line right after pos is removed along with it.
                    if (pos >= NormalInvoiceListActivity.this.goodList.size() - 1) {
                        NormalInvoiceListActivity.this.goodList.remove(pos);
                        goodsAdapter.notifyDataSetChanged();

                        refreshAddGoodButton();
                    } else {
                        if (NormalInvoiceListActivity.this.goodList.get(pos + 1).isDiscount) {
                            NormalInvoiceListActivity.this.goodList.remove(pos);
                            // Removing at pos twice takes the good and then its discount, which
                            // has shifted into pos. For example, [A, A-discount, B] with pos 0
                            // leaves [B].
                            NormalInvoiceListActivity.this.goodList.remove(pos);
                        } else {
                            NormalInvoiceListActivity.this.goodList.remove(pos);
                        }

                        goodsAdapter.notifyDataSetChanged();

                        refreshAddGoodButton();
                    }
                }

                @Override
                public void onAddGoodListener() {

                }

                @Override
                public void onQueryMoreGoodListener() {

                }
            });
        }

        if (goodCurrentTotalList != null) {
            findViewById(R.id.add_new_good).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showGoodSelectDialog();
                }
            });

            findViewById(R.id.id_complete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();

                    for (int i = 0; i < goodList.size(); i++) {
                        TaxGoodsModel taxGoodsModel = goodList.get(i);
                        if (taxGoodsModel.isDiscount) {
                            goodList.remove(taxGoodsModel);
                        }
                    }
                    // The edited list goes back under the same "GOOD_LIST" key it arrived with,
                    // together with RESULT_OK.
                    intent.putExtra("GOOD_LIST", goodList);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });

            // This must be set before refreshAddGoodButton, which dereferences it.
            addGoodButton = findViewById(R.id.add_new_good);
            refreshAddGoodButton();
        } else {
            findViewById(R.id.add_new_good).setVisibility(View.GONE);
            findViewById(R.id.id_complete).setVisibility(View.GONE);
        }
    }

    private void showGoodSelectDialog() {
        if (goodSelectDialog != null) {
            goodSelectDialog.show();
        } else {
            if (goodCurrentTotalList == null) goodCurrentTotalList = new ArrayList<>();
            GoodsSelectAdapter goodSelectAdapter = new GoodsSelectAdapter(NormalInvoiceListActivity.this, goodCurrentTotalList);

            View customLayout = getLayoutInflater().inflate(R.layout.dialog_sel_good, null);
            customLayout.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goodSelectDialog.dismiss();
                }
            });
            ListView goodListView = customLayout.findViewById(R.id.id_good_list);
            goodListView.setAdapter(goodSelectAdapter);
            goodListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    TaxGoodsModel good = copyWithDefaults(goodCurrentTotalList.get(position));

                    TaxGoodsModel discountGood = InvoiceGoodsHelper.getDiscountModel(good);

                    // A good that has a discount adds two lines. At 19 lines that would make 21,
                    // past the 20 cap, so it is rejected; a good without a discount brings the
                    // list to exactly 20.
                    if (discountGood != null && goodList.size() == 19) {
                        ViewUtils.showShortToast(getResources().getString(R.string.add_fail));
                    } else {
                        goodList.add(good);
                        if (discountGood != null) goodList.add(discountGood);

                        goodSelectDialog.dismiss();
                        goodsAdapter.notifyDataSetChanged();
                        refreshAddGoodButton();
                    }
                }
            });
            ((ImageView) customLayout.findViewById(R.id.makeDone)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goodSelectDialog.dismiss();
                    NormalInvoiceListActivity.this.startActivity(new Intent(NormalInvoiceListActivity.this, GoodsManagerActivity.class));
                }
            });

            // cancelable(true) lets back or an outside tap close the picker, in addition to the
            // cancel button.
            goodSelectDialog = new MaterialDialog.a(this).customView(customLayout, false).cancelable(true).build();
            goodSelectDialog.show();
        }
    }

    private void refreshAddGoodButton() {
        // At 20 or more lines the add button is hidden and the toast is shown again on every
        // refresh. Once a removal drops the count below 20, the button returns.
        if (goodList.size() >= 20) {
            addGoodButton.setVisibility(View.GONE);
            ViewUtils.showShortToast("已经达到最大项目数量，不能再继续添加项目");
        } else {
            addGoodButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 给商品设定默认值
     */
    private TaxGoodsModel copyWithDefaults(TaxGoodsModel taxGoods) {
        TaxGoodsModel targetGood = taxGoods.copy();

        // A catalog good with neither a price nor a tax price gets a blank quantity for the user
        // to fill in. Any other good starts at quantity "1".
        if (targetGood.taxPrice.isEmpty() && targetGood.price.isEmpty()) {
            targetGood.quantity = "";
        } else {
            targetGood.quantity = "1";
        }

        // The amount is derived using the page spec's decimal places, so the new line matches the
        // invoice type's precision.
        InvoiceGoodsHelper.updateAmountFor(targetGood, pageSpecs.decimalPlaces);

        return targetGood;
    }
}
