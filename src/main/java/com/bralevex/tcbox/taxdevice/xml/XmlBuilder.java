/*
 * Accumulates an XML request as a flat string in one StringBuilder. Leaf tags are appended in call
 * order, and appendParentTag wraps everything so far by inserting a start tag at the front and an
 * end tag at the back. Callers therefore add all children first and finish with a complete method,
 * which wraps body and business, or a named parent, and prepends the UTF-8 declaration. Text is
 * escaped or put in CDATA, dates go through one shared SimpleDateFormat, and money, rate and
 * quantity values go through TaxNumberFormat.
 */
package com.bralevex.tcbox.taxdevice.xml;

import com.bralevex.tcbox.data.TaxNumberFormat;

import java.text.SimpleDateFormat;
import java.util.Date;

public class XmlBuilder {
	TaxNumberFormat formatter = new TaxNumberFormat();
	/**
	 * Shared by every date method; each call applies its own pattern first, and that pattern stays
	 * set afterwards.
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat();
	StringBuilder buffer = new StringBuilder();

	public XmlBuilder appendTag(String tagName, String text) {
		return appendTag(tagName, text, null, false);
	}

	public XmlBuilder appendTag(String tagName, String text, boolean appendCDATA) {
		return appendTag(tagName, text, null, appendCDATA);
	}

	public XmlBuilder appendTag(String tagName, String text, String attrs) {
		return appendTag(tagName, text, attrs, false);
	}

	/**
	 * A null or empty text gives a self-closing tag such as <user/>. attrs is inserted unchanged
	 * after the tag name.
	 */
	public XmlBuilder appendTag(String tagName, String text, String attrs, boolean appendCDATA) {
		buffer.append("<").append(tagName);
		if(attrs != null) {
			buffer.append(" ").append(attrs);
		}
		if(text==null || text.isEmpty()) {
			buffer.append("/>");
		} else {
			buffer.append(">");
			if(appendCDATA) {
				// Each ]]> in the text is split across two CDATA sections so it cannot end the
				// section early; ab]]>c becomes <![CDATA[ab]]]]><![CDATA[>c]]>.
				buffer.append("<![CDATA[").append(text.replace("]]>", "]]]]><![CDATA[>")).append("]]>");
			} else {
				appendEscapedText(text);
			}
			buffer.append("</").append(tagName).append(">");
		}
		return this;
	}

	/**
	 * Numbers use Java's default string conversion and are never written as a self-closing tag.
	 */
	public XmlBuilder appendTag(String tagName, int value) {
		buffer.append("<").append(tagName).append(">").append(value).append("</").append(tagName).append(">");
		return this;
	}

	public XmlBuilder appendTag(String tagName, double value) {
		buffer.append("<").append(tagName).append(">").append(value).append("</").append(tagName).append(">");
		return this;
	}	
	
	public XmlBuilder appendTag(String tagName, float value) {
		buffer.append("<").append(tagName).append(">").append(value).append("</").append(tagName).append(">");
		return this;
	}

	public XmlBuilder appendTag(String tagName, long value) {
		buffer.append("<").append(tagName).append(">").append(value).append("</").append(tagName).append(">");
		return this;
	}
	
	/**
	 * The last argument holds two values split on ':'. With "1:0", 1 is written when condition is
	 * true and 0 otherwise; "1", "1:" or "1:0:2" do not give two parts, so nothing is appended.
	 */
	public XmlBuilder appendTag(String tagName, boolean condition, String truthyAndFalsehood) {
		String[] truAndFalse = truthyAndFalsehood.split(":");
		if(truAndFalse.length != 2) {
			return this;
		}
		
		return appendTag(tagName, condition ? truAndFalse[0] : truAndFalse[1]);
	}

	/**
	 * Unlike appendTagDate, this applies the pattern directly, with no fallback for an empty or
	 * invalid pattern.
	 */
	public XmlBuilder appendTag(String tagName, Date dateValue, String pattern) {
		dateFormat.applyPattern(pattern);
		return appendTag(tagName, dateFormat.format(dateValue));
	}

	public String formatDate(Date dateValue, String pattern){
		// A null or empty pattern, or one that SimpleDateFormat rejects, yields "", and
		// appendTagDate turns "" into a self-closing tag.
		if(pattern == null || pattern.isEmpty()) {return "";}
		try {
			dateFormat.applyPattern(pattern);
			return dateFormat.format(dateValue);
		} catch(IllegalArgumentException e) {
			e.printStackTrace();
			return "";
		}
	}
	
	public XmlBuilder appendParentTag(String tagName, String attrs){
		StringBuilder parentStart = new StringBuilder();
		parentStart.append("<");
		parentStart.append(tagName);
		if(attrs != null && attrs.isEmpty() == false) {
			parentStart.append(" ");
			parentStart.append(attrs);
		}
		parentStart.append(">");
		// Inserting at index 0 makes this tag enclose everything appended before the call;
		// anything appended later falls outside it.
		buffer.insert(0, parentStart.toString());
		buffer.append("</").append(tagName).append(">");
		return this;
	}

