/*
 * Builds the RESETPASSWORD request with only the username under input. No password, captcha or
 * token is sent, and parsing of the reply is inherited from BaseResponseService.
 */
package com.bralevex.tcbox.client.service.registry;

import com.bralevex.tcbox.base.result.Response;
import com.bralevex.tcbox.taxdevice.api.DeviceInfoProvider;
import com.bralevex.tcbox.taxdevice.protocol.api.BaseResponseService;
import com.bralevex.tcbox.taxdevice.protocol.api.RequestService;
import com.bralevex.tcbox.taxdevice.xml.XmlBuilder;

public final class ResetPasswordRequest<Q extends ResetPasswordRequest.ResetPasswordParams> extends BaseResponseService<Q> {

    @Override
    public Response<String> buildRequest(ResetPasswordParams resetPasswordParams, DeviceInfoProvider provider) {

        XmlBuilder builder = new XmlBuilder();

        // username is sent as given, and a null value is passed straight to appendTag.
        builder.appendTag("username", resetPasswordParams.username);

        builder.appendParentTag("input", null);

        builder.complete("id=\"RESETPASSWORD\"");

        return new Response<>(builder.toString());
    }

    public static class ResetPasswordParams implements RequestService.RequestParams {

        public final String username;

        public ResetPasswordParams(String username) {
            this.username = username;
        }
    }

}
