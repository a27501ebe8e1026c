/*
 * Holds a recipient's contact and address details.
 */
package com.bralevex.tcbox.taxdevice.model;

/**
 * 收件人
 */
public final class ReceiverInfo {
    public String name = "";
    public String address = "";
    public String defaultAddr = "";
    public String postCode = "";
    public String mobile = "";
    public String telephone = "";
    public String remark = "";

    public String reserve1 = "";
    public String reserve2 = "";


    public boolean isValid() {
        // Needs a name, at least one of address or defaultAddr, a postcode and a mobile number;
        // telephone, remark and the reserve fields are optional.
        return !name.isEmpty() && (!address.isEmpty() || !defaultAddr.isEmpty()) && !postCode.isEmpty() &&
                !mobile.isEmpty();
    }

    @Override
    public String toString() {
        // Printed as SjrInfo and leaves out defaultAddr and both reserve fields.
        return "SjrInfo{" +
                "name='" + name + '\'' +
                ", address='" + address + '\'' +
                ", postCode='" + postCode + '\'' +
                ", mobile='" + mobile + '\'' +
                ", telephone='" + telephone + '\'' +
                ", remark='" + remark + '\'' +
                '}';
    }
}
