/*
 * Holds one application's name, code and URL together with its list of roles.
 */
package com.bralevex.tcbox.client.model;

import java.util.ArrayList;
import java.util.List;

public final class AppInfo {
    public String name = "";
    public String code = "";
    public String url = "";
    public List<RoleInfo> roleList = new ArrayList<>();
}
