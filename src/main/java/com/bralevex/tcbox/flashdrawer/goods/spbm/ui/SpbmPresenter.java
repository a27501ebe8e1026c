/*
 * Holds the SpbmTree and the navigation state behind the SPBM list screen, and pushes lists into a
 * ListView2. The tree comes from the app context cache or LoadSpbmTreeUseCase, and onTreeLoaded
 * turns its top-level nodes into level 0 and the starting list. selectCatalog and upToParent move
 * through catalogStack. spbmCatalogChanged keeps a separate level-by-level catalog model in
 * catalogLevels. Keyword searches fill findResults, which start shows again when the screen
 * resumes. Every list shown is sorted by SPBM string, and apart from the root and fallback lists,
 * entries with KYZT false are dropped.
 */
package com.bralevex.tcbox.flashdrawer.goods.spbm.ui;

import android.util.Log;

import com.bralevex.tcbox.base.log.Logger;
import com.bralevex.tcbox.flashdrawer.base.BaseAppContext;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.flashdrawer.base.UseCaseRegistry;
import com.bralevex.tcbox.flashdrawer.goods.spbm.domain.model.ISpbmModel;
import com.bralevex.tcbox.flashdrawer.goods.spbm.domain.usecase.LoadSpbmTreeUseCase;
import com.bralevex.tcbox.flashdrawer.goods.spbm.ui.model.SpbmCatalog;
import com.bralevex.tcbox.spbm.model.SpbmItem;
import com.bralevex.tcbox.spbm.model.SpbmItemDraft;
import com.bralevex.tcbox.spbm.model.SpbmNode;
import com.bralevex.tcbox.spbm.model.SpbmTree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Stack;

public class SpbmPresenter implements SpbmListContract.ListPresenter {

    private final UseCaseRegistry useCaseHandler;
    private ISpbmModel model;

    private SpbmListContract.ListView2 mView;
    private SpbmTree mSpbmTree;

    /**
     * Index i holds the catalog shown at level i; level 0 is made from the tree's top-level nodes.
     */
    private List<SpbmCatalog> catalogLevels = new ArrayList<>();
    private List<SpbmItem> currentList;
    /**
     * Path of opened catalogs with the one on display on top; the root sentinel is always at the
     * bottom once a tree is loaded.
     */
    private Stack<SpbmItem> catalogStack = new Stack<>();

    private List<SpbmItem> searchResults = new ArrayList<>();
    /**
     * Sentinel whose SPBM selectCatalog compares to detect the top level; it is never looked up in
     * the tree.
     */
    private final SpbmItem rootItem = new SpbmItem(new SpbmItemDraft("0000000000000000000", "ROOT"));

    private List<SpbmItem> findResults = new ArrayList<>();
    private String keyword = "";

    /**
     * Passed into each LoadSpbmTreeUseCase request made after the flag is set.
     */
    private boolean doForceUpdate = false;

    /**
     * -1 means no catalog change has been handled since the last tree load; spbmCatalogChanged
     * uses these to drop repeated events.
     */
    private int lastLevel = -1;
    private int lastSelected = -1;

    /**
     * 发票分类商品排序
     */
    private Comparator<SpbmItem> comparator = new Comparator<SpbmItem>() {
        @Override
        public int compare(SpbmItem lhs, SpbmItem rhs) {
            // Plain string order on SPBM, so "101" sorts before "11".
            return lhs.SPBM.compareTo(rhs.SPBM);
        }
    };

    public void setDoForceUpdate(boolean forceUpdate) {
        doForceUpdate = forceUpdate;
    }

    public SpbmPresenter(UseCaseRegistry useCaseHandler,
                         ISpbmModel spbmItemModel,
                         SpbmListContract.ListView2 view) {
        this.useCaseHandler = useCaseHandler;
        this.mView = view;
        this.model = spbmItemModel;
        // Registers itself with the view, so the fragment has its presenter as soon as this
        // constructor returns.
        mView.setPresenter(this);
    }

    @Override
    public void start() {
        // A non-empty keyword from an earlier search wins over the normal catalog view.
        if(!showSearchResultsIfAny()) {
            refreshView();
        }
    }

