/*
 * Result envelope serialized to JSON by the integration service: a code, which is 0 on a
 * successful query, a message, and the commodity list.
 */
package com.bralevex.tcbox.flashdrawer.integration.model;

import java.util.ArrayList;
import java.util.List;

public final class CommodityResponse
{
    public int    code;
    public String message;

    public List<CommodityInfo> commodityList;

    public CommodityResponse()
    {
        code = 0;
        message = "";
        commodityList = new ArrayList<>();
    }

    public void setCommodityList(List<CommodityInfo> commodityList)
    {
        // Copies into the existing list instead of keeping the caller's, so the field never
        // becomes null; a null argument throws in addAll.
        this.commodityList.clear();
        this.commodityList.addAll(commodityList);
    }

    public void setError(int code, String message)
    {
        this.code = code;
        this.message = message;
    }
}
