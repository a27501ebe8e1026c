/*
 * Builds the logout request, whose id attribute is the literal LOGINOUT and whose only child tag
 * under input is the session token. Parsing of the reply comes from BaseResponseService.
 */
package com.bralevex.tcbox.client.service.registry;

import com.bralevex.tcbox.base.result.Response;
import com.bralevex.tcbox.taxdevice.api.DeviceInfoProvider;
import com.bralevex.tcbox.taxdevice.protocol.api.BaseResponseService;
import com.bralevex.tcbox.taxdevice.protocol.api.RequestService;
import com.bralevex.tcbox.taxdevice.xml.XmlBuilder;

public final class LogoutRequest<Q extends LogoutRequest.LogoutParams>
        extends BaseResponseService<Q> {

    @Override
    public Response<String> buildRequest(LogoutParams params, DeviceInfoProvider provider) {
        XmlBuilder builder = new XmlBuilder();
        // The token is the only field of LogoutParams and is sent as given, with no digest
        // applied.
        builder.appendTag("token", params.token);
        builder.appendParentTag("input", null);
        builder.complete("id=\"LOGINOUT\"");
        return new Response<>(builder.toString());
    }

    public static class LogoutParams implements RequestService.RequestParams {
        public final String token;

        public LogoutParams(String token) {
            this.token = token;
        }
    }

}