	/**
	 * 文本长度不小于maxLength的一半时，按GBK字节数截断后再追加标签
	 * @param tagName
	 * @param text
	 * @param maxLength
	 */
	public XmlBuilder appendTag(String tagName, String text,int maxLength) {
		if(text==null || text.length()==0){
			return appendTag(tagName,"");
		}
		String substringText = text;
		// Truncation is only considered when the text could exceed maxLength bytes. With maxLength
		// 10, a 4-character text is at most 8 bytes, so it passes through unchanged.
		if(text.length()>=maxLength/2){
			substringText = getSubStringByGbkBytes(text,maxLength);
		}

		buffer.append("<").append(tagName).append(">");
		// Unlike the other overloads, text that is cut down to nothing still gets an open and a
		// close tag rather than a self-closing one.
		appendEscapedText(substringText);
		buffer.append("</").append(tagName).append(">");
		return this;
	}

	/**
	 * Only &, < and > are replaced, which is enough for element text; quotes pass through
	 * unchanged.
	 */
	private void appendEscapedText(String text) {
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&':
				buffer.append("&amp;");
				break;
			case '<':
				buffer.append("&lt;");
				break;
			case '>':
				buffer.append("&gt;");
				break;
			default:
				buffer.append(c);
				break;
			}
		}
	}

	/**
	 * 按照指定长度截取变长字符串（中文）
	 * @param target
	 * @param maxLength
	 */
	public String getSubStringByGbkBytes(String target,int maxLength){
		// Counts characters below 128 as one byte and all others as two, and stops at the first
		// character that reaches maxLength. With maxLength 5 and ab中文 the counts run 1, 2, 4, 6;
		// at 6 the code drops 文 and returns ab中. If the count lands exactly on maxLength, that
		// character is kept. If the count never reaches maxLength, the whole string is returned.
		int numOfBytes = 0;
		String substring = target;
		for (int i = 0; i < target.length(); i++) {
			if (target.charAt(i) < 128) {
				numOfBytes += 1;
			}else{
				numOfBytes += 2;
			}
			if(numOfBytes<maxLength){
				continue;
			}else if (numOfBytes>maxLength){
				substring = target.substring(0,i+1-1);
				break;
			}else {
				substring = target.substring(0,i+1);
				break;
			}
		}
		return substring;
	}


	public XmlBuilder appendTagDate(String tagName, Date dateValue, String pattern) {
		return appendTag(tagName, formatDate(dateValue, pattern));
	}
	

	public XmlBuilder appendTagPrice(String tagName, Object value) {
		// The formatter's output is appended without escaping.
		buffer.append("<").append(tagName).append(">").append(formatter.formatPrice(value)).append("</").append(tagName).append(">");
		return this;
	}

	public XmlBuilder appendTagTaxPrice(String tagName, Object value) {
		buffer.append("<").append(tagName).append(">").append(formatter.formatTaxPrice(value)).append("</").append(tagName).append(">");
		return this;
	}
	

	public XmlBuilder appendTagTaxRate(String tagName, Object value) {
		buffer.append("<").append(tagName).append(">").append(formatter.formatTaxRate(value)).append("</").append(tagName).append(">");
		return this;
	}

	
	public XmlBuilder appendTagAmount(String tagName, Object value) {
		buffer.append("<").append(tagName).append(">").append(formatter.formatAmount(value)).append("</").append(tagName).append(">");
		return this;
	}

	
	public XmlBuilder appendTagQuantity(String tagName, Object value) {
		buffer.append("<").append(tagName).append(">").append(formatter.formatQuantity(value)).append("</").append(tagName).append(">");
		return this;
	}

	
	/**
	 * Each complete wraps whatever is already in the buffer and prepends a declaration, so it
	 * belongs at the very end.
	 */
	public XmlBuilder complete(String businessTagAttrs) {
		return complete(businessTagAttrs, null);
	}

	/**
	 * Wraps the buffer directly in business, with no body element.
	 */
	public XmlBuilder completeNoBody(final String businessTagAttrs) {
		appendParentTag("business", businessTagAttrs);
		buffer.insert(0, "<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		return this;
	}
	
	public XmlBuilder complete(final String businessTagAttrs, final String bodyTagAttrs) {
		appendParentTag("body", bodyTagAttrs);
		appendParentTag("business", businessTagAttrs);
		buffer.insert(0, "<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		return this;
	}

	/**
	 * Works like the two-argument form, but the outer tag is chosen by the caller instead of
	 * business.
	 */
	public XmlBuilder complete(String parentTagName, String parentTagAttrs, final String bodyTagAttrs) {
		appendParentTag("body", bodyTagAttrs);
		appendParentTag(parentTagName, parentTagAttrs);
		buffer.insert(0, "<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		return this;
	}

	public void clear() {
		// Empties the buffer; the date pattern last applied stays in place.
		buffer.delete(0, buffer.length());
	}
	
	@Override
	public String toString() {
		return buffer.toString();
	}
}
