/*
 * Callbacks a goods row uses to tell its screen about removals, additions, money updates and
 * requests for more goods; EMPTY is a no-op default, so callers can fire events before any
 * listener is set.
 */
package com.bralevex.tcbox.flashdrawer.invoice.fillout.domain.model;

import com.bralevex.tcbox.flashdrawer.invoice.viewmodel.TaxGoodsModel;

import java.util.List;

public interface OnGoodsChangeListener {
    OnGoodsChangeListener EMPTY = new OnGoodsChangeListener() {
        @Override
        public void onRemoveGoodListener(int position) {

        }

        @Override
        public void onAddGoodListener() {

        }

        @Override
        public void onUpdateAllGoodMoney(List<TaxGoodsModel> modelList) {

        }

        @Override
        public void onQueryMoreGoodListener() {

        }
    };

    /**
     * Receives the adapter position of the row whose delete icon was tapped.
     */
    void onRemoveGoodListener(int position);

    void onAddGoodListener();

    void onUpdateAllGoodMoney(List<TaxGoodsModel> modelList);

    void onQueryMoreGoodListener();
}
