/*
 * Builds and parses two request and response exchanges: one sends user, password and login time
 * and reads back a token, the other sends a tax number and reads back only the result code and
 * message. The build methods fill an XmlBuilder with leaf tags and then wrap them in input, body
 * and business. The parse methods run one shared static XmlReader with a tag handler and turn its
 * ParseResult into ErrorInfo or a Response.
 */
package com.bralevex.tcbox.taxdevice.xml;

import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.base.result.Response;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

@Deprecated
public final class TaxXml {	
	/**
	 * One reader serves every parse call here, and each call replaces the reader's internal pull
	 * parser.
	 */
	private static final XmlReader xmlReader = new XmlReader();
	
	public static String buildTCSFYZXml(String user, String pwd, String logintime) {
		final XmlBuilder xmlBuilder = new XmlBuilder();
        xmlBuilder.appendTag("user", user);
        xmlBuilder.appendTag("password", pwd);
        xmlBuilder.appendTag("logintime", logintime);
        xmlBuilder.appendParentTag("input", null);
        // complete wraps the input element in body and business and prepends the XML declaration,
        // so it must come last: each wrap encloses only what is already in the buffer.
        xmlBuilder.complete("id=\"TCSFYZ\"");
        return xmlBuilder.toString();
	}
	
	public static Response<String> parserTCSFYZXml(String xml) {
		XmlParser.ParseResult result = xmlReader.parse(xml, new TokenTagHandler());
		ErrorInfo errorInfo = new ErrorInfo(result.processCode, result.errorMessage);
		return new Response<String>((String)result.data, errorInfo);
	}
	
	public static String buildTCCZWEBMYXml(String taxNumber) {
		XmlBuilder xmlBuilder = new XmlBuilder();
		xmlBuilder.appendTag("username", taxNumber);
	    xmlBuilder.appendParentTag("input", null);
	    xmlBuilder.complete("id=\"TCCZWEBMY\"");
		return xmlBuilder.toString();		
	}
	
	public static ErrorInfo parserTCCZWEBMYXml(String xml) {
		XmlParser.ParseResult result = xmlReader.parse(xml, new XmlReader.NoOpTagHandler());
		return new ErrorInfo(result.processCode, result.errorMessage);
	}
	
	public static class TokenTagHandler implements XmlParser.StartTagListener {
		@Override
		public boolean onStartTag(XmlReader reader, String nameSpace,
				String tagName, XmlParser.ParseResult result) throws IOException,
				XmlPullParserException {

			// Returning true tells XmlReader the tag is handled, since readTextOfTag has already
			// moved the parser to the token end tag.
			if(tagName.equals("token")) {
				result.data = reader.readTextOfTag(nameSpace, tagName);
				return true;
			}
			return false;
		}
	};
}
