/*
 * Runs one of three invoice searches on a tax device and returns the matches in the reverse of
 * InvoiceDateComparator's order. The Request constructor the caller picks fixes queryType, and
 * doRun maps it to a QueryParams shape. Once the device request returns, a cancellation, an error
 * or an empty list each end in onError. cancel() marks the use case as cancelled and also asks the
 * device to stop its current request.
 */
package com.bralevex.tcbox.flashdrawer.invoice.device;

import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.flashdrawer.invoice.query.sort.InvoiceDateComparator;
import com.bralevex.tcbox.invoice.model.TaxInvoice;
import com.bralevex.tcbox.taxdevice.api.TaxDevice;
import com.bralevex.tcbox.taxdevice.api.request.InvoiceQuery.QueryParams;

import java.util.Collections;
import java.util.Date;
import java.util.List;

public class QueryInvoiceList extends UseCase<QueryInvoiceList.Request, QueryInvoiceList.Response> {

    private TaxDevice taxDiskHost;

    public QueryInvoiceList(TaxDevice taxDiskHost) {
        this.taxDiskHost = taxDiskHost;
    }

    @Override
    protected void doRun(Request request) {
        QueryParams queryType;
        // queryType 0 searches by code, number, buyer and seller, and 4 searches by code alone.
        // Any other value, which is 1 from the date constructor, searches by code and date range.
        if (request.queryType == 0)
            queryType = new QueryParams(request.invoiceCode, request.invoiceNumber,
                    request.buyerName, request.sellerName);
        else if (request.queryType == 4) {
            queryType = new QueryParams(request.invoiceCode);
        } else
            queryType = new QueryParams(request.invoiceCode, request.startDate, request.endDate);
        com.bralevex.tcbox.base.result.Response<TaxInvoice> result = taxDiskHost.request(queryType);
        // This is checked after the device returns, so a cancelled query reports -21 even if the
        // device produced results.
        if (isCanceled()) {
            getUseCaseCallback().onError(-21, "查询已经取消");
            return;
        }

        ErrorInfo error = result.error;
        if (error.isOK() && (result.valueList != null && !result.valueList.isEmpty())) {

            // Sorts the device's list in place, reversing InvoiceDateComparator's order.
            Collections.sort(result.valueList, Collections.reverseOrder(new InvoiceDateComparator()));
            getUseCaseCallback().onSuccess(new Response(result.valueList));

        } else {
            // An OK status with a null or empty list is still a failure, reported as -1.
            if (error.isOK())
                error = new ErrorInfo(-1, "查询结果为空");
            getUseCaseCallback().onError(error.code, error.text);
        }
    }

    @Override
    public void cancel() {
        super.cancel();
        // Besides flagging the use case, this calls cancelRequest on the device, so the request
        // that doRun is waiting on is told to stop as well.
        taxDiskHost.cancelRequest();
    }

    public static final class Request implements RequestValues {

        final int queryType;
        final String invoiceCode;
        final Date startDate;
        final Date endDate;
        final String buyerName;
        final String sellerName;
        final String invoiceNumber;

        public Request(String invoiceCode, String invoiceNumber, String buyerName, String sellerName) {
            queryType = 0;
            this.invoiceCode = invoiceCode;
            this.invoiceNumber = invoiceNumber;
            this.buyerName = buyerName;
            this.sellerName = sellerName;
            startDate = null;
            endDate = null;
        }

        public Request(String invoiceCode, Date startDate, Date endDate) {
            queryType = 1;
            this.invoiceCode = invoiceCode;
            this.startDate = startDate;
            this.endDate = endDate;
            // Unused text fields are set to empty strings rather than null, while the date fields
            // in the other constructors stay null.
            invoiceNumber = "";
            buyerName = "";
            sellerName = "";
        }

        public Request(String invoiceCode) {
            queryType = 4;
            this.invoiceCode = invoiceCode;
            startDate = null;
            endDate = null;
            buyerName = "";
            sellerName = "";
            invoiceNumber = "";
        }
    }

    public static final class Response implements ResponseValues {
        public final List<TaxInvoice> invoiceList;

        public Response(List<TaxInvoice> invoiceList) {
            this.invoiceList = invoiceList;
        }
    }
}
