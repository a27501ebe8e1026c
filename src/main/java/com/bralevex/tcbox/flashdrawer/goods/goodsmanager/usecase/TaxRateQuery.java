/*
 * Defines the parameter and result types of a tax-rate use case: the params have no fields, and
 * the result holds a final list of Float rates set once in its constructor.
 */
package com.bralevex.tcbox.flashdrawer.goods.goodsmanager.usecase;

import com.bralevex.tcbox.flashdrawer.base.UseCase;

import java.util.List;

public class TaxRateQuery extends UseCase<TaxRateQuery.TaxRateParams, TaxRateQuery.TaxRateResult> {
    @Override
    protected void doRun(TaxRateParams requestValues) {
    }


    public static final class TaxRateParams implements RequestValues {

    }

    public static final class TaxRateResult implements ResponseValues {
        /**
         * Float values, the same element type the presenter's updateYhzcTaxrateList accepts.
         */
        public final List<Float> taxRateList;

        public TaxRateResult(List<Float> taxRateList) {
            this.taxRateList = taxRateList;
        }
    }
}
