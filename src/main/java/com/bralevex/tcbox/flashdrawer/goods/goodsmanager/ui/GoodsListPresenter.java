/*
 * Turns use-case results into view updates for the goods list screen. Queries, deletes and
 * default-item changes each go through the UseCaseRegistry with a callback that reports back to
 * the view. The query callbacks and the set-default success path first check that the view is
 * still active. The last loaded GoodsInfo list is kept, so the default item can be found and
 * re-flagged without another query. The EditItemHolder's dirty flag decides whether the next query
 * may be served from cache.
 */
package com.bralevex.tcbox.flashdrawer.goods.goodsmanager.ui;

import android.support.annotation.NonNull;

import com.google.common.base.Preconditions;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.flashdrawer.base.UseCaseRegistry;
import com.bralevex.tcbox.flashdrawer.base.widget.PageTitleListener;
import com.bralevex.tcbox.flashdrawer.goods.goodsmanager.ui.model.GoodsModel;
import com.bralevex.tcbox.flashdrawer.goods.goodsmanager.usecase.DeleteGoods;
import com.bralevex.tcbox.flashdrawer.goods.goodsmanager.usecase.QueryGoodsList;
import com.bralevex.tcbox.flashdrawer.goods.goodsmanager.usecase.SetDefaultSpbm;
import com.bralevex.tcbox.goods.model.GoodsInfo;
import com.bralevex.tcbox.taxdevice.xml.SpbmXml;

import java.util.ArrayList;
import java.util.List;

public class GoodsListPresenter implements GoodsManagerContract2.Presenter {

    private UseCaseRegistry useCaseHub;
    private GoodsManagerContract2.View2 view;

    /**
     * Raw entries from the most recent successful query. getDefaultGoodsItem and updateDefaultFlag
     * read it, and it stays empty until the first load.
     */
    private List<GoodsInfo> goodsModels = new ArrayList<>();

    private EditItemHolder editGoodsItem;
    private PageTitleListener titleUpdater;

    public List<GoodsModel> mWillDelGoods = new ArrayList<>();

    public List<GoodsModel> getmWillDelGoods() {
        return mWillDelGoods;
    }


    /**
     * Registers itself with the view and marks the edit holder dirty, so the first queryGoodsList
     * always asks for a refresh rather than the cache.
     */
    public GoodsListPresenter(@NonNull UseCaseRegistry useCaseHub, @NonNull EditItemHolder editGoodsItem,
                              @NonNull GoodsManagerContract2.View2 view, @NonNull PageTitleListener titleUpdater) {
        this.useCaseHub = Preconditions.checkNotNull(useCaseHub, "useCaseHub cannot be null!");
        this.view = Preconditions.checkNotNull(view, "view cannot be null!");
        this.editGoodsItem = Preconditions.checkNotNull(editGoodsItem, "editGoodsItem cannot be null!");
        this.titleUpdater = Preconditions.checkNotNull(titleUpdater, "updateTitle cannot be null!");

        view.setPresenter(this);
        editGoodsItem.setItemDirty(true);
    }

    @Override
    public void start() {
    }

    @Override
    public void queryGoodsList(int startNum, int maxNum, boolean reload) {
        // Cache is used only when nothing was edited since the last load and no reload was asked
        // for: dirty=false with reload=false gives MODE_CACHE, and either flag being true gives
        // MODE_REFRESH.
        int mode = (!editGoodsItem.isItemDirty() && !reload) ?
                QueryGoodsList.MODE_CACHE: QueryGoodsList.MODE_REFRESH;

        useCaseHub.execute(new QueryGoodsList.QueryGoodsListParams(mode, startNum, maxNum),
                new UseCase.UseCaseCallback<QueryGoodsList.QueryGoodsListResult>(){

                    @Override
                    public void onSuccess(QueryGoodsList.QueryGoodsListResult data) {
                        // Results that arrive after the view went inactive are dropped, and the
                        // dirty flag is left as it was.
                        if (!view.isActive()) {
                            return;
                        }
                        // Clearing the flag lets later non-reload queries use the cache until
                        // something marks the item dirty again.
                        editGoodsItem.setItemDirty(false);
                        GoodsListPresenter.this.onGoodsListLoaded(data.getGoodsModelList(), data.getIsLastReturn());
                    }

                    @Override
                    public void onError(int code, String msg) {
                        if (!view.isActive()){
                            return;
                        }
                        view.showGetListError(msg);
                    }
                });


    }

    @Override
    public void cancelQueryGoodsList() {
        // Cancellation is keyed by the QueryGoodsList class, not by a particular request.
        useCaseHub.cancel(QueryGoodsList.class);
    }


    @Override
    public void removeGoods(final GoodsModel goodsInfo, int position) {
    }

    protected void deleteGoods(List<GoodsModel> removeItem) {
        // On success the view is told to refresh and shows a fixed success message. On failure it
        // shows the use case's message.
        useCaseHub.execute(new DeleteGoods.DeleteGoodsParams(removeItem),
                new UseCase.UseCaseCallback<DeleteGoods.DeleteGoodsResult>() {

                    @Override
                    public void onSuccess(DeleteGoods.DeleteGoodsResult data) {
                        view.notifyUpdateView();
                        view.showErrorInfo("删除成功");
                    }

                    @Override
                    public void onError(int code, String msg) {
                        view.showErrorInfo(msg);
                    }
                });
    }

