/*
 * Builds and parses TERMINALMANAGE requests that add, edit, remove, query, bind or unbind a
 * merchant's terminals. A caller picks a static factory on TerminalManageParams, which fixes the
 * action type and sets the fields that action does not use to an empty string or zero.
 * buildRequest then writes only the tags that action needs. On reply, parseResponse passes this
 * object to the parser as start-tag listener, and onStartTag, parseTerminalList and parseTerminal
 * turn each group under list into a TerminalInfo. The error code and message always come back
 * beside the list.
 */
package com.bralevex.tcbox.client.service.registry;

import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.base.result.Response;
import com.bralevex.tcbox.client.model.TerminalInfo;
import com.bralevex.tcbox.taxdevice.api.DeviceInfoProvider;
import com.bralevex.tcbox.taxdevice.protocol.api.RequestService;
import com.bralevex.tcbox.taxdevice.xml.XmlBuilder;
import com.bralevex.tcbox.taxdevice.xml.XmlParser;
import com.bralevex.tcbox.taxdevice.xml.XmlParser.ParseResult;
import com.bralevex.tcbox.taxdevice.xml.XmlReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 添加、修改、删除、查询、绑定/解绑终端数据
 */
public final class TerminalManageRequest extends RequestService<TerminalManageRequest.TerminalManageParams> {
	/**
	 * 设备已添加
	 */
	public final static int ERR_DEVICE_ADDED = 1001102;
	/**
	 * 设备不存在
	 */
	public final static int ERR_DEVICE_NOT_EXIST = 1001103;
	/**
	 * 终端已经绑定
	 */
	public final static int ERR_TERM_BINDED = 1001105;
	/**
	 * 终端已经解绑
	 */
	public final static int ERR_TERM_UNBINDED = 1001106;

	/** 按商户号查询 */
	public final static int QUERY_MERCHANT = 1;
	/** 按门店号查询 */
	public final static int QUERY_STORE = 2;
	/** 按金税设别号查询 */
	public final static int QUERY_DEVICE = 3;

	/**
	 * Action codes written into the type tag; the values match the numbering noted on
	 * TerminalManageParams.type.
	 */
	public final static int ACTION_ADD = 1;
	public final static int ACTION_EDIT = 2;
	public final static int ACTION_REMOVE = 3;
	public final static int ACTION_QUERY = 4;
	public final static int ACTION_BIND = 5;
	public final static int ACTION_UNBIND = 6;

	@Override
	public Response<String> buildRequest(TerminalManageParams requestParams,
			DeviceInfoProvider deviceInfoProvider) {

		TerminalManageParams params = requestParams;
		int action = params.type;

		// 拼接入参
		XmlBuilder builder = new XmlBuilder();
		builder.appendTag("type", action);
		builder.appendTag("merchantid", params.merchantid);

		// Every action writes type and merchantid first; an action value outside 1 to 6 matches no
		// case and sends only those two tags.
		switch ( action ) {
			case ACTION_ADD:
			case ACTION_EDIT:
				// Add and edit share one field list; only edit also names the existing terminal
				// through terminalid, ahead of the other fields.
				if(action == ACTION_EDIT) {
					builder.appendTag("terminalid", params.terminalid);
				}
				builder.appendTag("kpddm", params.kpddm);
				builder.appendTag("kpdmc", params.kpdmc);
				builder.appendTag("jsbh", params.jsbh);
				builder.appendTag("deviceid", params.deviceid);
				builder.appendTag("devicetype", params.devicetype);
				builder.appendTag("fplxdm", params.fplxdm);
				builder.appendTag("nsrsbh", params.nsrsbh);
				break;
			case ACTION_BIND:
			case ACTION_UNBIND:
			// The terminals tag takes kpddm, which the TerminalInfo constructor sets to the same
			// value as the terminals field.
			case ACTION_REMOVE:
				builder.appendTag("storeid", params.storeid);
				builder.appendTag("terminals", params.kpddm);
				break;
			case ACTION_QUERY:
				builder.appendTag("searchtype", params.searchtype);
				builder.appendTag("searchid", params.searchid);
				break;
		}

		builder.appendParentTag("input", null);
		builder.complete("id=\"TERMINALMANAGE\"");

		return new Response<String>(builder.toString());
	}

	@Override
	public Response parseResponse(String responseXml, TerminalManageParams requestParams, XmlParser parser) {
		// The code and message are wrapped even when terminals are found, so callers check the
		// ErrorInfo before trusting the list.
		ParseResult result =  parser.parse(responseXml, this);

		return new Response<TerminalInfo>((List<TerminalInfo>)result.data,
				new ErrorInfo(result.processCode, result.errorMessage));
	}


