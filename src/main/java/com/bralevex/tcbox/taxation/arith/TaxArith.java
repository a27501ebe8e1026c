/*
 * Computes tax-inclusive and tax-exclusive prices, quantities and amounts with BigDecimal, with
 * String overloads that parse input (unparseable text becomes 0, rates are percentages divided by
 * 100) and format the result back. Precision comes from a TaxPlaces record: setTaxPlaces turns its
 * price, quantity and amount entries into MathContexts, and results are then cut to the configured
 * places by round or roundMoney. The calcAmount and calcTaxAmount methods build a TaxAmount, pass
 * it through applyDiscountToAmount, where a discount in (0,1] is a ratio and a negative one a
 * per-unit amount, and then round all three fields to the amount decimals. Instances keep mutable
 * state (contexts, rounding mode, a shared buffer and DecimalFormat), and copy and replace carry
 * the rounding mode over before applying the places again.
 */
package com.bralevex.tcbox.taxation.arith;

import com.bralevex.tcbox.data.TaxNumberFormat;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.text.DecimalFormat;

/**
 * 本类执行所有金额相关的敏感精度计算。
 *
 * <p>本类方法支持通过 String 和 BigDecimal 两种方式传递参数。</p>
 *
 * <pre>
 * 不含税额 = 含税额 / (1 + 税率)
 * 税额 = 含税额 - 不含税额
 * 含税单价 = 不含税单价 * (1 + 税率)
 * 不含税单价 = 含税单价 / (1 + 税率)
 * </pre>
 */
public final class TaxArith implements Serializable {

    private static final BigDecimal HUNDRED = new BigDecimal("100");

    /**
     * Rebuilt by setTaxPlaces with precision totals+1 of the matching DecimalPlace and the current
     * roundingMode; e.g. totals 8 gives 9 significant digits for intermediate products and
     * quotients.
     */
    private MathContext priceMathContext = MathContext.DECIMAL64;
    /**
     * setTaxPlaces does not rebuild this context, so the product in calcTaxPriceByPrice uses
     * DECIMAL64 (16 digits, HALF_EVEN).
     */
    private MathContext taxPriceMathContext = MathContext.DECIMAL64;
    private MathContext quantityMathContext = MathContext.DECIMAL64;
    private MathContext amountMathContext = MathContext.DECIMAL64;

    /**
     * Feeds the MathContexts, amountFormat, the instance round(BigDecimal, int),
     * formatNumberWithLength and stringToTaxPrice; the static round and roundMoney use their own
     * fixed modes. Only replace changes it.
     */
    private RoundingMode roundingMode = RoundingMode.HALF_UP;

    /**
     * It is reused by formatNumberWithLength on every call, so one instance must not format
     * from several threads at once.
     */
    private StringBuilder formatBuffer = new StringBuilder();

    /**
     * Always prints two decimals; only formatAmount uses it, and setTaxPlaces keeps its rounding
     * mode in sync.
     */
    private DecimalFormat amountFormat = new DecimalFormat("0.00");

    /**
     * Owned by this instance: setTaxPlaces copies into it through replace instead of storing the
     * caller's record.
     */
    private TaxPlaces taxPlaces = new TaxPlaces();

    public TaxArith() {
        // Passes its own default record so the contexts and format are set up the same way as with
        // a supplied record; field initializers have already run, so roundingMode is HALF_UP here.
        setTaxPlaces(taxPlaces);
    }

    /**
     * 设定精度要求。
     * @param taxPlaces 行业精度要求记录
     */
    public TaxArith(TaxPlaces taxPlaces) {
        setTaxPlaces(taxPlaces);
    }

    /**
     * 重新设定精度要求。
     * @param taxPlaces 行业精度要求记录
     */
    public void setTaxPlaces(TaxPlaces taxPlaces) {
        this.taxPlaces.replace(taxPlaces);

        // The contexts capture roundingMode at this moment, so a later change to the mode takes
        // effect only after another call to setTaxPlaces.
        this.priceMathContext = createMathContext(taxPlaces.price);
        this.quantityMathContext = createMathContext(taxPlaces.quantity);
        this.amountMathContext = createMathContext(taxPlaces.amount);


        // The format follows roundingMode, so it must be set before this runs. replace() relies on
        // that order.
        amountFormat.setRoundingMode(roundingMode);
    }

    private MathContext createMathContext(DecimalPlace decimalPlace) {
        // One digit more than totals, e.g. totals 10 gives precision 11, so one extra significant
        // digit stays in place for the later rounding by round or roundMoney.
        return new MathContext(decimalPlace.totals+1, roundingMode);
    }


    /**
     * 由不含税价和税率计算含税价，精度只取税价位数。
     */
    public BigDecimal calcTaxPriceByPrice(BigDecimal price, BigDecimal taxRate) {
        // Uses 1 + taxRate for any rate, then roundMoney cuts to taxPrice decimals; e.g. price 10
        // at 0.13 gives 11.30, which is kept as is when taxPrice decimals is 2.
        return roundMoney(price.multiply(BigDecimal.ONE.add(taxRate), taxPriceMathContext), taxPlaces.taxPrice.decimals);
    }

    /**
     * 由不含税价和税率计算含税价，精度只取税价位数。
     */
    public String calcTaxPriceByPrice(String strPrice, String strTaxRate) {
        // The rate text is a percentage: "13" and "13%" both become 0.13 through parsePercent; an
        // unparseable price becomes 0.
        BigDecimal price = parseBigDecimal(strPrice);
        BigDecimal taxRate = parsePercent(strTaxRate);

        BigDecimal taxprice = calcTaxPriceByPrice(price, taxRate);
        return formatNumber(taxprice);
    }

