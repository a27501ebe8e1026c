/*
 * Describes a role whose identity rests on rid alone, so equals and hashCode let hash-based sets
 * hold one role per rid, while copy and replace move the other fields between instances.
 */
package com.bralevex.tcbox.client.model;

public final class RoleInfo {
    public String rid = "";         // 角色ID
    public String name = "";        // 角色名称
    public String descr = "";       // 角色描述
    public boolean isEnabled = true;
    public String appcode = "";
    public int sort = 0;

    public RoleInfo() {}

    public RoleInfo(String rid, String name) {
        this.rid = rid;
        this.name = name;
    }

    public RoleInfo(String rid, String name, String descr, boolean isEnabled, int sort) {
        this.rid = rid;
        this.name = name;
        this.descr = descr;
        this.isEnabled = isEnabled;
        this.sort = sort;
    }

    /**
     * Builds a fresh role and fills it through replace, so the copy carries rid, name, descr,
     * isEnabled and sort but leaves appcode at its empty default.
     */
    public RoleInfo copy() {
        return new RoleInfo().replace(this);
    }

    public RoleInfo replace(RoleInfo src) {
        this.rid = src.rid;
        this.name = src.name;
        this.descr = src.descr;
        this.isEnabled = src.isEnabled;
        this.sort = src.sort;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if (!(o instanceof RoleInfo)) return false;

        RoleInfo rhs = (RoleInfo) o;

        // Two roles with the same rid are equal even when name or sort differ, and two null rids
        // also count as equal.
        return rid != null ? rid.equals(rhs.rid) : rhs.rid == null;
    }

    @Override
    public int hashCode() {
        return rid != null ? rid.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "RoleInfo{" +
                "rid='" + rid + '\'' +
                ", name='" + name + '\'' +
                ", descr='" + descr + '\'' +
                ", isEnabled=" + isEnabled +
                ", sort='" + sort + '\'' +
                '}';
    }
}