	@Override
	public boolean onStartTag(XmlReader handler, String ns, String name, ParseResult result)
			throws IOException, XmlPullParserException {

		// The first start tag seen sets an empty list, so a reply without a list element still
		// returns an empty list rather than null.
		if(null == result.data) {
			result.data = new ArrayList<TerminalInfo>();
		}

		// Only list is handled here, and it returns true after its whole subtree has been read;
		// every other tag returns false.
		if(name.equals("list")) {
			List<TerminalInfo> list = parseTerminalList(handler, ns);
			if(null != list) {
				result.data = list;
			}
			return true;
		}

		return false;
	}

	/**
	 * Walks the children of list, turning each group into one TerminalInfo and skipping any other
	 * element. The loop stops at the first END_TAG it meets, which is the list's own end only
	 * because parseTerminal and skip each consume the element they start on.
	 */
	private List<TerminalInfo> parseTerminalList(XmlReader handler, String ns)
			throws IOException, XmlPullParserException {

		List<TerminalInfo> list = new ArrayList<TerminalInfo>();
		XmlPullParser xmlParser = handler.getParser();
		xmlParser.require(XmlPullParser.START_TAG, ns, "list");
		while(xmlParser.next() != XmlPullParser.END_TAG) {

			// Text events, such as indentation between children, are passed over.
			if (xmlParser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}

			String name = xmlParser.getName();
			if(name.equals("group")) {
				list.add(parseTerminal(handler, ns));
			} else {
				handler.skip(ns);
			}
		}
		return list;
	}

	/**
	 * Reads one group into a fresh TerminalInfo until the group's end tag; unknown children are
	 * skipped, and a field missing from the reply keeps whatever default TerminalInfo gives it.
	 */
	private TerminalInfo parseTerminal(XmlReader handler, String ns)
			throws IOException, XmlPullParserException {

		XmlPullParser xmlParser = handler.getParser();
		xmlParser.require(XmlPullParser.START_TAG, ns, "group");
		TerminalInfo info = new TerminalInfo();
		while(xmlParser.next() != XmlPullParser.END_TAG) {

			if (xmlParser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}

			String name = xmlParser.getName();
			if(name.equals("terminalid")) {
				info.tid = handler.readText();
			} else if(name.equals("nsrsbh")) {
				info.nsrsbh = handler.readText();
			} else if(name.equals("merchantid")) {
				info.merchantId = handler.readText();
			} else if(name.equals("storeid")) {
				info.storeId = handler.readText();
			} else if(name.equals("sbid")) {
				info.deviceId = handler.readText();
			} else if(name.equals("sblx")) {
				// Both sblx and devicetype fill deviceType, so if a group has both, the one later
				// in the XML wins.
				info.deviceType = handler.readInt();
			} else if(name.equals("devicetype")) {
				info.deviceType = handler.readInt();
			} else if(name.equals("jsbh")) {
				info.jsbh = handler.readText();
			} else if(name.equals("jqbh")) {
				info.jqbh = handler.readText();
			} else if(name.equals("kpddm")) {
				info.kpddm = handler.readText();
			} else if(name.equals("kpdmc")) {
				info.kpdmc = handler.readText();
			} else if(name.equals("fplxdm")) {
				info.fplxdm = handler.readText();
			} else if(name.equals("createdate")) {
				// The date text is read with the pattern given here: day and month names, time,
				// numeric zone offset, then year.
				info.createDate = handler.readDate("EEE MMM dd HH:mm:ss Z yyyy");
			} else {
				handler.skip(ns);
			}
		}
		return info;
	}

	/**
	 * Immutable input for one call. Build it through the static factories, since the constructors
	 * are protected.
	 */
	public static class TerminalManageParams implements RequestParams {

		public final int type; // 1:新增/2:修改/3:删除/4:查询/5:绑定/6:解绑
		public final String merchantid; // 商户号
		public final String terminalid; // 终端号 修改时使用
		public final String kpddm; //开票点代码用于新增和修改时
		public final String kpdmc; // 开票点名称用于新增和修改时
		public final int devicetype; // 设备型号
		public final String deviceid; // 设备ID
		public final String jsbh; // 开票软件的硬件信息代码
		public final String fplxdm; // 发票类型代码
		public final String nsrsbh; //纳税人识别号
		
		public final String terminals; // 开票点代码绑定和解绑时使用
		public final String storeid; // 门店号  绑定和解绑时使用

