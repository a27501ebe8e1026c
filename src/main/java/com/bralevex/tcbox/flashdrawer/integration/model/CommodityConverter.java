/*
 * Maps goods records to CommodityInfo objects, one per input in the same order, passing price and
 * tax rate through TaxNumberFormat before storing them as BigDecimal.
 */
package com.bralevex.tcbox.flashdrawer.integration.model;

import com.bralevex.tcbox.data.TaxNumberFormat;
import com.bralevex.tcbox.goods.model.GoodsInfo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class CommodityConverter
{
    public static List<CommodityInfo> getCommodityListBySkuList(List<GoodsInfo> skuList)
    {
        List<CommodityInfo> commodityInfoList = new ArrayList<>();
        // An empty input yields an empty list; a null one throws here.
        for (GoodsInfo sku : skuList) {
            commodityInfoList.add(getCommodityInfo(sku));
        }

        return commodityInfoList;
    }

    public static CommodityInfo getCommodityInfo(GoodsInfo sku)
    {
        CommodityInfo info = new CommodityInfo();
        info.code = sku.taxSku;
        info.name = sku.name;
        // abbr is set to empty rather than taken from the goods record.
        info.abbr = "";
        info.specs = sku.squ;
        info.unit = sku.unit;

        info.exemptionType = sku.mslx;
        info.preferentialPolicy = sku.yhlx;
        // The amount is rebuilt from the formatter's output string, so the stored value carries
        // that formatter's rounding and the string must parse as a BigDecimal.
        info.taxPrice = new BigDecimal(TaxNumberFormat.getInstance().formatTaxPrice(Double.valueOf(sku.price)));
        info.taxRate = new BigDecimal(TaxNumberFormat.getInstance().formatTaxRate(Float.valueOf(sku.taxRate)));

        return info;
    }
}
