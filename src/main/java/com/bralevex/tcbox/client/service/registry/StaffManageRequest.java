/*
 * Builds the STAFFMANAGE request from an action code and one staff member's details, and reads
 * back staff members with their roles. buildRequest hashes a non-empty password with MD5 and joins
 * the ids of enabled roles with commas. It writes these together with the merchant and store ids.
 * parseResponse drives a chain of object readers: StaffListReader takes the outer list, and
 * StaffReader fills one UserInfo per group. Each group's nested list is read by RoleListReader
 * into AppInfo entries, whose roles RoleReader fills. StaffReader then merges all those roles into
 * the user, and errors are taken from the XmlResponseHandler after parsing.
 */
package com.bralevex.tcbox.client.service.registry;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.xmlpull.v1.XmlPullParserException;

import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.base.result.Response;
import com.bralevex.tcbox.client.model.AppInfo;
import com.bralevex.tcbox.client.model.RoleInfo;
import com.bralevex.tcbox.client.model.UserInfo;
import com.bralevex.tcbox.data.Digests;
import com.bralevex.tcbox.taxdevice.api.DeviceInfoProvider;
import com.bralevex.tcbox.taxdevice.protocol.api.RequestService;
import com.bralevex.tcbox.taxdevice.protocol.api.XmlResponseHandler;
import com.bralevex.tcbox.taxdevice.xml.XmlBuilder;
import com.bralevex.tcbox.taxdevice.xml.XmlParser;
import com.bralevex.tcbox.taxdevice.xml.XmlReader;

/**
 * 员工管理的请求构造和解析
 *
 */
public final class StaffManageRequest extends RequestService<StaffManageRequest.Params> {

    /**
     * Sent as the type tag; buildRequest does not check the value against these four.
     */
    public static final int ACT_ADD_STAFF = 0x01;
    public static final int ACT_EDIT_STAFF = 0x02;
    public static final int ACT_REMOVE_STAFF = 0x03;
    public static final int ACT_LIST_STAFF = 0x04;

    /**
     * staffInfo and its password must be non-null, since buildRequest reads the password, roles
     * and other fields directly.
     */
    public static class Params implements RequestParams {
        public final int action;
        public final UserInfo staffInfo;
        public final String merchantId;
        public final String storeId;

        public Params(int action, UserInfo staffInfo, String merchantId, String storeId) {
            this.action = action;
            this.staffInfo = staffInfo;
            this.merchantId = merchantId;
            this.storeId = storeId;
        }
    }

    @Override
    public Response<String> buildRequest(Params params, DeviceInfoProvider deviceInfoProvider) {
        XmlBuilder xml = new XmlBuilder();
        UserInfo staffInfo = params.staffInfo;
        // A non-empty password is sent only as its MD5 hex digest; an empty one stays empty
        // instead of becoming the digest of the empty string.
        String pwd = staffInfo.password.isEmpty() ? "" :
                            Digests.md5StringHex(staffInfo.password, null);

        xml.appendTag("type", params.action);
        xml.appendTag("staffid", staffInfo.uid);
        xml.appendTag("merchantid", params.merchantId);
        xml.appendTag("storeid", params.storeId);
        // roleids carries only the enabled roles, comma separated.
        xml.appendTag("roleids", joinRoleIds(staffInfo.getRoles()));
        xml.appendTag("account", staffInfo.account);
        xml.appendTag("password", pwd);
        xml.appendTag("staffname", staffInfo.name);

        xml.appendParentTag("input", null);
        xml.complete("id=\"STAFFMANAGE\"");
        return new Response<String>(xml.toString());
    }

    /**
     * Joins the ids of enabled roles with commas and leaves disabled ones out.
     */
    private String joinRoleIds(List<RoleInfo> roleInfos)
    {
        StringBuilder  builder = new StringBuilder ();
        for (RoleInfo role : roleInfos)
        {
            if(!role.isEnabled) continue;
            builder.append(role.rid);
            builder.append(",");
        }
        // With no enabled roles the builder stays empty and "" is returned; otherwise the trailing
        // comma is cut, so enabled r1 and r3 with disabled r2 give "r1,r3," and then "r1,r3".
        if (builder.length() > 0)
        {
            builder.delete(builder.length() - 1, builder.length());//删除最后一个逗号
        }
        return builder.toString();
    }


    @Override
    public Response parseResponse(String responseText, Params params, XmlParser xmlParser) {
        // The handler wraps StaffListReader and records the error code and message while parsing,
        // so they are read from it only after parse returns.
        XmlResponseHandler<List<UserInfo>, Object> handler =
                new XmlResponseHandler<List<UserInfo>, Object>(new StaffListReader());
        // The null argument is the user data handed down to every reader callback; the readers
        // here only pass it along.
        List<UserInfo> staffList = xmlParser.parse(responseText, handler, null);
        return new Response<UserInfo>(staffList, new ErrorInfo(handler.errorCode, handler.errorMessage));
    }


