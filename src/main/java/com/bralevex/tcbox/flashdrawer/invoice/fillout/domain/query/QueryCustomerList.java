/*
 * Looks up enterprises matching a keyword through EnterpriseQuery. It returns them as CompanyInfo
 * objects built from each one's name and credit code.
 */
package com.bralevex.tcbox.flashdrawer.invoice.fillout.domain.query;

import com.bralevex.tcbox.enterprise.EnterpriseInfo;
import com.bralevex.tcbox.enterprise.EnterpriseQuery;
import com.bralevex.tcbox.model.company.CompanyInfo;
import com.bralevex.tcbox.flashdrawer.base.UseCase;

import java.util.ArrayList;
import java.util.List;

/**
 * <h2> 获取客户信息列表 </h2>
 */
public class QueryCustomerList extends UseCase<QueryCustomerList.Request, QueryCustomerList.Response> {

    @Override
    protected void doRun(Request request) {
        // The results are copied into a new list, so a lookup with no matches still succeeds with
        // an empty list; this method has no error path.
        List<EnterpriseInfo> infos = EnterpriseQuery.query(request.keyword);
        List<CompanyInfo> list = new ArrayList<>();
        for (EnterpriseInfo info : infos) {
            list.add(new CompanyInfo(info.name, info.creditCode));
        }

        getUseCaseCallback().onSuccess(new Response(list));

    }

    public static final class Request implements RequestValues {

        private final String keyword;

        public Request(String keyword) {
            this.keyword = keyword;
        }
    }

    public static final class Response implements ResponseValues {

        private final List<CompanyInfo> customers;

        public Response(List<CompanyInfo> customers) {
            this.customers = customers;
        }

        public List<CompanyInfo> getCustomerList() {
            return customers;
        }
    }
}
