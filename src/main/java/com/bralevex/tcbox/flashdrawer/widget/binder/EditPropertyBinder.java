/*
 * Renders InputItem entries in a MultiType list as a title and an EditText, and writes what the
 * user types back into the item. A SettingsProvider given at construction supplies per-item
 * EditText options and is told of each change. Without one, the EMPTY provider supplies defaults
 * and ignores changes. setModel detaches the text watcher while it restores the field, so only
 * user edits reach the item and the provider.
 */
package com.bralevex.tcbox.flashdrawer.widget.binder;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.widget.model.InputItem;

/**
 * Binder for {@link InputItem}.
 */
public class EditPropertyBinder extends me.drakeet.multitype.ItemViewBinder {

    public interface SettingsProvider {
        /**
         * Fallback provider: returns default EditTextSettings for every item and ignores changes.
         */
        SettingsProvider EMPTY = new SettingsProvider(){
            @Override
            public EditTextSettings getEditTextSettings(InputItem item) {
                return new EditTextSettings();
            }

            @Override
            public void afterChangedListener(int id, String v) {

            }
        };
        EditTextSettings getEditTextSettings(InputItem item);
        void afterChangedListener(int id, String value);
    }

    private SettingsProvider settingsProvider = SettingsProvider.EMPTY;

    public EditPropertyBinder(SettingsProvider settingsProvider){
        // A null provider becomes EMPTY, so later calls never need a null check.
        this.settingsProvider = settingsProvider == null ? SettingsProvider.EMPTY : settingsProvider;
    }

    public EditPropertyBinder(){
        this(SettingsProvider.EMPTY);
    }

    // binds the item to its holder
    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item) {
        bind((EditPropertyHolder) holder, (InputItem) item);
    }

    // creates the holder for an item
    @NonNull @Override protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater,
                                                           @NonNull ViewGroup parent){
        return createHolder(inflater, parent);
    }

    @NonNull
    protected EditPropertyHolder createHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View root = inflater.inflate(R.layout.item_edit_property, parent, false);
        return new EditPropertyHolder(root);
    }

    protected void bind(@NonNull EditPropertyHolder holder, @NonNull InputItem item) {
        holder.setModel(item);
    }

    /**
     * Not static, because the watcher needs the binder's settingsProvider and its adapter.
     */
    class EditPropertyHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private EditText valueEditText;

        private TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The item is looked up by the holder's current adapter position. A recycled
                // holder therefore writes into the item it now shows, not the one it was first
                // bound to.
                int pos = getAdapterPosition();
                // getAdapter() is the adapter this binder belongs to
                InputItem item = (InputItem) EditPropertyBinder.this.getAdapter().getItems().get(pos);
                // The list item is updated before the provider is notified, so the argument and
                // the list already hold the same new value.
                item.value = s.toString();
                settingsProvider.afterChangedListener(item.id, item.value);
            }
        };

        EditPropertyHolder(View root) {
            super(root);
            titleView = (TextView) root.findViewById(R.id.title);
            valueEditText = (EditText) root.findViewById(R.id.value);
        }

        public void setModel(InputItem item) {
            titleView.setText(item.title);
            // Disabling the field and removing the watcher first keeps the text cleared and set
            // below from being written into the item or reported as an edit.
            valueEditText.setEnabled(false);
            valueEditText.removeTextChangedListener(textWatcher);

            applySettings(item);

            valueEditText.setHint(item.hint);
            valueEditText.setText(item.value);
            valueEditText.addTextChangedListener(textWatcher);
            // The watcher is attached again only after the item's own value is in place; the field
            // is then enabled according to item.enabled.
            valueEditText.setEnabled(item.enabled);
        }

        private void applySettings(InputItem item) {
            EditTextSettings settings = settingsProvider.getEditTextSettings(item);
            // A provider that returns null gets the default settings.
            if(settings == null){
                settings = new EditTextSettings();
            }
            // Clears the previous row's text before the input type and filters change.
            valueEditText.setText("");

            valueEditText.setFocusable(settings.editable);
            valueEditText.setFocusableInTouchMode(settings.editable);
            valueEditText.setInputType(settings.inputType);
            valueEditText.setSingleLine(settings.singleLine);
            if(!settings.singleLine){
                valueEditText.setLines(settings.lines);
                valueEditText.setMaxLines(settings.maxLines >= settings.lines ? settings.maxLines : Integer.MAX_VALUE);
                valueEditText.setHorizontallyScrolling(false);
            }

            // Filters are emptied first, so a recycled holder drops the previous item's filters
            // when the new settings have none.
            valueEditText.setFilters(new InputFilter[0]);
            if(settings.filters != null){
                valueEditText.setFilters(settings.filters);
            }

        }

    }

}
