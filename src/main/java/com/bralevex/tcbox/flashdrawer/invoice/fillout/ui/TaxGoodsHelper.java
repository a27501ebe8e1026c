/*
 * Converts goods between three forms: catalogue GoodsInfo, string-based TaxGoodsModel rows used by
 * the invoice form, and numeric TaxGoods used for tax arithmetic. GoodsInfo becomes a row with
 * percent strings and blank defaults. A row becomes a TaxGoods with its percent discount turned
 * into a fraction, and a TaxGoods goes back to a row with zero values blanked and percentages
 * restored. Other helpers recompute price, quantity or amounts on a row through a TaxArith, or
 * flip a row's quantity and amounts between negative and positive. All methods are static and
 * share one formatter and one mutable scratch TaxGoods.
 */
package com.bralevex.tcbox.flashdrawer.invoice.fillout.ui;

import android.text.TextUtils;

import com.bralevex.tcbox.data.Decimals;
import com.bralevex.tcbox.data.TaxNumberFormat;
import com.bralevex.tcbox.data.TcboxConstants;
import com.bralevex.tcbox.flashdrawer.invoice.viewmodel.TaxGoodsModel;
import com.bralevex.tcbox.goods.model.GoodsInfo;
import com.bralevex.tcbox.goods.model.TaxGoods;
import com.bralevex.tcbox.spbm.model.SpbmItem;
import com.bralevex.tcbox.taxation.arith.TaxAmountString;
import com.bralevex.tcbox.taxation.arith.TaxArith;
import com.bralevex.tcbox.taxation.arith.TaxPlaces;
import com.bralevex.tcbox.taxation.arith.TaxPriceString;
import com.bralevex.tcbox.taxation.model.InvoiceTaxSettings;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public final class TaxGoodsHelper {

    /**
     * Shared formatter for every string produced from numbers in this class.
     */
    private static TaxNumberFormat formatter = new TaxNumberFormat();
    private static List<TaxGoodsModel> goodsCache = new ArrayList<>();

    /**
     * Scratch object used only by updateAmountFor(TaxGoodsModel, TaxPlaces), which overwrites its
     * arithmetic fields on each call; overlapping calls would share it.
     */
    private static TaxGoods sharedGoods = new TaxGoods();

    //region utils
    public static TaxGoods getTaxGoods(TaxGoodsModel model, TaxPlaces places) {
        // Builds a TaxGoods from the row's name, rate and both price strings, then copies the
        // remaining fields. The amounts are recomputed at the end.
        TaxGoods taxGoods = new TaxGoods(model.name, model.taxrate, model.price, model.taxPrice);
        taxGoods.setPlaces(places);
        taxGoods.quantity = TaxNumberFormat.parseBigDecimal(model.quantity);
        taxGoods.totalAmount = TaxNumberFormat.parseBigDecimal(model.totalAmount);
        taxGoods.hsbz = model.hsbz;
        taxGoods.discount = TaxNumberFormat.parseBigDecimal(model.discount);
        // The row holds the discount as a percentage, so a positive value becomes a fraction, e.g.
        // "95" gives 0.95; zero or negative values stay as parsed. Dividing by 100 always
        // terminates, so no scale is needed.
        if (taxGoods.discount.doubleValue() > 0.0) {
            taxGoods.discount = taxGoods.discount.divide(new BigDecimal("100"));
        }
        taxGoods.zzstsgl = model.zzstsgl;
        taxGoods.yhzcbs = model.yhzcbs;
        taxGoods.lslbs = model.lslbs;
        taxGoods.unit = model.unit;
        taxGoods.ggxh = model.ggxh;
        taxGoods.taxCode = model.taxCode;
        taxGoods.zxCode = model.zxCode;
        taxGoods.spbmJc = model.spbmJc;
        // Runs after every field is copied, so the computed amounts reflect the final quantity,
        // total and discount.
        taxGoods.updateAmount();
        return taxGoods;
    }

    /**
     * Converts rows in order. When places is given, rounding is applied after updateAmount, so
     * price, taxPrice, quantity and amount are rounded from already computed values.
     */
    public static List<TaxGoods> getTaxGoodsList(List<TaxGoodsModel> models, final TaxPlaces places) {
        List<TaxGoods> goodses = new ArrayList<>();
        for (TaxGoodsModel model : models) {
            TaxGoods taxGoods = getTaxGoods(model, places);
            if (places != null) {
                roundTaxGoods(taxGoods, places);
            }
            goodses.add(taxGoods);
        }
        return goodses;
    }

    /**
     * Rebuilds the list in the order of models. Where isSameGoods finds a matching existing
     * TaxGoods, that object is reused so its earlier computed values survive. Unmatched rows are
     * built fresh and rounded like getTaxGoodsList.
     */
    public static List<TaxGoods> syncTaxGoodsList(List<TaxGoods> formerGoodsList, List<TaxGoodsModel> models,
                                                  final TaxPlaces places) {
        List<TaxGoods> goodses = new ArrayList<>();
        for (TaxGoodsModel model : models) {
            TaxGoods oldGoods = null;
            for (TaxGoods taxGoods : formerGoodsList) {
                if (isSameGoods(taxGoods, model)) {
                    oldGoods = taxGoods;
                    break;
                }
            }
            if (oldGoods != null) {
                goodses.add(oldGoods);
                // Removing the match changes the caller's list. It also stops a second identical
                // row from reusing the same object, so two equal rows consume two former entries.
                formerGoodsList.remove(oldGoods);
            } else {
                TaxGoods taxGoods = getTaxGoods(model, places);
                if (places != null) {
                    roundTaxGoods(taxGoods, places);
                }
                goodses.add(taxGoods);
            }
        }
        return goodses;
    }

    /**
     * Matches on name, taxCode (TextUtils.equals also accepts two nulls), zxCode, total amount,
     * tax rate and discount. Numbers are compared with compareTo, so "100" and "100.00" count as
     * equal.
     */
    private static boolean isSameGoods(TaxGoods goods, TaxGoodsModel model) {
        if (!goods.name.equals(model.name)) {
            return false;
        }
        if (!TextUtils.equals(goods.taxCode, model.taxCode)) {
            return false;
        }
        if (!goods.zxCode.equals(model.zxCode)) {
            return false;
        }
        BigDecimal amount = TaxNumberFormat.parseBigDecimal(model.totalAmount);
        if (goods.totalAmount.compareTo(amount) != 0) {
            return false;
        }
        // The row rate is a percent string such as "13%", while the TaxGoods rate is a fraction.
        // So 0.13 × 100 = 13 is compared with the parsed 13.
        BigDecimal taxRate = TaxNumberFormat.parseBigDecimal(model.taxrate.replace("%", ""));
        if (goods.taxrate.multiply(new BigDecimal("100")).compareTo(taxRate) != 0) {
            return false;
        }
        // Converts the discount the same way getTaxGoods does, so a row built from this model
        // compares equal to itself.
        BigDecimal discount = TaxNumberFormat.parseBigDecimal(model.discount);
        if (discount.doubleValue() > 0.0) {
            discount = discount.divide(new BigDecimal("100"));
        }
        if (goods.discount.compareTo(discount) != 0) {
            return false;
        }
        return true;
    }

    /**
     * updatePrice is called first and changes the passed TaxGoods itself. Each field is then
     * formatted, and a zero taxPrice, price or quantity becomes an empty string so the form shows
     * a blank.
     */
    public static TaxGoodsModel getTaxGoodsModel(TaxGoods taxGoods) {
        taxGoods.updatePrice();
        TaxGoodsModel model = new TaxGoodsModel(taxGoods.name);
        model.hsbz = taxGoods.hsbz;
        model.taxPrice = taxGoods.taxPrice.doubleValue() == 0 ? "" : formatter.formatTaxPrice(taxGoods.taxPrice);
        model.price = taxGoods.price.doubleValue() == 0 ? "" : formatter.formatDecimal(taxGoods.price);
        model.quantity = taxGoods.quantity.doubleValue() == 0 ? "" : formatter.formatNumber(taxGoods.quantity);
        // Fraction to percent text, e.g. 0.13 becomes "13%".
        model.taxrate = formatter.formatTaxRate(taxGoods.taxrate.doubleValue() * 100) + "%";
        // A positive fraction goes back to a percentage, e.g. 0.95 gives "95". Zero gives an empty
        // string, and a negative value is formatted without scaling.
        if (taxGoods.discount.doubleValue() > 0) {
            model.discount = formatter.formatDecimal(taxGoods.discount.doubleValue() * 100);
        } else if (taxGoods.discount.doubleValue() == 0) {
            model.discount = "";
        } else {
            model.discount = formatter.formatDecimal(taxGoods.discount);
        }
        model.totalAmount = formatter.formatAmount(taxGoods.totalAmount);
        model.discountTotal = formatter.formatAmount(taxGoods.discountTotal);
        model.isDiscount = taxGoods.isDiscount();
        // 当折扣计算结果为被折扣项的总计金额时，折扣总计为空显示为总计
        if (model.isDiscount && taxGoods.discountTotal.doubleValue() == 0.0) {
            model.discountTotal = model.totalAmount;
        }
        model.zzstsgl = taxGoods.zzstsgl;
        model.yhzcbs = taxGoods.yhzcbs;
        model.lslbs = taxGoods.lslbs;
        model.unit = taxGoods.unit;
        model.ggxh = taxGoods.ggxh;
        model.taxCode = taxGoods.taxCode;
        model.zxCode = taxGoods.zxCode;
        model.spbmJc = taxGoods.spbmJc;

        // Applied after formatting because it matches only the exact text "0%".
        model.taxrate = updateTaxRateByLslbs(model.taxrate, model.lslbs);
        return model;
    }

    /**
     * Only lslbs 1 and 2 replace "0%" with a fixed label. Any other lslbs, or any other rate text,
     * is returned unchanged.
     */
    public static String updateTaxRateByLslbs(String taxRate, int lslbs) {
        // 视零税率标识将0%设置成“免税”或“不征税”
        if ("0%".equals(taxRate)) {
            switch(lslbs) {
                case 1:
                    taxRate = "免税";
                    break;
                case 2:
                    taxRate = "不征税";
                    break;
            }
        }
        return taxRate;
    }

    /**
     * Returns a copy flagged isDiscount, so the discount can appear as its own row, or null when
     * hasDiscount is false.
     */
    public static TaxGoodsModel getDiscountModel(TaxGoodsModel model) {
        if (!hasDiscount(model)) {
            return null;
        }
        TaxGoodsModel discountModel = model.copy();
        discountModel.isDiscount = true;
        return discountModel;
    }

    /**
     * Both the discount and discountTotal must parse to nonzero values. For example, a discount of
     * "95" with a discountTotal of "0.00" gives false.
     */
    public static boolean hasDiscount(TaxGoodsModel taxGoods) {
        BigDecimal discount = TaxNumberFormat.parseBigDecimal(taxGoods.discount);
        if (discount.doubleValue() == 0) {
            return false;
        }
        BigDecimal discountTotal = TaxNumberFormat.parseBigDecimal(taxGoods.discountTotal);
        if (discountTotal.doubleValue() == 0) {
            return false;
        }
        return true;
    }

    /**
     * With showDiscount set, each discounted row is followed directly by its discount copy, so the
     * result can be longer than the input.
     */
    public static List<TaxGoodsModel> getGoodsModelList(List<TaxGoods> taxGoodsList, boolean showDiscount) {
        List<TaxGoodsModel> models = new ArrayList<TaxGoodsModel>();
        for (TaxGoods goods : taxGoodsList) {
            TaxGoodsModel model = getTaxGoodsModel(goods);
            models.add(model);
            if (showDiscount) {
                TaxGoodsModel discountModel = getDiscountModel(model);
                if (discountModel != null) {
                    models.add(discountModel);
                }
            }
        }
        return models;
    }

    /**
     * Prefills a form row from catalogue goods. The catalogue price goes to taxPrice when hsbz is
     * set and to price otherwise, and quantity starts empty. Rates and discount become percent
     * numbers, e.g. a goods discount of 0.05 gives "5" with no % sign.
     */
    public static TaxGoodsModel getTaxGoodsModel(GoodsInfo goods, InvoiceTaxSettings taxSettings) {
        TaxGoodsModel model = new TaxGoodsModel(goods.name);
        model.oid = goods.gid;
        model.hsbz = goods.hsbz;
        model.price = goods.price == 0 ? "" : formatter.formatTaxPrice(Double.valueOf(goods.price));
        if (model.hsbz) {
            model.taxPrice = model.price;
            model.price = "";
        } else {
            model.taxPrice = "";
        }
        model.quantity = "";
        // A new list, so the removals below do not touch goods.kysl.
        model.kysl = new ArrayList<>(goods.kysl);
        model.taxrate = formatter.formatTaxRate(goods.taxRate * 100.0f) + "%";
        model.discount = formatter.formatTaxRate(goods.discount * 100.0);
        model.yhzcbs = goods.yhzcbs;
        model.lslbs = goods.lslbs;
        model.zzstsgl = goods.yhlx;
        model.unit = goods.unit;
        model.ggxh = goods.ggxh;

        String fpLxDm = taxSettings.getFpLxDm();
        removeOtherTaxRates(model.kysl, fpLxDm);
        // A goods rate of 1.5% is replaced by the last remaining kysl entry, because
        // removeOtherTaxRates has just dropped 1.5% from that list.
        if (goods.taxRate == 0.015f) {
            model.taxrate = lastTaxRate(model.kysl);
        }
        // For FP_ZHUAN_PIAO a zero rate is replaced the same way, matching the zero rates removed
        // from kysl for that invoice type.
        if (TcboxConstants.FP_ZHUAN_PIAO.equals(fpLxDm)) {
            if (goods.taxRate == 0.0f) {
                model.taxrate = lastTaxRate(model.kysl);
            }
        }

        // A taxSku longer than 18 characters is split into a 19-character taxCode and the rest as
        // zxCode. A 21-character value gives 19 + 2, and exactly 19 characters gives an empty
        // zxCode. A shorter or null taxSku goes whole to taxCode.
        if (goods.taxSku != null && goods.taxSku.length() > 18) {
            String taxSku = goods.taxSku;
            model.taxCode = taxSku.substring(0, 19);
            model.zxCode = taxSku.substring(19, taxSku.length());
        } else {
            model.taxCode = goods.taxSku;
            model.zxCode = "";
        }
        model.spbmJc = goods.spbmJc;

        model.taxrate = updateTaxRateByLslbs(model.taxrate, model.lslbs);
        // showPrice is taxPrice when present. Otherwise it is computed from price and rate by the
        // settings' TaxArith.
        model.showPrice = model.taxPrice;
        if (TextUtils.isEmpty(model.showPrice)) {
            model.showPrice = taxSettings.getTaxArith().calcTaxPriceByPrice(model.price, model.taxrate);
        }
        return model;
    }

    // 去掉1.5%税率，专票时还去掉0税率
    private static void removeOtherTaxRates(List<Float> kysl, String fpLxDm) {
        // Entries are collected first and removed afterwards, because removing inside the for-each
        // would throw ConcurrentModificationException. Each remove(Object) drops one match, so
        // duplicates collected here remove the same number of duplicates.
        List<Float> others = new ArrayList<>();
        boolean removeZero = TcboxConstants.FP_ZHUAN_PIAO.equals(fpLxDm);
        for (Float taxRate : kysl) {
            if (taxRate == 0.015f) {
                others.add(taxRate);
            } else if (removeZero && taxRate == 0.0f) {
                others.add(taxRate);
            }
        }
        for (Float other : others) {
            kysl.remove(other);
        }
    }

    /**
     * Formats the last allowed rate as a percent, e.g. 0.13 gives "13%". An empty list falls back
     * to a fixed "13%".
     */
    private static String lastTaxRate(List<Float> kysl) {
        if (kysl.isEmpty()) {
            return "13%";
        }
        return formatter.formatTaxRate(kysl.get(kysl.size() - 1) * 100) + "%";
    }

    /**
     * Converts catalogue goods in order; the filter below can make the result shorter than the
     * input.
     */
    public static List<TaxGoodsModel> getTaxGoodsModelList(List<GoodsInfo> goodsInfoList,
                                                 InvoiceTaxSettings taxSettings) {
        List<TaxGoodsModel> models = new ArrayList<>();
        String fpLxDm = taxSettings.getFpLxDm();
        for (GoodsInfo goods : goodsInfoList) {
            if (TcboxConstants.FP_ZHUAN_PIAO.equals(fpLxDm)
                    && SpbmItem.isDutyFreeSpbm(goods.taxSku)) {
                continue;// 专票商品不允许存在服务编码为免税的商品
            }
            models.add(getTaxGoodsModel(goods, taxSettings));
        }
        return models;
    }

    /**
     * Derives both unit prices from totalAmount, quantity and rate, and writes them into the same
     * model, which is also returned.
     */
    public static TaxGoodsModel updatePriceFor(TaxGoodsModel model, TaxArith taxArith) {
        TaxPriceString taxPriceString = taxArith.calcTaxPriceByTotalAmount(model.totalAmount, model.quantity, model.taxrate);
        model.price = taxPriceString.price;
        model.taxPrice = taxPriceString.taxPrice;
        return model;
    }

    /**
     * Quantity comes from the tax-inclusive price when present, otherwise from price plus rate.
     * With both prices empty, the model is returned unchanged.
     */
    public static TaxGoodsModel updateQuantityFor(TaxGoodsModel model, TaxArith taxArith) {
        if (!model.taxPrice.isEmpty()) {
            model.quantity = taxArith.calcQuantityByTotalAmount(model.totalAmount, model.taxPrice);
        } else if (!model.price.isEmpty()) {
            model.quantity = taxArith.calcQuantityByTotalAmount(model.totalAmount, model.price, model.taxrate);
        }
        return model;
    }

    /**
     * Picks the input in priority order: taxPrice, then price, then totalAmount alone. Here a
     * price of "0" counts as missing, unlike in updateQuantityFor. All three amount strings are
     * overwritten with the result.
     */
    public static TaxGoodsModel updateAmountFor(TaxGoodsModel model, TaxArith taxArith) {
        TaxAmountString taxAmountString;
        if (!model.taxPrice.isEmpty() && !model.taxPrice.equals("0")) {
            taxAmountString = taxArith.calcAmountByTaxPrice(model.taxPrice, model.quantity, model.taxrate);
        } else if (!model.price.isEmpty() && !model.price.equals("0")) {
            taxAmountString = taxArith.calcAmountByPrice(model.price, model.quantity, model.taxrate);
        } else {
            taxAmountString = taxArith.calcTaxAmountByTotalAmount(model.totalAmount, model.taxrate);
        }
        model.amount = taxAmountString.amount;
        model.taxAmount = taxAmountString.taxAmount;
        model.totalAmount = taxAmountString.totalAmount;
        return model;
    }

    /**
     * Follows the same priority as updateQuantityFor but passes the discount along. It returns the
     * result without changing the model.
     */
    public static TaxAmountString getAmountWithDiscountFor(TaxGoodsModel model, TaxArith taxArith) {
        if (!model.taxPrice.isEmpty()) {
            return taxArith.calcAmountByTaxPrice(model.taxPrice, model.quantity, model.taxrate, model.discount);
        } else if (!model.price.isEmpty()) {
            return taxArith.calcAmountByPrice(model.price, model.quantity, model.taxrate, model.discount);
        } else {
            return taxArith.calcTaxAmountByTotalAmount(model.totalAmount, model.taxrate, model.discount);
        }
    }

    /**
     * Makes quantity and totalAmount negative, then fills either the discount fields or a missing
     * taxPrice. Because ensureNegative turns an empty quantity into "-1", the calculations run
     * with quantity -1, and the quantity is blanked again at the end.
     */
    public static TaxGoodsModel negateGoodsModel(TaxGoodsModel goodsModel, TaxArith taxArith) {
        boolean isEmptyQuantity = goodsModel.quantity.isEmpty();
        goodsModel.quantity = ensureNegative(goodsModel.quantity);
        goodsModel.totalAmount = ensureNegative(goodsModel.totalAmount);

        // A row with neither price is amount-only; its prices and discountPrice are cleared once
        // the calculations are done.
        boolean exclusiveItem = false;
        if (goodsModel.price.isEmpty() && goodsModel.taxPrice.isEmpty()) {
            exclusiveItem = true;
        } else if (isEmptyQuantity) {
            // Only reached when the row has a price but no quantity; totalAmount is already
            // negative from above.
            goodsModel.totalAmount = ensureNegative(goodsModel.totalAmount);
        }
        // With a positive discount, the discounted amounts and a per-unit price derived from their
        // total are stored, and the row is marked to show as a discount.
        if (taxArith.parseDiscount(goodsModel.discount).doubleValue() > 0) {
            goodsModel.discountAmount = getAmountWithDiscountFor(goodsModel, taxArith);
            goodsModel.isShowAsDiscount = true;
            goodsModel.discountPrice = taxArith.calcTaxPriceByTotalAmount(
                    goodsModel.discountAmount.totalAmount, goodsModel.quantity, goodsModel.taxrate);
        } else {
            goodsModel.isShowAsDiscount = false;
            if (goodsModel.taxPrice.isEmpty()) {
                goodsModel.taxPrice = taxArith.calcTaxPriceByPrice(goodsModel.price, goodsModel.taxrate);
            }
        }
        if (isEmptyQuantity) {
            goodsModel.quantity = "";
        }
        if (exclusiveItem) {
            goodsModel.price = "";
            goodsModel.taxPrice = "";
            goodsModel.discountPrice.reset();
        }

        return goodsModel;
    }

    /**
     * Reverses negateGoodsModel. It strips leading minus signs, recomputes amounts and then
     * prices, and restores the quantity and prices that were blank on entry. Amounts come first
     * because updatePriceFor reads the totalAmount that updateAmountFor writes.
     */
    public static TaxGoodsModel positiveGoodsModel(TaxGoodsModel goods, TaxArith taxArith) {
        boolean emptyQuantity = goods.quantity.isEmpty();
        boolean emptyPrice = goods.price.isEmpty() && goods.taxPrice.isEmpty();

        goods.quantity = stripNegative(goods.quantity);
        goods.amount = stripNegative(goods.amount);
        goods.taxAmount = stripNegative(goods.taxAmount);
        goods.totalAmount = stripNegative(goods.totalAmount);
        goods = updateAmountFor(goods, taxArith);
        goods = updatePriceFor(goods, taxArith);

        if (emptyQuantity) {
            goods.quantity = "";
        }
        if (emptyPrice) {
            goods.price = "";
            goods.taxPrice = "";
        }
        // Discount results left by an earlier negateGoodsModel are cleared.
        goods.discountAmount.reset();
        goods.discountPrice.reset();
        return goods;
    }

    /**
     * Removes a single leading '-', e.g. "-12.5" gives "12.5"; an empty string is returned as is.
     */
    private static String stripNegative(String value) {
        String result = value;
        if (!value.isEmpty() && '-' == value.charAt(0)) {
            result = value.substring(1, value.length());
        }
        return result;
    }

    /**
     * Prefixes '-' unless it is already there, e.g. "3" gives "-3". An empty value becomes "-1".
     */
    private static String ensureNegative(String value) {
        if (value.isEmpty()) {
            return "-1";
        }
        if ('-' != value.charAt(0)) {
            value = "-" + value;
        }
        return value;
    }

    /**
     * Recomputes a row through the shared sharedGoods object and formats the results back into the
     * same model. Its taxrate must arrive as a numeric percent such as "13%": the '%' is stripped
     * and the number is divided by 100 to get the fraction.
     */
    public static TaxGoodsModel updateAmountFor(TaxGoodsModel goodsModel, TaxPlaces places) {
        TaxGoods taxGoods = sharedGoods;
        taxGoods.setPlaces(places);
        taxGoods.taxrate = Decimals.divide(goodsModel.taxrate.replace("%", ""), "100", 3);
        taxGoods.hsbz = goodsModel.hsbz;
        taxGoods.taxPrice = TaxNumberFormat.parseBigDecimal(goodsModel.taxPrice);
        taxGoods.price = TaxNumberFormat.parseBigDecimal(goodsModel.price);
        taxGoods.quantity = TaxNumberFormat.parseBigDecimal(goodsModel.quantity);
        taxGoods.totalAmount = TaxNumberFormat.parseBigDecimal(goodsModel.totalAmount);
        taxGoods.amount = TaxNumberFormat.parseBigDecimal(goodsModel.amount);
        taxGoods.discount = TaxNumberFormat.parseBigDecimal(goodsModel.discount);
        if (taxGoods.discount.doubleValue() > 0.0) {
            taxGoods.discount = taxGoods.discount.divide(new BigDecimal("100"));
        }
        // Amounts are computed before rounding, so rounding affects price, taxPrice, quantity and
        // amount, but not totals computed from the unrounded values.
        taxGoods.updateAmount();
        if (places != null) {
            taxGoods = roundTaxGoods(taxGoods, places);
        }
        // The fraction goes back to a percentage as in getTaxGoodsModel, but is formatted with
        // formatQuantity.
        if (taxGoods.discount.doubleValue() > 0) {
            goodsModel.discount = formatter.formatQuantity(taxGoods.discount.doubleValue() * 100);
        } else if (taxGoods.discount.doubleValue() == 0) {
            goodsModel.discount = "";
        } else {
            goodsModel.discount = formatter.formatQuantity(taxGoods.discount);
        }
        goodsModel.totalAmount = formatter.formatAmount(taxGoods.totalAmount);
        goodsModel.discountTotal = formatter.formatAmount(taxGoods.discountTotal);
        goodsModel.taxPrice = taxGoods.taxPrice.doubleValue() == 0 ? "" : formatter.formatDecimal(taxGoods.taxPrice);
        goodsModel.price = taxGoods.price.doubleValue() == 0 ? "" : formatter.formatDecimal(taxGoods.price);
        goodsModel.quantity = taxGoods.quantity.doubleValue() == 0 ? "" : formatter.formatNumber(taxGoods.quantity);
        goodsModel.taxAmount = formatter.formatAmount(taxGoods.taxAmount);
        // The lslbs label is applied only on the way out, after the numeric rate has been used
        // above.
        goodsModel.taxrate = updateTaxRateByLslbs(goodsModel.taxrate, goodsModel.lslbs);
        return goodsModel;
    }

    /**
     * Rounds price, quantity and amount to the counts in places, and taxPrice with roundMoney.
     * Totals and tax amount are left as computed. The same object is modified and returned, and a
     * null places changes nothing.
     */
    public static TaxGoods roundTaxGoods(TaxGoods goods, TaxPlaces places) {
        if (places == null) {
            return goods;
        }
        goods.price = TaxArith.round(goods.price, places.price);
        goods.taxPrice = TaxArith.roundMoney(goods.taxPrice, places.taxPrice.decimals);
        goods.quantity = TaxArith.round(goods.quantity, places.quantity);
        goods.amount = TaxArith.round(goods.amount, places.amount);
        return goods;
    }
    //endregion
}
