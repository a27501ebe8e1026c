/*
 * Routes XML verification by the id attribute of the message's business element. verifyXml
 * extracts that id, looks up the verifier registered through addVerifier, and delegates to it; a
 * message whose id has no verifier passes with ErrorInfo.OK. buildErrorMessage wraps an
 * ErrorInfo's code and text in a reply that carries the same id.
 */
package com.bralevex.tcbox.flashdrawer.data.verifier;

import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.taxdevice.xml.XmlBuilder;
import com.bralevex.tcbox.taxdevice.xml.XmlVerifier;

import java.util.HashMap;
import java.util.Map;

/**
 * 保存按业务ID分派的XML验证器
 */
public class BusinessIdRouter implements XmlVerifier
{
    @Override
    public ErrorInfo verifyXml( String xml )
    {
        String _businessId = extractBusinessId(xml);
        XmlVerifier _verifier = verifiers.get( _businessId );
        // An id with no verifier, including "" when the marker is missing, is treated as passing
        // rather than as an error.
        if( _verifier == null )
            return ErrorInfo.OK;

        return _verifier.verifyXml(xml);
    }

    @Override
    public String buildErrorMessage( String sourceMessage, ErrorInfo error )
    {
        String _businessId = extractBusinessId(sourceMessage);
        XmlBuilder builder = new XmlBuilder();
        builder.appendTag("returncode", error.code );
        builder.appendTag("returnmsg", error.text );
        builder.appendParentTag("output", "");
        builder.complete( "id=\"" + _businessId + "\"");
        return builder.toString();
    }

    private static String extractBusinessId( String xml )
    {
        StringBuffer buffer = new StringBuffer(xml);
        // For input containing business id="FPKJ", _start points just past the opening quote, and
        // the method returns FPKJ, the text up to the next quote.
        int _marker = buffer.indexOf("business id=\"");
        if( _marker < 0 )
            return "";
        int _start = _marker + "business id=\"".length();
        return buffer.subSequence( _start, buffer.indexOf("\"", _start ) ).toString();
    }

    public void addVerifier( String businessId, XmlVerifier verifier )
    {
        // A second registration for the same id replaces the first one.
        verifiers.put(businessId, verifier );
    }

    private Map<String, XmlVerifier> verifiers = new HashMap<String, XmlVerifier>();
}
