/*
 * Shows a one-group form of option pickers and text fields in a RecyclerView and wires the apply
 * button. onCreateView inflates the layout and then calls setupFieldList. That method fills the
 * per-field edit settings map before building the adapter, so the settings provider can look
 * entries up when rows bind. FormField ordinals serve as the ids that link the text items built in
 * buildItems to their settings in initEditTextSettings. The presenter reaches the fragment through
 * setPresenter.
 */
package com.bralevex.tcbox.flashdrawer.taxation.apply.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.taxation.apply.ui.contract.ApplyInvoicePresenter;
import com.bralevex.tcbox.flashdrawer.taxation.apply.ui.contract.ApplyInvoiceView;
import com.bralevex.tcbox.flashdrawer.widget.form.binder.DividerBinder;
import com.bralevex.tcbox.flashdrawer.widget.form.binder.EditTextBinder;
import com.bralevex.tcbox.flashdrawer.widget.form.binder.EditTextSettings;
import com.bralevex.tcbox.flashdrawer.widget.form.binder.OptionBinder;
import com.bralevex.tcbox.flashdrawer.widget.form.binder.SubtitleBinder;
import com.bralevex.tcbox.flashdrawer.widget.form.binder.TextBinder;
import com.bralevex.tcbox.flashdrawer.widget.form.binder.TitleBinder;
import com.bralevex.tcbox.flashdrawer.widget.form.item.DividerItem;
import com.bralevex.tcbox.flashdrawer.widget.form.item.EditTextItem;
import com.bralevex.tcbox.flashdrawer.widget.form.item.FormBuilder;
import com.bralevex.tcbox.flashdrawer.widget.form.item.OptionItem;
import com.bralevex.tcbox.flashdrawer.widget.form.item.SubtitleItem;
import com.bralevex.tcbox.flashdrawer.widget.form.item.TextItem;
import com.bralevex.tcbox.flashdrawer.widget.form.item.TitleItem;
import com.bralevex.tcbox.ui.base.ViewFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

public class ApplyInvoiceFragment extends ViewFragment implements ApplyInvoiceView {
    /**
     * Stored when setPresenter is called.
     */
    private ApplyInvoicePresenter mPresenter;

    private MultiTypeAdapter adapter;
    private OptionBinder.OptionListener optionListener = new OptionBinder.OptionListener() {
        @Override
        public boolean onSelectedChanged(OptionItem item, int oldIdx, int newIdx) {
            return false;
        }

        @Override
        public void onRightButtonClicked(OptionItem item) {

        }
    };

    private EditTextBinder.EditTextSettingsProvider editTextSettingsProvider = new EditTextBinder.EditTextSettingsProvider() {
        @Override
        public EditTextSettings getEditTextSettings(EditTextItem item) {
            // The lookup uses the item's id, so an id with no map entry yields null; only the
            // three ids registered in initEditTextSettings have settings.
            return editTextSettingsMap.get(item.id);
        }
    };

    /**
     * Keys are FormField ordinals. The map must be filled before rows bind, which setupFieldList
     * ensures by calling initEditTextSettings first.
     */
    private Map<Integer, EditTextSettings> editTextSettingsMap = new HashMap<>();

