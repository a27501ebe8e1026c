/*
 * Asks CachingGoodsService to make spbmCode the default code for the goods with the given pid. It
 * reports the same pid and code back on success. On failure it turns the service's error text into
 * one of two localized messages, always with code -1.
 */
package com.bralevex.tcbox.flashdrawer.goods.goodsmanager.usecase;

import android.content.Context;

import com.bralevex.tcbox.base.result.Response;
import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.base.BaseAppContext;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.goods.service.CachingGoodsService;

public class SetDefaultSpbm extends UseCase<SetDefaultSpbm.SetDefaultSpbmParams, SetDefaultSpbm.SetDefaultSpbmResult> {

    @Override
    protected void doRun(SetDefaultSpbmParams requestValues) {
        Context context = BaseAppContext.getInstance().getContext();

        CachingGoodsService contacts = CachingGoodsService.getInstance(null);
        Response response = contacts.setDefaultSpbm(requestValues.pid, requestValues.spbmCode);
        if (response.error.hasError()) {
            String resp = response.error.text;
            // The service error text is compared with a string resource. A match gets the specific
            // warning text, and any other error gets the generic set-default failure message. The
            // comparison depends on the service returning exactly that resource text.
            if (resp.equals(context.getString(R.string.api_not_founc))) {
                getUseCaseCallback().onError(-1, context.getString(R.string.api_not_founc_warnning));
            } else {
                getUseCaseCallback().onError(-1, context.getString(R.string.set_default_spbm_fail));
            }
        } else {
            // The result echoes the request values. bm holds the spbmCode that was sent, so
            // callers can update their local copy.
            getUseCaseCallback().onSuccess(new SetDefaultSpbmResult(requestValues.pid, requestValues.spbmCode));
        }
    }


    public static final class SetDefaultSpbmParams implements RequestValues {
        private final String pid;
        private final String spbmCode;

        public SetDefaultSpbmParams(String pid, String spbmCode) {
            this.pid = pid;
            this.spbmCode = spbmCode;
        }
    }

    public static final class SetDefaultSpbmResult implements ResponseValues {
        public String pid;
        public String bm;

        public SetDefaultSpbmResult(String pid, String bm) {
            this.pid = pid;
            this.bm = bm;
        }
    }
}
