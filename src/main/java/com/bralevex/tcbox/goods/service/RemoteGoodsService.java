/*
 * Implements GoodsService by sending one request per call through the Requester given to the first
 * getInstance. Listing, adding, updating, code deletion and default-setting each build their own
 * parameter object. deleteGoods by gid and refreshGoods send nothing. The single instance keeps
 * its first Requester until destroyInstance clears it, after which getInstance builds a new one.
 */
package com.bralevex.tcbox.goods.service;

import android.support.annotation.NonNull;

import com.google.common.base.Preconditions;
import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.base.result.Response;
import com.bralevex.tcbox.client.Requester;
import com.bralevex.tcbox.client.service.request.SetDefaultGoodsRequest;
import com.bralevex.tcbox.client.service.request.SpbmListRequest;
import com.bralevex.tcbox.client.service.request.SpbmNameRequest;
import com.bralevex.tcbox.client.service.request.SpbmSzRequest;
import com.bralevex.tcbox.goods.model.GoodsInfo;

public final class RemoteGoodsService implements GoodsService {
    
    static private RemoteGoodsService instance;
    private final Requester taxDeviceClient;

    static public RemoteGoodsService getInstance(Requester taxDeviceClient) {
        if (null == instance) {
            instance = new RemoteGoodsService(taxDeviceClient);
        }
        return instance;
    }
    
    static public void destroyInstance() {
        instance = null;
    }
    
    private RemoteGoodsService(@NonNull Requester client) {
        taxDeviceClient = Preconditions.checkNotNull(client);
    }

    @Override
    public Response<GoodsInfo> getGoodList(int start, int count) {
        // start and count are not sent, since the list request takes no paging values.
        return taxDeviceClient.request(new SpbmListRequest.SpbmListParams());
    }

    @Override
    public Response<GoodsInfo> addGoods(@NonNull GoodsInfo goodsInfo) {
        Response<String> rsp;
        rsp = taxDeviceClient.request(SpbmSzRequest.SpbmSzParams.addGoods(goodsInfo));
        // The returned value is written into the caller's goodsInfo even when rsp reports an
        // error. The response then holds goodsInfo.copy() taken afterwards, so it includes that
        // value.
        goodsInfo.taxSku = rsp.value;
        return new Response<GoodsInfo>(goodsInfo.copy(), rsp.error);
    }

    @Override
    public Response<GoodsInfo> updateGoods(@NonNull GoodsInfo goodsInfo) {
        Response<String> rsp;
        rsp = taxDeviceClient.request(SpbmSzRequest.SpbmSzParams.updateGoods(goodsInfo));
        // Only the error status is returned; the caller keeps its own goodsInfo.
        return new Response<GoodsInfo>(rsp.error);
    }

    @Override
    public Response<GoodsInfo> deleteGoods(int gid) {
        // Answers with ErrorInfo(0, "") without contacting the requester. CachingGoodsService has
        // already dropped its cached windows for the gid before calling this.
        return new Response<>(new ErrorInfo(0, ""));
    }

    @Override
    public Response<GoodsInfo> deleteGoods(String tabmc, String spbmDm) {
        // Arguments are passed as spbmDm then tabmc, the reverse of this method's parameter order.
        return taxDeviceClient.request(new SpbmNameRequest.SpbmNameParams(spbmDm, tabmc));
    }

    @Override
    public Response<GoodsInfo> setDefaultSpbm(String tabmc, String spbmDm) {
        return taxDeviceClient.request(new SetDefaultGoodsRequest.SetDefaultGoodsParams(tabmc, spbmDm));
    }

    /**
     * Nothing is held here to refresh; in the caching wrapper, refreshGoods only marks its own
     * cache dirty.
     */
    @Override
    public void refreshGoods() {
        // noop
    }
}
