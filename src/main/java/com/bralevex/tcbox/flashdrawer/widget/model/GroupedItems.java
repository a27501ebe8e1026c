/*
 * Builds one flat MultiType Items list from header rows, keyed groups and footer rows, adding
 * SpaceItem, DividerItem and FooterItem markers between them. Callers edit headers, footers and
 * groups (putGroup replaces a group with the same key), then call refresh, which rebuilds the list
 * getItems returns; later edits show only after the next refresh.
 */
package com.bralevex.tcbox.flashdrawer.widget.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.drakeet.multitype.Items;

public class GroupedItems {
    public static class Group {
        public final Items items = new Items();
        public final String key;
        public final int order;
        public boolean hasDivider = true;

        public Group(String key, int order) {
            this.key = key;
            this.order = order;
        }

        public boolean add(Object item) {
            return this.items.add(item);
        }

        /**
         * Places item offset positions from anchor, clamped to the list bounds; with three items
         * and the anchor at index 2, offset 1 gives 3, while a missing anchor (-1) with offset 0
         * clamps to 0.
         */
        public void insert(Object item, Object anchor, int offset) {
            int index = items.indexOf(anchor);
            index += offset;
            if (index < 0) index = 0;
            if (index > items.size()) index = items.size();
            items.add(index, item);
        }

        public void remove(Object item) {
            items.remove(item);
        }

        public void addAll(Collection<?> items) {
            this.items.addAll(items);
        }

    }

    private final Items items = new Items();
    private final Map<String, Group> groups = new HashMap<>();
    private final Items headers = new Items();
    private final Items footers = new Items();
    private boolean hasTopDivider = true;

    public void putGroup(Group group) {
        groups.put(group.key, group);
    }

    public void removeGroup(String key) {
        groups.remove(key);
    }

    public Group getGroup(String key) {
        return groups.get(key);
    }

    public void addHeader(Object item) {
        headers.add(item);
    }

    public void removeHeader(Object item) {
        headers.remove(item);
    }

    public void addFooter(Object item) {
        footers.add(item);
    }

    public void removeFooter(Object item) {
        footers.remove(item);
    }

    public void setHasTopDivider(boolean hasTopDivider) {
        this.hasTopDivider = hasTopDivider;
    }


    public GroupedItems refresh() {
        items.clear();
        //插入屏幕顶部项目
        for (Object item : headers) {
            items.add(item);
        }
        //构建分组
        List<Group> groups = new ArrayList<>(this.groups.values());
        Collections.sort(groups, new Comparator<Group>() {
            @Override
            public int compare(Group lhs, Group rhs) {
                return lhs.order - rhs.order;
            }
        });
        //处理组间距
        int index = 0;
        boolean hasHeader = !headers.isEmpty();//是否又头部元素
        if (hasTopDivider) items.add(new SpaceItem());//设置顶部分割线
        for (Group group : groups) {
            if (group.items.isEmpty()) continue;
            // A SpaceItem precedes each non-empty group except the first when there are no
            // headers; empty groups are skipped and not counted. Example: no headers,
            // hasTopDivider true, groups A (two items, divider) and B (one item) give Space, A1,
            // Divider, A2, Space, B1, Footer.
            if (index != 0 || hasHeader) items.add(new SpaceItem());
            ++index;
            //复制分组数据
            final int size = group.items.size();
            for (int i = 0; i < size; ++i) {
                items.add(group.items.get(i));
                // Dividers go only between items, never after a group's last one.
                if (group.hasDivider && (i < size - 1)) {
                    items.add(new DividerItem());
                }
            }
        }
        //处理底部项目
        if (!footers.isEmpty()) {
            items.add(new SpaceItem());
        } else if (items.size() > 0) {
            items.add(new FooterItem());
        }
        //插入屏幕底部项目
        for (Object item : footers) {
            items.add(item);
        }
        return this;
    }

    public Items getItems() {
        return items;
    }
}
