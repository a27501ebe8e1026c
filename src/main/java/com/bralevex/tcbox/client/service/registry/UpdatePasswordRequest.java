/*
 * Builds the UPDATEPASSWORD request for changing an account password. buildRequest writes the user
 * name, a digest of the password from Digests.md5StringHex, the captcha and the taxpayer id nsrsbh
 * as child tags. It then adds the input parent tag and completes the document with the service id.
 * Response handling comes from BaseResponseService.
 */
package com.bralevex.tcbox.client.service.registry;

import com.bralevex.tcbox.base.result.Response;
import com.bralevex.tcbox.data.Digests;
import com.bralevex.tcbox.taxdevice.api.DeviceInfoProvider;
import com.bralevex.tcbox.taxdevice.protocol.api.BaseResponseService;
import com.bralevex.tcbox.taxdevice.protocol.api.RequestService.RequestParams;
import com.bralevex.tcbox.taxdevice.xml.XmlBuilder;

/**
 * 修改密码
 */
public final class UpdatePasswordRequest<Q extends UpdatePasswordRequest.UpdatePasswordParams>
        extends BaseResponseService<Q> {

    @Override
    public Response<String> buildRequest(Q params, DeviceInfoProvider deviceInfoProvider) {

        // 拼接入参
        XmlBuilder builder = new XmlBuilder();
        // Only the digest goes into the request; the plain password held in the params is never
        // written to the XML.
        String md5 = Digests.md5StringHex(params.password, null);
        builder.appendTag("username", params.user);
        builder.appendTag("password", md5);
        builder.appendTag("captcha", params.captcha);
        builder.appendTag("nsrsbh", params.nsrsbh);
        builder.appendParentTag("input", null);
        builder.complete("id=\"UPDATEPASSWORD\"");

        return new Response<String>(builder.toString());
    }

    public static class UpdatePasswordParams implements RequestParams {

        public final String user;
        public final String password;
        public final String captcha;
        public final String nsrsbh;

        /**
         * The values are stored as given; the password is hashed later, in buildRequest.
         */
        public UpdatePasswordParams(String user, String password, String captcha, String nsrsbh) {
            this.user = user;
            this.password = password;
            this.captcha = captcha;
            this.nsrsbh = nsrsbh;
        }
    }

}
