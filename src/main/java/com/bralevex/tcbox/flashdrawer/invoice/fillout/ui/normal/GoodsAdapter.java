/*
 * Shows invoice goods in a RecyclerView as editable goods rows, plus at most one trailing row that
 * offers adding a good or, in the last slot of a page, querying more goods. getItemCount and
 * getItemViewType use the goods count and pageCount to decide whether that trailing row exists and
 * where it sits. onCreateViewHolder inflates the layout for the chosen type, and onBindViewHolder
 * fills it in. setInvoicePageSpecs must run before rows are created, because pageCount stays 0
 * until then and each new goods row is given pageCount - 1 and the spec. Holder events go through
 * one forwarding listener to whichever listener is currently set.
 */
package com.bralevex.tcbox.flashdrawer.invoice.fillout.ui.normal;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralevex.tcbox.data.TcboxConstants;
import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.invoice.fillout.domain.model.GoodsViewHolder;
import com.bralevex.tcbox.flashdrawer.invoice.fillout.domain.model.OnGoodsChangeListener;
import com.bralevex.tcbox.flashdrawer.invoice.viewmodel.TaxGoodsModel;
import com.bralevex.tcbox.taxdevice.model.PageSpecs;

import java.util.ArrayList;
import java.util.List;

public class GoodsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<TaxGoodsModel> goods;
    private PageSpecs invoicePageSpecs;
    private int pageCount;//每页商品数量
    private boolean queryEnabled = true;
    private boolean goodsEditEnable = true;//商品可编辑标志

    private OnGoodsChangeListener itemClickListener = OnGoodsChangeListener.EMPTY;
    /**
     * Each goods holder gets this listener once when it is created. It reads itemClickListener on
     * every call, so a listener set later with setonAddGoodItemClickListener still reaches holders
     * that already exist.
     */
    private OnGoodsChangeListener forwardingListener = new OnGoodsChangeListener() {
        @Override
        public void onAddGoodListener() {
            itemClickListener.onAddGoodListener();
        }

        @Override
        public void onRemoveGoodListener(int position) {
            itemClickListener.onRemoveGoodListener(position);
        }

        @Override
        public void onUpdateAllGoodMoney(List<TaxGoodsModel> goodsModelList) {
            itemClickListener.onUpdateAllGoodMoney(goodsModelList);
        }

        @Override
        public void onQueryMoreGoodListener() {
            itemClickListener.onQueryMoreGoodListener();
        }
    };

    /**
     * 传给商品编辑条目ViewHolder的可点击标志
     */
    private boolean canClick = true;

    public void setonAddGoodItemClickListener(OnGoodsChangeListener l) {
        // A null listener is stored as EMPTY, so the forwarding methods and the click handler
        // never need a null check.
        itemClickListener = l == null ?
                OnGoodsChangeListener.EMPTY : l;
    }

    public GoodsAdapter(Context context, List<TaxGoodsModel> goods, boolean queryEnabled) {
        this.context = context;
        this.goods = goods;
        this.queryEnabled = queryEnabled;
    }

    public void setmCanClick(boolean canClick) {
        this.canClick = canClick;
    }

    public void setInvoicePageSpecs(PageSpecs spec) {
        this.invoicePageSpecs = spec;
        // Reads fpLxDm from the spec just stored, so a null spec throws here. When the type equals
        // FP_DIAN_ZI_PIAO the page holds pageSize + 1 slots (a pageSize of 8 gives 9); any other
        // type gets a fixed 9.
        this.pageCount = TcboxConstants.FP_DIAN_ZI_PIAO.equals(invoicePageSpecs.fpLxDm) ?
                (spec.pageSize + 1) : 9;
    }

    /**
     * 根据viewType加载对应的布局，并创建对应的ViewHolder。
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Types 11 and 12 get their own layouts; any other value, including the 10 that
        // getItemViewType returns for goods, falls through to the edit row.
        if (viewType == 11) {
            View addGoodView = LayoutInflater.from(context).inflate(R.layout.item_add_new_good, parent, false);
            return new AddGoodViewHolder(addGoodView);
        }
        if (viewType == 12) {
            View moreGoodView = LayoutInflater.from(context).inflate(R.layout.item_good_more, parent, false);
            return new MoreGoodViewHolder(moreGoodView);
        }
        View editView = LayoutInflater.from(context).inflate(R.layout.item_edit_good, parent, false);
        // canClick is read only here, so setmCanClick affects only holders created after it is
        // called; setTotalSize, in contrast, is repeated on every bind.
        GoodsViewHolder holder = new GoodsViewHolder(editView, this, true, canClick);
        holder.setOnAddGoodItemClickListener(forwardingListener);
        holder.setTotalSize(pageCount - 1);
        // Passes the adapter's own list, which setList refills in place instead of replacing, so
        // every holder keeps seeing the current goods.
        holder.setSameHolder(goods, invoicePageSpecs);//holder方式获取商品信息
        return holder;
    }

    public void setList(ArrayList<TaxGoodsModel> goodsList) {
        // Clearing and refilling keeps the same list object that the holders received through
        // setSameHolder.
        goods.clear();
        goods.addAll(goodsList);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof AddGoodViewHolder) {
            // The slot at pageCount - 1 closes a page, so it offers the query instead of add. An
            // earlier trailing slot offers add, but only while its position is below pageCount.
            if (isLastItemPosition(position)) {
                ((AddGoodViewHolder) holder).id_query_god.setVisibility(queryEnabled ? View.VISIBLE : View.GONE);
                ((AddGoodViewHolder) holder).id_add_good.setVisibility(View.GONE);
                ((AddGoodViewHolder) holder).itemView.setEnabled(queryEnabled);
            } else {
                ((AddGoodViewHolder) holder).id_query_god.setVisibility(View.GONE);
                ((AddGoodViewHolder) holder).id_add_good.setVisibility(position < pageCount ? View.VISIBLE : View.GONE);
                ((AddGoodViewHolder) holder).itemView.setEnabled(position < pageCount);
            }
            if (!goodsEditEnable) {
                ((AddGoodViewHolder) holder).id_add_good.setVisibility(View.GONE);
            }
            ((AddGoodViewHolder) holder).itemView.setEnabled(goodsEditEnable);
            ((AddGoodViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the position captured at bind time, so the callback matches what this
                    // row showed when it was bound.
                    if (isLastItemPosition(position)) {
                        itemClickListener.onQueryMoreGoodListener();
                    } else {
                        itemClickListener.onAddGoodListener();
                    }
                }
            });
        } else if (holder instanceof GoodsViewHolder) {
            // A goods-type position past the end of the list is left unbound instead of reading
            // out of range.
            if (position >= goods.size()) {
                return;
            }
            TaxGoodsModel item = goods.get(position);
            ((GoodsViewHolder) holder).setEidtEnable(goodsEditEnable);
            ((GoodsViewHolder) holder).setTaxGoods(item);
            ((GoodsViewHolder) holder).setTotalSize(pageCount - 1);
        }
    }

    private boolean isLastItemPosition(int position) {
        // Requires at least one good, so with an empty list the trailing row at position 0 is
        // always treated as add, never as query.
        return goods.size() > 0 && position == (pageCount - 1);
    }

    /**
     * 返回要显示的商品条目个数，应该是传递进来的商品个数，+ 1 是商品最后列表item的布局
     */
    @Override
    public int getItemCount() {
        if (goods == null) {
            return 0;
        }
        int itemCount = goods.size();
        // With pageCount 9: 3 goods give 4 rows, with add at position 3. 8 goods give 9 rows, with
        // query at position 8, when queryEnabled is set; otherwise they give just 8 rows. 9 or
        // more goods give no trailing row.
        if (itemCount < pageCount) {
            if (queryEnabled || itemCount != (pageCount - 1)) {
                return itemCount + 1;
            }
        }
        return itemCount;
    }

    /**
     * 该方法返回itemViewType，itemViewType类似于ListView中的viewType，这是为了多条目的时候使用的。
     * 不同条目的View是不一样的，为了调用onCreateViewHolder创建不同View的ViewHolder。
     */
    @Override
    public int getItemViewType(int position) {
        if (goods.size() < pageCount) {//商品数量小于每页数量
            // Below a full page the trailing row sits at goods.size(). The pageCount - 1 test
            // covers the same slot when the list is one good short of a page.
            if (isLastItemPosition(position) || position == goods.size()) {
                return 11;
            } else {
                return 10;
            }
        } else if (position == goods.size()) {
            return 11;
        } else {
            return 10;
        }
    }

    public void setGoogsEditEnable(boolean enable) {
        // Does not notify the RecyclerView, so the new flag only shows on rows bound afterwards.
        this.goodsEditEnable = enable;
    }

    /**
     * 该类表示添加商品/查询更多商品的条目view
     */
    public class AddGoodViewHolder extends RecyclerView.ViewHolder {
        public TextView id_add_good;
        public TextView id_query_god;

        public AddGoodViewHolder(View itemView) {
            super(itemView);
            id_add_good = (TextView) itemView.findViewById(R.id.id_add_good);
            id_query_god = (TextView) itemView.findViewById(R.id.id_query_god);
        }
    }

    public class MoreGoodViewHolder extends RecyclerView.ViewHolder {
        public MoreGoodViewHolder(View itemView) {
            super(itemView);
        }
    }
}
