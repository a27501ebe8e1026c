/*
 * Base for request services whose reply carries only a status. parseResponse runs the parser with
 * the service itself as tag listener. Because onStartTag claims no tag, the returned Response
 * holds just the process code and error message, with no data.
 */
package com.bralevex.tcbox.taxdevice.protocol.api;

import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.base.result.Response;
import com.bralevex.tcbox.taxdevice.xml.XmlParser;
import com.bralevex.tcbox.taxdevice.xml.XmlReader;

public abstract class BaseResponseService<Q extends RequestService.RequestParams> extends RequestService<Q> {

    @Override
    public Response parseResponse(String xmlString, final Q params, XmlParser parser) {
        XmlParser.ParseResult parseResult = parser.parse(xmlString, this);
        return new Response(new ErrorInfo(parseResult.processCode, parseResult.errorMessage));
    }

    @Override
    public boolean onStartTag(XmlReader reader, String nameSpace, String tagName, XmlParser.ParseResult parseResult) {
        return false;
    }

}
