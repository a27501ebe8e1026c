/*
 * Shows a tappable list of function entries in three groups, and each entry opens the activity
 * class its MainItem carries. onCreateView inflates the layout and hands it to setupRecyclerView,
 * which fills a MultiTypeAdapter with the flat item list from buildItems. The adapter then maps
 * each model class, whether divider, footer, space or MainItem, to its binder. Taps on MainItem
 * rows reach groupClickListener through FunctionViewBinder. The listener starts the target
 * activity and adds one extra only for the goods-code entry.
 */
package com.bralevex.tcbox.flashdrawer.mainpage.page;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.device.pwdreset.PwdResetActivity;
import com.bralevex.tcbox.flashdrawer.goods.spbm.ui.SpbmActivity;
import com.bralevex.tcbox.flashdrawer.mainpage.FunctionViewBinder;
import com.bralevex.tcbox.flashdrawer.mainpage.MainItem;
import com.bralevex.tcbox.flashdrawer.taxation.bsp.ui.BspManageActivity;
import com.bralevex.tcbox.flashdrawer.taxation.checkin.ui.ChaoBaoActivity;
import com.bralevex.tcbox.flashdrawer.widget.binder.DivideBarBinder;
import com.bralevex.tcbox.flashdrawer.widget.binder.DivideEndLineBinder;
import com.bralevex.tcbox.flashdrawer.widget.binder.DivideLineBinder;
import com.bralevex.tcbox.flashdrawer.widget.model.DividerItem;
import com.bralevex.tcbox.flashdrawer.widget.model.FooterItem;
import com.bralevex.tcbox.flashdrawer.widget.model.GroupedItems;
import com.bralevex.tcbox.flashdrawer.widget.model.SpaceItem;
import com.bralevex.tcbox.ui.base.ViewFragment;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

public class InvoicePage extends ViewFragment {

    /**
     * Assigned in setupRecyclerView.
     */
    RecyclerView recyclerView;
    private List<MainItem> menuItems = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.page_invocie, container, false);

        setupRecyclerView(view);

        return view;
    }

    private void setupRecyclerView(View view) {
        recyclerView = (RecyclerView)view.findViewById(R.id.recyclerView);

        // Every model class that can appear in the list built by buildItems needs a binder
        // registered on this adapter before the list is laid out.
        MultiTypeAdapter mTypeAdapter = new MultiTypeAdapter(buildItems());
        mTypeAdapter.register(DividerItem.class, new DivideLineBinder());
        mTypeAdapter.register(FooterItem.class, new DivideEndLineBinder());
        mTypeAdapter.register(SpaceItem.class, new DivideBarBinder());
        // groupClickListener is a field initialised with the instance, so it is already non-null
        // when this runs from onCreateView.
        mTypeAdapter.register(MainItem.class, new FunctionViewBinder(groupClickListener));

        recyclerView.setAdapter(mTypeAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    private Items buildItems() {
        GroupedItems items = new GroupedItems();

        // The same local is reused for each group, and each group is stored with putGroup before
        // the variable points at the next one.
        GroupedItems.Group group = new GroupedItems.Group("taxation", 1);
        group.add(new MainItem("网络抄报",R.drawable.new_ic_red_chaobao,ChaoBaoActivity.class));
        group.add(new MainItem(getResources().getString(R.string.spbm_name),R.drawable.new_ic_red_goods_code,SpbmActivity.class));
        items.putGroup(group);

        group = new GroupedItems.Group("bsp", 2);
        group.add(new MainItem("报税盘发票管理",R.drawable.new_ic_red_linggou,BspManageActivity.class));
        items.putGroup(group);

        group = new GroupedItems.Group("misc", 3);
        group.add(new MainItem(getResources().getString(R.string.web_reset),R.drawable.new_ic_red_web_reset,PwdResetActivity.class));
        items.putGroup(group);

        // refresh() runs after all three groups are put, so the returned list reflects every
        // group.
        return items.refresh().getItems();
    }


    private FunctionViewBinder.OnItemClickListener groupClickListener = new FunctionViewBinder.OnItemClickListener() {

        @Override
        public void onItemClick(View view, MainItem item) {

                // The return keeps the generic launch below from starting the same activity a
                // second time.
                if(item.clazz == SpbmActivity.class){// open the code list without selection mode
                    startActivity(new Intent(getContext(),item.clazz).putExtra("DO_SELECT_SPBM",false));
                    return;
                }

                // Every entry other than SpbmActivity starts with a plain intent and no extras.
                startActivity(new Intent(getContext(),item.clazz));

        }
    };



}
