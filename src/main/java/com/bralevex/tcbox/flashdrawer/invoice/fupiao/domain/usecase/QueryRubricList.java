/*
 * Fetches the RedInvoiceInfo records for one invoice type and date range from the tax device and
 * returns them newest first. doRun issues one blocking request, sorts result.valueList in place
 * with rubricComparator, and passes that same list to the success callback. A device error is
 * forwarded with its code and text.
 */
package com.bralevex.tcbox.flashdrawer.invoice.fupiao.domain.usecase;

import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.base.result.Response;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.invoice.model.RedInvoiceInfo;
import com.bralevex.tcbox.taxdevice.api.TaxDevice;
import com.bralevex.tcbox.taxdevice.api.request.RedInfoQuery;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public final class QueryRubricList extends UseCase<QueryRubricList.QueryRubricListRequest, QueryRubricList.QueryRubricListResponse> {
    private final TaxDevice taxDevice;

    public QueryRubricList(TaxDevice taxDevice) {
        // There is no null check here, so a null device only fails when doRun calls request.
        this.taxDevice = taxDevice;
    }

    @Override
    protected void doRun(QueryRubricListRequest requestValues) {
        Response<RedInvoiceInfo> result = taxDevice.request(new RedInfoQuery.QueryParams(requestValues.fpLxDm, requestValues.startDate, requestValues.endDate));
        ErrorInfo e = result.error;
        if (e.isOK()) {
            getUseCaseCallback().onSuccess(new QueryRubricListResponse(sortRubrics(result.valueList)));
        } else {
            getUseCaseCallback().onError(e.code, e.text);
        }
    }

    private List<RedInvoiceInfo> sortRubrics(List<RedInvoiceInfo> rowInfos) {
        // Sorts the device's list in place and returns the same object, not a copy.
        Collections.sort(rowInfos, rubricComparator);
        return rowInfos;
    }

    public static class QueryRubricListRequest implements RequestValues {
        public final String fpLxDm;
        public final Date startDate;
        public final Date endDate;

        /**
         * The beginDate argument is stored as startDate.
         */
        public QueryRubricListRequest(String fpLxDm, Date beginDate, Date endDate) {
            this.fpLxDm = fpLxDm;
            this.startDate = beginDate;
            this.endDate = endDate;
        }
    }

    public static class QueryRubricListResponse implements ResponseValues {
        public final List<RedInvoiceInfo> rubricInfoList;

        public QueryRubricListResponse(List<RedInvoiceInfo> infos) {
            this.rubricInfoList = infos;
        }
    }

    private Comparator<RedInvoiceInfo> rubricComparator = new Comparator<RedInvoiceInfo>() {
        @Override
        public int compare(RedInvoiceInfo lhs, RedInvoiceInfo rhs) {
            // Comparing rhs to lhs gives descending order. A record with a later tkrq comes first,
            // and on equal tkrq the larger sqdbh comes first, so "0002" sorts before "0001".
            int ret = rhs.tkrq.compareTo(lhs.tkrq);
            if (ret == 0) {
                ret = rhs.sqdbh.compareTo(lhs.sqdbh);
            }
            return ret;
        }
    };
}