    @Override
    public void loadSpbmTree() {
        // A cached tree is shown at once, and the use case still runs; onTreeLoaded skips work if
        // it returns the same tree instance.
        if(BaseAppContext.getInstance().getSpbmTree() != null) {
            onTreeLoaded(BaseAppContext.getInstance().getSpbmTree());
        }

        useCaseHandler.execute(new LoadSpbmTreeUseCase.Request(doForceUpdate),
                new UseCase.UseCaseCallback<LoadSpbmTreeUseCase.Response>() {
                    @Override
                    public void onSuccess(LoadSpbmTreeUseCase.Response response) {
                        // Results that arrive after the view is detached are dropped.
                        if(!mView.isActive()) {
                            return;
                        }

                        onTreeLoaded(response.spbmTree);
                        mView.showLoadSpbmDone();
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        if(!mView.isActive()) {
                            return;
                        }

                        mView.loadSpbmError();
                    }
                });
    }

    @Override
    public void cancelLoadSpbm() {
        useCaseHandler.cancel(LoadSpbmTreeUseCase.class);
    }

    @Override
    public void spbmCatalogChanged(SpbmItem parent, int level, int selected) {
        if(!mView.isActive()) {
            return;
        }

        Log.d("TEST", String.format("changed: lv %d => %d, p: %d = %d", lastLevel, level, lastSelected, selected));
        // The same level and selection as the last handled event means nothing changed.
        if((lastLevel == level) && (lastSelected == selected)) {
            return;
        }

        boolean doUpdateCatalogView = false;
        // If this level already exists, its selection is updated; picking the entry it already has
        // stops here.
        if(catalogLevels.size() > level) {
            SpbmCatalog sc = catalogLevels.get(level);
            if(sc.selected == selected) {
                return;
            }
            sc.selected = selected;
            doUpdateCatalogView |= true;
        }

        // 清除所有大于级次[level]的分类
        List<SpbmCatalog> newSpbmCatalog = new ArrayList<>();
        for(SpbmCatalog sc : catalogLevels) {
            if(sc.level <= level) {
                newSpbmCatalog.add(sc);
            }
        }
        doUpdateCatalogView |= newSpbmCatalog.size() != catalogLevels.size();
        catalogLevels.clear();
        catalogLevels.addAll(newSpbmCatalog);

        // 取得分类项，新增分类
        List<SpbmNode> children = mSpbmTree.getList(parent.SPBM);
        List<SpbmItem> currentItems = new ArrayList<>();

        boolean isChildTip = (lastLevel != level);
        isChildTip |= ((lastLevel == level) && (lastSelected != selected));
        SpbmCatalog catalog = new SpbmCatalog();
        for(SpbmNode node : children) {
            if(!node.item.KYZT) {
                continue;
            }
            currentItems.add(node.item);
            if(isChildTip) {
                if(node.item.HZX) {
                    catalog.items.add(node.item);
                }
            }
        }
        if(isChildTip && (catalog.items.size() > 0)) {
            // The blank entry from an empty draft is added before sorting, so its final place
            // depends on its SPBM.
            catalog.items.add(0, new SpbmItem(new SpbmItemDraft()));
            catalog.parent = parent;
            catalog.level = catalogLevels.size();
            catalog.selected = 0; // 默认选择第一个
            sortItems(catalog.items);
            catalogLevels.add(catalog);
            doUpdateCatalogView = true;
        }

        // 分类有变化时更新分类界面
        if(doUpdateCatalogView) {
            mView.updateSpbmCatalog(catalogLevels);
        }

        lastLevel = level;
        lastSelected = selected;

        // 用于替代当前的列表
        if((currentItems.size() == 0) && (level > 0) && (catalogLevels.size() >= level)) {
            // 重新取上一级的item
            SpbmCatalog orign = catalogLevels.get(level - 1);
            String superSPBM = orign.items.get(orign.selected).SPBM;
            List<SpbmNode> sibling = mSpbmTree.getList(superSPBM);
            for(SpbmNode node : sibling) {
                currentItems.add(node.item);
            }
        }

        // The list shown is always sorted by SPBM and becomes currentList, which refreshView
        // redraws later.
        sortItems(currentItems);
        currentList = currentItems;
        mView.updateSpbmList(currentItems);
    }

    /**
     * 按商品编码字符排序
     */
    private void sortItems(List<SpbmItem> list) {
        Collections.sort(list, comparator);
    }