    /**
     * 由含税价和税率计算不含税价，精度只取不含税价位数。
     */
    public BigDecimal calcPriceByTaxPrice(BigDecimal taxPrice, BigDecimal taxRate) {
        // taxDivisor makes the divisor 1 for rates below 0 or at least 1, so those rates return
        // the tax price apart from rounding; e.g. 11.30 at 0.13 divides by 1.13 to 10, and round
        // then sets the scale from taxPlaces.price.
        return round(taxPrice.divide(taxDivisor(taxRate), priceMathContext), taxPlaces.price);
    }

    /**
     * 由含税价和税率计算不含税价，精度只取不含税价位数。
     */
    public String calcPriceByTaxPrice(String strTaxPrice, String strTaxRate) {
        BigDecimal taxPrice = parseBigDecimal(strTaxPrice);
        BigDecimal taxRate = parsePercent(strTaxRate);

        BigDecimal price = calcPriceByTaxPrice(taxPrice, taxRate);
        return formatNumber(price);
    }

    /**<pre>
     * 不含税额+数量+税率 求单价、含税价;
     * 单价 = 不含税额/数量
     * 含税价 = 单价*(1+税率)
     * </pre>
     */
    @SuppressWarnings("SpellCheckingInspection")
    public TaxPrice calcTaxPriceByAmount(BigDecimal amount, BigDecimal quantity, BigDecimal taxRate) {
        TaxPrice taxPrice = new TaxPrice();

        // A zero quantity, including 0.00, is treated as one unit, so the price becomes the whole
        // amount instead of a division by zero.
        if(quantity.doubleValue()==0d) {
            // 避免除0错误
            quantity = BigDecimal.ONE;
        }
        taxPrice.rate = taxRate;
        taxPrice.price = amount.divide(quantity, priceMathContext);
        // Derived from the price before roundPrice rounds it; e.g. amount 100, quantity 3, rate
        // 0.13 gives a price of 33.333… and, with two tax-price decimals, a tax price of 37.67.
        taxPrice.taxPrice = calcTaxPriceByPrice(taxPrice.price, taxPrice.rate); // 注意，含税价是计算出的

        return roundPrice(taxPrice, taxPlaces);
    }

    /**
     * 不含税额+数量+税率 求单价、含税价。
     */
    @SuppressWarnings("SpellCheckingInspection")
    public TaxPriceString calcTaxPriceByAmount(String amount, String quantity, String taxRate) {
        // The output comes from taxPriceToString, so the rate is shown as a percentage again.
        TaxPrice taxPrice = calcTaxPriceByAmount(parseBigDecimal(amount), parseBigDecimal(quantity), parsePercent(taxRate));
        return taxPriceToString(taxPrice);
    }

    /**<pre>
     * 含税总金额+数量+税率 求单价、含税价;
     * 含税价 = 含税总金额/数量
     * 单价 = 含税价/(1+税率)
     * </pre>
     */
    @SuppressWarnings("SpellCheckingInspection")
    public TaxPrice calcTaxPriceByTotalAmount(BigDecimal totalAmount, BigDecimal quantity, BigDecimal taxRate) {
        TaxPrice taxPrice = new TaxPrice();

        if(quantity.doubleValue()==0d) {
            // 避免除0错误
            quantity = BigDecimal.ONE;
        }
        taxPrice.rate = taxRate;
        // Here the quantity divides the tax-inclusive total; the price is then computed from this
        // unrounded tax price, rounded in calcPriceByTaxPrice and passed through roundPrice again.
        taxPrice.taxPrice = totalAmount.divide(quantity, priceMathContext);
        taxPrice.price = calcPriceByTaxPrice(taxPrice.taxPrice, taxPrice.rate); // 注意，不含税价是计算出的

        return roundPrice(taxPrice, taxPlaces);
    }

    /**
     * 含税总金额+数量+税率 求单价、含税价。
     */
    @SuppressWarnings("SpellCheckingInspection")
    public TaxPriceString calcTaxPriceByTotalAmount(String totalAmount, String quantity, String taxRate) {
        TaxPrice taxPrice = calcTaxPriceByTotalAmount(parseBigDecimal(totalAmount), parseBigDecimal(quantity), parsePercent(taxRate));
        return taxPriceToString(taxPrice);
    }

    /**
     * 金额+单价 求数量。
     */
    public BigDecimal calcQuantityByAmount(BigDecimal amount, BigDecimal price) {
        // A zero price returns 0 instead of dividing; e.g. amount 100 at price 3 gives 33.33… at
        // quantity precision, and round then applies taxPlaces.quantity.
        if(price.doubleValue()==0d) {
            return BigDecimal.ZERO;
        }
        return round(amount.divide(price, quantityMathContext), taxPlaces.quantity);
    }

    /**
     * 金额+单价 求数量。
     */
    public String calcQuantityByAmount(String strAmount, String strPrice) {
        BigDecimal amount = parseBigDecimal(strAmount);
        BigDecimal price = parseBigDecimal(strPrice);

        BigDecimal quantity = calcQuantityByAmount(amount, price);
        return formatNumber(quantity);
    }

