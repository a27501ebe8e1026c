/*
 * Page that lists individual error records for the selected device. It wires an ErrorRecordAdapter
 * over the base class's records list and, on a row click, shows the text the query returned for
 * that row's error code.
 */
package com.bralevex.tcbox.flashdrawer.profiler.requeststat;

import android.support.v7.widget.RecyclerView;

import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.binding.PageRequestErrorRecordBinding;
import com.bralevex.tcbox.flashdrawer.profiler.requeststat.model.RequestTimeEntry;

public final class ErrorRecordPage extends BaseRecordPage<PageRequestErrorRecordBinding, RequestTimeEntry> {


    public ErrorRecordPage() {
        super();

    }

    @Override
    public void setSelectedDevice(String deviceId) {
        mViewBinding.deviceId.setText(deviceId);
    }

    @Override
    protected int getPageLayoutId() {
        return R.layout.page_request_error_record;
    }


    @Override
    protected RecyclerView.Adapter createAdapter() {
        // Passing the base class's records list lets updateRecordList refresh this adapter in
        // place.
        final ErrorRecordAdapter errorRecordAdapter = new ErrorRecordAdapter(records);
        setAdapter(errorRecordAdapter);
        mViewBinding.recordList.setAdapter(errorRecordAdapter);

        errorRecordAdapter.setItemListener(new ErrorRecordAdapter.OnErrorRecordClickListener() {
            @Override
            public void onClickedItem(RequestTimeEntry item, int position) {
                // errorMap is filled by updateErrorMap from the same query result, so this lookup
                // has data once a query has succeeded.
                String errorText = errorMap.get(item.errorCode);
                showShortToast(errorText);
            }
        });

        return errorRecordAdapter;
    }


}
