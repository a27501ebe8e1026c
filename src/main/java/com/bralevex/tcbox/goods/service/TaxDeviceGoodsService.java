/*
 * Implements GoodsService by sending one request per call to the TaxDevice given to the first
 * getInstance. It follows the same shape as RemoteGoodsService, using device request types in
 * place of requester ones. deleteGoods by gid and refreshGoods contact nothing, and the instance
 * keeps its first device until destroyInstance runs.
 */
package com.bralevex.tcbox.goods.service;

import android.support.annotation.NonNull;

import com.google.common.base.Preconditions;
import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.base.result.Response;
import com.bralevex.tcbox.goods.model.GoodsInfo;
import com.bralevex.tcbox.taxdevice.api.TaxDevice;
import com.bralevex.tcbox.taxdevice.spbm.request.GoodsCodeBind;
import com.bralevex.tcbox.taxdevice.spbm.request.GoodsCodeCheck;
import com.bralevex.tcbox.taxdevice.spbm.request.GoodsSkuSave;
import com.bralevex.tcbox.taxdevice.spbm.request.PreferentialGoodsQuery;

public final class TaxDeviceGoodsService implements GoodsService {
    
    static private TaxDeviceGoodsService  instance;
    private final TaxDevice taxDevice;

    /**
     * A later call with a different device returns the existing instance unchanged.
     */
    static public TaxDeviceGoodsService getInstance(TaxDevice taxDevice) {
        if (null == instance) {
            instance = new TaxDeviceGoodsService(taxDevice);
        }
        return instance;
    }
    
    static public void destroyInstance() {
        instance = null;
    }
    
    private TaxDeviceGoodsService(@NonNull TaxDevice client) {
        taxDevice = Preconditions.checkNotNull(client);
    }

    @Override
    public Response<GoodsInfo> getGoodList(int start, int count) {
        // start and count are not passed on, because the query takes no parameters.
        return taxDevice.request(new PreferentialGoodsQuery.NoParams());
    }

    @Override
    public Response<GoodsInfo> addGoods(@NonNull GoodsInfo goodsInfo) {
        Response<String> rsp;
        rsp = taxDevice.request(GoodsSkuSave.SaveParams.addGoods(goodsInfo));
        // taxSku is set on the caller's object from the device's answer, whether or not it reports
        // an error. The copy in the response is made afterwards, so it includes that value.
        goodsInfo.taxSku = rsp.value;
        return new Response<GoodsInfo>(goodsInfo.copy(), rsp.error);
    }

    @Override
    public Response<GoodsInfo> updateGoods(@NonNull GoodsInfo goodsInfo) {
        Response<String> rsp;
        rsp = taxDevice.request(GoodsSkuSave.SaveParams.updateGoods(goodsInfo));
        // Only the device's error status comes back; no goods data is returned.
        return new Response<GoodsInfo>(rsp.error);
    }

    @Override
    public Response<GoodsInfo> deleteGoods(int gid) {
        // Returns ErrorInfo(0, "") without any device call.
        return new Response<>(new ErrorInfo(0, ""));
    }

    @Override
    public Response<GoodsInfo> deleteGoods(String tabmc, String spbmDm) {
        // Code deletion is sent as a GoodsCodeBind request with spbmDm first, then tabmc.
        return taxDevice.request(new GoodsCodeBind.BindParams(spbmDm, tabmc));
    }

    @Override
    public Response<GoodsInfo> setDefaultSpbm(String tabmc, String spbmDm) {
        // Setting a default goes through a GoodsCodeCheck request, keeping this method's tabmc,
        // spbmDm order.
        return taxDevice.request(new GoodsCodeCheck.CheckParams(tabmc, spbmDm));
    }

    @Override
    public void refreshGoods() {
        // noop
    }
}
