/*
 * Mutable holder grouping a parent SpbmItem with its item list, a level number and a selected
 * index, printed one field per line by toString.
 */
package com.bralevex.tcbox.flashdrawer.goods.spbm.ui.model;

import com.bralevex.tcbox.spbm.model.SpbmItem;

import java.util.ArrayList;
import java.util.List;

public class SpbmCatalog
{
    public int level = 0;
    /**
     * Starts at -1, which is outside any valid index into items.
     */
    public int selected = -1;
    public SpbmItem parent;
    public List<SpbmItem> items = new ArrayList<>();

    @Override
    public String toString() {
        return "SpbmCatalog{" +
                "\nlevel=" + level +
                "\n, selected=" + selected +
                "\n, parent=" + parent +
                "\n, items=" + items +
                "\n}\n";
    }
}
