/*
 * Form screen for adding or editing one goods entry: the presenter fills it through showEditGoods
 * and the list setters, the user edits text fields and picks tax rate, tax type and discount
 * reason from dialogs, and buildEditItem folds the form back into a GoodsModel for checking and
 * saving. The three pickers are coupled through taxRateIndex, taxTypeIndex and
 * discountReasonIndex, so choosing one can rewrite or lock the others. onResume starts the
 * presenter behind a cancelable waiting dialog, onPause hands the current form state to the
 * presenter, and save results come back through showSaveSuccess or showSaveError. A tax-code
 * picker activity is launched with request code 10 and its result is handled in onActivityResult.
 */
package com.bralevex.tcbox.flashdrawer.goods.goodsmanager.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.data.TaxNumberFormat;
import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.base.AppConfig;
import com.bralevex.tcbox.flashdrawer.dialog.DecimalInputFilter;
import com.bralevex.tcbox.flashdrawer.dialog.InputFilters;
import com.bralevex.tcbox.flashdrawer.goods.goodsmanager.ui.model.GoodsModel;
import com.bralevex.tcbox.flashdrawer.goods.spbm.domain.model.ISpbmModel;
import com.bralevex.tcbox.flashdrawer.goods.spbm.ui.SpbmActivity;
import com.bralevex.tcbox.spbm.model.BmYhzc;
import com.bralevex.tcbox.spbm.model.SpbmItem;
import com.bralevex.tcbox.ui.base.ViewFragment;
import com.bralevex.tcbox.ui.widget.ClearEditText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GoodsInfoEditFragment extends ViewFragment implements View.OnClickListener, TextView.OnEditorActionListener, GoodsManagerContract.View2 {

    private ClearEditText nameEdit;
    private ClearEditText discountEdit; //折扣
    private ClearEditText priceEdit; //单价
    private ClearEditText unitEdit; //单位
    private ClearEditText specEdit; //规格型号
    private TextView taxRateView; //税率
    private TextView goodsCodeView; //商品编码
    private TextView taxTypeView; //免税类型
    private TextView discountReasonView; //优惠类型
    private TextView spbmAbbrView; // 商品编码简称
    private Button saveButton;
    private CheckedTextView taxIncludedBox; //含税标志

    private TaxNumberFormat formatter = new TaxNumberFormat();
    private GoodsManagerContract.Presenter mPresenter;

    /**
     * Runs parallel to discountReasonList; both are rebuilt together in setYhzlList, so a position
     * in one names the same entry in the other.
     */
    private String[] discountReasons = {};
    private String[] taxTypeNames = {};
    /**
     * Rate labels such as "3%", split from a list string; the whole array is replaced whenever
     * splitTaxRates runs.
     */
    private String[] taxRates = {};

    private List<ISpbmModel> spbmModels = new ArrayList<>();

    private LinearLayout taxRateLayout;
    private LinearLayout goodsCodeLayout;
    private LinearLayout taxTypeLayout;
    private LinearLayout discountReasonLayout;
    private View spbmIndicator;

    /**
     * Selected positions in taxRates, taxTypeNames and discountReasons; -1 means nothing chosen,
     * which itemAt turns into an empty label.
     */
    private int taxRateIndex = -1;
    private int taxTypeIndex = -1;
    private int discountReasonIndex = -1;

    /**
     * The model being edited; buildEditItem writes the form into this same instance rather than a
     * new one.
     */
    private GoodsModel editItem;
    /**
     * List position of the edited item, negative when adding a new one; passed back to the
     * presenter on save and on pause.
     */
    private int goodsIndex;

    private List<BmYhzc> discountReasonList = new ArrayList<>();
    /**
     * Taken from the loaded item's zxbm and written back unchanged by buildEditItem.
     */
    private String customCode = "";

    public static GoodsInfoEditFragment newInstance() {
        GoodsInfoEditFragment fragment = new GoodsInfoEditFragment();

        return fragment;
    }

    @Override
    public void setPresenter(GoodsManagerContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        // Works on its own copy of the tax-type labels; positions 0 and 3 drive special cases in
        // the pickers below.
        taxTypeNames = Arrays.copyOf(AppConfig.TAX_FREE_TYPE_NAMES, AppConfig.TAX_FREE_TYPE_NAMES.length);
    }

    @Override
    public void onResume() {
        super.onResume();

        setWaitingDialogDelayShow(300);
        // Operation id 17 ties this dialog to cancelAction, where cancelling stops the load and
        // leaves the page.
        showWaitingDialog("正在加载商品编码数据，请稍候...", 17);

        mPresenter.start();
    }

    @Override
    public void onPause() {
        super.onPause();

        hideSoftKeyboard();

        // The form is folded into the model and sent on every pause, so edits reach the presenter
        // even without pressing save.
        GoodsModel editItem = buildEditItem();
        mPresenter.onPause(editItem, goodsIndex);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.page_edit_goodsinfo, container, false);

        bindViews(view);
        setupInputFilters();

        return view;
    }

    private void setupInputFilters() {
        // Price input passes through a decimal filter plus a hard cap of 13 characters.
        InputFilter[] priceInputFilters = new InputFilter[]{
                new DecimalInputFilter(13, 8),
                new InputFilter.LengthFilter(13)
        };
        // The discount filter also takes a 100.0 argument, with a 5-character cap.
        InputFilter[] discountInputFilters = new InputFilter[]{
                new DecimalInputFilter(5, 2, 100.0),
                new InputFilter.LengthFilter(5)
        };

        priceEdit.setFilters(priceInputFilters);
        discountEdit.setFilters(discountInputFilters);
    }

    private void bindViews(View view) {
        nameEdit = (ClearEditText) view.findViewById(R.id.name);
        priceEdit = (ClearEditText) view.findViewById(R.id.price);
        unitEdit = (ClearEditText) view.findViewById(R.id.unit);
        specEdit = (ClearEditText) view.findViewById(R.id.squ);
        discountEdit = (ClearEditText) view.findViewById(R.id.discount);
        saveButton = (Button) view.findViewById(R.id.save);

        //region 选择按钮
        taxRateLayout = (LinearLayout)view.findViewById(R.id.tax_rate_layout);
        taxRateLayout.setOnClickListener(this);

        goodsCodeLayout = (LinearLayout)view.findViewById(R.id.choose_goods_code_layout);
        goodsCodeLayout.setOnClickListener(this);

        taxTypeLayout = (LinearLayout)view.findViewById(R.id.tax_type_layout);
        taxTypeLayout.setOnClickListener(this);

        discountReasonLayout = (LinearLayout)view.findViewById(R.id.off_idea_layout);
        discountReasonLayout.setOnClickListener(this);
        //endregion

        //商品编码选择提示
        spbmIndicator = view.findViewById(R.id.select_spbm_indicator);

        spbmAbbrView = (TextView) view.findViewById(R.id.spbmjc);
        goodsCodeView = (TextView) view.findViewById(R.id.choose_goods_code);
        taxTypeView = (TextView) view.findViewById(R.id.tax_type);
        taxRateView = (TextView) view.findViewById(R.id.tax_rate);
        discountReasonView = (TextView) view.findViewById(R.id.off_idea);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();

                GoodsModel editGoods = buildEditItem();

                // Validation runs in the presenter; on error nothing is saved and only the message
                // is shown.
                ErrorInfo errorInfo = mPresenter.checkGoodsInfo(editGoods);
                if (errorInfo.hasError()) {
                    showLongToast(errorInfo.text);
                } else {
                    // The button stays disabled until showSaveSuccess or showSaveError re-enables
                    // it, which blocks a second save while one is running; 18 is the save
                    // operation id used by cancelAction.
                    saveButton.setEnabled(false);

                    setWaitingDialogDelayShow(300);
                    showWaitingDialog("正在保存...", 18);

                    mPresenter.saveGoodsInfo(editGoods, goodsIndex);
                }
            }
        });

        taxIncludedBox = (CheckedTextView) view.findViewById(R.id.hsbz);
        // Tax-included starts checked; showEditGoods later sets it from the item.
        taxIncludedBox.setChecked(true);
        taxIncludedBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckedTextView textView = (CheckedTextView) v;
                // Toggled by hand on each click.
                textView.setChecked(!textView.isChecked());
            }
        });

        nameEdit.setRawInputType(InputType.TYPE_CLASS_TEXT);
        nameEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        nameEdit.setOnEditorActionListener(this);

        //商品名称字符过滤
        nameEdit.setFilters(InputFilters.getGoodsNameFilters());

        //规格型号符号过滤
        specEdit.setFilters(InputFilters.getSpecificationsFilters());

        //计量单位过滤
        unitEdit.setFilters(InputFilters.getMeasuringUnitFilters());
    }

    private void openSpbmPicker(){
        Intent intent = new Intent(getActivity(), SpbmActivity.class);
        // Asks SpbmActivity to run in selection mode; the result arrives in onActivityResult under
        // request code 10.
        intent.putExtra("DO_SELECT_SPBM", true);
        startActivityForResult(intent, 10);
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();

        if (vid == R.id.choose_goods_code_layout) {
            openSpbmPicker();
        }
        else if (vid == R.id.tax_rate_layout) {
            // Each dialog lists the current array and passes the tapped position, which becomes
            // the stored index.
            new MaterialDialog.Builder(getActivity())
                    .cancelable(true)
                    .items(taxRates)
                    .itemsColor(getResources().getColor(R.color.color_text_Large))
                    .itemsCallback(new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog dialog, View view, int position, CharSequence text) {
                            onTaxRateSelected((String)text, position);
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
        else if (vid == R.id.tax_type_layout) {
            new MaterialDialog.Builder(getActivity())
                    .cancelable(true)
                    .items(taxTypeNames)
                    .itemsColor(getResources().getColor(R.color.color_text_Large))
                    .itemsCallback(new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog dialog, View view, int position, CharSequence text) {
                            onTaxTypeSelected((String) text, position);
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
        else if (vid == R.id.off_idea_layout) {
            new MaterialDialog.Builder(getActivity())
                    .cancelable(true)
                    .items(discountReasons)
                    .itemsColor(getResources().getColor(R.color.color_text_Large))
                    .itemsCallback(new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog dialog, View view, int position, CharSequence text) {
                            onDiscountReasonSelected((String) text, position);
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    }

    private void onTaxRateSelected(String value, int which) {
        taxRateView.setText(value);
        taxRateIndex = which;

        float taxRateValue = getTaxRateValue();

        // A zero rate turns type 0 into type 3 and keeps any other type; a nonzero rate always
        // resets the type to 0. E.g. picking "0%" while type 0 is set gives type 3, while picking
        // "13%" gives type 0.
        if(taxRateValue == 0) {
            taxTypeIndex = (taxTypeIndex == 0) ? 3 : taxTypeIndex;
        }
        else {
            taxTypeIndex = 0;
        }

        // itemAt yields an empty label while taxTypeIndex is still -1.
        taxTypeView.setText(itemAt(taxTypeNames, taxTypeIndex));
    }


    private void onTaxTypeSelected(String name, int which) {
        taxTypeView.setText(name);
        // The index is stored before setTaxRateValue below, so the nested onTaxRateSelected sees
        // the new nonzero type and keeps it instead of resetting it.
        taxTypeIndex = which;

        if (taxTypeIndex == 3) {
            // Type 3 selects the first discount reason through the same path as picking it in the
            // dialog.
            applyDiscountReason(discountReasons[0]);
        }

        if (which == 0) {
            setTaxRateEnabled(true);
        }
        else {
            // Any type other than 0 forces a zero rate and locks the rate picker.
            setTaxRateValue(0);
            setTaxRateEnabled(false);
        }
    }


    private void onDiscountReasonSelected(String name, int which) {
        discountReasonView.setText(name);

        discountReasonIndex = which;
        // Relies on discountReasonList matching discountReasons position for position.
        BmYhzc yhzc = discountReasonList.get(which);

        // The presenter receives the tax rates attached to this reason.
        mPresenter.updateYhzcTaxrateList(yhzc.taxRates);

        // This reason pins the rate at 1.5%, forces tax-included and locks both, and moves type 3
        // back to type 0 before locking the type picker.
        if (yhzc.name.equals("按5%简易征收减按1.5%计征")) {

            setTaxRateValue(0.015f);
            setTaxRateEnabled(false);

            setTaxIncludedChecked(true);
            setTaxIncludedEnabled(false);

            //如果是免税选项，自动修改免税类型为普通
            if(taxTypeIndex == 3) {
                setTaxType(0);
            }

            setTaxTypeEnabled(false);
        }
        else {

            // Any other reason unlocks all three controls and, only when the type is 0, resets the
            // rate to 3%.
            if (taxTypeIndex == 0) {
                setTaxRateValue(0.03f);
            }

            setTaxRateEnabled(true);
            setTaxIncludedEnabled(true);
            setTaxTypeEnabled(true);
        }
    }

    private void applyDiscountReason(String reasonLabel) {
        // An unknown or empty label, such as an item with no stored reason, falls back to the
        // first reason at index 0.
        int index = indexOfItem(discountReasons, reasonLabel);
        if (index < 0) {
            reasonLabel = itemAt(discountReasons, 0);
            index = 0;
        }

        onDiscountReasonSelected(reasonLabel, index);
    }

    private void setTaxType(int idx) {
        // Out-of-range values, including -1, are clamped to type 0.
        if (idx < 0 || idx >= taxTypeNames.length) {
            idx = 0;
        }

        taxTypeIndex = idx;
        taxTypeView.setText(taxTypeNames[idx]);
    }

    private void setTaxRateValue(double rateValue) {
        // The fraction is scaled to percent before formatting, e.g. 0.015 becomes 1.5, and a
        // percent sign is appended to match the labels in taxRates.
        String rateText = TaxNumberFormat.getInstance().formatTaxRate(rateValue * 100);

        setTaxRateText(rateText + "%");
    }

    private void setTaxRateText(String taxRateText) {
        // Lookup is by exact text, so a rate absent from taxRates gets index -1 and later reads
        // back as 0 from getTaxRateValue; the change then flows through onTaxRateSelected like a
        // dialog pick.
        taxRateIndex = indexOfItem(taxRates, taxRateText);
        taxRateView.setText(taxRateText);

        onTaxRateSelected(taxRateText, taxRateIndex);
    }

    private double parseDiscount() {
        String discountText = discountEdit.getText().toString().trim();

        // Empty text or the literal "无" counts as no discount.
        if (discountText.isEmpty() || "无".equals(discountText)) {
            return 0d;
        }

        return TaxNumberFormat.parseDouble(discountText);
    }

    private float getTaxRateValue() {
        // An unselected or out-of-range index gives an empty label and a rate of 0.
        String taxRateText = itemAt(taxRates, taxRateIndex);
        if (TextUtils.isEmpty(taxRateText)) {
            return 0f;
        }

        String taxRatePart = taxRates[taxRateIndex].replace("%", "");
        // Strips the percent sign and divides by 100, e.g. "13%" gives 0.13.
        float rateValue = TaxNumberFormat.parseFloat(taxRatePart) / 100.0f;

        return rateValue;
    }

    //////////////////////////////////////////////////////////////////
    @Override
    public boolean isActive() {
        // Active only while attached to its activity.
        return isAdded();
    }

    @Override
    public void showEditGoods(GoodsModel editItem, int index) {

        goodsIndex = index;
        String title = "";

        // A negative index means a new item; the tax-code picker is usable only when adding and is
        // locked when editing.
        if (index < 0) {
            title = getString(R.string.add_goods_info);
            mPresenter.upFragmentTitle(title);

            goodsCodeLayout.setEnabled(true);
            spbmIndicator.setVisibility(View.VISIBLE);
        }
        else {
            title = getString(R.string.edit_goods_info);
            mPresenter.upFragmentTitle(title);

            goodsCodeLayout.setEnabled(false);
            spbmIndicator.setVisibility(View.GONE);
        }

        this.editItem = editItem;

        nameEdit.setText(editItem.name);

        // A zero or negative price shows an empty field rather than a number.
        if (editItem.price <= 0) {
            priceEdit.setText("");
        }
        else {
            priceEdit.setText(formatter.formatTaxPrice(editItem.price));
        }
        taxIncludedBox.setChecked(editItem.hsbz);
        unitEdit.setText(editItem.unit);
        if (editItem.discount == 0) {
            discountEdit.setText("");
        }
        else {
            String discountText = formatter.formatDiscount(editItem.discount);
            discountEdit.setText(discountText);
        }

        this.customCode = editItem.zxbm;

        if (!TextUtils.isEmpty(editItem.taxSku)) {

            String sku = editItem.taxSku;
            // The display name is looked up from the first 19 characters of the code, so a
            // non-empty taxSku must be at least that long.
            String skuName = mPresenter.getSpbmsNameByCode(sku.substring(0, 19));
            goodsCodeView.setText(skuName);


            spbmAbbrView.setText(editItem.spbmJc);
        }

        specEdit.setText(editItem.ggxh);

        // Order matters: the rate list is loaded before the reason and rate lookups, the stored
        // rate is applied after the reason so it overrides the 3% default, and the stored type is
        // set last so it wins over types derived along the way.
        splitTaxRates(editItem.kysl);
        applyDiscountReason(editItem.yhlx);
        setTaxRateValue(editItem.taxRate);

        setTaxType(editItem.lslbs);

        // Codes that SpbmItem reports as duty-free lock the rate, type and discount-reason
        // pickers; otherwise all three are unlocked, even if the stored discount reason locked
        // some of them above.
        if (SpbmItem.isDutyFreeSpbm(editItem.taxSku)) {
            setTaxControlsEnabled(false);
        }
        else {
            setTaxControlsEnabled(true);
        }
    }

    private void setTaxControlsEnabled(boolean enabled) {
        setTaxRateEnabled(enabled);
        setTaxTypeEnabled(enabled);
        setDiscountEnabled(enabled);
    }

    private void setTaxRateEnabled(boolean enabled) {
        taxRateView.setEnabled(enabled);
        taxRateLayout.setEnabled(enabled);
    }

    private void setTaxIncludedChecked(boolean checked) {
        taxIncludedBox.setChecked(checked);
    }

    private void setTaxIncludedEnabled(boolean enabled) {
        taxIncludedBox.setEnabled(enabled);
    }

    private void setTaxTypeEnabled(boolean enabled) {
        taxTypeView.setEnabled(enabled);
        taxTypeLayout.setEnabled(enabled);
    }

    private void setDiscountEnabled(boolean enabled) {
        discountReasonView.setEnabled(enabled);
        discountReasonLayout.setEnabled(enabled);
    }

    private void splitTaxRates(String taxRateListText) {

        // Splits on the ideographic comma, e.g. "3%、1%" gives {"3%", "1%"}; taxRateIndex is left
        // as is and now points into the new array.
        taxRates = taxRateListText.split("、");
    }

    @Override
    public void showSaveSuccess() {
        hideWaitingDialog();
        // Re-enables the button that was disabled when the save started.
        saveButton.setEnabled(true);

        showShortToast(getString(R.string.edit_goods_success));

        showPrevPage();
    }

    @Override
    public void showSaveError(String text) {

        hideWaitingDialog();
        saveButton.setEnabled(true);

        showLongToast(text);
    }

    public void clearGoods() {
        // Returns quietly before onCreateView has bound the views; only the text fields and code
        // label are reset, not the tax pickers.
        if (nameEdit == null) {
            return;
        }
        goodsCodeView.setText("请选择商品编码");
        nameEdit.setText("");
        priceEdit.setText("");
        unitEdit.setText("");
        discountEdit.setText("");
    }

    //////////////////////////////////////////////////////////////////
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        // Only the Next action is consumed; any other action falls back to default handling.
        if (actionId != EditorInfo.IME_ACTION_NEXT) {
            return false;
        }

        focusNextOnDone(v);
        return true;
    }

    private void focusNextOnDone(View v) {
        // Only the name field has a next target, the price field.
        if (v == nameEdit) {
            priceEdit.requestFocus();
        }
    }

    private GoodsModel buildEditItem() {

        // Creates a model when none was shown yet, so a pause or save before showEditGoods still
        // yields an item.
        if (editItem == null) {
            editItem = new GoodsModel();
        }

        GoodsModel item = editItem;
        item.name = nameEdit.getText().toString();

        String priceText = priceEdit.getText().toString().trim();
        item.price = TaxNumberFormat.parseDouble(priceText);

        item.hsbz = taxIncludedBox.isChecked();
        item.discount = parseDiscount();

        item.taxRate = getTaxRateValue();
        item.lslbs = taxTypeIndex;
        item.mslx = itemAt(taxTypeNames, taxTypeIndex);

        // Index 0 is treated like no selection, so the first reason is stored as an empty type
        // with flag 0; any later reason sets the flag to 1.
        item.yhlx = discountReasonIndex <= 0 ? "" : itemAt(discountReasons, discountReasonIndex);
        item.yhzcbs = item.yhlx.length() > 0 ? 1 : 0;

        item.unit = unitEdit.getText().toString();

        // Codes of 19 or more characters keep only their first 19.
        if (item.taxSku.length() > 18) {

            item.taxSku = item.taxSku.substring(0, 19);
        }
        item.zxbm = customCode;
        item.spbmJc = spbmAbbrView.getText().toString();

        // gid takes the list position, negative for a new item.
        item.gid = goodsIndex;

        item.ggxh = specEdit.getText().toString().trim();

        return item;
    }

    private String itemAt(String[] array, int index) {

        // Any out-of-range index, including -1, returns an empty string instead of throwing.
        if (index < 0 || index >= array.length) {
            return "";
        }
        else {
            return array[index];
        }
    }

    private int indexOfItem(String[] array, String item) {

        // Returns the first exact match, or -1 when absent.
        int index = -1;

        for (int i = 0; i < array.length; i++) {
            if (item.equals(array[i])) {
                index = i;
                break;
            }
        }

        return index;
    }

    @Override
    public boolean isNameOK(String name) {
        String regExp = "^[\\u4e00-\\u9fa5a-zA-Z0-9]+$";
        Pattern p = Pattern.compile(regExp);

        Matcher m = p.matcher(name);

        return m.matches();
    }

    @Override
    public void updateTaxRateList(String taxRates) {
        splitTaxRates(taxRates);
    }

    @Override
    public void setYhzlList(List<BmYhzc> list) {
        // A null list is ignored and the previous reasons are kept.
        if(list == null) return;

        discountReasonList.clear();
        discountReasonList.addAll(list);

        // Names are copied in order so discountReasons[i] labels discountReasonList.get(i).
        discountReasons = new String[list.size()];

        for(int i = 0; i < list.size(); i++) {
            discountReasons[i] = list.get(i).name;
        }
    }

    @Override
    public void showLoadSpbmSuccess() {
        hideWaitingDialog();
    }


    @Override
    public void showLoadSpbmFailed(String text) {
        hideWaitingDialog();

        showLongToast(text);
    }

    @Override
    public void showSpbmLoading() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Matches the request code used in openSpbmPicker.
        if(requestCode == 10) { //商品编码选择结果返回
            if(resultCode == Activity.RESULT_OK) { //选择成功

                ISpbmModel selectedItem = (ISpbmModel )data.getSerializableExtra("SPMB_SELECT_ITEM");

                goodsCodeView.setText((selectedItem.SPMC));
                spbmAbbrView.setText(selectedItem.SPBMJC);

                if(editItem != null) {
                    // The presenter is told only when an item exists and the code changed; picking
                    // the same code updates just the labels, and this early return also skips
                    // super.onActivityResult.
                    if( editItem.taxSku.equals(selectedItem.SPBM)) {
                        return;
                    }

                    mPresenter.updateSpbm(selectedItem);
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void cancelAction(int operationId) {
        // Ids match the waiting dialogs: 17 from onResume cancels the code load and leaves the
        // page, 18 from the save button cancels the save.
        switch (operationId) {
            case 17:
                mPresenter.cancelLoadSpbm();
                showPrevPage();
                break;
            case 18:
                mPresenter.cancelSaveGoods();
                break;
        }
    }
}
