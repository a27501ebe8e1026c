/*
 * Builds and queries a tree of code nodes under a root with code "0". addItem finds an item's
 * parent code, walks or creates the chain of ancestors by code prefix, attaches the item and
 * records the node in a flat list. findByKeyword searches that list, while getList and getItemSelf
 * walk down from the root one prefix level at a time. Ancestors that no item has supplied yet
 * exist as placeholder nodes without an item.
 */
package com.bralevex.tcbox.spbm.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品编码数据树
 */
public class SpbmTree {
    public List<BmYhzc> yhzcList = new ArrayList<>();
    public List<SpbmNode> mSpbmNodeList = new ArrayList<>();
    public String bbh = "0.0";
    public final SpbmNode root;

    /**
     * The root item comes from a draft with SPBM "0" and HZX "Y", which addItem checks before
     * adding anything.
     */
    public SpbmTree() {
        SpbmItemDraft draft = new SpbmItemDraft();
        draft.SPBM = "0";
        draft.HZX = "Y";
        draft.KYZT = "Y";
        root = new SpbmNode(new SpbmItem(draft));
    }

    public SpbmNode addItem(SpbmItem item) {
        if (root.item == null || !root.item.HZX) {
            return null;
        }

        String parent;
        // A non-empty PID is used as given; otherwise the parent is derived from SPBM, so "10101"
        // gives "10100".
        if (item.PID.isEmpty()) {
            parent = item.getParentBM();
        } else {
            parent = item.PID;
        }

        if (isEmptyText(parent)) {
            // parent not found, it may be a data error
            return null;
        }

        SpbmNode node = findNode(parent);
        if (node == null) {
            // 自动生成父节点
            node = ensureNode(parent);
            if (node != null)
                node = node.addChild(item);
        } else {
            node = node.addChild(item);
        }

        // add to node list
        if (node != null && !mSpbmNodeList.contains(node))
            mSpbmNodeList.add(node);
        return node;
    }

    public List<SpbmNode> getList(String parent) {
        List<SpbmNode> ret = new ArrayList<>();

        SpbmNode node = findNode(parent);
        if (node != null && node.children != null) {
            // Returns the node's own child list, not a copy, so changing it changes the tree;
            // unknown or childless codes get a new empty list.
            ret = node.children;
        }
        return ret;
    }

    public List<SpbmNode> findByKeyword(String keywords) {
        List<SpbmNode> ret = new ArrayList<>();
        if (keywords == null || keywords.isEmpty()) {
            return ret;
        }
        // Splitting on single spaces turns repeated spaces into empty keywords, which
        // matchesKeywords skips.
        String[] sKeys = keywords.split(" ");

        String[] sTarget = new String[4];
        for (SpbmNode node : mSpbmNodeList) {
            // Only nodes recorded by addItem are searched, and of those only leaves holding an
            // item.
            if (node.item == null || (node.children != null && node.children.size() > 0)) {
                continue;
            }
            sTarget[0] = node.item.SPMC;
            sTarget[1] = node.item.SPBMJC;
            sTarget[2] = node.item.GJZ;
            sTarget[3] = node.item.SM;

            if (matchesKeywords(sKeys, sTarget)) {
                ret.add(node);
            }
        }

        return ret;
    }

    /**
     * A node matches when one field contains every keyword, so "milk powder" matches SPMC "milk
     * powder tin" but not SPMC "milk" with GJZ "powder". With no non-empty keyword the result is
     * false.
     */
    private boolean matchesKeywords(String[] sKeys, String[] values) {
        boolean matched = false;
        for (String value : values) {
            if (isEmptyText(value))
                continue;

            matched = false;
            for (String keyword : sKeys) {
                if (keyword.isEmpty() || keyword.equals(" "))
                    continue;

                matched = value.contains(keyword);
                if (!matched)
                    break;
            }
            if (matched)
                break;
        }
        return matched;
    }

    private boolean isEmptyText(String text) {
        return text == null || text.isEmpty();
    }

    /**
     * Returns null both for unknown codes and for placeholder nodes that no item has filled.
     */
    public SpbmItem getItemSelf(String bm) {
        SpbmNode node = findNode(bm);
        return node == null ? null : node.item;
    }

    /**
     * Walks down from the root, computing the prefix of bm with 0, 1, 2 and more pairs and
     * entering the child with that code, creating a placeholder if needed. This repeats until the
     * prefix equals bm. Example: on an empty tree "10100" creates "10000" under the root and
     * "10100" under that.
     */
    private SpbmNode ensureNode(String bm) {
        SpbmNode node = root;
        int deep = 0;
        while (true) {
            deep += 1;
            String parent = SpbmItem.getParentBM(bm, deep - 1);

            if (bm.contentEquals(parent)) {
                node = node.addChild(bm);
                return node;
            } else {
                if (node.children != null) {
                    SpbmNode t = node;
                    boolean found = false;
                    for (SpbmNode spbmNode : node.children) {
                        if (spbmNode.code.contentEquals(parent)) {
                            found = true;
                            t = spbmNode;
                            break;
                        }
                    }
                    if (found) {
                        node = t;
                    } else {
                        node = t.addChild(parent);
                    }
                } else {
                    node = node.addChild(parent);
                }
            }
        }
    }

    /**
     * At each level the prefix with one more pair is computed. If the current node already has
     * that code the prefix has stopped growing and the node is returned; otherwise the walk moves
     * to the matching child or gives up. Example: "10100" visits root, "10000" and "10100",
     * returning at the third step.
     */
    private SpbmNode findNode(String bm) {
        if (isEmptyText(bm)) {
            return null;
        }

        SpbmNode item = root;
        int deep = 0;
        while (item != null) {
            deep += 1;
            String parent = SpbmItem.getParentBM(bm, deep - 1);

            if (item.code.contentEquals(parent)) {
                return item;
            } else {
                if (item.children == null) {
                    return null;
                }
                SpbmNode t = item;
                boolean found = false;
                for (SpbmNode spbmNode : item.children) {
                    if (spbmNode.code.contentEquals(parent)) {
                        found = true;
                        t = spbmNode;
                        break;
                    }
                }
                if (found) {
                    item = t;
                } else {
                    item = null;
                }
            }
        }
        return null;
    }
}
