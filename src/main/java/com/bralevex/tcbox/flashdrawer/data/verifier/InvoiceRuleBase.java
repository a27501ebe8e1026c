/*
 * Checks an XML message against a per-tag rule table chosen by the subclass through selectRules.
 * parseItems pulls each ruled tag's text and records the rule's verdict, buildReport turns those
 * verdicts into a text summary, and allPassed decides whether the result code is 0 or -2.
 * buildErrorMessage returns the report text itself as the reply.
 */
package com.bralevex.tcbox.flashdrawer.data.verifier;

import android.util.Xml;

import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.flashdrawer.data.validation.TagVerifyRegistry;
import com.bralevex.tcbox.flashdrawer.data.validation.VerifyContext;
import com.bralevex.tcbox.taxdevice.xml.XmlVerifier;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * XML消息中字段的校验规则基础类
 */
public abstract class InvoiceRuleBase implements XmlVerifier
{
    public InvoiceRuleBase()
    {

    }


    @Override
    public ErrorInfo verifyXml( String xml )
    {
        // selectRules is called again on the next line, so a subclass must return the same table
        // for the same message both times.
        if( selectRules( xml ) == null )
            return new ErrorInfo( -2, "Not found message rule" );

        List<VerifyContext> items = parseItems( xml, selectRules(xml) );
        String msg = buildReport( items );
        // The report is returned on success as well, so the caller gets the summary text in both
        // cases.
        if( allPassed( items ) )
            return new ErrorInfo( 0, msg );

        return new ErrorInfo( -2, msg );
    }

    @Override
    public String buildErrorMessage( String sourceMessage, ErrorInfo errorInfo )
    {
        return errorInfo.text;
    }

    protected abstract TagVerifyRegistry selectRules( String xml );

    /**
     * 解析报文中所有需要的字段。
     * @param xml XML报文
     * @param rules 字段校验规则
     * @return 字段校验信息集合
     */
    protected List<VerifyContext> parseItems( String xml, TagVerifyRegistry rules )
    {
        // On a parse error the tags read so far are still returned, followed by a failing entry for
        // the error. A message with no ruled tags gives an empty list, which allPassed counts as
        // passing.
        List<VerifyContext> readed = new ArrayList<VerifyContext>();
        StringReader reader = new StringReader(  xml );
        XmlPullParser parser = Xml.newPullParser();
        try
        {
            parser.setInput( reader );
            int eventType = parser.getEventType() ;
            while( true )
            {
                if( eventType == XmlPullParser.END_DOCUMENT )
                    break;

                String tagName = parser.getName();
                if( rules.containsTag( tagName ) )
                {
                    // nextText reads the element's text and moves to its end tag, so the following
                    // next() continues after this element.
                    String content = parser.nextText();

                    VerifyContext item = new VerifyContext();
                    item.error = rules.verify( tagName, content );
                    item.tag = tagName;
                    item.content = content;
                    readed.add(item);
                }

                eventType = parser.next();
            }
        }
        catch( XmlPullParserException error )
        {
            error.printStackTrace();
            VerifyContext item = new VerifyContext();
            item.error = new ErrorInfo( -2, error.getMessage() );
            // The tag recorded is the parser's current name where the error occurred, which may be
            // null if the error happened outside a tag.
            item.tag = parser.getName();
            item.content = "";
            readed.add( item );
        }
        catch( IOException error )
        {
            // An I/O error adds no failing entry, so the tags read so far are judged on their own.
            error.printStackTrace();
        }
        return readed;
    }

    /**
     * 构建校验结果消息
     * */
    protected String buildReport( List<VerifyContext> items )
    {
        StringBuilder builder = new StringBuilder();
        int failedCount = 0;
        for( VerifyContext item : items )
        {
            // The failure count uses isOK, while the choice of which lines to list below tests for
            // a nonzero code.
            if( !item.error.isOK() )
                failedCount ++;

            if( mIsOutputAll )
                appendLine( builder, item.tag, item.error.text, item.content );
            else if( item.error.code != 0 )
                appendLine( builder, item.tag, item.error.text, item.content );
        }
        // The header is inserted after the loop because the failure count is only known then. For
        // example, three tags with one failure give "检查了3个Tag,其中不通过的Tag有:1个", followed by the
        // listed lines.
        builder.insert( 0,  "检查了" + items.size() + "个Tag" +
                ",其中不通过的Tag有:" + failedCount + "个\n"  ) ;
        return builder.toString();
    }

    private boolean allPassed( List<VerifyContext> items )
    {
        for( VerifyContext item : items )
        {
            if( !item.error.isOK() )
                return false;
        }
        return true;
    }

    private void appendLine( StringBuilder builder, String tag, String error, String content )
    {
        // Each line has the form tag,error text,content.
        builder.append( tag  );builder.append(",");
        builder.append( error ); builder.append(",");
        builder.append( content ); builder.append("\n");
    }

    /**
     * When true, the report lists every checked tag; when false, it lists only tags whose error
     * code is nonzero.
     */
    public boolean mIsOutputAll = false;

}
