/*
 * Shows a dialog for editing one goods line of an invoice. The line has a price (tax-exclusive or
 * tax-inclusive), a quantity, a tax rate, a discount and a total amount, and the tax amount is
 * shown read-only. The caller's item is copied when the dialog opens and all edits go into that
 * copy. Text watchers on each field, and the rate spinner, feed recalculate. recalculate works out
 * which of price, quantity or amount to derive through TaxGoodsHelper, based on which field
 * changed and when price, quantity and amount were last typed. An updating flag keeps its own
 * writes to the views from re-entering it. Save checks the discount and the amount, then passes
 * the copy to the ItemSaveListener.
 */
package com.bralevex.tcbox.flashdrawer.invoice.fillout.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.common.base.Preconditions;
import com.bralevex.tcbox.data.TaxNumberFormat;
import com.bralevex.tcbox.flashdrawer.base.BaseAppContext;
import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.data.settings.TaxDeviceSettings;
import com.bralevex.tcbox.flashdrawer.dialog.DecimalInputFilter;
import com.bralevex.tcbox.flashdrawer.invoice.viewmodel.TaxGoodsModel;
import com.bralevex.tcbox.spbm.model.SpbmItem;
import com.bralevex.tcbox.taxation.arith.TaxArith;
import com.bralevex.tcbox.taxation.arith.TaxPlaces;
import com.bralevex.tcbox.taxdevice.model.PageSpecs;
import com.bralevex.tcbox.ui.base.ViewUtils;
import com.bralevex.tcbox.ui.widget.ClearEditText;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Keeps the state of one open dialog in fields. Opening again through the same instance replaces
 * the model copy, the views and the dialog.
 */
public class GoodsEditDialog {
    /**
     * 保存商品信息
     */
    public interface ItemSaveListener {
        /**
         * 保存商品信息
         *
         * @param model 商品实体
         */
        void onItemModelSaveListener(TaxGoodsModel model);
    }

    /**
     * 重复标志
     * 当调用重新计算的所属地的TextWatcher会反复调用,用此标识来避免此情况发生
     */
    private boolean updating = false;

    /**
     * Replaced in setupFilters with an instance built from the device decimal places. The first
     * amount update in showEditDialog runs before setupFilters, so on an instance's first open
     * that update uses this default instance.
     */
    private TaxArith taxArith = new TaxArith();

    /**
     * Set by createSelGoodListDialog before anything else runs. It supplies the decimal places for
     * the input filters and for the amount update on save.
     */
    private PageSpecs taxDeviceInfo;
    private MaterialDialog dialog;
    private TextView nameView;

    private ClearEditText priceEdit;
    private ClearEditText countEdit;
    private Spinner rateSpinner;
    private ClearEditText amountEdit;
    private ClearEditText discountEdit;
    private CheckedTextView hsbzCheck;

    private TextView taxAmountView;

    private TaxGoodsModel goodsModel;
    private ArrayAdapter<String> rateAdapter;
    /**
     * Two filter sets are kept because the one price field holds either the tax-exclusive or the
     * tax-inclusive price. The hsbz click handler swaps them.
     */
    private InputFilter[] priceFilters;
    private InputFilter[] taxPriceFilters;

    /**
     * 重新计算的场景
     */
    private static final int SCENE_PRICE_CHANGE = 1;
    private static final int SCENE_QUANTITY_CHANGE = 2;
    private static final int SCENE_RATE_CHANGE = 4;
    private static final int SCENE_DISCOUNT_CHANGE = 8;
    private static final int SCENE_TAX_PRICE_CHANGE = 16;
    private static final int SCENE_AMOUNT_CHANGE = 64;

    /**
     * Flags are OR-ed into updateAction. Of PRICE and QUANTITY only one is applied, with PRICE
     * checked first. AMOUNT recomputes the amount and rewrites its field. ALL recomputes it in the
     * model only, leaving the field the user may be typing in untouched.
     */
    private static final int UPDATE_PRICE = 1;
    private static final int UPDATE_QUANTITY = 2;
    private static final int UPDATE_ALL = 32;
    private static final int UPDATE_AMOUNT = 64;

