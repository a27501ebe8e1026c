/*
 * Builds the HQTTXX title lookup from scanned text and parses the reply into one InvoiceTitle.
 * buildRequest puts the text in a scan_text tag under input. parseResponse passes the reply to the
 * parser with this object as callback, so onStartTag fills the InvoiceTitle kept in the parse
 * result. The filled title is returned with an ErrorInfo made from the result's process code and
 * message.
 */
package com.bralevex.tcbox.client.service;

import android.util.Log;

import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.base.result.Response;
import com.bralevex.tcbox.invoice.model.title.InvoiceTitle;
import com.bralevex.tcbox.taxdevice.api.DeviceInfoProvider;
import com.bralevex.tcbox.taxdevice.protocol.api.RequestService;
import com.bralevex.tcbox.taxdevice.xml.XmlParser;
import com.bralevex.tcbox.taxdevice.xml.XmlBuilder;
import com.bralevex.tcbox.taxdevice.xml.XmlReader;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 抬头查询请求服务
 */
public class InvoiceTitleRequest extends RequestService<InvoiceTitleRequest.ScanArgs> {

	@Override
	public Response<String> buildRequest(ScanArgs args, DeviceInfoProvider info) {
		XmlBuilder bizFactory = new XmlBuilder();
		bizFactory.appendTag("scan_text", args.scanText);
		bizFactory.appendParentTag("input", null);
		bizFactory.complete("id=\"HQTTXX\"");
		final String input = bizFactory.toString();
		return new Response<>(input);
	}

	@Override
	public Response parseResponse(String response, ScanArgs args, XmlParser parser) {
		Log.i(logTag, "parseResponse: " + response);
		XmlParser.ParseResult result = parser.parse(response, this);
		return new Response<>(result.data, new ErrorInfo(result.processCode, result.errorMessage));
	}

	@Override
	public boolean onStartTag(XmlReader reader, String space, String name, XmlParser.ParseResult holder) throws IOException, XmlPullParserException {
		// The title is created on the first start tag and reused for every later tag of the same
		// parse, so fields build up across tags.
		if (holder.data == null) holder.data = new InvoiceTitle();
		InvoiceTitle data = (InvoiceTitle) holder.data;
		// title_type is matched but not read, so it still returns true and still refreshes
		// bankInfo below; unmatched tags return false.
		if (name.equals("title_type")) {
			// 抬头类型不读取，只刷新银行信息
		} else if (name.equals("title")) {
			data.name = reader.readText();
		} else if (name.equals("phone")) {
			data.phone = reader.readText();
		} else if (name.equals("tax_no")) {
			data.taxCode = reader.readText();
		} else if (name.equals("addr")) {
			data.address = reader.readText() + data.phone;
		} else if (name.equals("bank_type")) {
			data.bankType = reader.readText();
		} else if (name.equals("bank_no")) {
			data.bankNo = reader.readText();
		} else {
			return false;
		}
		// bankInfo is rebuilt after each handled tag by joining bankType and bankNo, e.g. "A" and
		// "12" give "A12".
		data.bankInfo = null;
		data.bankInfo = data.bankType + data.bankNo;
		return true;
	}

	private static final String logTag = "f";

	public static class ScanArgs implements RequestParams {
		private String scanText;

		public ScanArgs(String text) {
			scanText = text;
		}
	}
}
