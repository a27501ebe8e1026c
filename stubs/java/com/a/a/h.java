/*
 * Stand-in for the obfuscated RecyclerView adapter library com.a.a (no registry serves it),
 * written from its callers: a binder makes and fills the rows of the items it accepts, and may
 * carry a decoration for them.
 */
package com.a.a;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.a.a.b.c;

public abstract class h<T, VH extends b_2<T>> {

    final c decoration;

    public h() {
        this(null);
    }

    public h(c decoration) {
        this.decoration = decoration;
    }

    public abstract VH create(LayoutInflater inflater, ViewGroup parent);

    public abstract void bind(VH holder, T item);

    public abstract boolean canBindData(Object item);
}
