/*
 * Sends an authorisation setting to the device. The id, sqlx and sqm all come from the args, so
 * unlike SqInfoQuery this request uses nothing from the provider. Reply handling is inherited from
 * BaseResponseService.
 */
package com.bralevex.tcbox.taxdevice.request.impl;

import com.bralevex.tcbox.base.result.Response;
import com.bralevex.tcbox.taxdevice.api.DeviceInfoProvider;
import com.bralevex.tcbox.taxdevice.protocol.api.RequestService;
import com.bralevex.tcbox.taxdevice.protocol.api.BaseResponseService;
import com.bralevex.tcbox.taxdevice.xml.XmlBuilder;

/**
 * 授权信息设置
 *
 */
public final class SqInfoSetting extends BaseResponseService {

    @Override
    public Response<String> buildRequest(RequestService.RequestParams requestParams, DeviceInfoProvider provider) {
        XmlBuilder xmlBuilder = new XmlBuilder();

        // Any other RequestParams type makes this cast throw ClassCastException.
        SqInfoSettingArgs sqInfoSettingArgs = (SqInfoSettingArgs) requestParams;
        xmlBuilder.appendTag("jsbh", sqInfoSettingArgs.jsbh);
        xmlBuilder.appendTag("sqlx", sqInfoSettingArgs.sqlx);
        xmlBuilder.appendTag("sqm", sqInfoSettingArgs.sqm);
        xmlBuilder.appendParentTag("input", null);
        xmlBuilder.complete("id=\"TCSZSQ\"");
        return new Response<>(xmlBuilder.toString());
    }

    public static class SqInfoSettingArgs implements RequestService.RequestParams {

        /**
         * Supplied by the caller rather than read from provider.getDeviceInfo().id as in
         * SqInfoQuery, so the two values can differ.
         */
        public final String jsbh;
        public final int sqlx;
        public final String sqm;

        public SqInfoSettingArgs(String jsbh, int sqlx, String sqm) {
            this.jsbh = jsbh;
            this.sqlx = sqlx;
            this.sqm  = sqm;
        }
    }
}
