/*
 * Shows three payment entries in a RecyclerView driven by a SettingPresenter adapter. onCreateView
 * binds the views with ButterKnife and then calls setupList, which attaches the adapter, adds its
 * decoration, loads the items and registers this fragment for clicks. A tap starts the activity
 * class held by the tapped MainItem. onDestroyView releases the ButterKnife binding.
 */
package com.bralevex.tcbox.flashdrawer.mainpage.page;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.mainpage.MainItem;
import com.bralevex.tcbox.flashdrawer.mainpage.adapter.SettingPresenter;
import com.bralevex.tcbox.flashdrawer.mainpage.mine.SettingBinder;
import com.bralevex.tcbox.flashdrawer.pay.cashier.ui.CashierActivity;
import com.bralevex.tcbox.flashdrawer.pay.detail.ui.RecordDetailActivity;
import com.bralevex.tcbox.flashdrawer.pay.records.ui.RecordsActivity;
import com.bralevex.tcbox.ui.base.ViewFragment;

import java.util.ArrayList;
import java.util.List;

public class PayPage extends ViewFragment implements SettingBinder.SettingItemClickListener {
    private SettingPresenter adapter;

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.page_pay, container, false);

        // Binding has to happen before setupList, because recyclerView stays null until it does.
        unbinder = ButterKnife.bind(this, inflate);

        setupList();

        return inflate;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unbind clears recyclerView, and a second call throws.
        unbinder.unbind();
    }

    private void setupList() {
        adapter = new SettingPresenter(getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        // The decoration comes from the adapter, so spacing follows that adapter's own rows.
        recyclerView.addItemDecoration(adapter.getItemDecorationManager());

        adapter.setmDataListManager(buildPayItems());
        adapter.setItemClickListener(this);

    }

    /**
     * Entries appear in insertion order, and all three use the same icon.
     */
    private List<MainItem> buildPayItems() {
        List<MainItem> items = new ArrayList<>();

        items.add(new MainItem(getResources().getString(R.string.scan_pay), R.drawable.new_ic_red_zuofei, CashierActivity.class));
        items.add(new MainItem(getResources().getString(R.string.pay_check_all), R.drawable.new_ic_red_zuofei, RecordsActivity.class));
        items.add(new MainItem(getResources().getString(R.string.pay_check), R.drawable.new_ic_red_zuofei, RecordDetailActivity.class));

        return items;
    }
    @Override
    public void onItemClick(View view, MainItem item) {
        // No extras are added, so each target activity starts in its default state.
        startActivity(new Intent(getContext(),item.getClazz()));
    }

}
