/*
 * Wraps an Android pull parser to read XML responses in two modes. The ParseResult mode offers
 * each start tag first to a StartTagListener. It then records returncode and returnmsg and the
 * business id, descends into body and output, and skips any other subtree. The ReadCallback mode
 * hands each top-level tag to a callback that fills one object. Both modes stop at </business> and
 * close the stream. The read and skip helpers work on the parser that the running parse created,
 * so they are called from inside the callbacks.
 */
package com.bralevex.tcbox.taxdevice.xml;

import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlReader implements XmlParser {
	/**
	 * When null, string input is encoded with the platform default charset and the parser detects
	 * the encoding. When set, the same charset both encodes the string and decodes the stream.
	 */
	private String encoding = null;
	/**
	 * Replaced by every parse call and read by all helpers, so an instance handles one parse at a
	 * time.
	 */
	private XmlPullParser parser;
	/**
	 * Starts as yyyyMMdd. readDateOfTag and readDate overwrite the pattern, and it stays as they
	 * last set it.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
	
	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}
	
	@Override
	public ParseResult parse(String xml, StartTagListener tagListener) {
		// Empty input gets the same code 537005 and network-timeout message as the stream
		// overload's preset, and no parser is created.
		if (xml == null || xml.isEmpty()) {
			ParseResult result = new ParseResult();
			result.processCode = 537005;
			result.errorMessage = "通信超时，请检查网络";
			return result;
		}

		InputStream inputStream = encoding == null ? openStream(xml)
				: new ByteArrayInputStream(xml.getBytes(Charset.forName(encoding)));
		return parse(inputStream, tagListener);
	}
	
	@Override
	public ParseResult parse(InputStream inputStream, StartTagListener tagListener) {
		// The result starts as a failure with code 537005. It changes only when a returncode tag
		// is read or parsing fails, so a response without returncode still reports 537005.
		ParseResult result = new ParseResult();
		result.processCode = 537005;
		result.errorMessage = "通信超时，请检查网络";		
		if (tagListener == null || inputStream == null) {
			return result;
		}
		
		parser = Xml.newPullParser();
		
		try {
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(inputStream, encoding);

			for (int eventType; (eventType = parser.next()) != XmlPullParser.END_DOCUMENT; ) {
				if(eventType == XmlPullParser.START_TAG) {
					String tagName = parser.getName();
					// The listener goes first, so it can claim any tag, even returncode or
					// business, and bypass the built-in handling. A listener that returns true
					// without reading the tag lets the loop walk into that tag's children.
					if(tagListener.onStartTag(this, null, tagName, result)) {
						continue;
					}
					
					if(parseResultTag(null, tagName, result)) {
						continue;
					}
					
					if(handleBusinessTag(null, tagName, result)) {
						continue;
					}
					
					// Continuing without skipping lets the loop visit the children of business,
					// body and output.
					if(isBodyTag(null, tagName)) {
						continue;
					}
					
					// Any other tag is consumed together with all of its children, so unknown
					// elements are ignored.
					skip(null);
				} else if(eventType == XmlPullParser.END_TAG) {
					if(parser.getName().equals("business")) {
						//	读到</business>即结束解析
						break;
					}
				}
			}
		} catch (XmlPullParserException e) {
			// Malformed XML overrides the code. An IOException instead leaves whatever the result
			// held, including the preset 537005.
			result.processCode = 1349671020;
			result.errorMessage = "数据解析出错";
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if(inputStream != null) {
					inputStream.close();
				}
			} catch (IOException ioException) {
				ioException.printStackTrace();
			}
		}
		
		return result;
	}
	
	@Override
	public <T, P> T parse(String xml, ReadCallback<T, P> reader, P argument) {
		// Null or empty text becomes a null stream, so the overload below returns the freshly
		// started object without any other callback. This path ignores the encoding field.
		InputStream inputStream = openStream( xml==null || xml.isEmpty() ? "" : xml );
		return parse(inputStream, reader, argument);
	}
	
	@Override
	public <T, P> T parse(InputStream inputStream, ReadCallback<T, P> reader, P argument) {
		if(reader == null) {
			throw new IllegalArgumentException("reader can't to be null");
		}
		// onReadStart runs before the null-stream check, so the caller receives the object it
		// creates even for empty input.
		T objRef = reader.onReadStart(this, argument);
		if(inputStream == null) {
			return objRef;
		}		
		
		parser = Xml.newPullParser();
		
		try {
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(inputStream, null);
			
			for (int eventType; (eventType = parser.next()) != XmlPullParser.END_DOCUMENT; ) {
				if(eventType == XmlPullParser.START_TAG) {
					String tagName = parser.getName();					
					if(reader.onReadTag(this, tagName, objRef, argument)) {
						continue;
					}
					skip(null);
				} else if(eventType == XmlPullParser.END_TAG) {
					if(parser.getName().equals("business")) {
						break;
					}
				}
			}
			// Reached after a normal finish or the break at </business>. Malformed XML calls
			// onReadError instead, and an IOException calls neither. The return values of both are
			// ignored, and objRef is returned.
			reader.onReadEnded(this, objRef, argument);
		} catch (XmlPullParserException e) {
			reader.onReadError(this, objRef, argument);
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if(inputStream != null) {
					inputStream.close();
				}
			} catch (IOException ioException) {
				ioException.printStackTrace();
			}			
		}
		
		return objRef;
	}
	
	public XmlPullParser getParser() {
		return parser;
	}

	/**
	 * returncode may be decimal or hex; text that parses as neither sets -1. A non-zero code read
	 * so far prefixes returnmsg: returncode 12 then returnmsg bad gives "(12) bad", while code 0
	 * then ok gives just "ok".
	 */
	private boolean parseResultTag(String nameSpace, String tagName, ParseResult result) throws IOException, XmlPullParserException {
		if(tagName.equals("returncode") || tagName.equals("returnCode")) {
			result.codeText = readTextOfTag(nameSpace, tagName).trim();
			result.processCode = (int)this.parseLong(result.codeText, -1);
			return true;
		} else if(tagName.equals("returnmsg") || tagName.equals("returnMessage")) {
			result.processText = readTextOfTag(nameSpace, tagName).trim();
			if(result.processCode != 0) {
				result.errorMessage = "(" + result.codeText + ") " + result.processText;
			} else {
				result.errorMessage = result.processText;
			}
			return true;
		}
		
		return false;
	}
	
	//	可复写；遇到business标签时记录其id属性并返回true
	protected boolean handleBusinessTag(String nameSpace, String tagName, ParseResult result) {
		if(tagName.equals("business")) {
			int attrCount = parser.getAttributeCount();
			if(attrCount>0){
				String attr = parser.getAttributeValue(nameSpace, "id");
				result.business = attr;
			}
			return true;
		}
		return false;
	}
	
	//	可复写以处理其他非body或output标签
	protected boolean isBodyTag(String nameSpace, String tagName) {
		return  tagName.equals("body") ||
				tagName.equals("output");
	}
	
	public int readIntOfTag(String nameSpace, String tagName) throws IOException, XmlPullParserException {
		return readIntOfTag(nameSpace, tagName, 0);
	}
	
	public int readIntOfTag(String nameSpace, String tagName, int defaultValue) throws IOException, XmlPullParserException {
		String toParse = readTextOfTag(nameSpace, tagName).trim();
		return parseInt(toParse, defaultValue);
	}
	
	/**
	 * The default is passed as an int and widened to long.
	 */
	public long readLongOfTag(String nameSpace, String tagName, int defaultValue) throws IOException, XmlPullParserException{
		String toParse = readTextOfTag(nameSpace, tagName).trim();
		return parseLong(toParse, defaultValue);		
	}
	
	public float readFloatOfTag(String nameSpace, String tagName) throws IOException, XmlPullParserException {
		return readFloatOfTag(nameSpace, tagName, 0);
	}

	public double readDoubleOfTag(String nameSpace, String tagName) throws IOException, XmlPullParserException {
		return readDoubleOfTag(nameSpace, tagName, 0);
	}
	
	public double readDoubleOfTag(String nameSpace, String tagName, double defaultValue) throws IOException, XmlPullParserException {
		String toParse = readTextOfTag(nameSpace, tagName).trim();
		return parseDouble(toParse, defaultValue);
	}
	
	public float readFloatOfTag(String nameSpace, String tagName, float defaultValue) throws IOException, XmlPullParserException {
		String toParse = readTextOfTag(nameSpace, tagName).trim();
		return parseFloat(toParse, defaultValue);
	}

	public BigDecimal readBigDecimalOfTag(String nameSpace, String tagName) throws IOException, XmlPullParserException {
		return readBigDecimalOfTag(nameSpace, tagName, "0");
	}
	
	public BigDecimal readBigDecimalOfTag(String nameSpace, String tagName, String defValue) throws IOException, XmlPullParserException {
		String toParse = readTextOfTag(nameSpace, tagName).trim();
		return parseBigDecimal(toParse, defValue);
	}	
	
	/**
	 * Expects the parser on the start tag of tagName and leaves it on the matching end tag. An
	 * empty element returns "", and an element with child tags fails the end-tag check. A null
	 * namespace or name is not checked. A NullPointerException, such as when no parse has created
	 * the parser, is rethrown as XmlPullParserException.
	 */
	public String readTextOfTag(String nameSpace, String tagName) throws IOException, XmlPullParserException {
		XmlPullParser parser = this.parser;
		
		try {
			parser.require(XmlPullParser.START_TAG, nameSpace, tagName);
			String text = "";
			if (parser.next() == XmlPullParser.TEXT) {
				text = parser.getText();
				parser.nextTag();
			}
			
			parser.require(XmlPullParser.END_TAG, nameSpace, tagName);
			return text;			
		} catch (NullPointerException e) {
			throw new XmlPullParserException(e.getMessage());
		}
	}
	
	/**
	 * Reads the same way as readTextOfTag but checks no tag, so the caller must already be on the
	 * start tag. The literal text null comes back as "".
	 */
	public String readText() throws IOException, XmlPullParserException {
		XmlPullParser parser = this.parser;
		String text = "";
		if (parser.next() == XmlPullParser.TEXT) {
			text = parser.getText();
			parser.nextTag();
		}
		if("null".equals(text)) {
			text = "";
		}
		return text;
	}
	
	public int readInt() throws IOException, XmlPullParserException {
		return readInt(0);
	}

	public int readInt(int defaultNumber) throws IOException, XmlPullParserException {
		String toParse = readText().trim();
		return parseInt(toParse, defaultNumber);
	}
	
	public float readFloat() throws IOException, XmlPullParserException {
		return readFloat(0);
	}

	public float readFloat(float defaultNumber) throws IOException, XmlPullParserException {
		String toParse = readText().trim();
		return parseFloat(toParse, defaultNumber);
	}
	
	public double readDouble() throws IOException, XmlPullParserException {
		return readDouble(0);
	}

	public double readDouble(double defaultNumber) throws IOException, XmlPullParserException {
		String toParse = readText().trim();
		return parseDouble(toParse, defaultNumber);
	}
	
	public BigDecimal readDecimal() throws IOException, XmlPullParserException {
		return readDecimal("0");
	}

	public BigDecimal readDecimal(String defaultValue) throws IOException,
			XmlPullParserException {
		String toParse = readText().trim();
		return parseBigDecimal(toParse, defaultValue);
	}
	
	/**
	 * Empty or unparsable text falls back to 0 and so gives false.
	 */
	public boolean readIntAsBool() throws IOException, XmlPullParserException {
		return readInt() != 0;
	}

	public boolean readTextAsBool() throws IOException, XmlPullParserException {
		// Only an exact lowercase true after trimming counts; TRUE or 1 give false.
		return "true".equals(readText().trim());
	}
	
	/**
	 * The pattern is applied before the tag is read, so a pattern that SimpleDateFormat rejects
	 * throws IllegalArgumentException first. Empty text, or text that does not match, gives new
	 * Date(0), the epoch.
	 */
	public Date readDateOfTag(String nameSpace, String tagName, String parsePattern) throws IOException, XmlPullParserException {
		dateFormat.applyPattern(parsePattern);		
		try {
			String dateText = readTextOfTag(nameSpace, tagName);
			if(dateText.isEmpty()) {
				return new Date(0);
			}			
			return dateFormat.parse(dateText);

		} catch (ParseException e) {
			e.printStackTrace();
			return new Date(0);
		}
	}
	
	/**
	 * The text is read first, so the parser moves past the element even when an empty pattern
	 * makes the result new Date(0).
	 */
	public Date readDate(String parsePattern) throws IOException, XmlPullParserException {
		String dateText = readText();
		if(dateText.isEmpty()) {
			return new Date(0);
		}
		if(parsePattern.isEmpty()) {
			return new Date(0);
		}
		
		dateFormat.applyPattern(parsePattern);
		try {
			return dateFormat.parse(dateText);
		} catch (ParseException e) {
			e.printStackTrace();
			return new Date(0);

		}
	}
	
	/**
	 * Expects the parser on the start tag named tagName. Each direct child named by
	 * reader.getTagName() becomes one object: onReadStart creates it, onReadTag fills it and
	 * onReadEnded closes it, while other children are skipped.
	 * <list><item><a>1</a></item><x/><item/></list> gives two objects. onReadTag must read any tag
	 * it returns true for through to its end tag, since that END_TAG would otherwise close the
	 * item early.
	 */
	public <T, P> List<T> readObjectList(String tagName, 
			ReadCallback<T, P> reader, P argument) throws IOException, XmlPullParserException {
		String nameSpace = reader.getNameSpace();
		String listTagName = reader.getTagName();
		List<T> list = new ArrayList<T>();
		
		XmlPullParser parser = this.parser;
		parser.require(XmlPullParser.START_TAG, nameSpace, tagName);
		
		for(;;) {
			int eventType = parser.next();
			if(eventType == XmlPullParser.END_TAG) {
				break;
			}
			if(eventType != XmlPullParser.START_TAG) {
				continue;
			}
			if(parser.getName().equals(listTagName)) {
				parser.require(XmlPullParser.START_TAG, nameSpace, listTagName);
				T objRef = reader.onReadStart(this, argument);

				for(;;) {
					int tagEventType = parser.next();
					if(tagEventType == XmlPullParser.END_TAG) {
						break;
					}
					
					//	规定只处理标签
					if(tagEventType != XmlPullParser.START_TAG) {
						continue;
					}
					
					String subTagName = parser.getName();
					boolean willSkip = !reader.onReadTag(this, subTagName, objRef, argument);
					if(willSkip) {
						skip(nameSpace);
					}
				}
				
				reader.onReadEnded(this, objRef, argument);
				list.add(objRef);
			}
			else {
				skip(nameSpace);
			}
		}
		return list;
	}
	
	/**
	 * 对字符串转换解析并返回值，如果结果非法则返回defaultValue
	 * @param text			待转换的字符串
	 * @param defaultValue	结果非法时返回默认值
	 */
	public int parseInt(String text, int defaultValue) {
		// Empty text returns the default. Otherwise decimal is tried first, then hex with an
		// optional 0x prefix: "10" gives 10, "0x10" gives 16, "ff" gives 255, and "xyz" gives
		// defaultValue.
		if(text.isEmpty()) {
			return defaultValue;
		} 

		try {
			int result =  Integer.parseInt(text);
			return result;
		} catch (NumberFormatException e) {
			try {
				String cutPrefix = cut0xPrefix(text);
				
				int result = Integer.parseInt(cutPrefix, 16);
				return result;
			} catch (NumberFormatException ex) {
				ex.printStackTrace();
				return defaultValue;
			}
		}
	}

	/**
	 * Uses the same decimal-then-hex order as parseInt but has no empty check; empty text fails
	 * both parses and returns defaultValue.
	 */
	public long parseLong(String text, long defaultValue) {
		try {
			long result =  Long.parseLong(text);
			return result;
		} catch (NumberFormatException e) {
			try {
				String cutPrefix = text;
				cutPrefix = cut0xPrefix(cutPrefix);				
				long result = Long.parseLong(cutPrefix, 16);
				return result;
			} catch (NumberFormatException ex) {
				ex.printStackTrace();
				return defaultValue;
			}
		}
	}
	
	public String cut0xPrefix(String hexStr) {
		String cutPrefix = hexStr;
		// Only a prefix at index 0 is removed.
		if(hexStr.indexOf("0x") == 0 || hexStr.indexOf("0X") == 0) {
			cutPrefix = hexStr.substring(2);
		}
		return cutPrefix;
	}
	
	public float parseFloat(String text, float defaultValue) {
		//	结果为NaN或无穷大时返回默认值
		float result = defaultValue;
		try {
			result = Float.parseFloat(text);
		} catch (NumberFormatException e) {
			result = defaultValue;
		}
		// Text such as NaN, Infinity or 1e39, which overflows float, parses without error and is
		// then replaced by the default.
		double d = result;
		if(Double.isNaN(d) || Double.isInfinite(d)) {
			result = defaultValue;
		}
		
		return result;
	}
	
	public double parseDouble(String text, double defaultValue) {
		double result = defaultValue;
		try {
			result = Double.parseDouble(text);
		} catch (NumberFormatException e) {
			result = defaultValue;
		}
		// Text such as NaN, or 1e400, which overflows to infinity, falls back to defaultValue.
		if(Double.isNaN(result) || Double.isInfinite(result)) {
			result = defaultValue;
		}
		
		return result;
	}	
	
	public BigDecimal parseBigDecimal(String text, String defaultValue) {
		// An empty defaultValue means zero. Invalid default text throws NumberFormatException,
		// since this line is outside the try.
		BigDecimal defaultResult = defaultValue.isEmpty() ? BigDecimal.ZERO : new BigDecimal(defaultValue);
		BigDecimal result = defaultResult;
		
		try {
			result = new BigDecimal(text);
		} catch(NumberFormatException e) {
			result = defaultResult;
		}

		double dResult = result.doubleValue();
		// BigDecimal has no NaN or infinity, so this check catches values too large for double,
		// such as 1E400, and returns the default for them.
		if(Double.isNaN(dResult) || Double.isInfinite(dResult)) {
			result = defaultResult;
		}
		return result;
	}
	
	public static class NoOpTagHandler implements StartTagListener {
		@Override
		public boolean onStartTag(XmlReader reader, String nameSpace, String tagName, ParseResult result) {
			// Returning false for every tag leaves only the built-in returncode, returnmsg,
			// business and body handling.
			return false;
		}
	}
	
	/**
	 * Supplies an empty namespace and tag name plus end and error callbacks that pass the object
	 * through. Subclasses implement onReadStart and onReadTag. setTag must name the item tag
	 * before readObjectList can match any item.
	 */
	public static abstract class AbstractObjectReader<T, P> implements ReadCallback<T, P> {
		protected String namespace = "";
		protected String tagName = "";
		
		public AbstractObjectReader() {
		}
		
		public void setTag(String namespace, String tagName) {
			this.namespace = namespace;
			this.tagName = tagName;
		}

		@Override
		public String getNameSpace() {
			return namespace;
		}

		@Override
		public String getTagName() {
			return tagName;
		}
		
		@Override
		public T onReadEnded(XmlReader reader, T objRef, P argument) {
			return objRef;
		}
		
		@Override
		public T onReadError(XmlReader reader, T objRef, P argument) {
			return objRef;
		}
	};
	
	/**
	 * 跳过当前标签及其嵌套的全部内容
	 * @param nameSpace
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	public void skip(String nameSpace) throws IOException, XmlPullParserException {
		final XmlPullParser parser = this.parser;
		if (parser.getEventType() != XmlPullParser.START_TAG) {
			throw new IllegalStateException();
		}
		// Starts at depth 1 for the current tag and ends on that tag's own end tag; <a><b/></a>
		// counts 1, 2, 1, 0.
		int depth = 1;
		while (depth != 0) {
			switch (parser.next()) {
			case XmlPullParser.END_TAG:
				depth--;
				break;
			case XmlPullParser.START_TAG:
				depth++;
				break;
			}
		}
	}
	
	private InputStream openStream(String xml) {
		if (xml == null || xml.isEmpty()) {
			return null;
		}

		InputStream inputStream = null;
		try {
			// Uses the platform default charset. Closing a ByteArrayInputStream has no effect, so
			// the returned stream can still be read.
			inputStream = new ByteArrayInputStream(xml.getBytes());
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return inputStream;
	}
}
