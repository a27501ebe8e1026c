/*
 * Requests the report address list (HQCBDZ) for the authority code swJgDm from the provider's tax
 * disk, and parses the reply into AddressInfo entries. parseResponse passes this object to the
 * parser, whose onStartTag callback gathers a list in the parse result. On a returndata element it
 * drives the pull parser itself, walking returndata, then dzxl, then group. Each level consumes
 * its own element up to the matching end tag.
 */
package com.bralevex.tcbox.client.service;

import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.base.result.Response;
import com.bralevex.tcbox.taxdevice.model.TaxDiskInfo;
import com.bralevex.tcbox.taxdevice.api.DeviceInfoProvider;
import com.bralevex.tcbox.taxdevice.protocol.api.RequestService;
import com.bralevex.tcbox.taxdevice.xml.XmlParser;
import com.bralevex.tcbox.taxdevice.xml.XmlBuilder;
import com.bralevex.tcbox.taxdevice.xml.XmlReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 获取抄报地址
 */
public class ReportAddressRequest extends RequestService<ReportAddressRequest.EmptyArgs> {

	@Override
	public Response<String> buildRequest(EmptyArgs args, DeviceInfoProvider infoProvider) {
		final TaxDiskInfo diskInfo = infoProvider.getTaxDiskInfo();

		XmlBuilder builderFactory = new XmlBuilder();
		builderFactory.appendTag("zgswjg", diskInfo.swJgDm);
		builderFactory.appendParentTag("body", null);
		builderFactory.completeNoBody("id=\"HQCBDZ\" comment=\"获取抄报地址\"");

		return new Response<>(builderFactory.toString());
	}

	@Override
	public Response parseResponse(String response, EmptyArgs args, XmlParser parser) {
		XmlParser.ParseResult result = parser.parse(response, this);
		return new Response<>(result.data, new ErrorInfo(result.processCode, result.errorMessage));
	}

	public static class EmptyArgs implements RequestParams {}

	@Override
	public boolean onStartTag(XmlReader reader, String space, String name, XmlParser.ParseResult holder) throws IOException, XmlPullParserException {
		// The list is created on the first start tag, so a reply with any element yields at least
		// an empty list; each returndata element appends its entries, so several of them add up.
		if (holder.data == null) holder.data = new ArrayList<>();
		if (name.equals("returndata")) {
			List<AddressInfo> data = parseReturnData(reader, space);
			if (data.size() > 0) ((List) holder.data).addAll(data);
			return true;
		}
		return false;
	}

	private List<AddressInfo> parseReturnData(XmlReader reader, String space) throws IOException, XmlPullParserException {
		List<AddressInfo> dataList = new ArrayList<>();
		XmlPullParser p = reader.getParser();
		// Each level requires the parser to sit on its own start tag and throws
		// XmlPullParserException otherwise. The loop stops at the first end tag, which is this
		// element's own, because every child is fully consumed by a nested call, a skip or a text
		// read; text events are passed over.
		p.require(XmlPullParser.START_TAG, space, "returndata");

		while (p.next() != XmlPullParser.END_TAG) {
			if (p.getEventType() != XmlPullParser.START_TAG) continue;
			if (p.getName().equals("dzxl")) {
				dataList.addAll(parseDzxlGroups(reader, space));
			} else {
				reader.skip(space);
			}
		}

		return dataList;
	}

	private List<AddressInfo> parseDzxlGroups(XmlReader reader, String space) throws IOException, XmlPullParserException {
		List<AddressInfo> list = new ArrayList<>();
		XmlPullParser p = reader.getParser();
		p.require(XmlPullParser.START_TAG, space, "dzxl");

		while (p.next() != XmlPullParser.END_TAG) {
			if (p.getEventType() != XmlPullParser.START_TAG) continue;
			if (p.getName().equals("group")) {
				list.add(parseGroup(reader, space));
			} else {
				reader.skip(space);
			}
		}

		return list;
	}

	private AddressInfo parseGroup(XmlReader reader, String space) throws IOException, XmlPullParserException {
		// Only fwqdz, dkh, txlx and bz are read, so cbDz keeps its empty default; e.g. a group
		// holding fwqdz "a" and dkh "80" gives an entry with those two set and the other fields
		// empty.
		AddressInfo dzInfo = new AddressInfo();
		XmlPullParser p = reader.getParser();
		p.require(XmlPullParser.START_TAG, space, "group");

		while (p.next() != XmlPullParser.END_TAG) {
			if (p.getEventType() != XmlPullParser.START_TAG) continue;
			String name = p.getName();

			if (name.equals("fwqdz")) {
				dzInfo.fwqdz = reader.readTextOfTag(space, name);
			} else if (name.equals("dkh")) {
				dzInfo.dkh = reader.readTextOfTag(space, name);
			} else if (name.equals("txlx")) {
				dzInfo.txlx = reader.readTextOfTag(space, name);
			} else if (name.equals("bz")) {
				dzInfo.bz = reader.readTextOfTag(space, name);
			} else {
				reader.skip(space);
			}
		}

		return dzInfo;
	}
}
