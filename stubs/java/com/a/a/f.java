/*
 * Stand-in for the obfuscated RecyclerView adapter library com.a.a (no registry serves it),
 * written from its callers: a data manager holds one section of an adapter's rows and tells the
 * adapter of every change.
 */
package com.a.a;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class f<T> {

    private final k adapter;
    private final List<T> items = new ArrayList<>();

    public f(k adapter) {
        this.adapter = adapter;
    }

    public void set(List<T> list) {
        items.clear();
        items.addAll(list);
        adapter.notifyDataSetChanged();
    }

    public void set(int index, T item) {
        items.set(index, item);
        adapter.notifyDataSetChanged();
    }

    public void add(T item) {
        items.add(item);
        adapter.notifyDataSetChanged();
    }

    public void add(int index, T item) {
        items.add(index, item);
        adapter.notifyDataSetChanged();
    }

    public void addAll(Collection<? extends T> list) {
        items.addAll(list);
        adapter.notifyDataSetChanged();
    }

    public T get(int index) {
        return items.get(index);
    }

    public int getCount() {
        return items.size();
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public void clear() {
        items.clear();
        adapter.notifyDataSetChanged();
    }

    public void setSelectedItem(T item) {
        adapter.select(item);
    }
}
