/*
 * Feeds a RecyclerView of editable goods rows and appends one "add goods" row whenever the list
 * size differs from totalSize. The caller's goods list is shared by reference with the adapter
 * and, through setSameHolder, with every edit holder. Each edit holder receives several values
 * when it is created: the adapter, the current showTaxRate, totalSize, pageSpecs and a forwarding
 * listener. The tax-rate and page-specs setters therefore have to run before the first rows are
 * laid out. Add, remove, money-update and query-more events from holders pass through
 * goodItemListener to whichever listener was set last.
 */
package com.bralevex.tcbox.flashdrawer.invoice.fillout.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.invoice.fillout.domain.model.GoodsViewHolder;
import com.bralevex.tcbox.flashdrawer.invoice.fillout.domain.model.OnGoodsChangeListener;
import com.bralevex.tcbox.flashdrawer.invoice.viewmodel.TaxGoodsModel;
import com.bralevex.tcbox.taxdevice.model.PageSpecs;

import java.util.List;

/**
 * 商品编辑列表，未满 totalSize 时末尾附加“添加商品”项
 */
public class GoodsEditAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**普通商品类型*/
    public static final int NORMAL_TYPE = 1;

    /**卷票商品类型*/
    public static final int ROLL_TYPE = 2;

    private Context context;
    private List<TaxGoodsModel> goods;
    private boolean showTaxRate = true;
    private PageSpecs pageSpecs;
    /**
     * Starts as the EMPTY listener, and setonAddGoodItemClickListener maps null back to it, so
     * calls through it need no null check.
     */
    private OnGoodsChangeListener itemClickListener = OnGoodsChangeListener.EMPTY;
    private int totalSize;

    /**
     * Looks up itemClickListener at call time, so holders created before a new listener is set
     * still reach the new one.
     */
    private OnGoodsChangeListener goodItemListener = new OnGoodsChangeListener() {
        @Override
        public void onAddGoodListener() {
            itemClickListener.onAddGoodListener();
        }

        @Override
        public void onRemoveGoodListener(int position) {
            itemClickListener.onRemoveGoodListener(position);
        }

        @Override
        public void onUpdateAllGoodMoney(List<TaxGoodsModel> goods) {
            itemClickListener.onUpdateAllGoodMoney(goods);
        }

        @Override
        public void onQueryMoreGoodListener() {
            itemClickListener.onQueryMoreGoodListener();
        }
    };

    public GoodsEditAdapter(Context context, List<TaxGoodsModel> goods,int totalSize) {
        this.context = context;
        this.goods = goods;
        this.totalSize = totalSize;
    }

    public void setInvoicePageSpecs(PageSpecs pageSpecs) {
        this.pageSpecs = pageSpecs;
    }

    public void setShowTaxRate(boolean show) {
        this.showTaxRate = show;
    }

    public void setonAddGoodItemClickListener(OnGoodsChangeListener listener){
        this.itemClickListener = (listener == null)?OnGoodsChangeListener.EMPTY:listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // 11：添加商品项；其余为商品编辑项
        if (viewType == 11) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_add_new_good, viewGroup, false);
            return new AddGoodHolder(view);
        }
        View view = LayoutInflater.from(context).inflate(R.layout.item_edit_good, viewGroup, false);
        // showTaxRate and pageSpecs are read once per holder here, so a later setter call does not
        // reach holders that already exist.
        GoodsViewHolder holder = new GoodsViewHolder(view,this,showTaxRate);
        holder.setTotalSize(totalSize);
        holder.setOnAddGoodItemClickListener(goodItemListener);
        holder.setSameHolder(goods,pageSpecs);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        if (viewHolder instanceof AddGoodHolder) {
            ((AddGoodHolder) viewHolder).itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    itemClickListener.onAddGoodListener();
                }
            });
        } else if(viewHolder instanceof GoodsViewHolder){
            // Guards against a position past the end of the list, which would make goods.get
            // throw.
            if(i >= goods.size()){
                return;
            }
            TaxGoodsModel good = goods.get(i);
            GoodsViewHolder holder = (GoodsViewHolder)viewHolder;
            holder.setTaxGoods(good);
            holder.setTotalSize(totalSize);
        }
    }

    @Override
    public int getItemCount() {
        // With 3 goods and totalSize 5 the count is 4, and the last row is the add row. With 5
        // goods the count is 5 and no add row appears.
        if(goods == null){
            return 0;
        }
        if(goods.size() == totalSize){
            return goods.size();
        }
        return goods.size()+1;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 10 is an edit row and 11 is the add row. 11 is returned only for the position just
        // past the last good, and never when the list size equals totalSize.
        if(goods.size() == totalSize){
            return 10;
        }
        if(position == goods.size()){
            return 11;
        }
        return 10;
    }

    public class AddGoodHolder extends RecyclerView.ViewHolder{
        public AddGoodHolder(View itemView) {
            super(itemView);
        }
    }

}
