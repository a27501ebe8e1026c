/*
 * Builds the BUSINESSSTATUS request XML that sets or reads the status of one business item for a
 * merchant. BusinessStatusParams carries the four values, and buildRequest writes them as child
 * tags, then the input parent tag, then completes the document with the service id. Only request
 * building is defined here; response handling comes from BaseResponseService.
 */
package com.bralevex.tcbox.client.service.registry;

import com.bralevex.tcbox.base.result.Response;
import com.bralevex.tcbox.taxdevice.api.DeviceInfoProvider;
import com.bralevex.tcbox.taxdevice.protocol.api.BaseResponseService;
import com.bralevex.tcbox.taxdevice.protocol.api.RequestService.RequestParams;
import com.bralevex.tcbox.taxdevice.xml.XmlBuilder;

/**
 * 查询、启用、禁用账号各业务开关状态
 */
public final class BusinessStatusRequest<Q extends BusinessStatusRequest.BusinessStatusParams>
        extends BaseResponseService<Q> {

    /**
     * The device info provider is never consulted, so this request needs no device check before
     * building.
     */
    @Override
    public Response<String> buildRequest(Q params, DeviceInfoProvider deviceInfoProvider) {

        // 拼接入参
        XmlBuilder builder = new XmlBuilder();
        builder.appendTag("merchantid", params.merchantId);
        builder.appendTag("businessitem", params.business);
        builder.appendTag("status", params.status);
        builder.appendTag("remark", params.remark);
        builder.appendParentTag("input", null);
        builder.complete("id=\"BUSINESSSTATUS\"");

        return new Response<String>(builder.toString());
    }

    public static class BusinessStatusParams implements RequestParams {

        public final String merchantId; // 商户号
        public final String business;   // 业务分类
        public final int status;        // 开关状态
        public final String remark;     // 说明

        public BusinessStatusParams(String id, String business, int status, String remark) {
            this.merchantId = id;
            this.business = business;
            this.status = status;
            this.remark = remark;
        }
    }
}
