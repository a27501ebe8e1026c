/*
 * Fetches a list of address entries from the remote service through Requester, but only once the
 * tax device has a device number configured. doRun checks skSbBh first and fails with -22 if it is
 * empty, then sends the request. A cancel seen after the request returns is reported as error -21.
 * Otherwise the list, or the service error, is passed to the callback.
 */
package com.bralevex.tcbox.flashdrawer.taxation.manage.query;

import com.bralevex.tcbox.client.Requester;
import com.bralevex.tcbox.client.service.AddressInfo;
import com.bralevex.tcbox.client.service.ReportAddressRequest;
import com.bralevex.tcbox.base.result.Response;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.taxdevice.api.TaxDevice;
import com.bralevex.tcbox.taxdevice.model.TaxDiskInfo;

import java.util.List;

public class GpInfoQueryUseCase extends UseCase<GpInfoQueryUseCase.GpInfoQueryRequest, GpInfoQueryUseCase.GpInfoQueryResult> {
    private Requester connector;
    private TaxDevice taxHost;

    public GpInfoQueryUseCase(Requester connector, TaxDevice taxHost) {
        this.connector = connector;
        this.taxHost = taxHost;
    }

    @Override
    protected void doRun(GpInfoQueryRequest requestValues) {
        TaxDiskInfo taxInfo = taxHost.getTaxDiskInfo();
        // An empty device number stops the run before any remote call is made.
        if (taxInfo.skSbBh.isEmpty()) {
            getUseCaseCallback().onError(-22, "税控盘参数为空，请先配置税控盘参数");
            return;
        }
        Response<List<AddressInfo>> response = connector.request(new ReportAddressRequest.EmptyArgs());
        // Cancellation is checked only after the blocking request returns; in that case the reply
        // is discarded in favour of the -21 error.
        if (isCanceled()) {
            getUseCaseCallback().onError(-21, "查询已经取消");
            return;
        }

        if (response.error.isOK()) {
            getUseCaseCallback().onSuccess(new GpInfoQueryResult(response.value));
        } else {
            getUseCaseCallback().onError(response.error.code, response.error.text);
        }
    }

    public static final class GpInfoQueryRequest implements UseCase.RequestValues {

    }

    public static final class GpInfoQueryResult implements UseCase.ResponseValues {
        /**
         * The list from the service response, passed through unchanged.
         */
        public final List<AddressInfo> gpInfoList;

        public GpInfoQueryResult(List<AddressInfo> gpInfoList) {
            this.gpInfoList = gpInfoList;
        }
    }

}
