/*
 * Wraps another GoodsService and keeps the lists it returns, so repeated getGoodList calls can be
 * answered from memory. Successful add, update, code-deletion and default-setting calls mark the
 * cache dirty, as does refreshGoods. The next getGoodList then discards every stored window and
 * asks the delegate again. deleteGoods by gid drops every window holding that gid before
 * delegating. Each getGoodList response carries a Boolean attachment: true when served from the
 * cache, false when fetched.
 */
package com.bralevex.tcbox.goods.service;

import android.support.annotation.NonNull;

import com.google.common.base.Preconditions;
import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.base.result.Response;
import com.bralevex.tcbox.data.Window;
import com.bralevex.tcbox.goods.model.GoodsInfo;

import java.util.ArrayList;
import java.util.List;

public class CachingGoodsService implements GoodsService {

    /**
     * getInstance keeps the first delegate it is given. A later call with another delegate still
     * returns the old wrapper until destroyInstance clears it.
     */
    static private CachingGoodsService  instance = null;

    private final GoodsService  delegate;
    private List<Window<GoodsInfo>>     cachedRanges = new ArrayList<>();
    private boolean                     dirty = false;

    private CachingGoodsService(@NonNull GoodsService delegate) {
        this.delegate = Preconditions.checkNotNull(delegate);
    }

    static public CachingGoodsService getInstance(GoodsService delegate) {
        if (null == instance) {
            instance = new CachingGoodsService(delegate);
        }
        return instance;
    }

    static public void destroyInstance() {
        instance = null;
    }

    @Override
    public Response<GoodsInfo> getGoodList(int start, int count) {
        if (dirty) {
            cachedRanges.clear();
        } else {
            // This lookup is skipped while dirty, so a window stored before a change can't answer.
            List<GoodsInfo> cached = getCachedRange(start, start + count);
            if (null != cached) {
                Response<GoodsInfo> rsp = new Response<>(cached, ErrorInfo.OK);
                rsp.attachment = new Boolean(true);
                return rsp;
            }
        }
        Response<GoodsInfo> rsp = delegate.getGoodList(start, count);
        if (!rsp.error.hasError()) {
            List<GoodsInfo> goodsInfos = rsp.valueList;
            if (goodsInfos.size() > 0) {
                // Both delegates return the whole list from index 0, whatever start is.
                cacheRange(0, start + count, goodsInfos);
                // dirty is reset only after new data is stored. An error or an empty list leaves
                // it set, with the cache already cleared, so the next call fetches again.
                dirty = false;
            }
        }
        rsp.attachment = new Boolean(false);
        return rsp;
    }

    @Override
    public Response<GoodsInfo> addGoods(@NonNull GoodsInfo goodsInfo) {
        Response<GoodsInfo> rsp = delegate.addGoods(goodsInfo);
        // Or-assigning keeps an earlier dirty mark even when this call fails.
        dirty |= rsp.error.isOK();
        return rsp;
    }

    @Override
    public Response<GoodsInfo> updateGoods(@NonNull GoodsInfo goodsInfo) {
        Response<GoodsInfo> rsp = delegate.updateGoods(goodsInfo);
        dirty |= rsp.error.isOK();
        return rsp;
    }

    @Override
    public Response<GoodsInfo> deleteGoods(int gid) {
        // Windows are dropped before the delegate runs, whatever its result; they are refetched on
        // the next miss.
        removeCachedGoods(gid);
        return delegate.deleteGoods(gid);
    }

    @Override
    public Response<GoodsInfo> deleteGoods(String tabmc, String spbmDm) {
        Response<GoodsInfo> rsp = delegate.deleteGoods(tabmc, spbmDm);
        dirty |= rsp.error.isOK();
        return rsp;
    }

    @Override
    public Response<GoodsInfo> setDefaultSpbm(String tabmc, String spbmDm) {
        Response<GoodsInfo> rsp = delegate.setDefaultSpbm(tabmc, spbmDm);
        dirty |= rsp.error.isOK();
        return rsp;
    }

    @Override
    public void refreshGoods() {
        dirty = true;
    }

    /**
     * Copies from the first window whose contains accepts the range, clamped to the data it holds.
     * Example: a window at 0 with 8 items, asked for start 5 and end 15, gives count 10, noff 5
     * and maxcnt 3, so items 5 to 7 come back. Null means no window matched.
     */
    private List<GoodsInfo> getCachedRange(int start, int end) {
        for (Window<GoodsInfo> win: cachedRanges) {
            if (win.contains(start, end)) {
                List<GoodsInfo> result = new ArrayList<>();
                int count = end - start;
                int noff = start - win.start;
                int maxcnt = win.data.size() - noff;
                if (count >= maxcnt) count = maxcnt;
                for (int i = 0; i < count; ++i) {
                    GoodsInfo goods = win.data.get(noff+i);
                    result.add(goods);
                }
                return result;
            }
        }
        return null;
    }

    private void cacheRange(int start, int end, List<GoodsInfo> goodsInfos) {
        for (Window<GoodsInfo> win: cachedRanges) {
            // A range already covered by a stored window is not added a second time.
            if (win.contains(start, end)) {
                return;
            }
        }
        Window<GoodsInfo> newRange = new Window<>(start, end, goodsInfos);
        cachedRanges.add(newRange);
    }

    private void removeCachedGoods(int gid) {
        // Windows are collected first and removed after the loop. Removing from cachedRanges while
        // iterating over it would throw ConcurrentModificationException.
        List<Window<GoodsInfo>> toDelete = new ArrayList<>();
        for (Window<GoodsInfo> win: cachedRanges) {
            for (GoodsInfo goods: win.data) {
                if (goods.gid == gid) {
                    toDelete.add(win);
                }
            }
        }
        for (Window<GoodsInfo> win : toDelete) {
            cachedRanges.remove(win);
        }
    }
}
