package com.a.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import com.a.a.b.c;
import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.profiler.ui.DeviceListAdapter;
import com.bralevex.tcbox.flashdrawer.profiler.ui.StatListAdapter;
import com.bralevex.tcbox.flashdrawer.staff.login.ui.form.FieldBinder;
import com.bralevex.tcbox.flashdrawer.staff.login.ui.model.FormField;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdapterLibraryTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void sectionsFollowEachOtherAndEachRowGoesToTheBinderThatTakesItsItem() {
        StatListAdapter adapter = new StatListAdapter(context);
        adapter.setItem("耗时统计", Object.class);
        adapter.setItem("错误统计", Object.class);
        adapter.updateItemList();
        f<String> footer = new f<>(adapter);
        adapter.addDataManager(footer);
        adapter.registerBinder(new TextBinder());
        footer.add("清除");

        RecyclerView list = show(adapter);

        assertEquals(3, list.getChildCount());
        assertEquals("耗时统计", fieldName(list, 0));
        assertEquals("错误统计", fieldName(list, 1));
        assertEquals("清除", ((TextView) list.getChildAt(2)).getText().toString());
        assertEquals(adapter.getItemViewType(0), adapter.getItemViewType(1));
        assertNotEquals(adapter.getItemViewType(1), adapter.getItemViewType(2));
    }

    @Test
    public void dataManagerChangesReachTheList() {
        DeviceListAdapter adapter = new DeviceListAdapter(context);
        RecyclerView list = show(adapter);

        adapter.updateItemList(Arrays.asList("A01", "A02", "A03"));
        adapter.updateItemList(Arrays.asList("B01"));
        layout(list);

        assertEquals(1, list.getChildCount());
        assertEquals("B01", fieldName(list, 0));
    }

    @Test
    public void rowClickReportsTheItemBoundToTheRowAndItsPosition() {
        DeviceListAdapter adapter = new DeviceListAdapter(context);
        adapter.updateItemList(Arrays.asList("A01", "A02"));
        final List<Object> clicked = new ArrayList<>();
        adapter.setItemClickListener(new FieldBinder.OnItemClickListener() {
            @Override
            public void onItemClick(View view, FormField model, int position) {
                clicked.add(model.name);
                clicked.add(position);
            }
        });

        show(adapter).getChildAt(1).performClick();

        assertEquals(Arrays.<Object>asList("A02", 1), clicked);
    }

    @Test
    public void singleSelectionKeepsOneSelectedRow() {
        l adapter = new l();
        adapter.setSelectionMode(1);
        f<FormField> rows = new f<>(adapter);
        adapter.addDataManager(rows);
        adapter.registerBinder(new FieldBinder(null));
        FormField first = new FormField("支付宝", "");
        rows.set(Arrays.asList(first, new FormField("微信", "")));
        rows.setSelectedItem(first);
        RecyclerView list = show(adapter);
        b_2<?> row0 = (b_2<?>) list.findViewHolderForAdapterPosition(0);
        b_2<?> row1 = (b_2<?>) list.findViewHolderForAdapterPosition(1);
        assertTrue(row0.isItemSelected());

        row1.a();

        assertTrue(row1.isItemSelected());
        assertFalse(row0.isItemSelected());
    }

    @Test
    public void decorationGetsEachRowsIndexAndPlaceInItsSection() {
        final List<String> seen = new ArrayList<>();
        k adapter = new k();
        f<FormField> top = new f<>(adapter);
        f<FormField> bottom = new f<>(adapter);
        adapter.addDataManager(top);
        adapter.addDataManager(bottom);
        adapter.registerBinder(new FieldBinder(new c() {
            @Override
            public void getItemOffsets(Rect outRect, int position, int typeCode) {
                seen.add(position + ":" + typeCode);
            }

            @Override
            public void onDraw(Canvas canvas, RecyclerView parent, View child, int position, int typeCode) {
            }
        }));
        top.set(Arrays.asList(new FormField("a", ""), new FormField("b", ""), new FormField("c", "")));
        bottom.add(new FormField("d", ""));
        RecyclerView list = new RecyclerView(context);
        list.addItemDecoration(adapter.getItemDecorationManager());
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(adapter);

        layout(list);

        assertEquals(Arrays.asList("0:101", "1:102", "2:103", "0:101"), seen);
    }

    private RecyclerView show(RecyclerView.Adapter adapter) {
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(adapter);
        layout(list);
        return list;
    }

    private static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }

    private static String fieldName(RecyclerView list, int index) {
        return ((TextView) list.getChildAt(index).findViewById(R.id.fieldName)).getText().toString();
    }

    /** A second binder: shows String items as plain text rows. */
    private static class TextBinder extends h<String, b_2<String>> {
        @Override
        public b_2<String> create(LayoutInflater inflater, ViewGroup parent) {
            return new b_2<>(new TextView(parent.getContext()));
        }

        @Override
        public void bind(b_2<String> holder, String item) {
            ((TextView) holder.itemView).setText(item);
        }

        @Override
        public boolean canBindData(Object item) {
            return item instanceof String;
        }
    }
}
