/*
 * Page for per-business duration statistics. It supplies the page layout, puts a
 * RequestTimeAdapter2 over the inherited records list into recordList, and shows the chosen device
 * id.
 */
package com.bralevex.tcbox.flashdrawer.profiler.requeststat;

import android.support.v7.widget.RecyclerView;

import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.binding.RequestTimeStatBinding;
import com.bralevex.tcbox.flashdrawer.profiler.requeststat.model.BusinessDurationStat;

public final class RequestTimeStatFragment extends BaseRecordPage<RequestTimeStatBinding, BusinessDurationStat> {
    @Override
    protected RecyclerView.Adapter createAdapter() {
        // Registers the adapter with the base page and attaches it to the list, so both use the
        // same records list.
        RequestTimeAdapter2 adapter = new RequestTimeAdapter2(records);
        setAdapter(adapter);
        mViewBinding.recordList.setAdapter(adapter);
        return adapter;
    }

    @Override
    public void setSelectedDevice(String deviceId) {
        mViewBinding.deviceId.setText(deviceId);
    }

    @Override
    protected int getPageLayoutId() {
        return R.layout.page_request_time_stat;
    }
}