    /**
     * 含税金额+含税单价 求数量。
     */
    public BigDecimal calcQuantityByTotalAmount(BigDecimal totalAmount, BigDecimal taxPrice) {
        // A zero tax price also returns 0 instead of throwing ArithmeticException.
        if(taxPrice.doubleValue()==0d) {
            return BigDecimal.ZERO;
        }
        return round(totalAmount.divide(taxPrice, quantityMathContext), taxPlaces.quantity);
    }

    /**
     * 含税金额+含税单价 求数量。
     */
    public String calcQuantityByTotalAmount(String strTotalAmount, String strTaxPrice) {
        BigDecimal taxPrice = parseBigDecimal(strTaxPrice);
        BigDecimal totalAmount = parseBigDecimal(strTotalAmount);

        BigDecimal quantity = calcQuantityByTotalAmount(totalAmount, taxPrice);
        return formatNumber(quantity);
    }

    /**
     * 含税金额+不含税单价+税率 求数量。
     *
     * @param totalAmount 含税金额
     * @param price 不含税单价
     */
    public BigDecimal calcQuantityByTotalAmount(BigDecimal totalAmount, BigDecimal price, BigDecimal taxRate) {
        // The tax price is built by calcTaxPriceByPrice; if it is zero, the total itself becomes
        // the divisor, so any nonzero total then yields quantity 1.
        BigDecimal taxPrice = calcTaxPriceByPrice(price, taxRate);
        if(taxPrice.doubleValue()==0d) {
            taxPrice = totalAmount;
        }
        // Checked after the substitution, so a zero total with a zero tax price returns 0 instead
        // of dividing 0 by 0.
        if(totalAmount.doubleValue()==0d) {
            return BigDecimal.ZERO;
        }
        return round(totalAmount.divide(taxPrice, quantityMathContext), taxPlaces.quantity);
    }

    /**
     * 含税金额+不含税单价+税率 求数量。
     *
     * @param strPrice 不含税单价
     */
    public String calcQuantityByTotalAmount(String strTotalAmount, String strPrice, String strTaxRate) {
        BigDecimal totalAmount = parseBigDecimal(strTotalAmount);
        BigDecimal price = parseBigDecimal(strPrice);
        BigDecimal taxRate = parsePercent(strTaxRate);

        BigDecimal quantity = calcQuantityByTotalAmount(totalAmount, price, taxRate);
        return formatNumber(quantity);
    }

    /**
     * 单价+数量+税率+优惠扣率 计算得到金额相关的字段
     */
    @SuppressWarnings("SpellCheckingInspection")
    public TaxAmount calcAmountByPrice(BigDecimal price, BigDecimal quantity, BigDecimal taxRate, BigDecimal discountRate) {
        TaxAmount taxAmount = new TaxAmount();
        // A zero quantity counts as one unit, and applyDiscountToAmount receives that replaced
        // value.
        if(quantity.doubleValue()==0d) {
            quantity = BigDecimal.ONE;
        }

        // Tax is amount × rate here; e.g. price 10, quantity 3, rate 0.13 gives amount 30, tax
        // 3.90 and total 33.90, and a 0.1 discount then leaves 27.00, 3.51 and 30.51.
        taxAmount.amount = price.multiply(quantity, amountMathContext);
        taxAmount.taxAmount = taxAmount.amount.multiply(taxRate, amountMathContext);
        taxAmount.totalAmount = taxAmount.amount.add(taxAmount.taxAmount, amountMathContext);

        // The discount works on the unrounded figures, and every field is rounded once afterwards.
        taxAmount = applyDiscountToAmount(taxAmount, quantity, taxRate, discountRate);
        taxAmount = roundAmount(taxAmount, taxPlaces);

        return taxAmount;
    }

    /**
     * 单价+数量+税率 计算得到金额相关的字段
     */
    public TaxAmount calcAmountByPrice(BigDecimal price, BigDecimal quantity, BigDecimal taxRate) {
        return calcAmountByPrice(price, quantity, taxRate, BigDecimal.ZERO);
    }

    /**
     * 单价(字符串)+数量(字符串)+税率+优惠扣率 计算得到金额相关的字段
     */
    @SuppressWarnings("SpellCheckingInspection")
    public TaxAmountString calcAmountByPrice(String strPrice, String strQuantity, String strTaxRate, String strDiscountRate) {
        // The discount text goes through parseDiscount, so "10" means a 10% ratio and "-2" a
        // reduction of 2 per unit.
        TaxAmount taxAmount = calcAmountByPrice(parseBigDecimal(strPrice), parseBigDecimal(strQuantity), parsePercent(strTaxRate),
                parseDiscount(strDiscountRate));

        return taxAmountToString(taxAmount);
    }

    /**
     * 单价(字符串)+数量(字符串)+税率 计算得到金额相关的字段
     */
    public TaxAmountString calcAmountByPrice(String strPrice, String strQuantity, String strTaxRate) {
        // "0" parses to a zero discount, which applyDiscountToAmount returns unchanged.
        return calcAmountByPrice(strPrice, strQuantity, strTaxRate, "0");
    }

