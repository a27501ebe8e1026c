/*
 * Binds one InvoiceAmountSummary to a recycled list row. Each call looks up the row's eleven
 * TextViews and copies the summary's name, five amount fields and five tax fields into them, one
 * field per view.
 */
package com.bralevex.tcbox.flashdrawer.taxation.manage.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.base.widget.ObjectListAdapter;
import com.bralevex.tcbox.flashdrawer.base.widget.ViewFinder;
import com.bralevex.tcbox.taxation.model.InvoiceAmountSummary;

import java.util.List;

public class InvoiceItemAdapter extends ObjectListAdapter<InvoiceAmountSummary> {
    public InvoiceItemAdapter(Context context, List<InvoiceAmountSummary> objectList) {
        super(context, objectList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Rows are reused: a layout is inflated only when no recycled view is supplied, and every
        // field is then overwritten, so no values carry over from an earlier row.
        if (convertView == null)
            convertView = getInflater().inflate(R.layout.card_invoice_static, null);

        // The position indexes the list given to the constructor, so it must be within that list's
        // bounds.
        InvoiceAmountSummary vm = getItem(position);

        // Each field's view id and summary field share the same name, so adding a column means
        // adding a matching id, lookup and setText.
        TextView xxzfje = (TextView)ViewFinder.get(convertView, R.id.xxzfje);
        TextView xxzsje = (TextView)ViewFinder.get(convertView,R.id.xxzsje);
        TextView xxffje = (TextView)ViewFinder.get(convertView,R.id.xxffje);
        TextView xxfsje = (TextView)ViewFinder.get(convertView,R.id.xxfsje);
        TextView sjxsje = (TextView)ViewFinder.get(convertView,R.id.sjxsje);

        TextView xxzfse = (TextView)ViewFinder.get(convertView,R.id.xxzfse);
        TextView xxzsse = (TextView)ViewFinder.get(convertView,R.id.xxzsse);
        TextView xxffse = (TextView)ViewFinder.get(convertView,R.id.xxffse);
        TextView xxfsse = (TextView)ViewFinder.get(convertView,R.id.xxfsse);
        TextView sjxxse = (TextView)ViewFinder.get(convertView,R.id.sjxxse);

        TextView xmmc = (TextView)ViewFinder.get(convertView,R.id.xmmc);

        xmmc.setText(vm.slName);
        xxzfje.setText(vm.xxzfje);
        xxzsje.setText(vm.xxzsje);
        xxffje.setText(vm.xxffje);
        xxfsje.setText(vm.xxfsje);
        sjxsje.setText(vm.sjxsje);

        xxzfse.setText(vm.xxzfse);
        xxzsse.setText(vm.xxzsse);
        xxffse.setText(vm.xxffse);
        xxfsse.setText(vm.xxfsse);
        sjxxse.setText(vm.sjxxse);

        return convertView;
    }
}
