/*
 * Handles taps on one goods row of a RecyclerView list. A tap on the row opens an edit dialog for
 * a copy of the item, and a tap on the delete icon passes the row's position to the change
 * listener. When the dialog saves, updateGoodsAt writes the edited item back into the shared goods
 * list and inserts, replaces or removes the discount line after it, depending on whether the old
 * and new discount amounts are zero. setSameHolder must run before any click, since it supplies
 * the holder, list and page specs that every handler reads.
 */
package com.bralevex.tcbox.flashdrawer.invoice.fillout.domain.model;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.bralevex.tcbox.data.TaxNumberFormat;
import com.bralevex.tcbox.data.TcboxConstants;
import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.invoice.fillout.ui.GoodsEditDialog;
import com.bralevex.tcbox.flashdrawer.invoice.fillout.ui.TaxGoodsHelper;
import com.bralevex.tcbox.flashdrawer.invoice.viewmodel.TaxGoodsModel;
import com.bralevex.tcbox.invoice.model.TaxInvoice;
import com.bralevex.tcbox.taxation.arith.TaxArith;
import com.bralevex.tcbox.taxdevice.model.PageSpecs;
import com.bralevex.tcbox.ui.base.ViewUtils;

import java.math.BigDecimal;
import java.util.List;

public class GoodsItemPresenter implements View.OnClickListener {

    /**
     * Row this presenter serves; set again on each setSameHolder call, so a recycled holder acts
     * on its current position.
     */
    private GoodsViewHolder holder;

    private Context context;
    private RecyclerView.Adapter adapter;
    private TaxNumberFormat dataParser = new TaxNumberFormat();
    /**
     * Rebuilt in setSameHolder with the page's decimal places; this default serves only until
     * then.
     */
    private TaxArith taxArith = new TaxArith();
    /**
     * Starts as the no-op EMPTY listener, so callbacks can fire before a real listener is set.
     */
    private OnGoodsChangeListener listener = OnGoodsChangeListener.EMPTY;
    /**
     * Shared with the adapter and edited in place; a discounted item takes two adjacent entries,
     * the item and its discount line right after it.
     */
    private List<TaxGoodsModel> goodsList;
    private PageSpecs pageSpecs;
    /**
     * Created on the first edit and reused for later edits.
     */
    private GoodsEditDialog selDialog;

    private int itemLimit;//清单最大限制

    /**
     * An itemLimit of -1 lets a discount line be inserted with no size or page check.
     */
    public GoodsItemPresenter(Context context, RecyclerView.Adapter adapter, int itemLimit) {
        this.context = context;
        this.adapter = adapter;
        this.itemLimit = itemLimit;
    }

    public void setOnAddGoodItemClickListener(OnGoodsChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Called on each bind: rebuilds taxArith for the page's decimal places and rewires both click
     * targets to this presenter.
     */
    public void setSameHolder(GoodsViewHolder holder, List<TaxGoodsModel> goodsList, PageSpecs pageSpecs) {
        this.pageSpecs = pageSpecs;
        taxArith = new TaxArith(pageSpecs.decimalPlaces);
        bindHolder(holder, goodsList);
    }

    public void setTotalSize(int limit) {
        this.itemLimit = limit;
    }

    private void bindHolder(GoodsViewHolder holder, List<TaxGoodsModel> goodsList) {
        this.holder = holder;
        this.goodsList = goodsList;
        holder.id_rootView.setOnClickListener(this);
        holder.id_delete.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A row with no adapter position, such as one being removed, ignores the click.
        if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
            return;
        }

        if (v.getId() == R.id.id_rootView) {
            editGood();
        } else if (v.getId() == R.id.id_delete) {
            removeGood();
        }
    }

    private void removeGood() {
        if (listener == null) {
            return;
        }

        // Deleting the entry is left to the listener; the whole list is then redrawn so later rows
        // pick up their new positions.
        listener.onRemoveGoodListener(holder.getAdapterPosition());
        adapter.notifyDataSetChanged();
    }

    private void editGood() {
        if (listener == null) {
            return;
        }

        // The dialog edits a copy, so the list entry changes only in the save callback; discount
        // lines open no dialog.
        final TaxGoodsModel item = goodsList.get(holder.getAdapterPosition()).copy();
        if (item.isDiscount) {
            return;
        } else {
            if (selDialog == null) {
                selDialog = new GoodsEditDialog();
            }
        }

        // For pages where isFuShuPiao(kpLx) holds, the copy goes through positiveGoodsModel before
        // it is shown.
        if (TaxInvoice.isFuShuPiao(pageSpecs.kpLx)) {
            TaxGoodsHelper.positiveGoodsModel(item, taxArith);
        }
        selDialog.createSelGoodListDialog(context, item, new GoodsEditDialog.ItemSaveListener() {
            @Override
            public void onItemModelSaveListener(TaxGoodsModel saveModel) {
                // Position is read again at save time, since rows may have moved while the dialog
                // was open.
                int position = holder.getAdapterPosition();
                TaxGoodsModel goodsModel = updateGoodsAt(goodsList, saveModel, position);
                if (goodsModel == null) {
                    return;
                }

                listener.onUpdateAllGoodMoney(goodsList);
                adapter.notifyDataSetChanged();
            }
        }, pageSpecs);
    }

