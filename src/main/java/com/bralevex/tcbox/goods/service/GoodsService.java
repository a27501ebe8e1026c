/*
 * Common contract for the goods services: listing, adding, updating, deleting by gid or by code,
 * setting a default code, and a refresh request. RemoteGoodsService, TaxDeviceGoodsService and
 * CachingGoodsService implement it.
 */
package com.bralevex.tcbox.goods.service;

import android.support.annotation.NonNull;

import com.bralevex.tcbox.base.result.Response;
import com.bralevex.tcbox.goods.model.GoodsInfo;

public interface GoodsService {
    /**
     * The shown backends ignore start and count and return the whole list; CachingGoodsService
     * relies on that when it caches from index 0.
     */
    Response<GoodsInfo>         getGoodList(int start, int count);

    Response<GoodsInfo>         addGoods(@NonNull GoodsInfo goodsInfo);
    Response<GoodsInfo>         updateGoods(@NonNull GoodsInfo goodsInfo);
    Response<GoodsInfo>         deleteGoods(int gid);

    Response<GoodsInfo>         deleteGoods(String tabmc, String spbmDm);
    Response<GoodsInfo>         setDefaultSpbm(String tabmc, String spbmDm);

    void                        refreshGoods();
}
