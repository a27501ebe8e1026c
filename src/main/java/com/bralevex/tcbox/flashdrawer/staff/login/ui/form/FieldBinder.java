/*
 * Turns each FormField into one list row. create inflates item_text_field_new into a
 * FieldViewHolder, and bind pushes the model's name, value and showNext into that holder's views.
 * canBindData restricts the binder to FormField items. A row click arrives at the holder's
 * onItemClick, which passes the view, the model and the adapter position to the listener set here,
 * if there is one.
 */
package com.bralevex.tcbox.flashdrawer.staff.login.ui.form;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.a.a.b.c;
import com.a.a.b_2;
import com.a.a.h;
import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.staff.login.ui.model.FormField;

public class FieldBinder extends h<FormField, FieldBinder.FieldViewHolder> {

    /**
     * This stays null until setItemClickListener is called, and clicks before then are dropped.
     */
    private OnItemClickListener itemClickListener = null;

    public FieldBinder(c decoration) {
        super(decoration);
    }

    @Override
    public FieldViewHolder create(LayoutInflater inflater, ViewGroup parent) {
        return new FieldViewHolder(inflater.inflate(
                    R.layout.item_text_field_new, parent, false));
    }

    @Override
    public void bind(FieldViewHolder holder, FormField entity) {
        holder.updateView(entity);
    }

    @Override
    public boolean canBindData(Object item) {
        return (item instanceof FormField);
    }

    public void setItemClickListener(FieldBinder.OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, FormField model, int position);
    }

    // FieldViewHolder
    class FieldViewHolder extends b_2<FormField> implements b_2.a_2<FormField> {

        private TextView nameView;
        private TextView valueView;
        private View nextView;

        public FieldViewHolder(View itemView) {
            super(itemView);
            initView(itemView);
            a(this);
        }

        public void initView(View rootView) {
            nameView = rootView.findViewById(R.id.fieldName);
            valueView = rootView.findViewById(R.id.fieldValue);
            nextView = rootView.findViewById(R.id.next);
        }

        public void updateView(FormField field) {
            nameView.setText(field.name);
            valueView.setText(field.value);
            // GONE rather than INVISIBLE means rows without a target page reserve no space for the
            // next view.
            nextView.setVisibility((field.showNext ? View.VISIBLE : View.GONE));
        }

        @Override
        public void onItemClick(View view, FormField entity) {
            if (itemClickListener != null) {
                // The position is read at click time, so it reflects the row's current place.
                // RecyclerView returns NO_POSITION (-1) while the row is not bound to a position.
                itemClickListener.onItemClick(view, entity, getAdapterPosition());
            }
        }
    }
}
