/*
 * Lists invoice goods as edit rows, one per good, with no add or query row. Whether a row is
 * interactive depends on the listener set when the row is created. With a listener, the holder
 * gets the forwarding listener plus the shared list and spec; without one, non-discount rows have
 * their delete button hidden on bind. Set the listener and the spec before the RecyclerView
 * creates rows.
 */
package com.bralevex.tcbox.flashdrawer.invoice.fillout.ui.normal;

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

public class SimpleGoodsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<TaxGoodsModel> goods;
    private OnGoodsChangeListener itemClickListener = OnGoodsChangeListener.EMPTY;
    /**
     * Delegates to itemClickListener at call time, so a later listener change reaches holders that
     * are already wired.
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
    private PageSpecs invoicePageSpecs;

    public void setonAddGoodItemClickListener(OnGoodsChangeListener l) {
        itemClickListener = l == null ?
                OnGoodsChangeListener.EMPTY : l;
    }

    public SimpleGoodsAdapter(Context context, List<TaxGoodsModel> goods) {
        this.context = context;
        this.goods = goods;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View editView = LayoutInflater.from(context).inflate(R.layout.item_edit_good, parent, false);
        GoodsViewHolder holder = new GoodsViewHolder(editView, this, true);
        holder.setTotalSize(-1);
        // Identity test against EMPTY. Holders created while no listener is set never get events
        // or the shared list, even if a listener is set later.
        if (itemClickListener != OnGoodsChangeListener.EMPTY) {
            holder.setOnAddGoodItemClickListener(forwardingListener);
            holder.setSameHolder(goods, invoicePageSpecs);//holder方式获取商品信息
        }

        return holder;
    }

    public void setInvoicePageSpecs(PageSpecs invoicePageSpecs) {
        this.invoicePageSpecs = invoicePageSpecs;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof GoodsViewHolder) {
            if (position >= goods.size()) {
                return;
            }
            // Discount rows keep their delete button. Other rows hide it only when no listener is
            // set, using INVISIBLE so the row keeps its layout space.
            TaxGoodsModel item = goods.get(position);
            ((GoodsViewHolder) holder).setTaxGoods(item);
            //非折扣行且未设置监听时，隐藏删除按钮
            if (!item.isDiscount && itemClickListener == OnGoodsChangeListener.EMPTY) {
                ((GoodsViewHolder) holder).id_delete.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * 返回要显示的商品条目个数
     */
    @Override
    public int getItemCount() {
        if (goods == null) {
            return 0;
        }
        return goods.size();
    }


}
