/*
 * Builds the USERREGINFOBWJF request for the current user's application status, placing nsrsbh,
 * swjgdm and sksbbh from the args' tax disk info in a user element with lxdm="reginfo".
 */
package com.bralevex.tcbox.client.service;

import com.bralevex.tcbox.base.result.Response;
import com.bralevex.tcbox.taxdevice.model.TaxDiskInfo;
import com.bralevex.tcbox.taxdevice.api.DeviceInfoProvider;
import com.bralevex.tcbox.taxdevice.protocol.api.BaseResponseService;
import com.bralevex.tcbox.taxdevice.xml.XmlBuilder;

/**
 * 查询当前用户的申请状态
 */
public final class UserRegInfoRequest extends BaseResponseService {
	@Override
	public Response<String> buildRequest(RequestParams args, DeviceInfoProvider info) {
		XmlBuilder builder = new XmlBuilder();
		// args must be a DiskInfoArgs, the type it is registered under; any other params type
		// throws ClassCastException here.
		final TaxDiskInfo disk = ((DiskInfoArgs) args).diskInfo;
		builder.appendTag("nsrsbh", disk.nsrSbh);
		builder.appendTag("swjgdm", disk.swJgDm);
		builder.appendTag("sksbbh", disk.skSbBh);

		builder.appendParentTag("user", "lxdm=\"reginfo\"");
		builder.completeNoBody("id=\"USERREGINFOBWJF\" comment=\"用户申请状态\"");

		return new Response<>(builder.toString());
	}

	public static class DiskInfoArgs implements RequestParams {
		public final TaxDiskInfo diskInfo;

		public DiskInfoArgs(TaxDiskInfo info) {
			diskInfo = info;
		}
	}
}
