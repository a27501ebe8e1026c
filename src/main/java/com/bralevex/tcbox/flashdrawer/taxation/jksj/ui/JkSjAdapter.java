/*
 * Turns a caller-owned List<JkSj> into RecyclerView rows, one per item, inflated from item_jksj
 * and filled through the holder's cached TextViews. Invoice type names come from a static
 * code-to-name map, filled once from two parallel AppConfig arrays and shared by every adapter
 * instance. The list is held by reference, so the owner changes it and calls notifyDataSetChanged.
 */
package com.bralevex.tcbox.flashdrawer.taxation.jksj.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.base.AppConfig;
import com.bralevex.tcbox.taxation.model.JkSj;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Provide the ViewHolders for show "监控数据" list.
 */
public class JkSjAdapter extends RecyclerView.Adapter<JkSjAdapter.JkSjViewHolder> {
    private Context context;
    /**
     * Not copied; getItemCount and binding read whatever the owner has put in this list.
     */
    private List<JkSj> items;

    /**
     * Static, so it lives for the process and is filled only by the first adapter constructed.
     */
    private static Map<String, String> typeNames = new HashMap<>();

    /**
     * Constructor.
     * @param context   The view context.
     * @param items     The list of JkSj.
     */
    public JkSjAdapter(Context context, List<JkSj> items) {
        this.context = context;
        this.items = items;

        // Only an empty map is filled; codes and names are paired by index, so the names array
        // must be at least as long as the codes, and a repeated code keeps the last name.
        if (typeNames.size() == 0) {
            String[] typeCodes = AppConfig.INVOICE_TYPE_CODES;
            String[] typeText = AppConfig.INVOICE_TYPE_NAMES;

            for (int i=0; i<typeCodes.length; i++) {
                typeNames.put(typeCodes[i], typeText[i]);
            }
        }
    }

    @Override
    public JkSjViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false lets RecyclerView attach the row itself, while the parent still supplies
        // layout params.
        LayoutInflater inflater = LayoutInflater.from(context);
        View layoutView = inflater.inflate(R.layout.item_jksj, parent, false);
        return new JkSjViewHolder(layoutView);
    }

    private String getInvoiceTypeName(String invoiceTypeCode) {
        // A code missing from the map, say "99", yields the fallback text, and the row then shows
        // "未知类型 (99)" because the raw code is always appended.
        String typeName = typeNames.get(invoiceTypeCode);
        return (typeName == null) ? "未知类型" : typeName;
    }

    /**
     * Bind the {@link JkSj} item to ViewHolder view.
     * @param holder        The ViewHolder instance.
     * @param position      The index of list.
     */
    @Override
    public void onBindViewHolder(JkSjViewHolder holder, int position) {
        // Dates go through the item's own formatDate, and the two amounts use "%.2f" in the
        // default locale, so 1234.5 shows as "1234.50".
        JkSj item = items.get(position);

        // set the title, invoice type
        holder.typeText.setText(String.format("%s (%s)", getInvoiceTypeName(item.fplxdm), item.fplxdm));

        // 上次开票时间
        holder.kpjzsjText.setText(item.formatDate(item.kpjzsj));
        // 报税起始日期
        holder.bsqsrqText.setText(item.formatDate(item.bsqsrq));
        // 报税终止日期
        holder.bszzrqText.setText(item.formatDate(item.bszzrq));
        // 空白发票额度
        holder.dzkpxeText.setText(String.format("%.2f", item.dzkpxe));

        //上次报税日期
        holder.zxbsrqText.setText(item.formatDate(item.zxbsrq));
        //上期截止日期
        holder.scjzrqText.setText(item.scjzrq+"号");

        //累计开票上限
        holder.lxkpscText.setText(String.valueOf(item.lxkpsc));
        //累计总上累金额
        holder.lxzljeText.setText(String.format("%.2f",item.lxzsljje));
    }

    @Override
    public int getItemCount() {
        // Reports the list's current size, which RecyclerView only re-reads after the owner calls
        // notifyDataSetChanged.
        return items.size();
    }

    /**
     * Internal class {@code JkSjViewHolder} is used as ViewHolder.
     */
    public class JkSjViewHolder extends RecyclerView.ViewHolder {
        TextView typeText;

        // 上次开票时间
        TextView kpjzsjText;
        // 报税起始日期: Start date of tax return
        TextView bsqsrqText;
        // 报税终止日期: End date of tax return
        TextView bszzrqText;
        // 空白发票额度
        TextView dzkpxeText;

        // 上次报税日期
        TextView zxbsrqText;
        // 上期截止日期
        TextView scjzrqText;

        // 累计开票上限
        TextView lxkpscText;
        // 累计总上累金额
        TextView lxzljeText;

        TextView syrlText;

        /**
         * Views are looked up once per holder, so binding a recycled row does no tree search.
         */
        public JkSjViewHolder(View itemView) {
            super(itemView);

            typeText = (TextView)itemView.findViewById(R.id.id_fplx);
            kpjzsjText = (TextView)itemView.findViewById(R.id.id_jzrq);
            bsqsrqText = (TextView)itemView.findViewById(R.id.id_qsrq);
            bszzrqText = (TextView)itemView.findViewById(R.id.id_zzrq);
            dzkpxeText = (TextView)itemView.findViewById(R.id.id_jexz);

            zxbsrqText = (TextView)itemView.findViewById(R.id.id_bsrq);

            syrlText = (TextView)itemView.findViewById(R.id.id_syrl);

            scjzrqText = (TextView)itemView.findViewById(R.id.id_scjzrq);
            lxkpscText = (TextView)itemView.findViewById(R.id.id_lxkpsc);
            lxzljeText = (TextView)itemView.findViewById(R.id.id_lxzlje);
        }
    }

}
