/*
 * Interface for a holder of the goods item being edited, its list position and a dirty flag.
 */
package com.bralevex.tcbox.flashdrawer.goods.goodsmanager.ui;

import com.bralevex.tcbox.flashdrawer.goods.goodsmanager.ui.model.GoodsModel;

public interface EditItemHolder {

    GoodsModel getEditItem();
    void setEditItem(GoodsModel value, int index);

    void setItemDirty(boolean value);
    boolean isItemDirty();

    int getEditPosition();
}
