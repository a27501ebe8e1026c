/*
 * Queries the tax device for invoice stock using the BspInfo supplied by the caller and returns
 * the parsed list. doRun checks nsrSbh, builds the query from the request's bspbh, bspkl and
 * fplxdm, and sends it once. cancel() marks the use case cancelled and also calls
 * taxHost.cancelRequest. doRun tests isCanceled right after the request returns, so a cancel made
 * during the call is reported as -11 instead of being parsed.
 */
package com.bralevex.tcbox.flashdrawer.taxation.bsp.domain.usecase;

import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.base.BaseAppContext;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.invoice.model.InvoiceStock;
import com.bralevex.tcbox.taxdevice.api.TaxDevice;
import com.bralevex.tcbox.taxdevice.model.BspInfo;
import com.bralevex.tcbox.taxdevice.model.TaxDiskInfo;
import com.bralevex.tcbox.taxdevice.model.TaxDiskParams;
import com.bralevex.tcbox.taxdevice.xml.InvoiceQueryXml;

import java.util.ArrayList;
import java.util.List;

public class QueryBspInvoices extends UseCase<QueryBspInvoices.QueryRequest, QueryBspInvoices.QueryResult> {

    private TaxDevice taxHost;

    /**
     * Overwritten on each run with the parsed list, and that same list object is handed to
     * QueryResult.
     */
    private List<InvoiceStock> invoices = new ArrayList<>();

    public QueryBspInvoices(TaxDevice taxHost) {
        this.taxHost = taxHost;
    }

    @Override
    protected void doRun(QueryRequest requestValues) {
        //从税盘中读取公司的纳税人识别号
        TaxDiskParams dparam = taxHost.getTaxDeviceInfo();
        TaxDiskInfo tinfo = taxHost.getTaxDiskInfo();
        if (tinfo == null || tinfo.nsrSbh.isEmpty())
        {
            getUseCaseCallback().onError(-1, BaseAppContext.getInstance().getContext().getString(R.string.taxpayer_number));
            return;
        }

        //这里bsp用对方传过来的
        String xml = InvoiceQueryXml.buildBSPFPCXXml(dparam, tinfo.nsrSbh, requestValues.bspInfo.bspbh,
                requestValues.bspInfo.bspkl, requestValues.bspInfo.fplxdm);
        String result = taxHost.requestByXml(xml);
        if (this.isCanceled()) {
            getUseCaseCallback().onError(-11, "查询已经取消");
            return;
        }
        if (result.isEmpty()) {
            getUseCaseCallback().onError(-1, "请求失败");
            return;
        }
        invoices = InvoiceQueryXml.parseBSPFPCXResult(result);
        // Success or failure is read from the first element only: errorNo 0 on it means the whole
        // list is returned.
        InvoiceStock first = invoices.get(0);
        if (first.errorNo == 0) {
            getUseCaseCallback().onSuccess(new QueryResult(invoices));
        } else {
            getUseCaseCallback().onError(first.errorNo, first.errorMessage);
        }

    }

    @Override
    public void cancel() {
        super.cancel();
        taxHost.cancelRequest();
    }

    public final static class QueryRequest implements UseCase.RequestValues{

        public final BspInfo bspInfo;

        /**
         * Keeps the value returned by BspInfo.from rather than the argument passed in.
         */
        public QueryRequest(BspInfo bspInfo) {
            this.bspInfo = BspInfo.from(bspInfo);
        }
    }

    public static final class QueryResult implements UseCase.ResponseValues {

        List<InvoiceStock> infos = new ArrayList<>();

        public QueryResult(List<InvoiceStock> infos) {
            this.infos = infos;
        }

        public List<InvoiceStock> getInfoList() {
            return infos;
        }
    }

}
