/*
 * Queries the invoice batches the taxpayer has bought for one invoice type. doRun requires disk
 * info with a non-empty taxpayer id, then delegates to the static queryNetGpXx, which
 * PurchaseInvoiceUseCase also calls after a purchase. queryNetGpXx sends an XML query built from
 * the device parameters, the taxpayer id and the type code, retries one error code with pauses,
 * and returns the batches whose type matches. cancel also cancels the device request in progress.
 */
package com.bralevex.tcbox.flashdrawer.taxation.invoice.usecase;

import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.base.result.Response;
import com.bralevex.tcbox.flashdrawer.base.BaseAppContext;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.invoice.model.InvoiceBatch;
import com.bralevex.tcbox.taxdevice.api.TaxDevice;
import com.bralevex.tcbox.taxdevice.model.TaxDiskInfo;
import com.bralevex.tcbox.taxdevice.model.TaxDiskParams;
import com.bralevex.tcbox.taxdevice.xml.TaxDeviceXml;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询企业已经购票信息
 */
public class QueryPurchaseInfoUseCase extends UseCase<QueryPurchaseInfoUseCase.PurchaseInfoRequest, QueryPurchaseInfoUseCase.PurchaseInfoResult> {
    private TaxDevice taxService;

    public QueryPurchaseInfoUseCase(TaxDevice taxService) {
        this.taxService = taxService;
    }

    @Override
    protected void doRun(PurchaseInfoRequest requestValues) {
        TaxDiskInfo taxDiskInfo = taxService.getTaxDiskInfo();
        // 是否设置了纳税人识别号
        if (taxDiskInfo == null || taxDiskInfo.nsrSbh.isEmpty()) {
            getUseCaseCallback().onError(-1, BaseAppContext.getInstance().getContext().getString(R.string.taxpayer_number));
            return;
        }

        Response<InvoiceBatch> response = QueryPurchaseInfoUseCase.queryNetGpXx(taxService, requestValues.fplxdm, getRunningState());
        if (response.error.hasError()) {
            getUseCaseCallback().onError(response.error.code, response.error.text);
            return;
        }

        PurchaseInfoResult result = new PurchaseInfoResult(response.valueList);
        getUseCaseCallback().onSuccess(result);
    }

    @Override
    public void cancel() {
        super.cancel();
        taxService.cancelRequest();
    }

    /**
     * Precondition: getTaxDiskInfo must return non-null disk info, because nsrSbh is read from it
     * without a check. Both doRun callers in these files check this first.
     */
    static public Response<InvoiceBatch> queryNetGpXx(TaxDevice taxService, String fplxdm, RunningState states) {
        TaxDiskParams taxDiskParams = taxService.getTaxDeviceInfo();
        TaxDiskInfo taxDiskInfo = taxService.getTaxDiskInfo();

        String inXml;
        int tryCount = 3;
        // Code 537005 is retried. After the first and second replies with that code the thread
        // sleeps 5000 ms and tries again, and the third such reply is returned as the error. That
        // makes at most three requests and about ten seconds of waiting.
        while (tryCount > 0) {
            inXml = TaxDeviceXml.buildGPXX_CXXml(taxDiskParams, taxDiskInfo.nsrSbh, fplxdm);

            String response = taxService.requestByXml(inXml);
            if (states.isCanceled())
                return new Response<>(new ErrorInfo(-21, "查询已经取消"));

            Response<InvoiceBatch> result = TaxDeviceXml.parseGPXX_CXResult(response);
            ErrorInfo errInfo = result.error;
            if (errInfo.code == 537005) {
                if (tryCount < 2) {
                    return new Response<>(errInfo);
                }

                try {
                    Thread.sleep(5000);
                    tryCount--;
                    continue;
                } catch (InterruptedException ignored) {
                    ignored.printStackTrace();
                }
                return new Response<>(errInfo);
            }

            List<InvoiceBatch> invoices = result.valueList;
            if (errInfo.hasError()) {
                // Code 90000000 counts as no batches rather than a failure, so the result is a
                // successful empty list.
                if (errInfo.code == 90000000)
                    invoices = new ArrayList<>();
                else
                    return new Response<>(errInfo);
            }

            // 根据invoiceType过滤
            List<InvoiceBatch> resultList = new ArrayList<>();
            for (int i = 0; i < invoices.size(); i++) {
                InvoiceBatch invoiceInfo = invoices.get(i);
                // Copies the raw start and end number fields into fphmStartNumber and
                // fphmEndNumber on every batch, including batches the filter then drops.
                invoiceInfo.fphmEndNumber = invoiceInfo.fphm_z;
                invoiceInfo.fphmStartNumber = invoiceInfo.fphm_q;
                // Keeps only batches whose type code equals the requested fplxdm; batches of other
                // types are dropped.
                if (invoiceInfo.fplx_dm.equals(fplxdm)) {
                    resultList.add(invoiceInfo);
                }
            }

            // Any reply other than 537005 ends the loop here or just above, on the pass where it
            // arrives.
            return new Response<>(resultList);
        }

        return new Response<>(ErrorInfo.FAILED);
    }

    public static final class PurchaseInfoResult implements UseCase.ResponseValues {
        public final List<InvoiceBatch> purchaseNetInfoList = new ArrayList<>();

        public PurchaseInfoResult(List<InvoiceBatch> purchaseNetInfoList) {
            // Copies the batches into its own list, so later changes to the source list do not
            // show here.
            this.purchaseNetInfoList.addAll(purchaseNetInfoList);
        }
    }

    public static final class PurchaseInfoRequest implements UseCase.RequestValues {
        public final String fplxdm;

        public PurchaseInfoRequest(String fplxdm) {
            this.fplxdm = fplxdm;
        }
    }
}
