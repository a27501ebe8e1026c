/*
 * Gathers the setup data for invoices of one fpLxDm: quota and receiver lists from a
 * ConsigneeQuery, then the handler list from an OperatorQuery. The three lists live in fields and
 * are reused while the device's skSbBh and the fpLxDm stay the same, unless a reload is asked for.
 * Each doRun ends in exactly one onSuccess or onError call.
 */
package com.bralevex.tcbox.flashdrawer.taxation.apply.domain.usecase;

import android.support.annotation.NonNull;

import com.google.common.base.Preconditions;
import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.base.result.Response;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.taxdevice.api.TaxDevice;
import com.bralevex.tcbox.taxdevice.invoicequery.ConsigneeQuery;
import com.bralevex.tcbox.taxdevice.invoicequery.OperatorQuery;
import com.bralevex.tcbox.taxdevice.model.HandlerInfo;
import com.bralevex.tcbox.taxdevice.model.InvoiceQuotaInfo;
import com.bralevex.tcbox.taxdevice.model.ReceiverInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询开票参数
 */

public final class QueryInvoiceSetupUseCase extends UseCase<QueryInvoiceSetupUseCase.SetupParams, QueryInvoiceSetupUseCase.SetupResult> {

    private final TaxDevice host;
    private final List<ReceiverInfo> recipientInfos = new ArrayList<>();
    private final List<InvoiceQuotaInfo> configInfos = new ArrayList<>();
    private final List<HandlerInfo> handlerInfos = new ArrayList<>();
    /**
     * Key of the cached lists; it is set only after a fully successful run.
     */
    private String cacheKey = "";

    /**
     * 构造函数
     * @param taxDiskHost 税盘主机
     */
    public QueryInvoiceSetupUseCase(@NonNull TaxDevice taxDiskHost) {
        host = Preconditions.checkNotNull(taxDiskHost, "taxDiskHost cannot be null!");
    }

    @Override
    protected void doRun(final SetupParams params) {

        // Plain concatenation, e.g. skSbBh "A1" with fpLxDm "007" gives "A1007"; getTaxDiskInfo is
        // called even on a cache hit.
        final String key = (host.getTaxDiskInfo().skSbBh + params.fpLxDm);
        // A hit needs no reload, the same key and non-empty quotas, so a first run always queries.
        if (params.reload == false && cacheKey.compareTo(key) == 0 && configInfos.size() > 0) {
            getUseCaseCallback().onSuccess(new SetupResult(configInfos, recipientInfos, handlerInfos));
            return;
        }

        ErrorInfo err;
        // Cleared first so that if either query fails, lists already replaced by the first query
        // are not served from cache next time.
        cacheKey = "";
        //查询发票核定信息
        Response<ConsigneeQuery.ResultData> retData = host.request(new ConsigneeQuery.ConsigneeQueryParams(params.fpLxDm));
        err = retData.error;
        if (err.hasError()) {
            getUseCaseCallback().onError(err.code, err.text);
            return;
        }
        // An empty quota list counts as failure with code 538000.
        if (retData.value.pzHdInfoList.isEmpty()) {
            getUseCaseCallback().onError(538000, "发票核定信息为空");
            return;
        }
        recipientInfos.clear();
        recipientInfos.addAll(retData.value.sjrInfoList);
        configInfos.clear();
        configInfos.addAll(retData.value.pzHdInfoList);

        //查询发票经办人信息
        Response<HandlerInfo> retInfo = host.request(new OperatorQuery.OperatorQueryParams(params.fpLxDm));
        err = retInfo.error;
        if (err.hasError()) {
            getUseCaseCallback().onError(err.code, err.text);
            return;
        }
        handlerInfos.clear();
        handlerInfos.addAll(retInfo.valueList);

        // SetupResult copies the lists, so clearing them on a later run leaves results already
        // handed out unchanged.
        getUseCaseCallback().onSuccess(new SetupResult(configInfos, recipientInfos, handlerInfos));
        cacheKey = key; //标识已使用本次返回结果
    }

    public class SetupResult implements UseCase.ResponseValues {
        public final List<ReceiverInfo> sjrInfoList = new ArrayList<>();
        public final List<InvoiceQuotaInfo> pzHdInfoList = new ArrayList<>();
        public final List<HandlerInfo> jbrInfoList = new ArrayList<>();

        /**
         * 构造函数
         */
        public SetupResult(final List<InvoiceQuotaInfo> infoList, final List<ReceiverInfo> recipientList,final List<HandlerInfo> handlerList) {
            // The constructor takes quotas first, then receivers, then handlers, unlike the field
            // order above.
            sjrInfoList.addAll(recipientList);
            pzHdInfoList.addAll(infoList);
            jbrInfoList.addAll(handlerList);
        }
    }

    public static class SetupParams implements UseCase.RequestValues {
        public final String fpLxDm;  //发票类型代码
        public final boolean reload;

        /**
         * 构造函数
         */
        public SetupParams(String fplxdm, boolean reload) {
            this.fpLxDm = fplxdm;
            this.reload = reload;
        }
    }
}
