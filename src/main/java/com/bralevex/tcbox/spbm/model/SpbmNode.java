/*
 * Node of a code tree holding a code, an optional item and a child list that stays null until the
 * first child is added. Both addChild methods scan the children linearly and return an existing
 * match instead of adding a duplicate.
 */
package com.bralevex.tcbox.spbm.model;

import java.util.ArrayList;
import java.util.List;

public class SpbmNode {
    public final String code;
    public List<SpbmNode> children;
    public SpbmItem item;

    public SpbmNode(String code) {
        this.code = code;
    }

    public SpbmNode(SpbmItem item) {
        this.code = item.SPBM;
        this.item = item;
    }

    public SpbmNode addChild(String code) {
        if (children == null) {
            children = new ArrayList<>();
        }

        for (SpbmNode t : children) {
            if (t.code.contentEquals(code)) {
                // return exists node
                return t;
            }
        }

        SpbmNode t = new SpbmNode(code);
        children.add(t);
        return t;
    }

    /**
     * A placeholder child with the item's code receives the item, and a child already holding an
     * item with the same SPBM has that item replaced; only otherwise is a new node appended.
     */
    public SpbmNode addChild(SpbmItem item) {
        if (children == null) {
            children = new ArrayList<>();
        }

        for (SpbmNode t : children) {
            if (t.item == null) {
                if (t.code.contentEquals(item.SPBM)) {
                    t.item = item;
                    return t;
                }
            } else if (t.item.SPBM.contentEquals(item.SPBM)) {
                // return exists node
                t.item = item;
                return t;
            }
        }
        SpbmNode t = new SpbmNode(item);
        children.add(t);
        return t;
    }
}
