/*
 * Writes enterprise contact and bank details to the device. buildRequest combines sksbbh from the
 * provider with the five EnterpriseInfo fields from the args. This class does not override reply
 * handling, so it is inherited from BaseResponseService.
 */
package com.bralevex.tcbox.taxdevice.request.impl;

import com.bralevex.tcbox.base.result.Response;
import com.bralevex.tcbox.taxdevice.api.DeviceInfoProvider;
import com.bralevex.tcbox.taxdevice.model.EnterpriseInfo;
import com.bralevex.tcbox.taxdevice.protocol.api.RequestService.RequestParams;
import com.bralevex.tcbox.taxdevice.protocol.api.BaseResponseService;
import com.bralevex.tcbox.taxdevice.xml.XmlBuilder;

/**
 * 企业信息设置
 *
 */
public final class EnterpriseInfoSetting extends BaseResponseService {

    @Override
    public Response<String> buildRequest(RequestParams requestParams, DeviceInfoProvider provider) {

        XmlBuilder xmlBuilder = new XmlBuilder();
        // The cast needs an EnterpriseInfoSettingArgs, otherwise it throws ClassCastException; a
        // null enterpriseInfo makes the first field read below throw NullPointerException.
        EnterpriseInfo enterpriseInfo = ((EnterpriseInfoSettingArgs) requestParams).enterpriseInfo;

        xmlBuilder.appendTag("sksbbh", provider.getTaxDeviceInfo().sksbbh);
        xmlBuilder.appendTag("dz", enterpriseInfo.address);
        xmlBuilder.appendTag("dh", enterpriseInfo.telNumber);
        xmlBuilder.appendTag("yh", enterpriseInfo.bankName);
        xmlBuilder.appendTag("zh", enterpriseInfo.bankAccount);
        xmlBuilder.appendTag("xhdwsjh", enterpriseInfo.mobilePhone);
        xmlBuilder.appendParentTag("input", null);
        xmlBuilder.complete("id=\"TCQYXXSZ\"");
        return new Response<>(xmlBuilder.toString());
    }

    public static class EnterpriseInfoSettingArgs implements RequestParams {
        /**
         * Final and set only in the constructor, but the EnterpriseInfo's own fields are
         * assignable, so a caller can still change them before buildRequest reads them.
         */
        public final EnterpriseInfo enterpriseInfo;

        public EnterpriseInfoSettingArgs(EnterpriseInfo enterpriseInfo) {
            this.enterpriseInfo = enterpriseInfo;
        }
    }
}