    /**
     * 含税价+数量+税率+优惠扣率 计算得到金额相关的字段
     *
     * @param price 含税单价
     */
    @SuppressWarnings({"SpellCheckingInspection", "Duplicates"})
    public TaxAmount calcAmountByTaxPrice(BigDecimal price, BigDecimal quantity, BigDecimal taxRate, BigDecimal discountRate) {
        TaxAmount taxAmount = new TaxAmount();
        if(quantity.doubleValue()==0d) {
            quantity = BigDecimal.ONE;
        }

        // The total comes first and is rounded to amount decimals before the split, so amount and
        // tax come out of the rounded total; e.g. tax price 11.30 × 3 = 33.90, and dividing by
        // 1.13 gives amount 30 and tax 3.90.
        taxAmount.totalAmount = price.multiply(quantity, amountMathContext);
        taxAmount.totalAmount = roundMoney(taxAmount.totalAmount, taxPlaces.amount.decimals);
        taxAmount.amount = taxAmount.totalAmount.divide(taxDivisor(taxRate), amountMathContext);
        taxAmount.taxAmount = taxAmount.totalAmount.subtract(taxAmount.amount, amountMathContext);

        // roundAmount rounds the fields in place, so the discount below works on rounded figures
        // even though the return value is not stored.
        roundAmount(taxAmount, taxPlaces);

        taxAmount = applyDiscountToAmount(taxAmount, quantity, taxRate, discountRate);
        taxAmount = roundAmount(taxAmount, taxPlaces);

        return taxAmount;
    }

    /**
     * 含税价+数量+税率 计算得到金额相关的字段
     *
     * @param price 含税单价
     */
    public TaxAmount calcAmountByTaxPrice(BigDecimal price, BigDecimal quantity, BigDecimal taxRate) {
        return calcAmountByTaxPrice(price, quantity, taxRate, BigDecimal.ZERO);
    }

    /**
     * 含税价(字符串)+数量(字符串)+税率+优惠扣率 计算得到金额相关的字段
     *
     * @param strPrice 含税单价
     */
    @SuppressWarnings("SpellCheckingInspection")
    public TaxAmountString calcAmountByTaxPrice(String strPrice, String strQuantity, String strTaxRate, String strDiscountRate) {
        TaxAmount taxAmount = calcAmountByTaxPrice(parseBigDecimal(strPrice), parseBigDecimal(strQuantity), parsePercent(strTaxRate),
                parseDiscount(strDiscountRate));

        return taxAmountToString(taxAmount);
    }

    /**
     * 含税价(字符串)+数量(字符串)+税率 计算得到金额相关的字段
     */
    public TaxAmountString calcAmountByTaxPrice(String strPrice, String strQuantity, String strTaxRate) {
        return calcAmountByTaxPrice(strPrice, strQuantity, strTaxRate, "0");
    }

    /**
     * 含税金额+税率+优惠扣率 计算得到金额相关的字段。
     *
     * @param totalAmount 含税总额
     */
    @SuppressWarnings("SpellCheckingInspection")
    public TaxAmount calcTaxAmountByTotalAmount(BigDecimal totalAmount, BigDecimal taxRate, BigDecimal discountRate) {
        TaxAmount taxAmount = new TaxAmount();

        // The amount is split off the given total through taxDivisor; the total itself is kept and
        // rounded only at the end.
        taxAmount.amount = totalAmount.divide(taxDivisor(taxRate), amountMathContext);
        taxAmount.taxAmount = totalAmount.subtract(taxAmount.amount, amountMathContext);
        taxAmount.totalAmount = totalAmount;

        // There is no quantity here, so ZERO is passed and a negative per-unit discount counts as
        // a single unit.
        taxAmount = applyDiscountToAmount(taxAmount, BigDecimal.ZERO, taxRate, discountRate);
        taxAmount = roundAmount(taxAmount, taxPlaces);

        return taxAmount;
    }

    /**
     * 含税金额+税率 计算得到金额相关的字段。
     *
     * @param totalAmount 含税总额
     */
    @SuppressWarnings("SpellCheckingInspection")
    public TaxAmount calcTaxAmountByTotalAmount(BigDecimal totalAmount, BigDecimal taxRate) {
        return calcTaxAmountByTotalAmount(totalAmount, taxRate, BigDecimal.ZERO);
    }

    /**
     * 含税金额(字符串)+税率+优惠扣率 计算得到金额相关的字段。
     *
     * @param strTotalAmount 含税总额
     */
    @SuppressWarnings("SpellCheckingInspection")
    public TaxAmountString calcTaxAmountByTotalAmount(String strTotalAmount, String strTaxRate, String strDiscountRate) {
        TaxAmount taxAmount = calcTaxAmountByTotalAmount(parseBigDecimal(strTotalAmount), parsePercent(strTaxRate), parseDiscount(strDiscountRate));
        return taxAmountToString(taxAmount);
    }

    /**
     * 含税金额(字符串)+税率 计算得到金额相关的字段。
     */
    @SuppressWarnings("SpellCheckingInspection")
    public TaxAmountString calcTaxAmountByTotalAmount(String strTotalAmount, String strTaxRate) {
        return calcTaxAmountByTotalAmount(strTotalAmount, strTaxRate, "0");
    }

    /**
     * 不含税金额+税率+优惠扣率 计算得到金额相关的字段。
     *
     * @param amount 不含税总额
     */
    @SuppressWarnings("SpellCheckingInspection")
    public TaxAmount calcTaxAmountByAmount(BigDecimal amount, BigDecimal taxRate, BigDecimal discountRate) {
        TaxAmount taxAmount = new TaxAmount();
        taxAmount.amount = amount;
        // Tax is amount × rate, and the given amount is kept until the final rounding; as in
        // calcTaxAmountByTotalAmount, a negative discount counts as one unit.
        taxAmount.taxAmount = amount.multiply(taxRate, amountMathContext);
        taxAmount.totalAmount = amount.add(taxAmount.taxAmount, amountMathContext);

        taxAmount = applyDiscountToAmount(taxAmount, BigDecimal.ZERO, taxRate, discountRate);
        taxAmount = roundAmount(taxAmount, taxPlaces);

        return taxAmount;
    }

