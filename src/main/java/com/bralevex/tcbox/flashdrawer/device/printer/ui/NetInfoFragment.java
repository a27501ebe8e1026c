/*
 * Shows network information as a RecyclerView list built from GroupedItems, which the presenter
 * pushes through showNetworkInfo. Each item class is bound to its own row binder on the
 * MultiTypeAdapter. The presenter is started on every resume, so the query runs again each time
 * the page comes back. Cancelling stops the presenter's query and then leaves the page.
 * setPresenter must have been called before onResume, since start() is called on mPresenter
 * without a null check.
 */
package com.bralevex.tcbox.flashdrawer.device.printer.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.widget.binder.DivideBarBinder;
import com.bralevex.tcbox.flashdrawer.widget.binder.DivideEndLineBinder;
import com.bralevex.tcbox.flashdrawer.widget.binder.DivideLineBinder;
import com.bralevex.tcbox.flashdrawer.widget.binder.PropertyProgressViewBinder;
import com.bralevex.tcbox.flashdrawer.widget.binder.PropertyViewBinder;
import com.bralevex.tcbox.flashdrawer.widget.model.DividerItem;
import com.bralevex.tcbox.flashdrawer.widget.model.FooterItem;
import com.bralevex.tcbox.flashdrawer.widget.model.GroupedItems;
import com.bralevex.tcbox.flashdrawer.widget.model.HintItem;
import com.bralevex.tcbox.flashdrawer.widget.model.PropertyItem;
import com.bralevex.tcbox.flashdrawer.widget.model.SpaceItem;
import com.bralevex.tcbox.ui.base.ViewFragment;

import me.drakeet.multitype.MultiTypeAdapter;

public class NetInfoFragment extends ViewFragment implements NetInfoContract.View2 {

    public static NetInfoFragment newInstance() {
        return new NetInfoFragment();
    }

    /**
     * Created in onCreateView; showNetworkInfo assumes the view has already been built.
     */
    private MultiTypeAdapter adapter;
    private NetInfoContract.Presenter mPresenter;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.page_device_net_info, container, false);
        setToolbar(view, R.id.toolbar, true);

        MultiTypeAdapter multiTypeAdapter = new MultiTypeAdapter();
        adapter = multiTypeAdapter;
        // Each model class maps to one binder, so any item type the presenter adds must be
        // registered here, or the adapter has no binder for it.
        multiTypeAdapter.register(DividerItem.class, new DivideLineBinder());
        multiTypeAdapter.register(FooterItem.class, new DivideEndLineBinder());
        multiTypeAdapter.register(SpaceItem.class, new DivideBarBinder());
        multiTypeAdapter.register(PropertyItem.class, new PropertyViewBinder());
        multiTypeAdapter.register(HintItem.class, new PropertyProgressViewBinder());

        RecyclerView propertyList = (RecyclerView) view.findViewById(R.id.propertyList);
        propertyList.setAdapter(multiTypeAdapter);
        propertyList.setLayoutManager(new LinearLayoutManager(getContext()));

        return view;
    }

    @Override
    public void showNetworkInfo(GroupedItems networkInfo) {
        // refresh() is called on the grouped model before its flat item list is taken, then the
        // whole list is redrawn rather than updated item by item.
        adapter.setItems(networkInfo.refresh().getItems());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showQueryFailed() {
        // A long toast with a fixed message; the error text is not shown here.
        showLongToast("查询网络信息失败，请稍后重试");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starting on every resume means the placeholders and both network queries are reissued
        // each time the page becomes visible.
        mPresenter.start();
    }

    @Override
    protected void cancelAction(int requestCode) {
        // The presenter cancels before the page is popped, so callbacks that arrive afterwards
        // find the view inactive.
        mPresenter.cancelAction();
        getSceneDirector().backPage(this, null, null);
    }

    @Override
    public void setPresenter(NetInfoContract.Presenter presenter) {
        mPresenter = presenter;
    }
}
