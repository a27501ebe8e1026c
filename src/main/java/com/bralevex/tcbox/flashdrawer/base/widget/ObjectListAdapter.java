/*
 * List adapter whose add, insert, remove, clear and sort methods change the item list under a
 * shared lock and then refresh attached views, unless refresh has been switched off. getCount and
 * getItem index straight into the same list. getView yields empty views, and two helpers return
 * the on-screen row for a position in a GridView or ListView, or build a new one when that
 * position is off screen.
 */
package com.bralevex.tcbox.flashdrawer.base.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ObjectListAdapter<T> extends BaseAdapter {

    /**
     * Held by reference, not copied, so outside changes to a passed list show up here. A list from
     * the array constructor is fixed-size, so add, addAll and insert throw
     * UnsupportedOperationException.
     */
    protected List<T> objects;
    protected Context context;
    private LayoutInflater inflater;

    /**
     * Guards only the change to objects; the notify calls happen after the lock is released, and
     * reads are not locked.
     */
    private final Object lock = new Object();
    /**
     * When false, the mutators skip the refresh; any call to notifyDataSetChanged sets it back to
     * true. Example: setNotifyOnChange(false), then add three items with no redraw, then one
     * notifyDataSetChanged call redraws once and turns automatic refresh back on.
     */
    private boolean notifyOnChange = true;

    public ObjectListAdapter(Context context) {
        init(context, new ArrayList<T>());
    }
    
    public ObjectListAdapter(Context context, List<T> objects) {
        init(context, objects);
    }

    public ObjectListAdapter(Context context, T[] objects) {
        init(context, Arrays.asList(objects));
    }

    private void init(Context context, List<T> objects) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.objects = objects;
    }

    public void add(T object) {
        synchronized (lock) {
            objects.add(object);
        }
        if (notifyOnChange) notifyDataSetChanged();
    }

    public void addAll(Collection<? extends T> collection) {
        synchronized (lock) {
        	objects.addAll(collection);
        }
        if (notifyOnChange) notifyDataSetChanged();
    }
    
	public void addAll(T ... items) {
    	synchronized (lock) {
    		Collections.addAll(objects, items);
    	}
        if (notifyOnChange) notifyDataSetChanged();
    }

    /**
     * index must be from 0 to getCount(), else the list throws IndexOutOfBoundsException.
     */
    public void insert(T object, int index) {
        synchronized (lock) {
        	objects.add(index, object);
        }
        if (notifyOnChange) notifyDataSetChanged();
    }

    /**
     * Removes the first equal element; if none matches, the list is unchanged but views are still
     * told to refresh.
     */
    public void remove(T object) {
        synchronized (lock) {
        	objects.remove(object);
        }
        if (notifyOnChange) notifyDataSetChanged();
    }

    public void clear() {
        synchronized (lock) {
        	objects.clear();
        }
        if (notifyOnChange) notifyDataSetChanged();
    }

    public void sort(Comparator<? super T> comparator) {
        synchronized (lock) {
            Collections.sort(objects, comparator);
        }
        if (notifyOnChange) notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        notifyOnChange = true;
    }

    public void setNotifyOnChange(boolean notifyOnChange) {
        this.notifyOnChange = notifyOnChange;
    }

    public Context getContext() {
        return context;
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public T getItem(int position) {
        return objects.get(position);
    }

    /**
     * Matches by equals and returns -1 when the item is absent.
     */
    public int getPosition(T item) {
        return objects.indexOf(item);
    }

    /**
     * The id is the position, so the ids of all later items shift after an insert or remove.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return new View(context);
    }

    public View inflate(int resource, ViewGroup parent) {
        // The parent supplies layout params only; the inflated layout is not attached to it and
        // the new view is returned.
        return inflater.inflate(resource, parent, false);
    }
    
    public LayoutInflater getInflater(){
    	return inflater;
    }
    
    /**
     * 从gridView中获取指定position的View
     */
    public View getViewByPosition(int pos, GridView gridView) {
        final int firstListItemPosition = gridView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + gridView.getChildCount() - 1;

        if (pos < firstListItemPosition || pos > lastListItemPosition ) {
            return gridView.getAdapter().getView(pos, null, gridView);
        } else {
            final int childIndex = pos - firstListItemPosition;
            return gridView.getChildAt(childIndex);
        }
    }
    
    /**
     * 从listView中获取指定position的View
     */
    public View getViewByPosition(int pos, ListView listView) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        if (pos < firstListItemPosition || pos > lastListItemPosition ) {
            return listView.getAdapter().getView(pos, null, listView);
        } else {
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }
}