    /**
     * -----------------------------------------------------------------------------
     *  							重写--标记解析
     * -----------------------------------------------------------------------------
     */

    //xml readers
    private static final class StaffListReader extends XmlReader.AbstractObjectReader<List<UserInfo>, Object> {
        @Override
        public List<UserInfo> onReadStart(XmlReader reader, Object userData) {
            // A fresh empty list per read means a reply without a list tag still yields an empty
            // staff list.
            return  new ArrayList<>();
        }

        @Override
        public boolean onReadTag(XmlReader reader, String tag, List<UserInfo> userInfos, Object userData) throws IOException, XmlPullParserException {
            if(tag.equals("list"))
            {
                // Each group under list is read by a new StaffReader bound to the current
                // namespace and the group tag; its result is appended only when non-null.
                List<UserInfo> staffList = reader.readObjectList(tag, new StaffReader(getNameSpace(), "group"), userData);
                if(staffList != null)
                {
                    userInfos.addAll(staffList);
                }
                return true;
            }
            else
            {
                return false;
            }
        }
    }

    /**
     * Fills one UserInfo from a group element, taking uid, account and name from text tags and
     * roles from a nested list.
     */
    private static final class StaffReader extends XmlReader.AbstractObjectReader<UserInfo, Object>
    {


        /**
         * One RoleListReader is created per StaffReader and reused for every nested list it meets.
         */
        private RoleListReader roleListReader;

        public StaffReader(String ns, String tag)
        {
            roleListReader = new RoleListReader();
            this.namespace = ns;
            this.tagName = tag;
        }

        @Override
        public UserInfo onReadStart(XmlReader reader, Object userData) {
            return new UserInfo();
        }

        @Override
        public boolean onReadTag(XmlReader reader, String tag, UserInfo userInfo, Object userData) throws IOException, XmlPullParserException {
            if (tag.equals("staffid")) {
                userInfo.uid = reader.readText();
            } else if (tag.equals("account")) {
                userInfo.account = reader.readText();
            } else if (tag.equals("staffname")) {
                userInfo.name = reader.readText();
            } else if (tag.equals("list")) {
                // The role list reader is pointed at this reader's own namespace and tag name,
                // group, before the nested list is read.
                roleListReader.setTag(namespace, tagName);
                List<AppInfo> appRoles = reader.readObjectList(tag, roleListReader, userData);
                // Roles from every AppInfo under this staff entry are merged into one list before
                // being stored on the user.
                userInfo.putRoles(mergeRoles(appRoles));
            } else {
                // Tags other than these four are reported as not handled by this reader.
                return false;
            }

            return true;
        }

        /**
         * Collects the roles of every AppInfo into one list; the HashSet drops roles that
         * RoleInfo's equals and hashCode treat as equal, so the result does not keep document
         * order.
         */
        List<RoleInfo> mergeRoles(List<AppInfo> appInfos)
        {
            Set<RoleInfo> roles = new HashSet<>();
            for (AppInfo appInfo : appInfos)
            {
                roles.addAll(appInfo.roleList);
            }
            return new ArrayList<>(roles);
        }
    }


    /**
     * Reads one AppInfo per entry, keeping only its nested role list in roleList.
     */
    private static class RoleListReader extends XmlReader.AbstractObjectReader<AppInfo, Object> {

        private RoleReader roleReader;

        public RoleListReader() {
            roleReader = new RoleReader();
        }

        @Override
        public AppInfo onReadStart(XmlReader reader, Object userData) {
            return new AppInfo();
        }

        @Override
        public boolean onReadTag(XmlReader reader, String tag, AppInfo appInfo, Object userData) throws IOException, XmlPullParserException {
            if (tag.equals("list")) {
                // Like StaffReader, it reuses one RoleReader and sets its namespace and tag to its
                // own before each nested list.
                roleReader.setTag(namespace, tagName);
                appInfo.roleList = reader.readObjectList(tag, roleReader, userData);
                return true;
            } else {
                return false;
            }
        }
    }


    /**
     * 解析角色标记的内容
     */
    private static class RoleReader extends XmlReader.AbstractObjectReader<RoleInfo, Object> {
        @Override
        public RoleInfo onReadStart(XmlReader reader, Object userData) {
            return new RoleInfo();
        }

        /**
         * Reads only roleid, rolename and isenable, so descr and sort keep the RoleInfo defaults
         * for staff roles.
         */
        @Override
        public boolean onReadTag(XmlReader reader, String tag, RoleInfo roleInfo, Object userData) throws IOException, XmlPullParserException {
            if (tag.equals("roleid")) {
                roleInfo.rid = reader.readText();
            } else if (tag.equals("rolename")) {
                roleInfo.name = reader.readText();
            } else if (tag.equals("isenable")) {
                // A disabled role read here is later left out of roleids by joinRoleIds if the
                // same UserInfo is sent back.
                roleInfo.isEnabled = reader.readTextAsBool();
            } else {
                return false;
            }
            return true;
        }
    }
}
