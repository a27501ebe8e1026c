package com.bralevex.tcbox.flashdrawer.pay.usecase;

import com.bralevex.tcbox.flashdrawer.base.UseCaseHandler;
import com.bralevex.tcbox.flashdrawer.invoice.fillout.domain.query.QueryGoodsList;

/**
 * Provides the use case handler and the goods query use case.
 */
public final class UseCaseProvider {

    public static UseCaseHandler provideUseCaseHandler() {
        return UseCaseHandler.getInstance();
    }

    public static QueryGoodsList provideQueryGoods() {
        return new QueryGoodsList();
    }
}
