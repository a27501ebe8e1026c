/*
 * Single commodity as sent to integration clients; string fields default to empty and the amounts
 * to zero rather than null.
 */
package com.bralevex.tcbox.flashdrawer.integration.model;

import java.math.BigDecimal;

public class CommodityInfo
{
    public String code="";
    public String name="";
    public String abbr="";
    public String specs="";
    public String unit="";

    public String exemptionType="";
    public String preferentialPolicy="";

    public BigDecimal taxPrice = BigDecimal.ZERO;
    public BigDecimal taxRate = BigDecimal.ZERO;
}