    @SuppressWarnings("SpellCheckingInspection")
    public TaxAmount calcTaxAmountByAmount(BigDecimal amount, BigDecimal taxRate) {
        return calcTaxAmountByAmount(amount, taxRate, BigDecimal.ZERO);
    }

    /**
     * 含税金额+数量+税率+优惠扣率 计算出折扣的金额（结果为负值）。
     *
     * @param totalAmount 含税总额
     * @param taxRate 税率
     * @param discountRate 折扣率（0-1 为比例，负数为每单位的折扣额）
     */
    @SuppressWarnings("SpellCheckingInspection")
    public TaxAmount calcDiscountAmountByTotalAmount(BigDecimal totalAmount, BigDecimal quantity, BigDecimal taxRate, BigDecimal discountRate) {
        TaxAmount result = new TaxAmount();

        // A zero discount returns the all-zero TaxAmount set by the initializer.
        if(discountRate.compareTo(BigDecimal.ZERO) == 0) {
            return result;
        }

        // A ratio in (0,1] takes that share of the total and negates it, e.g. total 113 at 0.1
        // gives −11.30; a negative rate is already a negative per-unit amount and is multiplied by
        // quantity, where zero counts as one; rates above 1 leave the total at zero.
        if(discountRate.compareTo(BigDecimal.ZERO) > 0 && discountRate.compareTo(BigDecimal.ONE) <= 0) {
            result.totalAmount = totalAmount.multiply(discountRate, amountMathContext).negate();
        }
        else if(discountRate.compareTo(BigDecimal.ZERO) < 0) {
            result.totalAmount = discountRate.multiply(nonZeroOrOne(quantity), amountMathContext);
        }

        // Rounded before the tax split, so the split works on the final discount total.
        result.totalAmount = roundMoney(result.totalAmount, taxPlaces.amount.decimals);

        // Tax is the discount total's share above its untaxed part, rounded on its own, and the
        // amount takes the exact remainder so that amount + tax equals the total; with −11.30 at
        // 0.13 that gives tax −1.30 and amount −10.00.
        result.taxAmount = result.totalAmount.divide(taxDivisor(taxRate), amountMathContext).multiply(taxRate, amountMathContext);
        result.taxAmount = roundMoney(result.taxAmount, taxPlaces.amount.decimals);

        result.amount = result.totalAmount.subtract(result.taxAmount);

        return result;
    }

    /**
     * 单价+数量+优惠扣率 计算出折扣的金额。
     *
     * @param taxPrice 单价、含税单价及税率
     */
    @SuppressWarnings({"SpellCheckingInspection", "Duplicates"})
    public TaxAmount calcDiscountAmountByPrice(TaxPrice taxPrice, BigDecimal quantity, BigDecimal discountRate) {
        TaxAmount result = new TaxAmount();
        if(quantity.doubleValue()==0d) {
            quantity = BigDecimal.ONE;
        }

        // For a ratio in (0,1], whichever of price and tax price is zero is filled in from the
        // other and written back into the caller's TaxPrice, then the negated share of each is
        // taken per quantity and tax is their difference.
        if(discountRate.doubleValue()>0 && discountRate.doubleValue()<=1) {
            BigDecimal rate = discountRate.negate();
            if(taxPrice.taxPrice.doubleValue()==0d && taxPrice.price.doubleValue()!=0d) {
                taxPrice.taxPrice = calcTaxPriceByPrice(taxPrice.price, taxPrice.rate);
            }
            else if(taxPrice.price.doubleValue()==0d && taxPrice.taxPrice.doubleValue()!=0d) {
                taxPrice.price = calcPriceByTaxPrice(taxPrice.taxPrice, taxPrice.rate);
            }

            // multiply(rate) is exact; only the product with quantity uses amountMathContext; e.g.
            // tax price 11.30, price 10, quantity 2 and rate 0.1 give total −2.26, amount −2.00
            // and tax −0.26.
            result.totalAmount = taxPrice.taxPrice.multiply(rate).multiply(quantity, amountMathContext);
            result.amount = taxPrice.price.multiply(rate).multiply(quantity, amountMathContext);
            result.taxAmount = result.totalAmount.subtract(result.amount, amountMathContext);
        }
        else if(discountRate.doubleValue()<0) {
            // A negative rate is a per-unit amount times quantity, split through taxDivisor with
            // the TaxPrice's own rate.
            result.totalAmount = quantity.multiply(discountRate, amountMathContext);
            result.amount = result.totalAmount.divide(taxDivisor(taxPrice.rate), amountMathContext);
            result.taxAmount = result.totalAmount.subtract(result.amount, amountMathContext);
        }
        else {
            // Zero and rates above 1 give an all-zero result.
            result.amount = BigDecimal.ZERO;
            result.taxAmount = BigDecimal.ZERO;
            result.totalAmount = BigDecimal.ZERO;
        }

        result = roundAmount(result, taxPlaces);

        return result;
    }

