/*
 * Page that lists request-time records for the selected device. It uses a RequestTimeAdapter over
 * the base class's records list and handles no item clicks.
 */
package com.bralevex.tcbox.flashdrawer.profiler.requeststat;

import android.support.v7.widget.RecyclerView;

import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.binding.PageRequestTimeRecordBinding;
import com.bralevex.tcbox.flashdrawer.profiler.requeststat.model.RequestRecord;

public final class RequestTimePage extends BaseRecordPage<PageRequestTimeRecordBinding, RequestRecord> {


    public RequestTimePage() {
        super();

    }

    @Override
    public void setSelectedDevice(String deviceId) {
        mViewBinding.deviceId.setText(deviceId);
    }

    @Override
    protected int getPageLayoutId() {
        return R.layout.page_request_time_record;
    }


    @Override
    protected RecyclerView.Adapter createAdapter() {
        // Shares the base class's records list, which updateRecordList refills before notifying.
        final RequestTimeAdapter requestTimeAdapter = new RequestTimeAdapter(records);
        setAdapter(requestTimeAdapter);
        // Relies on mViewBinding being set before initView calls createAdapter.
        mViewBinding.recordList.setAdapter(requestTimeAdapter);

        return requestTimeAdapter;
    }


}
