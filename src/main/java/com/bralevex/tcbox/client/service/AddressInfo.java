/*
 * Holds one address entry as mutable strings that all start empty, with value equality so entries
 * can be compared or used as hash keys.
 */
package com.bralevex.tcbox.client.service;

public final class AddressInfo {
	/** 服务器地址 */
	public String fwqdz = "";

	/** 抄报地址 */
	public String cbDz = "";

	/** 端口 */
	public String dkh = "";

	/** 通讯类型 */
	public String txlx = "";

	/** 备注 */
	public String bz = "";

	/**
	 * Equality and the hash use only fwqdz, cbDz and dkh, so entries that differ only in txlx or
	 * bz compare equal; those three fields must stay non-null because their methods are called
	 * directly.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (!(obj instanceof AddressInfo)) return false;
		AddressInfo o = (AddressInfo) obj;
		if (!fwqdz.equals(o.fwqdz)) return false;
		if (!cbDz.equals(o.cbDz)) return false;
		return dkh.equals(o.dkh);
	}

	@Override
	public int hashCode() {
		int result = fwqdz.hashCode();
		result = 31 * result + cbDz.hashCode();
		result = 31 * result + dkh.hashCode();
		return result;
	}

	@Override
	public String toString() {
		return "JdDzInfo{" +
				"fwqdz='" + fwqdz + '\'' +
				", cbDz='" + cbDz + '\'' +
				", dkh='" + dkh + '\'' +
				", txlx='" + txlx + '\'' +
				", bz='" + bz + '\'' +
				'}';
	}
}