    /**
     * 总金额编辑框文本改变监听
     *
     */
    private TextWatcher amountWatcher = new TextWatcher() {

        // Also fires when recalculate writes amountEdit. The model field is then set to the same
        // text, and the updating guard stops the nested recalculation.
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            goodsModel.totalAmount = s.toString();
            recalculate(SCENE_AMOUNT_CHANGE);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * 折扣编辑框文本改变监听
     *
     */
    private TextWatcher discountWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Rewrites the model's discount text, then recalculates the amount while keeping price
            // and quantity.
            goodsModel.discount = s.toString();
            recalculate(SCENE_DISCOUNT_CHANGE);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * 数量编辑框文本改变监听
     *
     */
    private TextWatcher quantityWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Stores the raw text in the model first, so recalculate derives from what is on
            // screen.
            goodsModel.quantity = s.toString();
            recalculate(SCENE_QUANTITY_CHANGE);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * 单价编辑框文本改变监听
     */
    private TextWatcher priceWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Goes through onPriceInput so the text is parsed into price or taxPrice, depending on
            // hsbz, before recalculating.
            onPriceInput(s.toString());
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * 保存触发Update的输入操作的最后时间
     */
    private long priceTime = 0;
    /**
     * Zero means the field has not been typed in since the dialog opened, or the price was
     * cleared. Otherwise the value is the time of the last such edit, and the values are compared
     * to tell which field the user touched last.
     */
    private long quantityTime = 0;
    private long amountTime = 0;

    /**
     * Records whether the model's price was empty on open. A quantity change with no amount typed
     * then derives the price instead of the amount.
     */
    private boolean emptyPriceAtStart = false;
    private boolean emptyQuantityAtStart = false;

    /**
     * Builds the input filters from the device's decimal places. For price, quantity and amount,
     * each set pairs a DecimalInputFilter with a length limit of the same total width. The
     * discount filter takes literal limits.
     */
    private void setupFilters() {
        InputFilter[] discountFilters = new InputFilter[] {
                new DecimalInputFilter(5, 2, 100.0)
        };

        TaxPlaces decimalPlaces = taxDeviceInfo.decimalPlaces;

        priceFilters = new InputFilter[] {
                new DecimalInputFilter(decimalPlaces.price.totals, decimalPlaces.price.integers, decimalPlaces.price.decimals),
                new InputFilter.LengthFilter(decimalPlaces.price.totals)
        };

        // The tax-inclusive price allows 2 decimals whatever decimalPlaces.taxPrice.decimals says.
        // The hsbz click handler trims the price text to match.
        taxPriceFilters = new InputFilter[] {
                new DecimalInputFilter(decimalPlaces.taxPrice.totals, decimalPlaces.taxPrice.integers, 2),
                new InputFilter.LengthFilter(decimalPlaces.taxPrice.totals)
        };

        InputFilter[] quantityFilters = new InputFilter[]{
                new DecimalInputFilter(decimalPlaces.quantity.totals, decimalPlaces.quantity.integers, decimalPlaces.quantity.decimals),
                new InputFilter.LengthFilter(decimalPlaces.quantity.totals)
        };

        InputFilter[] amountFilters = new InputFilter[]{
                new DecimalInputFilter(decimalPlaces.amount.totals, decimalPlaces.amount.integers, decimalPlaces.amount.decimals),
                new InputFilter.LengthFilter(decimalPlaces.amount.totals)
        };

        // Must stay consistent with the swap in the hsbz click handler, or the field would accept
        // the other price's precision.
        if (goodsModel.hsbz) {
            priceEdit.setFilters(taxPriceFilters);
        } else {
            priceEdit.setFilters(priceFilters);
        }

        countEdit.setFilters(quantityFilters);
        amountEdit.setFilters(amountFilters);
        discountEdit.setFilters(discountFilters);

        // From here on, recalculate uses arithmetic with the device's decimal places.
        taxArith = new TaxArith(taxDeviceInfo.decimalPlaces);
    }

    /**
     * Guava's checkNotNull throws on a null pageSpecs before any view is built.
     */
    public void createSelGoodListDialog(Context context,
                                        final TaxGoodsModel item,
                                        final ItemSaveListener listener,
                                        @NonNull PageSpecs pageSpecs) {
        this.taxDeviceInfo = Preconditions.checkNotNull(pageSpecs);

        showEditDialog(context, item, listener);
    }

    /**
     * 显示编辑窗体
     *
     */
    private void showEditDialog(final Context context,
                                final TaxGoodsModel item,
                                final ItemSaveListener listener) {
        // Edits go to the object returned by copy(), and only that object reaches the listener.
        // Cancel therefore passes nothing back.
        goodsModel = item.copy();
        // Computes the amount and tax amount before the views are filled, so the fields open with
        // values consistent with price and quantity.
        TaxGoodsHelper.updateAmountFor(goodsModel, taxArith);

        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_edit_good, null);
        nameView = dialogView.findViewById(R.id.name);    // 名称
        priceEdit = dialogView.findViewById(R.id.price);  // 单价和含税单价
        countEdit = dialogView.findViewById(R.id.count);  // 数量
        rateSpinner = dialogView.findViewById(R.id.invoice_specification);    // 税率
        amountEdit = dialogView.findViewById(R.id.money);  // 金额和含税金额
        discountEdit = dialogView.findViewById(R.id.id_discount);
        taxAmountView = dialogView.findViewById(R.id.taxAmount);
        hsbzCheck = dialogView.findViewById(R.id.hsbz);
        Button cancel = dialogView.findViewById(R.id.cancel);
        Button saveBtn = dialogView.findViewById(R.id.save);

        nameView.setText(goodsModel.name);
        // The single price field shows taxPrice when hsbz is set and price otherwise.
        priceEdit.setText(goodsModel.hsbz ? goodsModel.taxPrice : goodsModel.price);
        countEdit.setText(goodsModel.quantity);
        discountEdit.setText(goodsModel.discount);
        amountEdit.setText(goodsModel.totalAmount);
        taxAmountView.setText(goodsModel.taxAmount);

        // Runs after the initial setText calls. Because TextView applies its filters on setText,
        // this keeps the model's starting values from being cut by them.
        setupFilters();

        priceEdit.setSelection(priceEdit.length());
        countEdit.setSelection(countEdit.length());
        discountEdit.setSelection(discountEdit.length());
        amountEdit.setSelection(amountEdit.length());

        // Watchers are attached only after the fields are filled, so populating them neither
        // recalculates nor sets any input timestamp.
        priceEdit.addTextChangedListener(priceWatcher);
        countEdit.addTextChangedListener(quantityWatcher);
        amountEdit.addTextChangedListener(amountWatcher);
        discountEdit.addTextChangedListener(discountWatcher);

        rateAdapter = new ArrayAdapter<String>(context, R.layout.spinner_item_device_info);
        rateAdapter.setDropDownViewResource(R.layout.spinner_item);
        loadRates(goodsModel, context);
        rateSpinner.setAdapter(rateAdapter);
        updateRateSpinner(goodsModel);
        rateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // An entry without a '%' (the zero-rate label) is stored as "0%".
                goodsModel.taxrate = getRateItem(i);
                recalculate(SCENE_RATE_CHANGE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        hsbzCheck.setChecked(goodsModel.hsbz);
        hsbzCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When switching to tax-inclusive, the text is cut to two decimals to match the
                // tax-price filter. For example, "12.3456" has '.' at 2, so 2+3=5 gives "12.34";
                // text without a '.' is kept whole.
                CheckedTextView hsbzCheck = (CheckedTextView) view;

                String priceText = priceEdit.getText().toString().trim();
                int cursor = priceText.length();
                if (!goodsModel.hsbz) {
                    int index = priceText.indexOf('.');
                    if (index >= 0) {
                        index += 3;
                        cursor = (index < cursor) ? index : cursor;
                    }
                }

                // The new state is read from the view before it is set explicitly below. The click
                // alone does not flip the check mark.
                goodsModel.hsbz = !hsbzCheck.isChecked();
                if (goodsModel.hsbz) {
                    priceEdit.setFilters(taxPriceFilters);
                } else {
                    priceEdit.setFilters(priceFilters);
                }
                hsbzCheck.setChecked(goodsModel.hsbz);

                priceText = priceText.substring(0, cursor);
                // The same digits are reinterpreted as the other kind of price; no tax conversion
                // is applied. onTaxPriceInput then recomputes only the amount.
                onTaxPriceInput(priceText);
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The edited copy is discarded and the listener is not called.
                dialog.dismiss();
                dialog = null;
            }
        });

        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Recomputes the amount with the device decimal places directly, so the checks
                // below see final figures.
                TaxGoodsHelper.updateAmountFor(goodsModel, taxDeviceInfo.decimalPlaces);
                BigDecimal d = TaxNumberFormat.parseBigDecimal(discountEdit.getText().toString());
                if (d.doubleValue() > 100) {
                    ViewUtils.showShortToast("商品折扣率不能大于100");
                    return;
                }
                // 有折扣率但折扣金额为0时不允许保存
                if (d.doubleValue() > 0) { //有折扣率
                    // For example, a small rate on a small amount whose discount total comes out
                    // as zero blocks saving.
                    double x = TaxNumberFormat.parseDouble(goodsModel.discountTotal);
                    if (x == 0) { //折扣额
                        ViewUtils.showShortToast("商品折扣金额为0，请修改商品的折扣");
                        return;
                    }
                }
                // If the price was typed since opening, it is applied to the model again.
                // Otherwise, when both price and quantity are blank but an amount is set, both
                // prices are cleared so an amount-only line is saved.
                String priceText = priceEdit.getText().toString().trim();
                if (!priceText.isEmpty() && priceTime > 0) {
                    onPriceInput(priceText);
                } else {
                    if (priceText.isEmpty() && countEdit.getText().toString().trim().isEmpty()
                            && !goodsModel.totalAmount.isEmpty() && !goodsModel.totalAmount.equals("0")) {
                        goodsModel.taxPrice = "";
                        goodsModel.price = "";
                    }
                }
                // A zero amount is accepted only when a discount total is present. Otherwise a
                // toast is shown and the dialog stays open.
                BigDecimal amount = TaxNumberFormat.parseBigDecimal(goodsModel.totalAmount);
                if (0 == amount.compareTo(BigDecimal.ZERO)) {
                    double discountTotal = TaxNumberFormat.parseDouble(goodsModel.discountTotal);
                    if (discountTotal != 0) {
                        dialog.dismiss();
                        dialog = null;
                        listener.onItemModelSaveListener(goodsModel);
                        return;
                    }
                    ViewUtils.showShortToast("商品含税金额不能为0");
                    return;
                }
                dialog.dismiss();
                dialog = null;
                listener.onItemModelSaveListener(goodsModel);
            }
        });

        // Brings the model's price fields in line with the shown text. For example, with hsbz set,
        // "10" becomes taxPrice "10" and price "".
        setPriceFromText(priceEdit.getText().toString().trim());
        // A dialog still open from an earlier call on this instance is closed before a new one is
        // built.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        if (dialog == null) {
            dialog = new MaterialDialog.Builder(context)
                    .customView(dialogView, false)
                    .cancelable(true)
                    .build();
        }
        dialog.show();

        // Reset after show, so no field counts as typed when editing starts.
        amountTime = 0;
        priceTime = 0;
        quantityTime = 0;

        //初始化时，把开启价和数量是否为空地初始状态记录下来
        emptyPriceAtStart = goodsModel.isEmptyPrice();
        emptyQuantityAtStart = goodsModel.isEmptyQuantity();
    }

    /**
     * Selects the model's rate, or entry 0 when it is not listed. The rate can only be changed
     * when the tax code is not a duty-free code.
     */
    private void updateRateSpinner(TaxGoodsModel item) {
        int index = indexOfRate(item.taxrate);
        rateSpinner.setSelection(index);

        if (SpbmItem.isDutyFreeSpbm(item.taxCode)) {
            rateSpinner.setEnabled(false);
        } else {
            rateSpinner.setEnabled(true);
        }
    }

    private String getRateItem(int i) {
        String s = rateAdapter.getItem(i);
        if (s.contains("%")) {
            return s;
        }
        return "0%";
    }

    /**
     * Compares whole display strings exactly, so "13%" only matches an entry formatted the same
     * way. With no match it returns 0.
     */
    private int indexOfRate(String rate) {
        int index = 0;
        int count = rateAdapter.getCount();
        for (int i = 0; i < count; ++i) {
            if (rate.equals(rateAdapter.getItem(i))) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * spinner设置税率：合并商品可用税率与税盘税率
     *
     */
    private void loadRates(TaxGoodsModel model, Context context) {
        boolean hasZeroRate = false;

        String fpLxDm = TaxDeviceSettings.getInstance().getFpLxDm();
        List<Float> allRates = BaseAppContext.getInstance().getTaxHostInfo().getTaxDiskInfo().getTaxRates(fpLxDm);

        List<Float> rates = mergeRates(model.kysl, allRates);

        // Boxing makes this remove(Object), not remove by index. Only a value exactly equal to
        // 0.015f is removed.
        if (rates.contains(0.015f)) {
            rates.remove(0.015f);
        }

        // Zero is taken out of the sorted list so it can be added first with its own label. That
        // label may lack a '%', which getRateItem maps back to "0%".
        if (rates.contains(0f)) {
            rates.remove(0f);
            hasZeroRate = true;
        }

        rateAdapter.clear();
        if (hasZeroRate) {
            rateAdapter.add(TaxGoodsHelper.updateTaxRateByLslbs("0%", model.lslbs));
        }
        TaxNumberFormat taxNumberFormat = new TaxNumberFormat();
        for (int i = 0; i < rates.size(); i++) {
            float fvalue = rates.get(i);
            fvalue = fvalue * 100.0f;
            String value = taxNumberFormat.formatTaxRate(fvalue) + '%';
            rateAdapter.add(value);
        }
    }

    /**
     * Null lists are skipped. The HashSet drops duplicates by exact Float equality before the
     * ascending sort.
     */
    private List<Float> mergeRates(List<Float> ... all) {
        Set<Float> set = new HashSet<>();
        for (List<Float> rates : all) {
            if (rates != null) {
                set.addAll(rates);
            }
        }

        List<Float> list = new ArrayList<>();
        list.addAll(set);

        Collections.sort(list);
        //对list升序排列

        return list;
    }

    /**
     * Matches only when the whole name is one or more characters from the CJK range U+4E00 to
     * U+9FA5, ASCII letters or digits. An empty name fails because of the '+'.
     */
    public boolean isNameOK(String name) {
        String text = "^[\\u4e00-\\u9fa5a-zA-Z0-9]+$";
        Pattern p = Pattern.compile(text);
        Matcher m = p.matcher(name);
        return m.matches();
    }

    private void onPriceInput(String text) {
        setPriceFromText(text);

        recalculate(SCENE_PRICE_CHANGE);
    }

    /**
     * The watcher is detached while the field is rewritten, so the write does not count as a typed
     * price or set priceTime. The tax-price scene then recomputes only the amount.
     */
    private void onTaxPriceInput(String text) {
        setPriceFromText(text);
        priceEdit.removeTextChangedListener(priceWatcher);
        refreshPriceView(goodsModel);
        priceEdit.addTextChangedListener(priceWatcher);

        recalculate(SCENE_TAX_PRICE_CHANGE);
    }

    /**
     * Empty text gives 0. A lone "." is parsed as "0.", which BigDecimal prints as "0". Other text
     * keeps its scale, for example "12.50" stays "12.50". The price not in use is blanked.
     */
    private void setPriceFromText(String text) {
        BigDecimal price = new BigDecimal(0);
        // 单独输入 "." 时按 "0." 处理
        if (!TextUtils.isEmpty(text)) {
            if (!text.equals(".")) {
                price = new BigDecimal(text);
            } else {
                price = new BigDecimal("0.");
            }
        }

        if (goodsModel.hsbz) {
            goodsModel.taxPrice = price.toString();
            goodsModel.price = "";
        } else {
            goodsModel.price = price.toString();
            goodsModel.taxPrice = "";
        }
    }

    /**
     * Shows an empty field when the model reports an empty price, and puts the cursor at the end.
     */
    private void refreshPriceView(TaxGoodsModel m) {
        String s = m.hsbz ? m.taxPrice : m.price;
        if (m.isEmptyPrice()) {
            s = "";
        }

        priceEdit.setText(s);
        priceEdit.setSelection(priceEdit.length());
    }

    /**
     * Works out from the scene and the input timestamps which value to derive, asks TaxGoodsHelper
     * to derive it, writes it back to its view, and always refreshes the tax amount.
     */
    private void recalculate(int scene) {
        // View writes below fire the field watchers, which call back here. The flag turns those
        // nested calls into no-ops.
        if (updating) {
            // 避免递归调用
            return;
        }
        updating = true;

        TaxGoodsModel m = goodsModel;
        TaxArith ta = taxArith;
        long ctime = System.currentTimeMillis();

        if (scene == SCENE_PRICE_CHANGE) {
            priceTime = ctime;
        }
        if (scene == SCENE_QUANTITY_CHANGE) {
            quantityTime = ctime;
        }
        if (scene == SCENE_AMOUNT_CHANGE) {
            amountTime = ctime;
        }

        // Dirty means typed since opening (for price, since it was last cleared). Emptiness is
        // read from the views, not the model.
        boolean priceDirty = (priceTime > 0);
        boolean quantityDirty = (quantityTime > 0);
        boolean amountDirty = (amountTime > 0);

        boolean priceEmpty = priceEdit.getText().toString().trim().isEmpty();
        boolean quantityEmpty = countEdit.getText().toString().trim().isEmpty();

        // This default survives only for an amount change where neither price nor quantity was
        // typed and quantity is not empty. The price is then derived.
        int updateAction = UPDATE_ALL | UPDATE_PRICE;

        switch (scene) {
            // Price and quantity stay as they are; the amount is recomputed and rewritten.
            case SCENE_RATE_CHANGE:
            case SCENE_DISCOUNT_CHANGE:
            case SCENE_TAX_PRICE_CHANGE:
                updateAction = UPDATE_AMOUNT;
                break;

            // The amount was typed, so price or quantity must be derived from it, keeping
            // whichever the user set last. For example, price at t=100 and quantity at t=200 means
            // the price is derived, unless quantity is empty while price is not.
            case SCENE_AMOUNT_CHANGE:
                // With nothing to derive from, only the model's amounts are recomputed.
                if (priceEmpty && quantityEmpty) {
                    updateAction = UPDATE_ALL;
                    break;
                }

                if (priceDirty && !quantityDirty) {
                    if (!priceEmpty) {
                        updateAction = UPDATE_ALL | UPDATE_QUANTITY;
                    } else {
                        updateAction = UPDATE_ALL | UPDATE_PRICE;
                    }
                } else {
                    if (!priceDirty && quantityDirty) {
                        updateAction = UPDATE_ALL | UPDATE_PRICE;
                    } else {
                        if (priceDirty && quantityDirty) {
                            if (priceTime > quantityTime) {
                                if (priceEmpty && !quantityEmpty) {
                                    updateAction = UPDATE_ALL | UPDATE_PRICE;
                                    // Quantity is marked newest, so later amount edits keep
                                    // deriving the price that is still blank.
                                    quantityTime = ctime;
                                } else {
                                    updateAction = UPDATE_ALL | UPDATE_QUANTITY;
                                }
                            } else {
                                if (quantityEmpty && !priceEmpty) {
                                    updateAction = UPDATE_ALL | UPDATE_QUANTITY;
                                    priceTime = ctime;
                                } else {
                                    updateAction = UPDATE_ALL | UPDATE_PRICE;
                                }
                            }
                        } else if (quantityEmpty) {
                            if (!priceEmpty) {
                                updateAction = UPDATE_ALL | UPDATE_QUANTITY;
                            } else {
                                updateAction = UPDATE_ALL;
                            }
                        }
                    }
                }
                break;

            // The amount is recomputed by default. If the amount was typed and is newer than the
            // quantity, or the quantity was never typed, the amount is kept and the quantity
            // derived. For example, amountTime=300 and quantityTime=200 gives UPDATE_QUANTITY.
            case SCENE_PRICE_CHANGE:
                updateAction = UPDATE_AMOUNT;

                if (amountDirty) {
                    if (!quantityDirty) {
                        updateAction = UPDATE_QUANTITY;
                    } else if (amountTime > quantityTime) {
                        updateAction = UPDATE_QUANTITY;
                    } else {
                        updateAction = UPDATE_AMOUNT;
                    }
                }

                // Clearing the price clears the amount and marks the price as untyped again.
                // Otherwise a non-blank amount field is copied into the model before deriving.
                if (priceEmpty) {
                    m.totalAmount = "";
                    priceTime = 0;

                } else {
                    if (!amountEdit.getText().toString().trim().isEmpty()) {
                        m.totalAmount = amountEdit.getText().toString().trim();
                    }
                }
                break;

            // If the amount was typed more recently than the price, or the price never was, the
            // price is derived to keep that amount. If the amount was never typed, the amount is
            // derived when a price exists or was typed; otherwise the price is derived.
            case SCENE_QUANTITY_CHANGE:
                if (amountDirty) {
                    if (!priceDirty) {
                        updateAction = UPDATE_PRICE;

                    } else if (amountTime > priceTime) {
                        updateAction = UPDATE_PRICE;

                    } else {
                        updateAction = UPDATE_AMOUNT;
                    }
                } else {
                    if (priceTime != 0 || !emptyPriceAtStart) {
                        updateAction = UPDATE_AMOUNT;
                    } else {
                        updateAction = UPDATE_PRICE;
                    }
                }
                break;

            // Unknown scenes derive nothing; only the tax amount view is refreshed.
            default:
                updateAction = 0;
                break;
        }

        if ((updateAction & UPDATE_PRICE) != 0) {
            TaxGoodsHelper.updatePriceFor(m, ta);
            // The price watcher still runs setPriceFromText during this write, so the model's
            // price is re-parsed from the shown text. A blanked field stores "0".
            refreshPriceView(m);

        } else if ((updateAction & UPDATE_QUANTITY) != 0) {
            TaxGoodsHelper.updateQuantityFor(m, ta);
            refreshQuantityView(m);
        }

        // AMOUNT rewrites the amount field. ALL recomputes the model only, so text the user is
        // typing in the amount field is not overwritten.
        if ((updateAction & UPDATE_AMOUNT) != 0) {
            TaxGoodsHelper.updateAmountFor(m, ta);
            refreshTotalAmountView(m);

        } else if ((updateAction & UPDATE_ALL) != 0) {
            TaxGoodsHelper.updateAmountFor(m, ta);
        }

        refreshTaxAmountView(m);
        updating = false;
    }

    /**
     * When the model has no tax amount, the model's quantity is replaced with the field's current
     * text. The field is then rewritten with the model's quantity.
     */
    private void refreshQuantityView(TaxGoodsModel m) {
        if (m.isEmptyTaxAmount()) {
            m.quantity = countEdit.getText().toString();
        }
        countEdit.setText(m.quantity);
    }

    /**
     * Shows a blank instead of whatever empty value the model holds.
     */
    private void refreshTaxAmountView(TaxGoodsModel m) {
        if (m.isEmptyTaxAmount()) {
            taxAmountView.setText("");

        } else {
            taxAmountView.setText(m.taxAmount);
        }
    }

    /**
     * Its watcher fires under the updating guard, so the model's amount is set to the written text
     * without recalculating.
     */
    private void refreshTotalAmountView(TaxGoodsModel m) {
        if (m.isEmptyTotalAmount()) {
            amountEdit.setText("");
        } else {
            amountEdit.setText(m.totalAmount);
        }
    }
}