    /**
     * Builds the discount line that follows a discounted item: a copy with the same name but empty
     * prices and isDiscount set, which the holder draws without price, count or delete icon.
     */
    private TaxGoodsModel createDiscountCopy(TaxGoodsModel goodsModel) {
        TaxGoodsModel discountGoods = goodsModel.copy();
        discountGoods.name = goodsModel.name;
        discountGoods.price = "";
        discountGoods.taxPrice = "";
        discountGoods.isDiscount = true;
        return discountGoods;
    }

    /**
     * Discount amount is the discount times totalAmount, and an empty discount gives zero; for
     * example discount "0.1" and totalAmount "200" give 20.
     */
    private BigDecimal calcDiscountAmount(TaxGoodsModel goods) {
        if (goods.discount.isEmpty()) {
            return BigDecimal.ZERO;
        }

        return dataParser.parseBigDecimal(goods.discount).multiply(dataParser.parseBigDecimal(goods.totalAmount));
    }

    /*
     * @return  null - fail to add item
     */
    private TaxGoodsModel updateGoodsAt(List<TaxGoodsModel> goodsModels, TaxGoodsModel goods, int position) {
        // Picks a case: kpLx 1 negates and replaces only the item; equal amounts replace the item
        // and, when nonzero, its discount line; a change between zero and nonzero inserts or
        // removes the discount line; two different nonzero amounts replace both.
        if (position < 0 || position >= goodsModels.size()) {
            return null;
        }
        // Compared as doubles, so 20 and 20.00 count as equal.
        double oldDiscountAmt = calcDiscountAmount(goodsModels.get(position)).doubleValue();
        double discountAmt = calcDiscountAmount(goods).doubleValue();

        if (pageSpecs.kpLx == 1) {
            goods = TaxGoodsHelper.negateGoodsModel(goods, taxArith);
            goodsModels.remove(position);
            goodsModels.add(position, goods);

        } else if (oldDiscountAmt == discountAmt) {
            //replace main
            goodsModels.remove(position);
            goodsModels.add(position, goods);
            if (discountAmt == 0) {
                //replace main
            } else if (position + 1 >= goodsModels.size()) {
                // A nonzero discount with no following entry returns null, so the save callback
                // skips the listener and the refresh.
                return null;
            } else {//replace discount
                goodsModels.remove(position + 1);
                goodsModels.add(position + 1, createDiscountCopy(goods));
            }
        } else if (oldDiscountAmt == 0 || discountAmt == 0) {
            if (oldDiscountAmt == 0 && discountAmt != 0) {//insert
                // Inserting a discount line grows the list by one, so a limit applies unless
                // itemLimit is -1.
                if (itemLimit == -1) {
                    goodsModels.remove(position);
                    goodsModels.add(position, goods);
                    goodsModels.add(position + 1, createDiscountCopy(goods));
                } else {
                    // Fails when the list already holds itemLimit entries or, for FP_JUAN_PIAO
                    // pages, when the page would overflow; with itemLimit 8 and 8 entries the
                    // toast shows and null is returned.
                    if (goodsModels.size() >= itemLimit || (TcboxConstants.FP_JUAN_PIAO.equals(pageSpecs.fpLxDm) && !canAddTaxGoods(goodsModels, goods))) {
                        ViewUtils.showShortToast(context.getResources().getString(R.string.add_fail));
                        return null;
                    }
                    goodsModels.remove(position);
                    goodsModels.add(position, goods);
                    goodsModels.add(position + 1, createDiscountCopy(goods));
                }

            } else {//remove
                //replace main
                goodsModels.remove(position);
                goodsModels.add(position, goods);
                if (position + 1 >= goodsModels.size()) {
                    //replace main
                } else {//remove discount
                    // The next entry counts as this item's discount line only if it has the same
                    // name or a negative totalAmount, so an unrelated following item is kept.
                    TaxGoodsModel posNext = goodsModels.get(position + 1);
                    if (goods.name.equals(posNext.name) || posNext.totalAmount.startsWith("-")) {
                        goodsModels.remove(position + 1);
                    }
                }
            }
        } else {//all not zero: replace both
            //replace main
            goodsModels.remove(position);
            goodsModels.add(position, goods);
            //replace discount
            goodsModels.remove(position + 1);
            goodsModels.add(position + 1, createDiscountCopy(goods));
        }

        // The shown price is taxPrice, or one computed from price and taxrate when taxPrice is
        // empty.
        goods.showPrice = goods.taxPrice;
        if (TextUtils.isEmpty(goods.showPrice)) {
            goods.showPrice = taxArith.calcTaxPriceByPrice(goods.price, goods.taxrate);
        }

        return goods;
    }

    // Checks whether all lines, plus the new item's lines if it adds a discount, still fit on one page.
    public boolean canAddTaxGoods(List<TaxGoodsModel> models, TaxGoodsModel newModel) {
        // The new item's name lines are added only for kpLx 0 with a nonzero discount; for
        // example, a 6-line page holding names of 2, 2 and 1 lines plus a new 2-line name sums to
        // 7 and fails.
        PageSpecs spec = pageSpecs;
        int pageSize = spec.getPageSize();
        int sumLine = 0;
        TaxGoodsModel goodsModel;
        for (int i = 0; i < models.size(); i++) {
            goodsModel = models.get(i);
            sumLine += spec.getLinesOfItemName(goodsModel.getFullName());
        }
        sumLine += spec.kpLx == 0 && calcDiscountAmount(newModel).doubleValue() != 0 ? spec.getLinesOfItemName(newModel.getFullName()) : 0;

        return sumLine <= pageSize;
    }

}