    /**
     * 由折后金额+数量+税率+折扣率 求折扣前的原始金额。
     *
     * @param afterPriceAmount 折后金额
     */
    @SuppressWarnings("SpellCheckingInspection")
    public TaxAmount restoreTotalAmountByDiscount(TaxAmount afterPriceAmount, BigDecimal quantity, BigDecimal taxRate, BigDecimal discountRate) {
        // Changes and returns the passed TaxAmount. A ratio divides total and amount by 1 − rate,
        // computed at quantity precision; e.g. total 90 at 0.1 becomes 100, and tax is recomputed
        // as their difference.
        if(discountRate.doubleValue()>0 && discountRate.doubleValue()<=1) {
            BigDecimal rate = BigDecimal.ONE.subtract(discountRate, quantityMathContext);
            afterPriceAmount.totalAmount = afterPriceAmount.totalAmount.divide(rate, amountMathContext);
            afterPriceAmount.amount = afterPriceAmount.amount.divide(rate, amountMathContext);
            afterPriceAmount.taxAmount = afterPriceAmount.totalAmount.subtract(afterPriceAmount.amount, amountMathContext);
        }
        else if(discountRate.doubleValue()<0) {
            // A negative per-unit discount is added back as its absolute value times quantity,
            // where zero counts as one, and the new total is split again through taxDivisor;
            // nothing is rounded here, and zero or rates above 1 leave the input as it was.
            BigDecimal rate = discountRate.abs().multiply(nonZeroOrOne(quantity), amountMathContext);
            afterPriceAmount.totalAmount = afterPriceAmount.totalAmount.add(rate, amountMathContext);
            afterPriceAmount.amount = afterPriceAmount.totalAmount.divide(taxDivisor(taxRate), amountMathContext);
            afterPriceAmount.taxAmount = afterPriceAmount.totalAmount.subtract(afterPriceAmount.amount, amountMathContext);
        }

        return afterPriceAmount;
    }

    /**
     * 由折后金额+数量+税率+折扣率 求折扣前的原始金额。
     *
     * @param strAfterPriceAmount 折后金额
     */
    @SuppressWarnings("SpellCheckingInspection")
    public TaxAmountString restoreTotalAmountByDiscount(TaxAmountString strAfterPriceAmount, String strQuantity, String strTaxRate, String strDiscountRate) {
        // Parsing and formatting go through stringToTaxAmount and taxAmountToString, so the output
        // has two decimals.
        TaxAmount afterPriceAmount = stringToTaxAmount(strAfterPriceAmount);
        afterPriceAmount = restoreTotalAmountByDiscount(afterPriceAmount, parseBigDecimal(strQuantity), parsePercent(strTaxRate), parseDiscount(strDiscountRate));
        return taxAmountToString(afterPriceAmount);
    }

    /**
     * Changes and returns the given TaxAmount; quantity is used only for negative per-unit
     * discounts, and any rate above 1 returns the amount unchanged.
     */
    private TaxAmount applyDiscountToAmount(TaxAmount amount, BigDecimal quantity, BigDecimal taxRate, BigDecimal discountRate) {
        if(discountRate.compareTo(BigDecimal.ZERO) == 0) {
            return amount;
        }
        // 按比例折扣：先算出折扣部分（含税额、税额、不含税额），再从原金额中减去
        if(discountRate.compareTo(BigDecimal.ZERO) > 0 && discountRate.compareTo(BigDecimal.ONE) <= 0) {
            TaxAmount discountInvoiceAmount = new TaxAmount();
            // The discount's total is rounded first, its tax is derived from that rounded total
            // and rounded, and its amount is the remainder, so the three subtracted parts add up
            // exactly.
            discountInvoiceAmount.totalAmount = amount.totalAmount.multiply(discountRate, amountMathContext);
            discountInvoiceAmount.totalAmount = roundMoney(discountInvoiceAmount.totalAmount, taxPlaces.amount.decimals);
            discountInvoiceAmount.taxAmount = discountInvoiceAmount.totalAmount.divide(taxDivisor(taxRate), amountMathContext).multiply(taxRate, amountMathContext);
            discountInvoiceAmount.taxAmount = roundMoney(discountInvoiceAmount.taxAmount, taxPlaces.amount.decimals);
            discountInvoiceAmount.amount = discountInvoiceAmount.totalAmount.subtract(discountInvoiceAmount.taxAmount);

            amount.totalAmount = amount.totalAmount.subtract(discountInvoiceAmount.totalAmount);
            amount.amount = amount.amount.subtract(discountInvoiceAmount.amount);
            amount.taxAmount = amount.taxAmount.subtract(discountInvoiceAmount.taxAmount);
        }
        else if(discountRate.compareTo(BigDecimal.ZERO) < 0) {
            // 负数表示每单位的折扣额
            BigDecimal rate = discountRate.multiply(quantity.doubleValue()==0d ? BigDecimal.ONE : quantity, amountMathContext);
            // Adding the negative rate lowers the total, e.g. 33.90 with −1 per unit and quantity
            // 3 gives 30.90; amount and tax are then split again from that total alone, replacing
            // their earlier values.
            amount.totalAmount = amount.totalAmount.add(rate, amountMathContext);
            amount.amount = amount.totalAmount.divide(taxDivisor(taxRate), amountMathContext);
            amount.taxAmount = amount.totalAmount.subtract(amount.amount, amountMathContext);
        }
        return amount;
    }