    private void onTreeLoaded(SpbmTree tree) {
        // The same tree instance, such as the cached one returned again by the use case, leaves
        // all state as it is.
        if(mSpbmTree == tree) {
            return;
        }

        mSpbmTree = tree;
        if(mSpbmTree == null) {
            return;
        }

        SpbmCatalog root = new SpbmCatalog();
        root.level = 0;
        List<SpbmItem> linearList = new ArrayList<>();

        // Top-level nodes are taken without a KYZT check, both for level 0 and for the root list.
        for(SpbmNode node : mSpbmTree.root.children) {
            root.items.add(node.item);
            linearList.add(node.item);
        }
        sortItems(root.items);
        catalogLevels.clear();
        catalogLevels.add(root);
        // Reset so the next spbmCatalogChanged is never dropped as a repeat of an event from the
        // old tree.
        lastLevel = -1;
        lastSelected = -1;
        mView.updateSpbmCatalog(catalogLevels);

        sortItems(linearList);
        searchResults.clear();
        searchResults.addAll(linearList);
        // Shows the root list and resets catalogStack to just the root sentinel.
        selectCatalog(rootItem);
    }

    @Override
    public ISpbmModel selectSpbm(SpbmItem item) {
        model.setBB(item.BB);
        model.setGDQJZSJ(item.GDQJZSJ);
        model.setGJZ(item.GJZ);
        model.setGXSJ(item.GXSJ);
        model.setHGJCKSPPM(item.HGJCKSPPM);
        model.setHZX(item.HZX);
        model.setKYZT(item.KYZT);
        model.setPID(item.PID);
        model.setQYSJ(item.QYSJ);
        model.setSM(item.SM);
        model.setSPBM(item.SPBM);
        model.setSpbmJc(item.SPBMJC);
        model.setSPMC(item.SPMC);
        model.setTJJBM(item.TJJBM);
        model.setXFSZCYJ(item.XFSZCYJ);
        model.setZZSTSNRDM(item.ZZSTSNRDM);
        model.setZZSZCYJ(item.ZZSZCYJ);
        model.setKYZT(item.KYZT);
        model.setXFSGL(item.XFSGL);
        model.setZZSTSGL(item.ZZSTSGL);
        model.setZZSSL(item.ZZSSL);
        model.setXFSTSNRDM(item.XFSTSNRDM);
        return model;
    }

    @Override
    public void selectCatalog(SpbmItem item) {
        // The root shows the stored top-level list and clears the stack, so upToParent cannot go
        // above it.
        if(item.SPBM.equals(rootItem.SPBM)) {
            currentList = searchResults;
            mView.updateSpbmList(searchResults);
            catalogStack.clear();
            catalogStack.push(item);
            return;
        }

        List<SpbmNode> children = mSpbmTree.getList(item.SPBM);
        List<SpbmItem> availableList = new ArrayList<>();
        for(SpbmNode node : children) {
            // Catalog children with KYZT false are hidden.
            if(!node.item.KYZT) {
                continue;
            }
            availableList.add(node.item);
        }
        sortItems(availableList);
        currentList = availableList;
        mView.updateSpbmList(availableList);
        catalogStack.push(item);
    }

    @Override
    public boolean upToParent() {
        // Only the root (or nothing) on the stack means there is no parent to return to.
        if(catalogStack.size() < 2) {
            return false;
        }

        // Example: stack [root, A, B] drops B, pops A, and selectCatalog pushes A back, leaving
        // [root, A] with A's children shown.
        catalogStack.pop();
        selectCatalog(catalogStack.pop());
        return true;
    }

    @Override
    public void findSpbmWith(String key) {
        Logger.d("TEST", "keyword: " + key);

        // A repeated key does nothing; this absorbs the change event that showSearchKeyword's
        // setQuery causes.
        if(keyword.equals(key))
            return;

        keyword = key;
        // Keyword matches from the tree, with entries whose KYZT is false removed.
        findResults = filterAvailable(mSpbmTree.findByKeyword(key));
        mView.updateSpbmList(findResults);
    }

    @Override
    public void clearFindKeyword() {
        keyword = "";
        // With the keyword empty, start no longer restores a search and goes back to the catalog
        // view.
        findResults.clear();

        refreshView();
    }

    private void refreshView() {
        if(mView.isActive()) {
            mView.updateSpbmCatalog(catalogLevels);
            mView.updateSpbmList(currentList);
        }
    }

    private boolean showSearchResultsIfAny() {
        if(!mView.isActive()) {
            return false;
        }

        Logger.d("TEST", "keyword: " + keyword);

        // A saved keyword is put back into the search box and its last results are shown again.
        if(keyword.length() > 0) {
            mView.showSearchKeyword(keyword);
            mView.updateSpbmList(findResults);
            return true;
        }
        return false;
    }

    private List<SpbmItem> filterAvailable(List<SpbmNode> results) {
        List<SpbmItem> availableList = new ArrayList<>();
        for(SpbmNode node : results) {
            if(!node.item.KYZT) {
                continue;
            }
            availableList.add(node.item);
        }
        return  availableList;
    }
}
