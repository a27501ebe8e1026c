/*
 * Shows a read-only preview of invoice goods in a RecyclerView. When type is 2, the list is cut to
 * maxLength goods and a trailing row opens NormalInvoiceListActivity with the full goods list; any
 * other type shows every good. getItemCount and getItemViewType both read type and maxLength, so a
 * change to either needs a data refresh. setType must also come before holders are created,
 * because GoodsHolder picks its separator and tax-rate visibility from type in its constructor.
 * Taps on a good's name go to an optional NameClickListener.
 */
package com.bralevex.tcbox.flashdrawer.invoice.fillout.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.invoice.fillout.ui.normal.NormalInvoiceListActivity;
import com.bralevex.tcbox.flashdrawer.invoice.viewmodel.TaxGoodsModel;

import java.util.ArrayList;

public class GoodsPreviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private ArrayList<TaxGoodsModel> goods;
    private final int normalType = 0;
    private NameClickListener nameClickListener;

    /**查看更多商品项类型*/
    private final int addType = 1;
    /**
     * Display mode. A value of 2 turns on the row cap, the view-more row and the separator lines;
     * other values show all goods plainly.
     */
    private int type;

    /**类型为 2 时最多显示的条数*/
    private int maxLength;

    public GoodsPreviewAdapter(Context context, ArrayList<TaxGoodsModel> goods) {
        this.context = context;
        this.goods = goods;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }


    public interface NameClickListener{
        void OnNameClickListener();
    }

    public void setOnNameClickListener(NameClickListener listener){
        this.nameClickListener = listener;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, int viewType) {
        if (viewType == addType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_add_new_good, viewGroup, false);
            return new MoreGoodsHolder(view);
        }
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.tax_goods_priview_list_view, viewGroup, false);
        return new GoodsHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        if (viewHolder instanceof MoreGoodsHolder) {
            MoreGoodsHolder holder = (MoreGoodsHolder) viewHolder;
            // MoreGoodsHolder hides the add label when it is built; only the query label is made
            // visible here.
            holder.id_query_god.setVisibility(View.VISIBLE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, NormalInvoiceListActivity.class);
                    // The whole list is passed, not just the shown part, so the opened screen
                    // receives every good, including those past maxLength.
                    intent.putExtra("GOOD_LIST", goods);
                    context.startActivity(intent);
                }
            });
            return;
        }
        TaxGoodsModel good = goods.get(i);
        GoodsHolder holder;
        // A blank name clears every text field so that a recycled holder does not keep the
        // previous good's values. Text colours are left as they were.
        if (good.name.isEmpty()) {
            holder = (GoodsHolder) viewHolder;
            holder.nameView.setText("");
            holder.totalAmountView.setText("");
            holder.quantityView.setText("");
            holder.unitView.setText("");
            holder.taxRateView.setText("");
        } else {
            holder = (GoodsHolder) viewHolder;
            // Colours are reset on each bind because a holder last used for a discount row still
            // has the primary colour on its name and total.
            holder.nameView.setTextColor(Color.parseColor("#585858"));
            holder.totalAmountView.setTextColor(Color.parseColor("#585858"));
            holder.quantityView.setTextColor(Color.parseColor("#585858"));
            holder.unitView.setTextColor(Color.parseColor("#585858"));
            // Quantity and unit start empty and are filled only for non-discount goods, so
            // discount rows show just the name and the discount total.
            holder.quantityView.setText("");
            holder.unitView.setText("");
            holder.nameView.setText(good.getFullName());
            if (good.isDiscount) {
                holder.totalAmountView.setText(good.discountTotal);
                holder.taxRateView.setText("");
                holder.nameView.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                holder.totalAmountView.setTextColor(context.getResources().getColor(R.color.colorPrimary));
            } else {
                holder.unitView.setText(good.taxPrice);
                holder.quantityView.setText(good.quantity);
                holder.totalAmountView.setText(good.totalAmount);
                holder.taxRateView.setText(good.taxrate);
            }
            // A new listener is set on every bind, and it checks nameClickListener at click time.
            // A listener set later therefore still takes effect, and with none set a tap does
            // nothing.
            holder.nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(nameClickListener != null){
                        nameClickListener.OnNameClickListener();
                    }
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        if(type != 2){
            return normalType;
        }
        // With maxLength 5 and 8 goods the count is 6: positions 0 to 4 are goods and position 5
        // is the view-more row. When the goods fit within maxLength, no such row exists.
        if(getItemCount() <= maxLength){
            return normalType;
        }
        if(position <= maxLength-1){
            return normalType;
        }
        return addType;
    }

    @Override
    public int getItemCount() {
        // Type 2 shows at most maxLength goods, then the view-more row: 8 goods with maxLength 5
        // give 6 rows. maxLength starts at 0, so type 2 without setMaxLength shows only that row.
        if(type == 2){
            if(goods.size() <= maxLength){
                return goods.size();
            }
            return maxLength + 1;
        }
        return goods.size();
    }

    class GoodsHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView quantityView;
        TextView totalAmountView;
        TextView unitView;
        TextView taxRateView;

        View lineFirst;
        View lineSecond;
        View lineThird;
        View lineFourth;

        public GoodsHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.name);
            unitView = (TextView) itemView.findViewById(R.id.unit);
            quantityView = (TextView) itemView.findViewById(R.id.quantity);
            totalAmountView = (TextView) itemView.findViewById(R.id.totalAmount);
            taxRateView = (TextView)itemView.findViewById(R.id.id_good_tax);

            lineFirst = itemView.findViewById(R.id.id_linefirst);
            lineSecond = itemView.findViewById(R.id.id_linesecond);
            lineThird = itemView.findViewById(R.id.id_linethird);
            lineFourth = itemView.findViewById(R.id.id_lineforth);
            // type is read only when a holder is built, so holders made before setType keep the
            // earlier look.
            if(type == 2){
                lineFirst.setVisibility(View.VISIBLE);
                lineSecond.setVisibility(View.VISIBLE);
                lineThird.setVisibility(View.VISIBLE);
                lineFourth.setVisibility(View.VISIBLE);
            }else{
                lineFirst.setVisibility(View.INVISIBLE);
                lineSecond.setVisibility(View.INVISIBLE);
                lineThird.setVisibility(View.INVISIBLE);
                lineFourth.setVisibility(View.INVISIBLE);
                taxRateView.setVisibility(View.GONE);
            }
        }
    }

    class MoreGoodsHolder extends RecyclerView.ViewHolder {
        public TextView id_add_good;
        public TextView id_query_god;

        public MoreGoodsHolder(View itemView) {
            super(itemView);
            id_add_good = (TextView) itemView.findViewById(R.id.id_add_good);
            // The shared item_add_new_good layout holds both an add label and a query label; this
            // holder shows only the query label.
            id_add_good.setVisibility(View.GONE);
            id_query_god = (TextView) itemView.findViewById(R.id.id_query_god);
        }
    }

}