    /**
     * Uses compareTo, so 0.00 also maps to one.
     */
    private final BigDecimal nonZeroOrOne(BigDecimal value) {
        return value.compareTo(BigDecimal.ZERO)==0 ? BigDecimal.ONE : value;
    }
    /**
     * Rates below 0 or at least 1 give divisor 1, so no tax is taken out; e.g. 0.13 gives 1.13,
     * while an undivided 13 gives 1.
     */
    private final BigDecimal taxDivisor(final BigDecimal taxRate) {
        return (taxRate.doubleValue()<0d || taxRate.doubleValue()>=1) ? BigDecimal.ONE : BigDecimal.ONE.add(taxRate);
    }

    /**
     * Unparseable fields become 0 through parseBigDecimal.
     */
    public TaxAmount stringToTaxAmount(TaxAmountString input) {
        TaxAmount taxAmount = new TaxAmount();
        taxAmount.amount = parseBigDecimal(input.amount);
        taxAmount.taxAmount = parseBigDecimal(input.taxAmount);
        taxAmount.totalAmount = parseBigDecimal(input.totalAmount);
        return taxAmount;
    }

    public TaxAmountString taxAmountToString(TaxAmount amount) {
        TaxAmountString taxAmount = new TaxAmountString();

        // 金额总是以两位小数显示
        taxAmount.amount = formatAmount(amount.amount);
        taxAmount.taxAmount = formatAmount(amount.taxAmount);
        taxAmount.totalAmount = formatAmount(amount.totalAmount);
        return taxAmount;
    }

    public TaxPrice stringToTaxPrice(TaxPriceString input) {
        TaxPrice taxPrice = new TaxPrice();

        taxPrice.price = parseBigDecimal(input.price);
        taxPrice.taxPrice = parseBigDecimal(input.taxPrice);
        taxPrice.rate = parseBigDecimal(input.rate);
        // Rates above 1 are read as percentages and divided by 100 to four decimals, so "13"
        // becomes 0.1300 while "0.13" and "1" stay as given.
        if(taxPrice.rate.doubleValue()>1) {
            // 大于 1 时按百分数处理
            taxPrice.rate = taxPrice.rate.divide(HUNDRED, 4, roundingMode);
        }

        return taxPrice;
    }

    public TaxPriceString taxPriceToString(TaxPrice taxPrice) {
        TaxPriceString input = new TaxPriceString();

        // 单价类取 taxPlaces 中定义的值
        input.price = formatNumber(taxPrice.price, taxPlaces.price);
        input.taxPrice = formatNumber(taxPrice.taxPrice, taxPlaces.taxPrice);
        BigDecimal rate = taxPrice.rate;
        // The reverse of stringToTaxPrice: a rate below 1 is multiplied by 100 before formatting,
        // e.g. 0.13 becomes 13.00, and a rate of 1 or more is printed as stored.
        if(rate.doubleValue()<1) {
            rate = rate.multiply(HUNDRED);
        }
        input.rate = formatNumber(rate);

        return input;
    }

    private TaxPrice roundPrice(TaxPrice taxPrice, TaxPlaces taxPlaces) {
        // The price uses the DecimalPlace rounding, the rate is fixed at four decimals with
        // roundingMode, the tax price uses roundMoney, and the same TaxPrice is returned.
        taxPrice.price = round(taxPrice.price, taxPlaces.price);
        taxPrice.rate = round(taxPrice.rate, 4);

        taxPrice.taxPrice = roundMoney(taxPrice.taxPrice, taxPlaces.taxPrice.decimals);

        return taxPrice;
    }

    public static BigDecimal roundMoney(BigDecimal target, int taxPlace) {
        // Values already within taxPlace decimals come back unchanged, scale included.
        if(target.scale() <= taxPlace) {
            return target;
        }

        BigDecimal result = target.divide(BigDecimal.ONE, taxPlace, RoundingMode.DOWN);
        // For taxPlace 2, digit holds the first three decimals: 12.9968 is cut to 12.996, scaled
        // to 12996, and the remainder gives 996.
        long digit = target.divide(BigDecimal.ONE, taxPlace+1, RoundingMode.DOWN).scaleByPowerOfTen(3).abs().longValue();
        digit %= 1000;

        // When the kept decimals end in 99 (taxPlace 2), only the next digit decides: 12.996 stays
        // 12.99, while 12.997 rounds away from zero to 13.00.
        if(digit/10 == 99) {
            if(digit%10<7) {
                return result;
            }
            else {
                return target.divide(BigDecimal.ONE, taxPlace, RoundingMode.UP);
            }
        }

        // Outside that case HALF_DOWN and HALF_UP differ only on an exact half, where both
        // distances are equal and result2 is returned, e.g. 1.005 gives 1.01; otherwise the two
        // results are the same value.
        BigDecimal result1 = target.divide(BigDecimal.ONE, taxPlace, RoundingMode.HALF_DOWN);
        BigDecimal result2 = target.divide(BigDecimal.ONE, taxPlace, RoundingMode.HALF_UP);

        BigDecimal diff1 = target.subtract(result2).abs();
        BigDecimal diff2 = target.subtract(result1).abs();
        if(diff1.compareTo(diff2)<0) {
            return result1;
        }

        return result2;
    }

    private TaxAmount roundAmount(TaxAmount input, TaxPlaces taxPlaces) {
        // Rounds all three fields in place to amount decimals and returns the same object.
        input.amount = roundMoney(input.amount, taxPlaces.amount.decimals);
        input.taxAmount = roundMoney(input.taxAmount, taxPlaces.amount.decimals);
        input.totalAmount = roundMoney(input.totalAmount, taxPlaces.amount.decimals);

        return input;
    }

