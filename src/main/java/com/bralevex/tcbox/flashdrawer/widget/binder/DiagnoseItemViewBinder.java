/*
 * Renders each TestResult in a MultiType list as a row with a title, a message, a progress spinner
 * and a pass icon. onCreateViewHolder inflates the row through createHolder. onBindViewHolder
 * casts the holder and the item and passes them through bind to DiagnoseViewHolder.setItem, which
 * sets each view from the result.
 */
package com.bralevex.tcbox.flashdrawer.widget.binder;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.widget.model.TestResult;

/**
 * Binder for {@link TestResult}.
 */
public class DiagnoseItemViewBinder extends me.drakeet.multitype.ItemViewBinder {

    // binds the item to its holder
    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item) {
        // The casts hold only while this binder is registered for TestResult and its holders come
        // from createHolder.
        bind((DiagnoseViewHolder) holder, (TestResult) item);
    }

    // creates the holder for an item
    @NonNull @Override protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater,
                                                           @NonNull ViewGroup parent){
        return createHolder(inflater, parent);
    }

    @NonNull
    protected DiagnoseViewHolder createHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // attachToRoot is false because the RecyclerView adds the row itself.
        View root = inflater.inflate(R.layout.item_device_diagnose, parent, false);
        return new DiagnoseViewHolder(root);
    }

    protected void bind(@NonNull DiagnoseViewHolder holder, @NonNull TestResult item) {
        holder.setItem(item);
    }

    static class DiagnoseViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private TextView messageView;
        private ImageView passIcon;
        private ProgressBar progressBar;

        public DiagnoseViewHolder(View view) {
            super(view);
            progressBar = (ProgressBar) view.findViewById(R.id.progress);
            passIcon = (ImageView) view.findViewById(R.id.passIcon);
            titleView = (TextView) view.findViewById(R.id.title);
            messageView = (TextView) view.findViewById(R.id.message);
        }

        public void setItem(TestResult item){
            titleView.setText(item.name);
            messageView.setText(item.message);
            // Passed results get a dark grey message and failed ones red, both at alpha 0xCC,
            // about 80 percent opacity.
            messageView.setTextColor(item.passed ? 0xCC333333 : 0xCCFF3333);
            // Only testing == 1 shows the spinner; any other value hides it.
            progressBar.setVisibility(item.testing == 1 ? View.VISIBLE : View.GONE);
            // The icon needs both flags. Each branch sets visibility, so a recycled row never
            // keeps an earlier row's icon.
            if(item.showPassIcon && item.passed){
                passIcon.setVisibility(View.VISIBLE);
            }
            else {
                passIcon.setVisibility(View.GONE);
            }
        }
    }
}
