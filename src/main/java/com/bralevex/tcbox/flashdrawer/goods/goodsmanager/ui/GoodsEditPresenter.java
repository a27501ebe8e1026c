/*
 * Runs the goods edit screen: start() loads the tax classification tree through the use-case
 * registry, copies the preferential policy list from the app context, and shows the item kept in
 * the edit holder, creating a new one when there is none. The item's rate options are rebuilt by
 * merging the configured base rates, the policy rates and the code's own rates, with duplicates
 * dropped, the reform swap applied after the cutoff, and the result sorted. Saving converts the
 * model to GoodsInfo and runs an add or an update use case chosen by operType. Every success
 * callback checks that the view is still active before touching it. The edit holder is shared
 * state: onPause writes to it and a successful add clears it.
 */
package com.bralevex.tcbox.flashdrawer.goods.goodsmanager.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.common.base.Preconditions;
import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.data.TaxNumberFormat;
import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.base.AppConfig;
import com.bralevex.tcbox.flashdrawer.base.BaseAppContext;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.flashdrawer.base.UseCaseRegistry;
import com.bralevex.tcbox.flashdrawer.base.widget.PageTitleListener;
import com.bralevex.tcbox.flashdrawer.goods.goodsmanager.ui.model.GoodsModel;
import com.bralevex.tcbox.flashdrawer.goods.goodsmanager.usecase.AddGoods;
import com.bralevex.tcbox.flashdrawer.goods.goodsmanager.usecase.TaxRateQuery;
import com.bralevex.tcbox.flashdrawer.goods.goodsmanager.usecase.UpdateGoods;
import com.bralevex.tcbox.flashdrawer.goods.spbm.domain.model.ISpbmModel;
import com.bralevex.tcbox.flashdrawer.goods.spbm.domain.usecase.LoadSpbmTreeUseCase;
import com.bralevex.tcbox.goods.model.GoodsInfo;
import com.bralevex.tcbox.spbm.model.BmYhzc;
import com.bralevex.tcbox.spbm.model.SpbmItem;
import com.bralevex.tcbox.spbm.model.SpbmTree;
import com.bralevex.tcbox.taxdevice.xml.SpbmXml;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class GoodsEditPresenter implements GoodsManagerContract.Presenter {

    private static final String TAG = "d";
    private final UseCaseRegistry useCaseHandler;
    private final GoodsManagerContract.View2 view;
    /**
     * Holds the item under edit and its list position; showEditGoods, onPause and a successful add
     * write to it, and the getters read it.
     */
    private EditItemHolder goodsEditor;
    /**
     * Kept sorted by name, with a "no policy" entry always inserted at index 0.
     */
    private List<BmYhzc> yhzcList = new ArrayList<>();
    private SpbmTree spbmTree;
    private Context context;
    /**
     * Configured base rates, merged into every rate list built here; the merge copies them, so
     * this fixed-size list is never changed.
     */
    private List<Float> taxRateBaseList = Arrays.asList(AppConfig.TAXRATE_BASE_LIST);
    /**
     * Rates from TaxRateQuery, filled only by loadTaxRates; read only when showEditGoods creates a
     * new item.
     */
    private List<Float> taxRateList = new ArrayList<>();
    /**
     * Starts as the current time and is overwritten in the constructor.
     */
    private final Date cutoffDate = new Date();
    private PageTitleListener titleUpdater;

    public GoodsEditPresenter(@NonNull UseCaseRegistry useCaseHandler, @NonNull EditItemHolder goodsEditor,
                              @NonNull GoodsManagerContract.View2 view, @NonNull PageTitleListener titleChanger) {

        this.useCaseHandler = Preconditions.checkNotNull(useCaseHandler, "useCaseHandler cannot be null!");
        this.goodsEditor = goodsEditor;

        this.view = Preconditions.checkNotNull(view, "view cannot be null!");
        this.titleUpdater = Preconditions.checkNotNull(titleChanger, "pdateTitle cannot be null!");
        // Registers this presenter with the view before any loading starts.
        this.view.setPresenter(this);
        this.context = BaseAppContext.getInstance().getContext();

        // 设置税收改革的时间点。
        // 如果当前时间晚于该时间点，则显示的税率需要改变
        Calendar cal = new GregorianCalendar(Locale.CHINA);
        // Calendar months are zero-based, so 3 selects the fourth month; set() does not clear
        // milliseconds, so the cutoff keeps the millisecond part of the current time.
        cal.set(2019, 3, 1, 0, 0, 0);
        cutoffDate.setTime(cal.getTimeInMillis());
    }

    @Override
    public void start() {
        // The tree loads asynchronously, so the policy list and edit form are shown at once, and
        // the tree callback repeats both if it brings a new tree.
        loadSpbmTree();
        loadYhzcList();
        showEditGoods();
    }

    private void loadYhzcList() {
        List<BmYhzc> list =  BaseAppContext.getInstance().getBmYhZcList();
        // A null list from the context becomes empty, so the view always gets at least the "no
        // policy" entry.
        setYhzcList(list == null ? new ArrayList<BmYhzc>() : list);
    }

    private void setYhzcList(List<BmYhzc> yhzcList) {
        // Copies into the presenter's own list, so the sort and the insert below never change the
        // context's list.
        this.yhzcList.clear();
        this.yhzcList.addAll(yhzcList);
        // Sorting comes before the insert so the "no policy" entry stays first.
        sortYhzcByName(this.yhzcList);
        // 不使用优惠政策
        this.yhzcList.add(0, new BmYhzc("不使用优惠政策"));
    }

    private void showEditGoods() {
        view.setYhzlList(yhzcList);
        GoodsModel goods = getEditGoods();
        if (goods == null) {
            // 新建商品时
            goods = new GoodsModel();

            // 可用税率，合并基础税率配置表与查询到的税率
            List<Float> taxRates = mergeTaxRates(taxRateBaseList, taxRateList);
            goods.kysl = formatTaxRates(taxRates);

            // Stores the new item at the holder's current position, so later calls edit this same
            // object.
            goodsEditor.setEditItem(goods, goodsEditor.getEditPosition());
        }
        view.showEditGoods(goods, getEditPosition());
    }

    private void sortYhzcByName(List<BmYhzc> yhzcList) {
        Collections.sort(yhzcList, new Comparator<BmYhzc>() {
            @Override
            public int compare(BmYhzc o1, BmYhzc o2) {
                return o1.name.compareTo(o2.name);
            }
        });
    }

    private void loadSpbmTree() {
        useCaseHandler.execute(new LoadSpbmTreeUseCase.Request(),
                new UseCase.UseCaseCallback<LoadSpbmTreeUseCase.Response>() {
            @Override
            public void onSuccess(LoadSpbmTreeUseCase.Response response) {
                // Same tree instance: nothing is rebuilt, and success is only reported.
                if (spbmTree == response.spbmTree) {
                    if (view.isActive()) {
                        view.showLoadSpbmSuccess();
                    }
                    return;
                }
                spbmTree = response.spbmTree;
                loadYhzcList();

                // The tree and policies are already updated, so an inactive view only misses the
                // redraw.
                if (!view.isActive()) return;
                showEditGoods();
                view.showLoadSpbmSuccess();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                view.showLoadSpbmFailed(errorMsg);
            }
        });
    }

    @Override
    public void cancelLoadSpbm() {
        useCaseHandler.cancel(LoadSpbmTreeUseCase.class);
    }

    @Override
    public void updateSpbm(ISpbmModel model) {
        GoodsModel goods = goodsEditor.getEditItem();
        // With no item under edit, a picked code is ignored.
        if (goods == null) return;

        if (goods.taxSku.equals(model.SPBM)) {
            // 与当前已选的商品编码相同时，不须更新
            return;
        }
        goods.name = model.SPMC;
        goods.spbmJc = model.SPBMJC;
        goods.taxSku = model.SPBM;
        // The code's own rate text replaces the old one before refreshTaxRateOptions reads it
        // below.
        goods.zzssl = model.ZZSSL;

        // 更新可用税率后允许用户选择其他税率
        refreshTaxRateOptions(goods);

        if (SpbmItem.isDutyFreeSpbm(goods.taxSku)) {
            // 当前商品编码为免税商品编码，则默认税率为0
            goods.taxRate = 0.0f;

            // 免税商品编码自动设置【优惠类型】字段的值
            goods.lslbs = 2;
            goods.yhlx = "不征税";
        }
        else {
            // 否则，根据商品编码更新组件值
            if (!goods.zzssl.isEmpty()) {
                // 特定编码自带税率，取其中第一个税率
                List<Float> rates = parseTaxRateText(goods.zzssl);
                if (!rates.isEmpty()) {
                    goods.taxRate = rates.get(0);
                }
            }

            // With no code-specific rate, taxRate keeps its previous value and only the policy
            // fields are reset.
            goods.lslbs = 0;
            goods.yhlx = "";
        }

        view.updateTaxRateList(goods.kysl);
    }

    @Override
    public String getSpbmsNameByCode(String code) {
        // Returns null before the tree loads and "" for an unknown code, so callers can tell the
        // two apart.
        if (spbmTree == null) return null;
        SpbmItem item = spbmTree.getItemSelf(code);
        return item == null ? "" : item.SPMC;
    }

    private void refreshTaxRateOptions(GoodsModel goods) {
        if (goods == null) return;

        List<Float> itemRates;
        // Without code rates, the current options are parsed and fed back, so earlier choices are
        // kept and merged again.
        if (goods.zzssl.isEmpty()) {
            // 税收分类编码未指定税率，则直接取可用列表
            itemRates = parseTaxRateText(goods.kysl);
        }
        else {
            itemRates = parseTaxRateText(goods.zzssl);
        }

        // 合并基础税率、优惠税率和商品编码税率。
        List<Float> allTaxRates = mergeTaxRates(taxRateBaseList, parseTaxRateText(goods.yhsl), itemRates);
        goods.kysl = formatTaxRates(allTaxRates);
    }

    @Override
    public void updateYhzcTaxrateList(List<Float> taxRates) {
        GoodsModel goods = goodsEditor.getEditItem();
        if (goods == null) return;

        // The policy rates are stored as text first, because refreshTaxRateOptions reads them back
        // from yhsl.
        goods.yhsl = formatTaxRates(taxRates);
        refreshTaxRateOptions(goods);
        view.updateTaxRateList(goods.kysl);
    }

    public SpbmItem getSpbmByBm(String spbm){
        if (spbmTree == null) return null;
        return  spbmTree.getItemSelf(spbm);
    }

    /**
     * 将税率格式文本解析到数组中
     * @param yhsl 格式例1：17%_优惠详情、10%、5%_详情
     * @return 格式例2：0.17、0.10、0.05
     */
    private List<Float> parseTaxRateText(String yhsl) {
        List<Float> outTaxRate = new ArrayList<>();
        // Null or empty text gives an empty list.
        if (TextUtils.isEmpty(yhsl)) return outTaxRate;

        String[] spbmsl;
        // A comma takes precedence, so text with both separators is split only on commas.
        if (yhsl.contains(",")) {
            spbmsl = yhsl.split(",");
        }
        else {
            spbmsl = yhsl.split("、");
        }
        for (int i = 0; i < spbmsl.length; ++i) {
            String temp = spbmsl[i];
            if (temp.contains("_")) {
                // Keeps only the part before the first underscore, dropping the detail text, for
                // example "17%_详情" becomes "17%".
                spbmsl[i] = temp.split("_")[0];
            }
            float rate = TaxNumberFormat.parseFloat(spbmsl[i].replace("%", ""));
            // A whole percent divided by 100.0f rounds to the same float as the matching literal,
            // which is what lets applyTaxRateReform find 0.16f and 0.10f.
            rate = rate / 100.0f;
            outTaxRate.add(rate);
        }
        return outTaxRate;
    }

    @Override
    public void saveGoodsInfo(GoodsModel goods, int operType) {
        // -1 means a new item; any other value runs an update, and operType is passed on in the
        // request either way.
        if (operType == -1) {
            addGoods(goods, operType);
        }
        else {
            updateGoods(goods, operType);
        }
    }

    @Override
    public void cancelSaveGoods() {
        useCaseHandler.cancel(UpdateGoods.class);
        useCaseHandler.cancel(AddGoods.class);
    }

    @Override
    public ErrorInfo checkGoodsInfo(GoodsModel goods) {
         //数据检查
        if (goods.taxSku.isEmpty() ||
            goods.taxSku.length() < 19) {
            return new ErrorInfo(1,
                context.getString(R.string.no_select_spbm));
        }

        if (goods.name.isEmpty()) {
            return new ErrorInfo(1,
                context.getString(R.string.noempty_goods_name));
        }
        // The string is never empty, so only a discount above 100 is rejected; toGoodsModel treats
        // it as a percent.
        if(!TextUtils.isEmpty(""+goods.discount) && goods.discount > 100) {
            return new ErrorInfo(1,
                context.getString(R.string.ischeck_goods_discount));
        }
        // A unit ending in a dot, such as "kg.", is rejected.
        if (goods.unit.endsWith(".")) {
            return new ErrorInfo(1, "计量单位格式不正确");
        }
        if (TextUtils.isEmpty(goods.taxSku)) {
            return new ErrorInfo(1,
                context.getString(R.string.ischeck_goods_taxsku));
        }

        // Code 0 with an empty message means the item passed every check.
        return new ErrorInfo(0, "");
    }

    private void addGoods(GoodsModel goods, int operType) {

        AddGoods.AddGoodsParams params = new AddGoods.AddGoodsParams(
            toGoodsModel(goods), operType);
        useCaseHandler.execute(params, new UseCase.UseCaseCallback<AddGoods.AddGoodsResult>() {
            @Override
            public void onSuccess(AddGoods.AddGoodsResult addGoodsResult) {
                if(!view.isActive()) return;

                // Clearing the holder with position -1 makes the next showEditGoods build a new
                // item.
                goodsEditor.setEditItem(null, -1);
                // 保存商品后，标记数据已变更，以便上层视图刷新数据源
                goodsEditor.setItemDirty(true);

                view.showSaveSuccess();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if(!view.isActive()) return;
                view.showSaveError(errorMsg);
            }
        });
    }

    private void updateGoods(GoodsModel goods, int operType) {

        UpdateGoods.UpdateGoodsParams params = new UpdateGoods.UpdateGoodsParams(
            toGoodsModel(goods), operType);
        useCaseHandler.execute(params, new UseCase.UseCaseCallback<UpdateGoods.UpdateGoodsResult>() {
            @Override
            public void onSuccess(UpdateGoods.UpdateGoodsResult updateGoodsResult) {
                if(!view.isActive()) return;

                // 保存商品后，标记数据已变更，以便上层视图刷新数据源
                goodsEditor.setItemDirty(true);

                view.showSaveSuccess();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                view.showSaveError(errorMsg);
            }
        });

    }

    private GoodsInfo toGoodsModel(GoodsModel goods) {
        GoodsInfo goodsInfo = new GoodsInfo();
        goodsInfo.name = goods.name;
        goodsInfo.unit = goods.unit;
        goodsInfo.gid = goods.gid;
        // The stored code is the classification code followed by zxbm.
        goodsInfo.taxSku = goods.taxSku + goods.zxbm;
        goodsInfo.price = goods.price;
        // Percent to fraction, for example 85 becomes 0.85.
        goodsInfo.discount = goods.discount / 100.0;
        goodsInfo.amount = goods.amount;
        goodsInfo.taxRate = goods.taxRate;
        goodsInfo.zzssl = goods.zzssl;
        goodsInfo.zzstsgl = goods.zzstsgl;
        goodsInfo.yhlx = goods.yhlx;
        goodsInfo.syyh = goodsInfo.yhlx.length() > 0;
        goodsInfo.yxbz = goods.yxbz;
        goodsInfo.ggxh = goods.ggxh;
        goodsInfo.hsbz = goods.hsbz;
        goodsInfo.lslbs = goods.lslbs;
        goodsInfo.mslx = goods.mslx;
        // The lookup uses the code without zxbm; it gives null before the tree loads.
        goodsInfo.pid = getSpbmByBm(goods.taxSku);
        goodsInfo.kysl = parseTaxRates(goods.kysl);
        // If the options text yields nothing, the fallback is the base rates merged with the
        // code's own rates, or the base rates alone when pid is null.
        if (goodsInfo.kysl.isEmpty()) {
            goodsInfo.kysl = mergeTaxRates(taxRateBaseList,
                    parseTaxRateText(goodsInfo.pid == null ? null : goodsInfo.pid.ZZSSL));
        }

        return goodsInfo;
    }

    private String formatTaxRates(List<Float> taxRates) {
        return SpbmXml.taxRateListToString(taxRates, 100.0f, "%");
    }

    @SuppressWarnings("unchecked")
    private List<Float> mergeTaxRates(List<Float>...lists) {
        List<Float> newList = new ArrayList<>();
        // The set drops duplicates by Float equality, so the list order is lost until the sort
        // below.
        Set<Float> newSet = new HashSet<>();
        for (List<Float> list : lists) {
            newSet.addAll(list);
        }
        newList.addAll(newSet);
        // The swap runs before sorting, so the replacement rates end up in order.
        applyTaxRateReform(newList);
        Collections.sort(newList);

        return newList;
    }

    /**
     * 以2019年4月1日为税改执行时间点，若当前时间晚于该时间点，则将
     * 16%、10%的税率值，转换为13%、9%
     */
    private void applyTaxRateReform(List<Float> taxRateList) {
        // 当前时间晚于（after）cutoffDate
        if (new Date().after(cutoffDate)) {
            // With a boxed Float argument, remove() removes the value, not an index; for example
            // [0.06, 0.10, 0.16] becomes [0.06, 0.13, 0.09], which the caller then sorts.
            if (taxRateList.contains(0.16f)) {
                if (!taxRateList.contains(0.13f)) {
                    taxRateList.add(0.13f);
                }
                taxRateList.remove(0.16f);
            }
            if (taxRateList.contains(0.10f)) {
                if (!taxRateList.contains(0.09f)) {
                    taxRateList.add(0.09f);
                }
                taxRateList.remove(0.10f);
            }
        }
    }

    private List<Float> parseTaxRates(String taxRates) {
        return SpbmXml.parseTaxRates(taxRates);
    }

    @Override
    public void upFragmentTitle(String title) {
        titleUpdater.updatePageTitle(title);
    }

    public int getEditPosition() {
        return goodsEditor.getEditPosition();
    }

    public GoodsModel getEditGoods() {
        return goodsEditor.getEditItem();
    }

    /**
     * start() does not call this, so queried rates exist only after it is called.
     */
    public void loadTaxRates() {
        useCaseHandler.execute(new TaxRateQuery.TaxRateParams(), new UseCase.UseCaseCallback<TaxRateQuery.TaxRateResult>() {
            @Override
            public void onSuccess(TaxRateQuery.TaxRateResult taxRateResult) {
                // The queried rates are stored even if the view is inactive. showEditGoods uses
                // them when it creates a new goods.
                taxRateList.clear();
                taxRateList.addAll(taxRateResult.taxRateList);

                if (!view.isActive()) return;

                GoodsModel goods = goodsEditor.getEditItem();
                if (goods == null) return;
                // refreshTaxRateOptions never reads taxRateList, so for an existing item this only
                // re-applies the base rates and the reform.
                refreshTaxRateOptions(goods);
                view.updateTaxRateList(goods.kysl);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                view.showSaveError(errorMsg);
            }
        });
    }

    @Override
    public void onPause(GoodsModel goodsModel, int position) {
        // Saves the view's current item and position, so the next showEditGoods shows them again
        // instead of a new item.
        goodsEditor.setEditItem(goodsModel, position);
    }
}