		public final int searchtype; // 查询类型: QUERY_MERCHANT / QUERY_STORE / QUERY_DEVICE
		/**
		 * The merchant, store or terminal id to match, as chosen by searchtype.
		 */
		public final String searchid;

		/**
		 * Used by add and edit; the binding and search fields are fixed empty or zero because
		 * those actions never send them.
		 */
		protected TerminalManageParams(int type, String merchantid, String kpddm, String kpdmc,
									   int devicetype, String deviceid, String jsbh, String fplxdm,
									   String nsrsbh, String terminalid) {

			this.type = type;
			this.merchantid = merchantid;
			this.kpddm = kpddm;
			this.kpdmc = kpdmc;
			this.devicetype = devicetype;
			this.deviceid = deviceid;
			this.jsbh = jsbh;
			this.fplxdm = fplxdm;
			this.nsrsbh = nsrsbh;
			this.terminalid = terminalid;

			this.terminals = "";
			this.storeid = "";
			this.searchtype = 0;
			this.searchid = "";
		}

		/**
		 * Query form: the type is always ACTION_QUERY, and only merchantid, searchtype and
		 * searchid carry values.
		 */
		protected TerminalManageParams(String merchantid, int searchtype, String searchid) {
			this.type = ACTION_QUERY;
			this.searchtype = searchtype;
			this.searchid = searchid;
			this.merchantid = merchantid;
			terminalid = "";
			kpddm = "";
			kpdmc = "";
			devicetype = 0;
			deviceid = "";
			jsbh = "";
			fplxdm = "";
			nsrsbh = "";
			terminals = "";
			storeid = "";
		}

		/**
		 * Remove, bind and unbind form: kpddm and terminals both take terminalInfo.kpddm, and
		 * storeid takes terminalInfo.storeId. A null terminalInfo throws NullPointerException
		 * here.
		 */
		protected TerminalManageParams(int type, String merchantid, TerminalInfo terminalInfo) {
			this.type = type;
			this.terminals = terminalInfo.kpddm;
			this.storeid = terminalInfo.storeId;
			this.merchantid = merchantid;
			this.searchtype = 0;
			this.searchid = "";
			terminalid = "";
			kpddm = terminalInfo.kpddm;
			kpdmc = "";
			devicetype = 0;
			deviceid = "";
			jsbh = "";
			fplxdm = "";
			nsrsbh = "";
		}

		public static TerminalManageParams addTerminal(String merchantId, String kpddm, String kpdmc,int devicetype,
													   String deviceid, String jsbh, String fplxdm, String nsrsbh, String terminalid) {
			// The terminalid argument is not passed on; an empty string goes in, and buildRequest
			// writes terminalid only for edit.
			return new TerminalManageParams(ACTION_ADD, merchantId, kpddm, kpdmc, devicetype, deviceid,jsbh, fplxdm, nsrsbh, "");
		}

		public static TerminalManageParams editTerminal(String merchantId, String kpddm, String kpdmc,int devicetype,
													    String deviceid, String jsbh, String fplxdm, String nsrsbh, String terminalid) {
			return new TerminalManageParams(ACTION_EDIT, merchantId, kpddm, kpdmc, devicetype, deviceid,jsbh, fplxdm, nsrsbh, terminalid);
		}

		public static TerminalManageParams removeTerminal(String merchantId, TerminalInfo terminalInfo) {
			return new TerminalManageParams(ACTION_REMOVE, merchantId, terminalInfo);
		}

		public static TerminalManageParams bindTerminal(String merchantId, TerminalInfo terminalInfo) {
			return new TerminalManageParams(ACTION_BIND, merchantId, terminalInfo);
		}

		public static TerminalManageParams unbindTerminal(String merchantId, TerminalInfo terminalInfo) {
			return new TerminalManageParams(ACTION_UNBIND, merchantId, terminalInfo);
		}

		public static TerminalManageParams queryByMerchantId(String merchantId) {
			// The merchant id doubles as the search id; for example, merchant M1 sends searchtype
			// 1 and searchid M1.
			return new TerminalManageParams(merchantId, QUERY_MERCHANT, merchantId);
		}

		public static TerminalManageParams queryByStoreId(String merchantId, String storeId) {
			return new TerminalManageParams(merchantId, QUERY_STORE, storeId);
		}

		public static TerminalManageParams queryByTerminalId(String merchantId, String terminalId) {
			return new TerminalManageParams(merchantId, QUERY_DEVICE, terminalId);
		}
	}
}