    private View.OnClickListener applyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dispatches on the clicked view's id. Only the doApply button is handled, and any
            // other id falls through with no effect.
            switch (v.getId()) {
                case R.id.doApply:
                    onApplyClicked();
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.page_apply_invoice, container, false);
        setToolbar(view, R.id.toolbar, true);
        setupFieldList(view);
        return view;
    }

    private void setupFieldList(View root) {
        // Runs first because the EditText binder's settings provider reads this map when it binds
        // rows.
        initEditTextSettings();

        // Every item class that buildItems can produce needs a binder registered below before the
        // adapter is attached to the list.
        adapter = new MultiTypeAdapter(buildItems());
        adapter.register(TextItem.class, new TextBinder());
        adapter.register(SubtitleItem.class, new SubtitleBinder());
        adapter.register(TitleItem.class, new TitleBinder());
        adapter.register(DividerItem.class, new DividerBinder());
        adapter.register(OptionItem.class, new OptionBinder(optionListener));
        adapter.register(EditTextItem.class, new EditTextBinder(editTextSettingsProvider));
        RecyclerView fieldView = (RecyclerView) root.findViewById(R.id.fieldList);
        fieldView.setAdapter(adapter);
        // A LinearLayoutManager lays the form rows out as a single vertical list.
        fieldView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The apply button lives outside the list, so it is wired directly from the inflated root.
        root.findViewById(R.id.doApply).setOnClickListener(applyClickListener);
    }

    private Items buildItems() {
        FormBuilder builder = new FormBuilder();
        FormBuilder.FormGroup group = new FormBuilder.FormGroup("applyForm", 1);
        // One list is reused for every option item: it is cleared and refilled before each
        // following OptionItem is built.
        List<String> options = new ArrayList<>();
        options.add("10004-增值税专票");
        options.add("10007-增值税普票");
        options.add("90025-卷式发票");
        options.add("90026-增值税普通发票（电子）");
        OptionItem item = new OptionItem("发票种类", "请选择发票种类", options, 0);
        item.enabledRightButton = true;
        group.add(item);

        EditTextItem editTextItem = new EditTextItem("申领数量", "", "需要申领的发票的数量，单位：本或卷");
        // The ordinal becomes the item id, which selects its settings. For example, APPLY_NUMBER
        // has ordinal 1 and gets the numeric, four-character settings.
        editTextItem.id = FormField.APPLY_NUMBER.ordinal();
        group.add(editTextItem);

        options.clear();
        options.add("张三");
        options.add("李四");
        // The leading full-width space pads this three-character label to the four-character width
        // of the other labels.
        item = new OptionItem("　申领人", "请选择", options, 0);
        group.add(item);

        options.clear();
        options.add("身份证");
        options.add("护照");
        options.add("军官证");
        options.add("其它证件");
        item = new OptionItem("证件类型", "请选择", options, 0);
        group.add(item);

        editTextItem = new EditTextItem("证件号码", "", "请输入证件的号码");
        editTextItem.id = FormField.CRED_SN.ordinal();
        group.add(editTextItem);

        options.clear();
        options.add("自行领取");
        options.add("快递邮寄");
        item = new OptionItem("领票方式", "请选择申领人", options, 0);
        group.add(item);

        options.clear();
        options.add("王五");
        item = new OptionItem("　收件人", "请选择收件人", options, 0);
        group.add(item);

        editTextItem = new EditTextItem("邮寄信息", "", "请输入详细的邮寄地址");
        editTextItem.id = FormField.ADDRESS.ordinal();
        group.add(editTextItem);

        // The group is added to the builder, and refresh then produces the flat Items list that
        // the adapter consumes.
        builder.putGroup(group);
        return builder.refresh().getItems();
    }

    private void initEditTextSettings() {
        EditTextSettings settings = new EditTextSettings();
        // Limits input to four characters; combined with the number class, that allows at most
        // 9999.
        settings.filters = new InputFilter[]{new InputFilter.LengthFilter(4)};
        settings.inputType = InputType.TYPE_CLASS_NUMBER;
        editTextSettingsMap.put(FormField.APPLY_NUMBER.ordinal(), settings);

        settings = new EditTextSettings();
        // Text input with capital-letter mode, for credential numbers that contain letters.
        settings.inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS;
        editTextSettingsMap.put(FormField.CRED_SN.ordinal(), settings);

        settings = new EditTextSettings();
        // The address field is multi-line and grows to at most six lines.
        settings.singleLine = false;
        settings.maxLines = 6;
        settings.inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE;
        editTextSettingsMap.put(FormField.ADDRESS.ordinal(), settings);
    }

    private void onApplyClicked() {

    }

    @Override
    public void showApplyInfo() {

    }

    @Override
    public void setPresenter(ApplyInvoicePresenter presenter) {
        mPresenter = presenter;
    }

    /**
     * buildItems and initEditTextSettings both call ordinal() at runtime, so their ids stay
     * matched if the constants are reordered. Only APPLY_NUMBER, CRED_SN and ADDRESS are used as
     * ids here.
     */
    public enum FormField {
        INVOICE_KIND,
        APPLY_NUMBER,
        APPLICANT,
        CRED_TYPE,
        CRED_SN,
        FETCH_TYPE,
        MOBILE,
        ADDRESS
    }
}
