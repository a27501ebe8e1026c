/*
 * Builds the ZCMSQYCX request used both to apply for a registration code and to query its status,
 * chosen by ywlx (APPLY 0 or QUERY 1). Most tags come from the caller's SqInfo, while nsrsbh and
 * sbbh come from the provider's tax disk info.
 */
package com.bralevex.tcbox.client.service;

import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.base.result.Response;
import com.bralevex.tcbox.taxdevice.model.SqInfo;
import com.bralevex.tcbox.taxdevice.api.DeviceInfoProvider;
import com.bralevex.tcbox.taxdevice.protocol.api.BaseResponseService;
import com.bralevex.tcbox.taxdevice.xml.XmlParser;
import com.bralevex.tcbox.taxdevice.xml.XmlBuilder;

/**
 * 申请与查询
 */
public final class RegistrationRequest<Q extends RegistrationRequest.RegistrationArgs>
		extends BaseResponseService<Q> {

	/** 注册码申请 */
	public static final int APPLY = 0;

	/** 注册状态查询 */
	public static final int QUERY = 1;


	@Override
	public Response<String> buildRequest(RegistrationArgs args, DeviceInfoProvider info) {
		XmlBuilder xmlBuilder = new XmlBuilder();

		final SqInfo sqInfo = args.sqInfo;
		xmlBuilder.appendTag("ywlx", args.ywlx);

		xmlBuilder.appendTag("hostname", sqInfo.jsbh);
		xmlBuilder.appendTag("productname", sqInfo.hostname);
		xmlBuilder.appendTag("sn", sqInfo.wkmac);
		xmlBuilder.appendTag("uuid", sqInfo.uuid);
		xmlBuilder.appendTag("nsrsbh", info.getTaxDiskInfo().nsrSbh);
		xmlBuilder.appendTag("sbbh", info.getTaxDiskInfo().skSbBh);
		xmlBuilder.appendTag("ysqrq", sqInfo.licdate);

		xmlBuilder.complete("id=\"ZCMSQYCX\" comment=\"注册码申请与查询\"");

		final String input = xmlBuilder.toString();
		return new Response<>(input);
	}

	@Override
	public Response parseResponse(String response, RegistrationArgs args, XmlParser parser) {
		XmlParser.ParseResult result = parser.parse(response, this);
		ErrorInfo errorInfo = new ErrorInfo(result.processCode, result.errorMessage);
		// On error the response holds only the ErrorInfo; otherwise its payload is the text field
		// of that same ErrorInfo, so a success carries no element data parsed from the reply.
		if (errorInfo.hasError()) {
			return new Response<>(errorInfo);
		}
		return new Response<>(errorInfo.text, errorInfo);
	}

	/**
	 * ywlx is written unchanged as the ywlx tag, so it is expected to be APPLY or QUERY.
	 */
	public static class RegistrationArgs implements RequestParams {
		public final SqInfo sqInfo;
		public final int ywlx;

		public RegistrationArgs(SqInfo sqInfo, int ywlx) {
			this.sqInfo = sqInfo;
			this.ywlx = ywlx;
		}
	}
}