    /**
     * Stores the raw list for later default lookups and converts each entry to a GoodsModel. It
     * then hands the result to the view: isUpdate true goes to updateGoodsList, otherwise to
     * setGoodsList, which therefore always receives false.
     */
    private void onGoodsListLoaded(List<GoodsInfo> goodsList, boolean isUpdate )  { // 商品信息返回
        this.goodsModels = goodsList;
        List<GoodsModel> goodsModels = new ArrayList<>();
        for (int i = 0; i < goodsList.size(); i++) {
            GoodsInfo goodsInfo = goodsList.get(i);
            GoodsModel newModel = toGoodsModel(goodsInfo);
            newModel.gid = goodsInfo.gid;
            goodsModels.add(newModel);
        }
        if (isUpdate) {
            view.updateGoodsList(goodsModels);
        } else {
            view.setGoodsList(goodsModels, isUpdate);
        }

    }

    /**
     * Copies the display fields and splits the combined taxSku: the first 19 characters become
     * taxSku and anything after them becomes zxbm. A 22-character sku yields a 19-character taxSku
     * and a 3-character zxbm. A 19-character sku yields the whole string and an empty zxbm.
     * Anything shorter gives empty strings for both.
     */
    private GoodsModel toGoodsModel(GoodsInfo goodsInfo) {
        final GoodsModel newModel = new GoodsModel();
        String sku = goodsInfo.taxSku;

        newModel.name = goodsInfo.name;
        newModel.spbmJc = goodsInfo.spbmJc;
        newModel.unit = goodsInfo.unit;
        newModel.taxSku = sku.length() > 18 ? sku.substring(0, 19) : "";
        // Discount is scaled by 100, so 0.05 becomes 5.0.
        newModel.discount = goodsInfo.discount * 100.0;
        newModel.taxRate = goodsInfo.taxRate;
        newModel.amount = goodsInfo.amount;
        newModel.zxbm = sku.length() > 19 ? sku.substring(19) : "";
        newModel.price = goodsInfo.price;
        newModel.hsbz = goodsInfo.hsbz;
        newModel.gid = goodsInfo.gid;
        newModel.zzssl = goodsInfo.zzssl;
        newModel.zzstsgl = goodsInfo.zzstsgl;
        newModel.lslbs = goodsInfo.lslbs;
        newModel.mslx = goodsInfo.mslx;
        newModel.yhlx = goodsInfo.yhlx;
        newModel.yhzcbs = goodsInfo.yhzcbs;
        newModel.kysl = formatTaxRates(goodsInfo.kysl);
        newModel.yxbz = goodsInfo.yxbz;
        newModel.ggxh = goodsInfo.ggxh;

        return newModel;
    }

    private String formatTaxRates(List<Float> rate) {
        // Joins the rate list into one string through SpbmXml, with a scale of 100 and a % suffix.
        return SpbmXml.taxRateListToString(rate, 100.0F, "%");
    }

    @Override
    public void upFragmentTitle(String oper) {
        titleUpdater.updatePageTitle(oper);
    }

    @Override
    public void setEditItem(GoodsModel item, int position) {
        editGoodsItem.setEditItem(item, position);
    }

    @Override
    public GoodsModel getDefaultGoodsItem() {

        // Returns a fresh GoodsModel built from the first flagged entry, so later changes to it do
        // not reach the cached list. Returns null if nothing is flagged or no list has been loaded
        // yet.
        for (GoodsInfo goodsInfo : goodsModels) {
            if (goodsInfo.isDefault) {
                return toGoodsModel(goodsInfo);
            }
        }

        return null;
    }

    /**
     * Moves the local default flag to every entry whose stored taxSku equals newSpbm and clears
     * all others, so the cache matches the new default without a reload. If no entry matches, none
     * stays flagged.
     */
    private void updateDefaultFlag(String newSpbm) {

        for (GoodsInfo goodsInfo : goodsModels) {
            if (goodsInfo.isDefault) {
                goodsInfo.isDefault = false;
            }

            if (newSpbm.equals(goodsInfo.taxSku)) {
                goodsInfo.isDefault = true;
            }
        }
    }

    @Override
    public void setDefaultGoodsItem(GoodsModel defaultGoodsItem) {

        // A null item is replaced by a blank GoodsModel, so a request is still sent, built from
        // that model's taxSku and zxbm.
        if(defaultGoodsItem == null){
            defaultGoodsItem = new GoodsModel();
        }

        useCaseHub.execute(new SetDefaultSpbm.SetDefaultSpbmParams(
                defaultGoodsItem.taxSku, defaultGoodsItem.taxSku + defaultGoodsItem.zxbm),
                new UseCase.UseCaseCallback<SetDefaultSpbm.SetDefaultSpbmResult>(){
                    @Override
                    public void onSuccess(SetDefaultSpbm.SetDefaultSpbmResult data) {
                        if (!view.isActive()){
                            return;
                        }

                        // The code echoed back in the result, not the one sent, decides which
                        // cached entry gets flagged.
                        updateDefaultFlag(data.bm);

                        view.showSetDefaultGoodsResponse(true, "");
                    }

                    @Override
                    public void onError(int code, String msg) {
                        view.showSetDefaultGoodsResponse(false, msg);
                    }
                });
    }

}
