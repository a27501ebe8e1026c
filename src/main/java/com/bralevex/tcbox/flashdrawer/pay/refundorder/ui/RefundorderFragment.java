/*
 * Queries the bill for one chosen day, lists its orders, and opens a record's detail screen on
 * tap. A TimeDialog inside a bottom sheet reports the chosen day. Its display text goes into the
 * starttime field, and its yyyy-MM-dd form goes into selectedTime, which the scan handler sends as
 * the request's billDate. Each scan tap blanks the list and runs a fresh DownloadBill through the
 * shared use-case handler. The reply either refills the list or shows a toast.
 */
package com.bralevex.tcbox.flashdrawer.pay.refundorder.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.flashdrawer.pay.result.OrderResult;
import com.bralevex.tcbox.flashdrawer.pay.detail.ui.RecordDetailActivity;
import com.bralevex.tcbox.flashdrawer.pay.records.adapter.RecordsAdapter;
import com.bralevex.tcbox.flashdrawer.pay.records.adapter.RecordsItemBinder;
import com.bralevex.tcbox.flashdrawer.pay.request.PayRequestBase;
import com.bralevex.tcbox.flashdrawer.pay.usecase.DownloadBill;
import com.bralevex.tcbox.flashdrawer.pay.usecase.UseCaseProvider;
import com.bralevex.tcbox.ui.base.ViewFragment;

import java.util.ArrayList;

/**
 * Lets the user pick an order date, then fills the list with that day's bill when scan is tapped.
 * It receives the date dialog's result through onTime and onCancel.
 */
public class RefundorderFragment extends ViewFragment implements TimeDialog.TimeSelectListener{

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.scan)
    FloatingActionButton scan;
    @BindView(R.id.starttime)
    AutoCompleteTextView starttime;
    Unbinder unbinder;
    private static final String TAG ="RefundorderFragment" ;
    private BottomSheetDialog timeDialogContainer;
    private TimeDialog timeDialog;
    /**
     * Null until the dialog's first confirm. After that it holds the zero-padded yyyy-MM-dd day
     * that is sent as billDate.
     */
    private String selectedTime;
    private RecordsAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.page_refundorder,null);
        setToolbar(view, R.id.toolbar,true);
        // Binding must come before initViews, which uses recyclerView.
        unbinder = ButterKnife.bind(this,view);
        initViews();
        return view;
    }

    private void initViews() {
        timeDialogContainer = new BottomSheetDialog(getContext());
        timeDialog = new TimeDialog(getContext());
        // The dialog's view is made once and kept in the sheet, so the picker holds its last
        // choice between openings.
        timeDialogContainer.setContentView(timeDialog.createView());
        timeDialog.setmTimeSelectListener(this);

        adapter = new RecordsAdapter(getContext());
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(),DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        adapter.setOnItemClickListener(new RecordsItemBinder.OnItemClickListener() {
            @Override
            public void onItemClick(View view, OrderResult data) {
                Bundle bundle = new Bundle();
                bundle.putString("BizOrderNumber",data.getBizOrderNumber());
                Intent intent = new Intent(getActivity(),RecordDetailActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the sheet if it is still showing, so it does not outlive the view it belongs to.
        timeDialogContainer.dismiss();
        unbinder.unbind();
    }

    @OnClick(R.id.scan)
    public void onViewClicked() {
        // A null value (no day chosen yet) and an empty value both count as missing, and no
        // request is sent.
        if (selectedTime==null || selectedTime.equals("")){
            showShortToast("请先选择订单时间");
        }else{
            // The list is reset to no rows until the day's bill arrives.
            adapter.setDate(new ArrayList<OrderResult>());
            DownloadBill.DownloadBillRequest request = new DownloadBill.DownloadBillRequest();
            // The new PayRequestBase carries only billDate. No other parameter is set on it.
            request.params = new PayRequestBase();
            request.params.billDate = selectedTime;
            // Each tap builds a new DownloadBill and a new request rather than reusing them.
            UseCaseProvider.provideUseCaseHandler().execute(new DownloadBill(), request,
                    new UseCase.UseCaseCallback<DownloadBill.DownloadBillResponse>() {
                        @Override
                        public void onSuccess(DownloadBill.DownloadBillResponse response) {
                            // Replaces the blank list with that day's orders.
                            adapter.setDate(response.returnValue.value.orders);
                        }

                        @Override
                        public void onError(int code, String message) {
                            showShortToast(message);
                        }
                    });
        }
    }

    @OnClick(R.id.starttime)
    public void onStarttimeClicked() {
        // Tapping the field only opens the sheet. The field's text changes only through onTime.
        timeDialogContainer.show();
    }

    @Override
    public void onTime(String date, String time) {
        timeDialogContainer.dismiss();
        // The first argument is the display text for the field. The second, the formatted day, is
        // what scan sends.
        starttime.setText(date);
        this.selectedTime = time;
    }

    @Override
    public void onCancel() {
        // Cancelling leaves any earlier choice in selectedTime and in the field unchanged.
        timeDialogContainer.dismiss();
    }


}
