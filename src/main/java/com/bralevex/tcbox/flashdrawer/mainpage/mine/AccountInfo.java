/*
 * Holds an account identifier, a display name and a URL as plain strings, each starting empty.
 * Equality and hashing use all three fields and treat a null field as equal only to null, so
 * instances can act as set or map keys while they are unchanged.
 */
package com.bralevex.tcbox.flashdrawer.mainpage.mine;

public class AccountInfo {
    private String url="";
    private String name = "";
    private String account = "";

    public AccountInfo()
    {

    }
    public AccountInfo(String account , String name, String url)
    {
        this.account = account;
        this.name = name;
        this.url = url;
    }
    public String  getUrl() {
        return url;
    }

    public void setUrl(String  url) {
        this.url = url;
    }

    public String  getName() {
        if(name.isEmpty()){
            // A fixed placeholder text replaces an empty name. equals and hashCode use the raw
            // field, so an empty name and the placeholder are not treated as equal.
            return "(未设置姓名)";
        }
        return name;
    }

    public void setName(String  name) {
        this.name = name;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }


    @Override
    public boolean equals(Object o) {
        if(this == o)
        {
            return true;
         }
        if(!(o instanceof AccountInfo))
        {
            return false;
        }
        AccountInfo info = (AccountInfo)o;
        if(!(url != null ? url.equals(info.url) : info.url == null))
        {
            return false;
        }
        if((name != null) ? !name.equals(info.name) : !(info.name == null)){
            return false;
        }
        return (account!=null) ? account.equals(info.account) : info.account == null;
    }

    @Override
    public int hashCode() {
        // Combines url, name and account in that order with the multiplier 31, using 0 for null
        // fields; these are the same fields that equals compares.
        int result = url != null ? url.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (account != null ? account.hashCode() : 0);
        return result;
    }
}