    public static BigDecimal round(BigDecimal target, DecimalPlace decimalPlace) {
        BigDecimal result = BigDecimal.ZERO;
        // Zero comes back unchanged, scale included.
        if(target.compareTo(BigDecimal.ZERO)==0) {
            return target;
        }
        // length counts the integer digits, e.g. 123.456 has precision 6 and scale 3, so 3; with
        // decimals 0 and totals 8 the scale becomes 8 − 3 − 1 = 4, and the result is 123.4560.
        int length = target.precision()-target.scale();
        int pointPosition = decimalPlace.decimals > 0 ? decimalPlace.decimals : decimalPlace.totals-length-1;
        // Too many integer digits for totals, e.g. 12345.6 with totals 3 gives −3, so the current
        // scale is kept.
        if(pointPosition<0) {
            // 不丢弃，原样输出
            pointPosition = target.scale();
        }

        // Always HALF_UP, whatever roundingMode is; on NumberFormatException the result stays
        // zero.
        try {
            result = target.divide(BigDecimal.ONE, pointPosition, RoundingMode.HALF_UP);
        }
        catch(NumberFormatException ex) {
            // ignore
        }

        return result;
    }

    public String formatNumber(BigDecimal input) {
        return formatNumberWithLength(input, 13);
    }

    public String formatNumber(BigDecimal input, int decimals) {
        // Rounds to a fixed number of decimals with roundingMode, then applies the 13-character
        // limit.
        BigDecimal target = round(input, decimals);
        return formatNumberWithLength(target, 13);
    }

    public String formatNumber(BigDecimal input, DecimalPlace decimalPlace) {
        // With no decimals configured, totals − 1 decimals are used, e.g. totals 8 gives 7.
        int decimals = decimalPlace.decimals>0 ? decimalPlace.decimals : decimalPlace.totals-1;
        return formatNumber(input, decimals);
    }

    public BigDecimal round(BigDecimal input, int decimals) {
        // Unlike the static round, this uses the instance roundingMode and an exact scale; a
        // negative decimals value rounds to the left of the point.
        return input.divide(BigDecimal.ONE, decimals, roundingMode);
    }

    public String formatAmount(Object target) {
        return amountFormat.format(target);
    }

    public String formatNumberWithLength(Object target, int length) {
        // A length below 1 returns an empty string without formatting.
        if(length<1) return "";
        StringBuilder buffer = formatBuffer;
        buffer.delete(0, buffer.length());
        // The pattern is '@' followed by '#' up to length characters, e.g. length 13 gives '@' and
        // twelve '#'.
        buffer.append("@");
        while(buffer.length()<length) {
            buffer.append("#");
        }
        String result = TaxNumberFormat.formatSignificant(target, buffer.length(), roundingMode);
        // While the text is too long, the pattern drops as many characters as the overflow, at
        // most its whole length, and formatting is retried; e.g. a 15-character result at length
        // 13 shrinks the pattern from 13 to 11; the loop stops once the result fits or the pattern
        // has one character or fewer.
        while(result.length()>length && buffer.length()>1) {
            int dropDecimalPlaces = result.length()-length;
            if(dropDecimalPlaces>buffer.length()) {
                dropDecimalPlaces = buffer.length();
            }
            buffer.delete(buffer.length()-dropDecimalPlaces, buffer.length());
            result = TaxNumberFormat.formatSignificant(target, buffer.length(), roundingMode);
        }

        return result;
    }

    /**
     * 执行一次安全的转换过程。
     * <p>非数字，或超出 double 范围的数，都转换为 0。</p>
     */
    public BigDecimal parseBigDecimal(String text) {
        BigDecimal target;
        try {
            // text must not be null, since only NumberFormatException is caught here.
            target = new BigDecimal(text);
        }
        catch(NumberFormatException ex) {
            // 格式错误时按 0 处理
            target = BigDecimal.ZERO;
        }
        // A value such as 1e400 overflows double to infinity and is replaced by 0.
        double value = target.doubleValue();
        if(Double.isNaN(value) || Double.isInfinite(value)) {
            target = BigDecimal.ZERO;
        }

        return target;
    }

    /**
     * 将文本中的百分号去掉，并按百分数换算（除以 100）。
     */
    public BigDecimal parsePercent(String text) {
        // Every rate is divided by 100, so "13%" and "13" both give 0.13 while "0.13" gives
        // 0.0013; the quotient keeps at most 7 significant digits.
        String plain = text.replace("%", "");
        BigDecimal target = parseBigDecimal(plain);
        target = target.divide(HUNDRED, MathContext.DECIMAL32);

        return target;
    }

    public BigDecimal parseDiscount(String text) {
        String plain = text.replace("%", "");
        BigDecimal input = parseBigDecimal(plain);
        // Only positive input is a percentage: "10" becomes 0.1 and "100" becomes 1, while zero
        // and negative values such as "-5" stay as a per-unit amount.
        if(input.doubleValue()>0d) {
            input = input.divide(HUNDRED, MathContext.DECIMAL32);
        }
        return input;
    }

    public TaxArith copy() {
        // Builds a default instance, then overwrites its rounding mode and places with this one's.
        TaxArith another = new TaxArith();
        another.replace(this);
        return another;
    }

    public void replace(TaxArith another) {
        // Copied first so that the contexts built in setTaxPlaces also use it.
        this.roundingMode = another.roundingMode;
        setTaxPlaces(another.taxPlaces);
    }
}
