/*
 * Builds the ROLESEARCH request from an app code and a user token, and turns the reply into a list
 * of RoleInfo. buildRequest writes the two values as appcode and token inside input. parseResponse
 * passes the reply text to the XmlParser with this object. Its onStartTag takes the list element
 * and fills it through parseRoleList, one parseRole call per group. The collected list is wrapped
 * in one Response with the process code and error message from the parse result.
 */
package com.bralevex.tcbox.client.service.registry;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.base.result.Response;
import com.bralevex.tcbox.client.model.RoleInfo;
import com.bralevex.tcbox.taxdevice.api.DeviceInfoProvider;
import com.bralevex.tcbox.taxdevice.protocol.api.RequestService;
import com.bralevex.tcbox.taxdevice.xml.XmlBuilder;
import com.bralevex.tcbox.taxdevice.xml.XmlParser;
import com.bralevex.tcbox.taxdevice.xml.XmlReader;

/**
 *  查询角色列表的请求构造和解析
 *
 */

/**
 * <p>
 * 请求xml
 * <pre>
 * <business id="ROLESEARCH">
 * <input>
 * <appcode>应用代码</appcode>
 * <token>令牌值</token>
 * </input>
 * </business>
 *
 * </pre>
 *
 * 响应xml
 * <pre>
 * <?xml version="1.0" encoding="utf-8" ?>
 * <business id="ROLESEARCH">
 * <result>
 *      <list>
 *          <group>
 *              <roleid></roleid>
 *              <rolename></rolename>
 *              <roledesc></roledesc>
 *              <isenable></isenable><!--是否可用[1:0]-->
 *              <appcode></appcode>
 *           </group>
 *      </list>
 * </result>
 * </business>
 * </pre></p>
 *
 */
public final class RoleSearchRequest extends RequestService<RoleSearchRequest.Params>
{


    /**
     * Both values go into the request as given; neither is checked for null or empty here.
     */
    public static class Params implements RequestParams
    {
        public final String appCode;
        public final String userToken;

        public Params(String appCode, String userToken)
        {
            this.appCode = appCode;
            this.userToken = userToken;
        }
    }

    @Override
    public Response<String> buildRequest(Params params, DeviceInfoProvider deviceInfoProvider)
    {
        XmlBuilder xml = new XmlBuilder();

        xml.appendTag("appcode", params.appCode);
        xml.appendTag("token", params.userToken);

        // input and the ROLESEARCH id are added after the two child tags, giving the request
        // layout shown in the class comment.
        xml.appendParentTag("input", null);
        xml.complete("id=\"ROLESEARCH\"");
        return new Response<String>(xml.toString());
    }


    @Override
    public Response parseResponse(String responseText, Params params, XmlParser xmlParser)
    {
        XmlParser.ParseResult result = xmlParser.parse(responseText, this);
        // The cast relies on onStartTag being the code that fills data; once it has run, data is
        // at least an empty list.
        List<RoleInfo> roleList = (List<RoleInfo>) result.data;
        return new Response<RoleInfo>(
                roleList, new ErrorInfo(result.processCode, result.errorMessage)
        );
    }


    /**
     * -----------------------------------------------------------------------------
     *  							重写--标记解析
     * -----------------------------------------------------------------------------
     */

    @Override
    public boolean onStartTag(XmlReader xml, String namespace, String tag, XmlParser.ParseResult result) throws IOException, XmlPullParserException {
        if (result.data == null)
        {
            // Any first start tag seeds an empty list, so a reply with a result but no list still
            // yields zero roles.
            result.data = new ArrayList<RoleInfo>();
        }

        // Returns true only for list, after reading it completely; other tags are reported as not
        // handled.
        if (tag.equals("list"))
        {
            List<RoleInfo> rolesList = parseRoleList(xml, namespace);
            if (rolesList != null)
            {
                result.data = rolesList;
            }
            return true;
        }
        else
        {
            return false;
        }
    }



    /*===================xml解析===================*/

    private List<RoleInfo> parseRoleList(XmlReader xml, String namespace) throws IOException, XmlPullParserException
    {
        List<RoleInfo> roles = new ArrayList<>();
        XmlPullParser parser = xml.getParser();
        // Fails with XmlPullParserException if the parser is not on the list start tag, which
        // holds only when called from onStartTag.
        parser.require(XmlPullParser.START_TAG, namespace, "list");
        // Ends at the first END_TAG seen at this level; that is the closing list tag because each
        // group is read up to its own end and other children are skipped whole.
        while (parser.next() != XmlPullParser.END_TAG)
        {
            if (parser.getEventType() != XmlPullParser.START_TAG)
            {
                continue;
            }
            final String name = parser.getName();
            if (name.equals("group"))
            {
                // One RoleInfo per group, kept in document order.
                roles.add(parseRole(xml, namespace));
            }
            else
            {
                xml.skip(namespace);
            }
        }
        return roles;
    }


    private RoleInfo parseRole(XmlReader xml, String namespace) throws IOException, XmlPullParserException
    {
        XmlPullParser parser = xml.getParser();
        parser.require(XmlPullParser.START_TAG, namespace, "group");

        // Starts from a fresh RoleInfo, so fields whose tags are missing keep its defaults.
        RoleInfo role = new RoleInfo();
        while (parser.next() != XmlPullParser.END_TAG)
        {
            if (parser.getEventType() != XmlPullParser.START_TAG)
            {
                continue;
            }
            String name = parser.getName();
            if (name.equals("roleid"))
            {
                role.rid = xml.readText();
            }
            else if (name.equals("rolename"))
            {
                role.name = xml.readText();
            }
            else if (name.equals("roledesc"))
            {
                role.descr = xml.readText();
            }
            else if (name.equals("isenable"))
            {
                // isenable carries 1 or 0 in the reply and is turned into a boolean.
                role.isEnabled = xml.readTextAsBool();
            }
            else if (name.equals("appcode"))
            {
                // Unlike the ROLEMANAGE parser, appcode is kept here, so each role records the
                // application it came with.
                role.appcode = xml.readText();
            }
            else if (name.equals("sort"))
            {
                // sort is accepted as an int even though the response layout above does not list
                // it.
                role.sort = xml.readInt();
            }
            else
            {
                // Tags not named above are skipped together with their content.
                xml.skip(namespace);
            }
        }
        return role;
    }

}
