/*
 * Builds the FINDPASSWORD request from four child tags under input: the username, the password
 * passed through Digests.md5StringHex, the captcha and the nsrsbh value. Parsing of the reply is
 * inherited from BaseResponseService.
 */
package com.bralevex.tcbox.client.service.registry;

import com.bralevex.tcbox.base.result.Response;
import com.bralevex.tcbox.data.Digests;
import com.bralevex.tcbox.taxdevice.api.DeviceInfoProvider;
import com.bralevex.tcbox.taxdevice.protocol.api.BaseResponseService;
import com.bralevex.tcbox.taxdevice.protocol.api.RequestService;
import com.bralevex.tcbox.taxdevice.xml.XmlBuilder;

public final class FindPasswordRequest<Q extends FindPasswordRequest.FindPasswordParams> extends BaseResponseService<Q> {

    @Override
    public Response<String> buildRequest(FindPasswordParams params, DeviceInfoProvider provider) {

        XmlBuilder builder = new XmlBuilder();

        builder.appendTag("username", params.username);
        // The password field is never sent as given; only the md5StringHex result, called with a
        // null second argument, goes into the password tag.
        builder.appendTag("password", Digests.md5StringHex(params.password, null));
        builder.appendTag("captcha", params.captcha);
        builder.appendTag("nsrsbh", params.nsrsbh);

        // Child tags are appended first, then the input parent, then complete, the same order
        // every request class here follows.
        builder.appendParentTag("input", null);

        builder.complete("id=\"FINDPASSWORD\"");

        return new Response<>(builder.toString());
    }

    public static class FindPasswordParams implements RequestService.RequestParams {

        public final String username;
        public final String password;
        public final String captcha;
        public final String nsrsbh;

        public FindPasswordParams(String username, String password, String captcha, String nsrsbh) {
            this.username = username;
            this.password = password;
            this.captcha = captcha;
            this.nsrsbh = nsrsbh;
        }
    }

}
