/*
 * Lists every order returned by a bill query and opens a record's detail screen on tap. On each
 * resume it blanks the list and asks its presenter to query. The presenter answers through
 * onSuccess, which fills the adapter, or through onFail, which shows a toast. setPresenter must
 * have been called before the first resume, because onResume uses mPresenter.
 */
package com.bralevex.tcbox.flashdrawer.pay.records.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.pay.result.OrderResult;
import com.bralevex.tcbox.flashdrawer.pay.detail.ui.RecordDetailActivity;
import com.bralevex.tcbox.flashdrawer.pay.records.adapter.RecordsAdapter;
import com.bralevex.tcbox.flashdrawer.pay.records.adapter.RecordsItemBinder;
import com.bralevex.tcbox.ui.base.ViewFragment;

import java.util.ArrayList;
import java.util.List;

public class RecordsFragment extends ViewFragment implements RecordsContract.RecordsView {
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    Unbinder unbinder;

    private RecordsAdapter adapter;

    private static final String TAG ="RecordsFragment" ;
    private RecordsPresenter mPresenter;
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.page_records,null);
        // Binding must come before initRecyclerView, which needs recyclerView filled in.
        unbinder = ButterKnife.bind(this,view);
        setToolbar(view, R.id.toolbar,true);
        initRecyclerView();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This nulls recyclerView. The adapter field is kept, and the next onCreateView replaces
        // it.
        unbinder.unbind();
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, including the return from a detail screen, so the list is
        // refreshed each time. It stays empty until the query answers.
        adapter.setDate(new ArrayList<OrderResult>());
        mPresenter.doQueryAll();
    }

    private void initRecyclerView() {
        adapter = new RecordsAdapter(getContext());
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(),DividerItemDecoration.VERTICAL));

        adapter.setOnItemClickListener(new RecordsItemBinder.OnItemClickListener() {
            @Override
            public void onItemClick(View view, OrderResult data) {
                Bundle bundle = new Bundle();
                // The detail screen receives only the order number, stored under the key
                // BizOrderNumber.
                bundle.putString("BizOrderNumber",data.getBizOrderNumber());
                Intent intent = new Intent(getActivity(), RecordDetailActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

    }


    @Override
    public void setPresenter(RecordsPresenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void onFail(String message) {
        // The message comes straight from the use case's onError.
        showShortToast(message);
    }

    @Override
    public void onSuccess(List<OrderResult> orders) {
        adapter.setDate(orders);
    }
}
