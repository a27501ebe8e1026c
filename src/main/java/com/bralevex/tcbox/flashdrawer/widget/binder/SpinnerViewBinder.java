/*
 * Renders a SpinnerItem as a tappable row showing its title and selected option, with an optional
 * right-hand button. SpinViewHolder keeps the bound item: tapping the content area opens a
 * MaterialDialog listing itemList, and the right button forwards to
 * SpinListener.onRightButtonClicked. A dialog choice goes first to onSelectedChanged and is
 * written into the item's selectedIndex only when that returns false.
 */
package com.bralevex.tcbox.flashdrawer.widget.binder;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.widget.model.SpinnerItem;

public class SpinnerViewBinder extends me.drakeet.multitype.ItemViewBinder {

    /**
     * Callbacks for the host screen; returning true from onSelectedChanged means the listener
     * handled the choice, so the holder leaves selectedIndex unchanged.
     */
    public interface SpinListener {
        /**
         * Default no-op listener; it returns false, so every dialog choice is stored into the
         * item.
         */
        SpinListener EMPTY = new SpinListener() {
            @Override
            public boolean onSelectedChanged(SpinnerItem item, int index, int previousIndex) {
                return false;
            }

            @Override
            public void onRightButtonClicked(SpinnerItem item) {
            }
        };

        boolean onSelectedChanged(SpinnerItem item, int index, int previousIndex);

        void onRightButtonClicked(SpinnerItem item);
    }

    /**
     * Shared by every holder this binder creates and must be non-null, since clicks call it
     * without a check; EMPTY is used when none is given.
     */
    private SpinListener listener = SpinListener.EMPTY;

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item) {
        bindItem((SpinViewHolder) holder, (SpinnerItem) item);
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return createViewHolder(inflater, parent);
    }

    public SpinnerViewBinder() {
        this(SpinListener.EMPTY);
    }

    public SpinnerViewBinder(SpinListener listener) {
        this.listener = listener;
    }

    @NonNull
    protected SpinViewHolder createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View root = inflater.inflate(R.layout.item_pop_spin, parent, false);
        return new SpinViewHolder(root);
    }

    protected void bindItem(@NonNull final SpinViewHolder holder, @NonNull final SpinnerItem item) {
        holder.setItem(item);
    }


    class SpinViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView titleView;
        private TextView valueView;
        private ImageView rightButton;
        private View contentLayout;
        private View downIndicator;

        /**
         * Replaced on every setItem, so clicks act on whichever item the recycled holder currently
         * shows.
         */
        private SpinnerItem item;

        public SpinViewHolder(final View contentView) {
            super(contentView);
            titleView = (TextView) contentView.findViewById(R.id.title);
            valueView = (TextView) contentView.findViewById(R.id.value);
            rightButton = (ImageView) contentView.findViewById(R.id.rightButton);
            rightButton.setOnClickListener(this);
            contentLayout = contentView.findViewById(R.id.contentLayout);
            contentLayout.setOnClickListener(this);
            downIndicator = contentView.findViewById(R.id.downIndicator);
        }

        public void setItem(SpinnerItem item) {
            this.item = item;
            titleView.setText(this.item.title);
            valueView.setHint(this.item.hint);
            valueView.setText(this.item.getText());
            final boolean enabled = this.item.enabled;
            // The right button shows only when the item enables it and is enabled as a whole;
            // enabledRightButton true with enabled false hides it.
            rightButton.setVisibility(this.item.enabledRightButton && enabled ? View.VISIBLE : View.GONE);
            valueView.setEnabled(enabled);
            contentLayout.setEnabled(enabled);
            // Reads back the enabled state just set on contentLayout, so the down arrow hides for
            // disabled items.
            downIndicator.setVisibility(contentLayout.isEnabled() ? View.VISIBLE : View.GONE);
            rightButton.setEnabled(enabled);
        }

        @Override
        public void onClick(View v) {
            final int id = v.getId();
            if (id == R.id.contentLayout) {
                showSelectionDialog();
            } else if (id == R.id.rightButton) {
                listener.onRightButtonClicked(item);
            }
        }

        private void showSelectionDialog() {
            final Context context = titleView.getContext();
            // Captured in a final local so the dialog keeps acting on the item it was opened for,
            // even if the holder is rebound meanwhile.
            final SpinnerItem currentItem = this.item;
            new MaterialDialog.Builder(context)
                    .cancelable(true)
                    .items(currentItem.itemList)
                    .itemsColor(context.getResources().getColor(R.color.color_text_Large))
                    .itemsCallback(new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                            int previous = currentItem.selectedIndex;
                            // which is the tapped position in itemList; previous is -1 when
                            // nothing was selected yet.
                            if (!listener.onSelectedChanged(currentItem, which, previous)) {
                                currentItem.selectedIndex = which;
                            }
                            // Refreshed even when the listener handled the change, so a
                            // selectedIndex the listener set itself is displayed.
                            valueView.setText(currentItem.getText());
                        }
                    }).show();
        }
    }
}
