/*
 * Page that lists error summaries per business for the selected device. It builds an
 * ErrorStatAdapter over the base class's records list and, when a row is tapped, shows the text
 * stored in errorMap for that summary's error code.
 */
package com.bralevex.tcbox.flashdrawer.profiler.requeststat;

import android.support.v7.widget.RecyclerView;

import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.binding.PageRequestErrorStatBinding;
import com.bralevex.tcbox.flashdrawer.profiler.requeststat.model.BusinessStatSummary;

public final class ErrorStatPage extends BaseRecordPage<PageRequestErrorStatBinding, BusinessStatSummary> {

    public ErrorStatPage() {
        super();
    }

    @Override
    public void setSelectedDevice(String deviceId) {
        mViewBinding.deviceId.setText(deviceId);
    }

    @Override
    protected int getPageLayoutId() {
        return R.layout.page_request_error_stat;
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        // Same records list as the base class, so updateRecordList can refill it and notify this
        // adapter.
        final ErrorStatAdapter errorStatAdapter = new ErrorStatAdapter(records);
        setAdapter(errorStatAdapter);
        mViewBinding.recordList.setAdapter(errorStatAdapter);

        errorStatAdapter.setItemListener(new ErrorStatAdapter.OnErrorStatClickListener() {
            @Override
            public void onClickedItem(BusinessStatSummary item, int position) {
                // The text comes from the map the last successful query merged in through
                // updateErrorMap.
                String errorText = errorMap.get(item.errorCode);
                showShortToast(errorText);
            }
        });

        return errorStatAdapter;
    }

}
