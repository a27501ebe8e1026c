/*
 * Drives the invoice fill-out page as the view half of a presenter contract. It binds the
 * purchaser, seller, staff, remark and goods widgets, forwards user edits to
 * NormalInvoicePresenter, and shows what the presenter pushes back: invoice code and number,
 * purchaser, seller, amounts and goods rows. setPresenter must run before the fragment resumes.
 * setInvoicePageSpecs must run before goods can be added or the form submitted, because it builds
 * the goods adapter and supplies the row limit and decimal places. Typing a purchaser name starts
 * a debounced lookup that fills an autocomplete list, and tapping next runs a fixed chain of
 * checks, saves the form and asks the presenter to check the goods.
 */
package com.bralevex.tcbox.flashdrawer.invoice.fillout.ui.normal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.zxing.activity.CaptureActivity;
import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.data.TaxNumberFormat;
import com.bralevex.tcbox.data.TcboxConstants;
import com.bralevex.tcbox.flashdrawer.base.AppConfig;
import com.bralevex.tcbox.flashdrawer.base.widget.FpLxListener;
import com.bralevex.tcbox.flashdrawer.dialog.DefaultContextHolder;
import com.bralevex.tcbox.flashdrawer.dialog.DisplayUtils;
import com.bralevex.tcbox.flashdrawer.dialog.InputFilters;
import com.bralevex.tcbox.flashdrawer.dialog.SimpleDialog;
import com.bralevex.tcbox.flashdrawer.goods.goodsmanager.ui.GoodsManagerActivity;
import com.bralevex.tcbox.flashdrawer.invoice.fillout.domain.model.OnGoodsChangeListener;
import com.bralevex.tcbox.flashdrawer.invoice.fillout.ui.GoodsSelectAdapter;
import com.bralevex.tcbox.flashdrawer.invoice.fillout.ui.InvoiceMakeListener;
import com.bralevex.tcbox.flashdrawer.invoice.fillout.ui.TaxGoodsHelper;
import com.bralevex.tcbox.flashdrawer.invoice.viewmodel.PurchaserModel;
import com.bralevex.tcbox.flashdrawer.invoice.viewmodel.TaxGoodsModel;
import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.widget.util.DateUtils2;
import com.bralevex.tcbox.invoice.model.TaxInvoice;
import com.bralevex.tcbox.taxation.arith.TaxArith;
import com.bralevex.tcbox.taxdevice.model.EnterpriseInfo;
import com.bralevex.tcbox.taxdevice.model.PageSpecs;
import com.bralevex.tcbox.ui.base.ViewFragment;
import com.bralevex.tcbox.ui.base.ViewUtils;
import com.bralevex.tcbox.ui.widget.AutoCompleteTextViewWithDeleteView;
import com.bralevex.tcbox.ui.widget.ClearEditText;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Implements the click, key, editor-action and invoice-type listeners itself, so one instance
 * handles the next and scan buttons, the back key, keyboard actions on the purchaser and staff
 * inputs, and invoice-type changes.
 */
public class NormalInvoiceFragment2 extends ViewFragment implements View.OnClickListener, View.OnKeyListener, TextView.OnEditorActionListener, FpLxListener, NormalInvoiceContract.NormalInvoiceView {
    private GoodsAdapter goodsAdapter;
    private NormalInvoiceContract.NormalInvoicePresenter mPresenter;

    /**
     * Catalog shown in the goods selection dialog, filled by updateTaxGoodsSelectList. It is
     * created lazily, so it may be null until the dialog opens or the presenter delivers a list.
     */
    private List<TaxGoodsModel> goodsSelectList;
    /**
     * Rows currently on the invoice. Created once in setupGoodsList and afterwards only cleared
     * and refilled, so the goods adapter and the presenter keep working on the same instance. A
     * discount row added from the dialog sits directly after its goods row, which the remove
     * handler relies on.
     */
    private ArrayList<TaxGoodsModel> goodsList;
    /**
     * Recent names for the drawer, payee and checker autocompletes, each capped at three entries
     * by loadSavedLists.
     */
    private ArrayList<String> drawerList, payeeList, checkerList;

    private GoodsSelectAdapter goodsSelectAdapter;

    /**
     * Purchaser candidates from the last non-empty lookup. Index i matches position i of
     * purchaserAdapter, which fillTaxCodeFromName depends on.
     */
    private List<PurchaserModel> purchaserList = new ArrayList<>();

    private RecyclerView goodsRecycler;
    private TextView totalMoneyView, totalTaxView, taxMoneySView, taxMoneyBView;
    private TextView digitalLimitView;

    private TaxNumberFormat amountFormatter = new TaxNumberFormat();
    private TextView openDateView;

    private MaterialDialog goodsDialog;
    private Spinner specificationSpinner;
    private ClearEditText buyBankInput, receiverInput, buyAddressInput;
    private ClearEditText purchaserCodeInput;
    private EditText remarkInput;

    private String invoiceTypeCode = "";
    /**
     * Null until setInvoicePageSpecs runs; the dialog, copy and validation code read pageSize,
     * kpLx and decimalPlaces from it without a null check.
     */
    private PageSpecs invoicePageSpecs = null;

    private TextView sellNumberView;
    private TextView sellNameView;
    private TextView sellAddressTelView;
    private TextView sellerAccountView;
    private ProgressBar loadingProgress, goodsLoadingBar;
    /**
     * Replaced in setInvoicePageSpecs by an instance built with the page's decimal places, so
     * prices computed before then use the default constructor.
     */
    private TaxArith taxArith = new TaxArith();

    private int rowLimit;
    private View digitalLimitLine;
    /**
     * Last picked catalog position, used to scroll the next dialog back to the same place.
     */
    private int selectedGoodsIndex = 0;
    private View digitalLimitLayout;

    /**
     * Must be set through setGoodsEditEnable before setInvoicePageSpecs, because setupGoodsList
     * reads it only while building the adapter.
     */
    private boolean goodsEditEnabled;
    private View receiverLine;
    private View receiverLayout;
    private TextView invoiceCodeView, invoiceNumberView;
    private boolean spbmbbhChecked = true;
    private View errorLayout;
    private TextView errorTipsView;
    /**
     * Starts as the EMPTY listener and is replaced in onAttach only when the host context
     * implements InvoiceMakeListener, so onUserCanceled can be called without a null check.
     */
    private InvoiceMakeListener fillOutCallback = InvoiceMakeListener.EMPTY;

    private AutoCompleteTextViewWithDeleteView purchaserNameInput, payeeInput, checkerInput, drawerInput;
    private ArrayAdapter<String> purchaserAdapter;


    public static NormalInvoiceFragment2 newInstance() {
        return new NormalInvoiceFragment2();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.page_normal_invoice, null);
        bindViews(view);
        return view;
    }


    /**
     * Calls mPresenter.start on every resume, so the presenter must already be set. Refreshing the
     * select adapter and hiding the goods loading bar catch up with catalog loads that finished
     * while the fragment was paused or another activity was on top.
     */
    @Override
    public void onResume() {
        super.onResume();
        mPresenter.start();
        if (goodsSelectAdapter != null) {
            goodsSelectAdapter.notifyDataSetChanged();
        }
        if (mPresenter.getGoodsListIsLoadDone() && goodsLoadingBar != null) {
            goodsLoadingBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof InvoiceMakeListener) {
            fillOutCallback = (InvoiceMakeListener) context;
        }
    }

    /**
     * Looks up every widget and wires its filters, IME actions and listeners. It also reads the
     * saved staff lists and stamps today's date, so it must run before any presenter callback
     * touches these fields.
     */
    private void bindViews(View parent) {
        totalMoneyView = (TextView) parent.findViewById(R.id.total_money);
        totalTaxView = (TextView) parent.findViewById(R.id.total_tax_money);
        openDateView = (TextView) parent.findViewById(R.id.open_date);
        taxMoneySView = (TextView) parent.findViewById(R.id.tax_money_s);
        taxMoneyBView = (TextView) parent.findViewById(R.id.tax_money_b);
        invoiceCodeView = (TextView) parent.findViewById(R.id.invoiceCode);
        invoiceNumberView = (TextView) parent.findViewById(R.id.invoiceNumber);
        errorLayout = parent.findViewById(R.id.errorLayout);
        errorTipsView = (TextView) parent.findViewById(R.id.errorTips);

        sellNumberView = (TextView) parent.findViewById(R.id.sell_number);
        sellNameView = (TextView) parent.findViewById(R.id.sell_name);
        sellAddressTelView = (TextView) parent.findViewById(R.id.sell_addresstel);
        sellerAccountView = (TextView) parent.findViewById(R.id.seller_account);

        parent.findViewById(R.id.next).setOnClickListener(this);
        purchaserNameInput = (AutoCompleteTextViewWithDeleteView) parent.findViewById(R.id.purchaserName);
        purchaserNameInput.setFilters(InputFilters.getDepartmentNameFilters());
        purchaserNameInput.setRawInputType(InputType.TYPE_CLASS_TEXT);
        purchaserNameInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        purchaserNameInput.setOnEditorActionListener(this);

        purchaserCodeInput = (ClearEditText) parent.findViewById(R.id.purcharserCode);

        payeeInput = (AutoCompleteTextViewWithDeleteView) parent.findViewById(R.id.invoice_get_name);
        drawerInput = (AutoCompleteTextViewWithDeleteView) parent.findViewById(R.id.invoice_send_name);
        checkerInput = (AutoCompleteTextViewWithDeleteView) parent.findViewById(R.id.invoice_checker_name);

        purchaserAdapter = new ArrayAdapter<String>(getContext(), R.layout.spinner_item);

        purchaserCodeInput.setFilters(InputFilters.getTaxCodeFilters());

        receiverLine = parent.findViewById(R.id.invoice_receiver_line);
        receiverLayout = parent.findViewById(R.id.invoice_receiver_layout);
        receiverInput = (ClearEditText) parent.findViewById(R.id.invoice_receiver);
        receiverInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        receiverInput.setOnEditorActionListener(this);

        buyAddressInput = (ClearEditText) parent.findViewById(R.id.buy_business_address);
        buyAddressInput.setFilters(InputFilters.getAddressAndTelFilters());
        buyAddressInput.setRawInputType(InputType.TYPE_CLASS_TEXT);
        buyAddressInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        buyAddressInput.setOnEditorActionListener(this);


        buyBankInput = (ClearEditText) parent.findViewById(R.id.buy_business_account);
        buyBankInput.setFilters(InputFilters.getBankNameAndAccountFilters());
        buyBankInput.setRawInputType(InputType.TYPE_CLASS_TEXT);
        buyBankInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        buyBankInput.setOnEditorActionListener(this);


        remarkInput = (EditText) parent.findViewById(R.id.remark);

        goodsRecycler = (RecyclerView) parent.findViewById(R.id.spbmData);

        // Vertical scrolling is turned off so the goods list grows with its content inside the
        // page instead of scrolling on its own.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        goodsRecycler.setLayoutManager(linearLayoutManager);


        specificationSpinner = (Spinner) parent.findViewById(R.id.invoice_specification);
        purchaserNameInput.setOnClickListener(this);
        purchaserCodeInput.setOnClickListener(this);

        loadingProgress = (ProgressBar) parent.findViewById(R.id.id_progressbar);

        purchaserNameInput.setOnEditorActionListener(this);
        purchaserCodeInput.setOnEditorActionListener(this);
        payeeInput.setOnEditorActionListener(this);
        payeeInput.setFilters(InputFilters.getStaffNameFilters());
        drawerInput.setOnEditorActionListener(this);
        drawerInput.setFilters(InputFilters.getStaffNameFilters());
        checkerInput.setFilters(InputFilters.getStaffNameFilters());


        buyAddressInput.setOnEditorActionListener(this);
        buyBankInput.setOnEditorActionListener(this);
        remarkInput.setOnEditorActionListener(this);
        remarkInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        remarkInput.setRawInputType(InputType.TYPE_CLASS_TEXT);
        remarkInput.setFilters(InputFilters.getRemarksFilters());

        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item_psw);
        spinnerAdapter.setDropDownViewResource(R.layout.spinner_item);
        for (String s : AppConfig.SPECIAL_IDENTIFY) {
            spinnerAdapter.add(s);
        }
        specificationSpinner.setAdapter(spinnerAdapter);
        // The selected position indexes AppConfig.SPECIAL_IDENTIFY_CODE, so that array must stay
        // parallel to SPECIAL_IDENTIFY, which filled the adapter in the same order.
        specificationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mPresenter.saveTaxTag(AppConfig.SPECIAL_IDENTIFY_CODE[position]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        loadSavedLists();
        // Tapping the code view requests the code and number again. The reply arrives in
        // showInvoiceNumber or showQueryInvoiceError, and both of them hide loadingProgress.
        invoiceCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new query is sent only while the loading bar is hidden; while a query is in
                // flight the tap does nothing.
                if (loadingProgress.getVisibility() == View.VISIBLE) {
                    return;
                }
                loadingProgress.setVisibility(View.VISIBLE);
                invoiceCodeView.setText("请求中...");
                mPresenter.queryPurchaserNumbers();
            }
        });

        openDateView.setText(DateUtils2.getNow());

        // This adapter starts empty and is swapped for a filled one by refreshPurchaserAdapter
        // whenever a non-empty candidate list arrives.
        purchaserAdapter = new ArrayAdapter<>(getContext(), R.layout.spinner_item);
        purchaserNameInput.setAdapter(purchaserAdapter);

        purchaserNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Each edit schedules a lookup and, when the text exactly matches a known candidate,
            // copies that candidate's tax code. The lookup is skipped for names already in the
            // adapter, so picking a suggestion only fills the code.
            @Override
            public void afterTextChanged(Editable s) {
                String name = s.toString();
                queryPurchaserSuggestions(name);
                fillTaxCodeFromName(name);
            }
        });

        digitalLimitView = (TextView) parent.findViewById(R.id.dzKpXe);
        digitalLimitLine = parent.findViewById(R.id.dzKpXeLine);
        digitalLimitLayout = parent.findViewById(R.id.dzKpXeLayout);
        // Hidden until showDzKpXe receives a negative value.
        digitalLimitLayout.setVisibility(View.GONE);

        parent.findViewById(R.id.scanTitle).setOnClickListener(this); // 扫码填写
    }

    /**
     * For each of the three staff keys, copies at most the first three stored names. For example,
     * a stored list of five drawers yields the first three, and a missing key yields an empty
     * adapter.
     */
    private void loadSavedLists() {
        drawerList = new ArrayList<>();
        if (DefaultContextHolder.get(getActivity()).getAsObject("DRAWDERLIST") != null) {
            ArrayList<String> temp = (ArrayList<String>) DefaultContextHolder.get(getActivity()).getAsObject("DRAWDERLIST");
            for (int i = 0; i < (temp.size() >= 3 ? 3 : temp.size()); i++) {
                drawerList.add(temp.get(i));
            }
        }
        payeeList = new ArrayList<>();
        if (DefaultContextHolder.get(getActivity()).getAsObject("PAYERLIST") != null) {
            ArrayList<String> temp = (ArrayList<String>) DefaultContextHolder.get(getActivity()).getAsObject("PAYERLIST");
            for (int i = 0; i < (temp.size() >= 3 ? 3 : temp.size()); i++) {
                payeeList.add(temp.get(i));
            }
        }
        checkerList = new ArrayList<>();
        if (DefaultContextHolder.get(getActivity()).getAsObject("CHECKERLIST") != null) {
            ArrayList<String> temp = (ArrayList<String>) DefaultContextHolder.get(getActivity()).getAsObject("CHECKERLIST");
            for (int i = 0; i < (temp.size() >= 3 ? 3 : temp.size()); i++) {
                checkerList.add(temp.get(i));
            }
        }

        ArrayAdapter<String> drawerAdapter = new ArrayAdapter<>(getContext(), R.layout.spinner_item);
        drawerAdapter.addAll(drawerList);
        drawerInput.setAdapter(drawerAdapter);

        ArrayAdapter<String> payeeAdapter = new ArrayAdapter<>(getContext(), R.layout.spinner_item);
        payeeAdapter.addAll(payeeList);
        payeeInput.setAdapter(payeeAdapter);

        ArrayAdapter<String> checkerAdapter = new ArrayAdapter<>(getContext(), R.layout.spinner_item);
        checkerAdapter.addAll(checkerList);
        checkerInput.setAdapter(checkerAdapter);
    }


    /**
     * Last name seen by the text watcher. It is compared with new text to drop repeated events,
     * and the delayed query reads it, so the query uses the newest text.
     */
    private String lastPurchaserName = "";
    /**
     * Posted with a 300 ms delay. It checks the two-character minimum again because
     * lastPurchaserName may have changed after posting.
     */
    private Runnable queryPurchaserRunnable = new Runnable() {
        @Override
        public void run() {
            if (lastPurchaserName.length() < 2) {
                return;
            }
            mPresenter.queryPurchaserByName(lastPurchaserName);
        }
    };

    /**
     * Debounces the purchaser lookup. Each new name cancels the pending query, and a new query is
     * posted only when the name has at least two characters and is not already a suggestion. For
     * example, typing A, B, C quickly posts a query after B, cancels it on C and posts again, so
     * only the query for ABC runs, 300 ms after the last key. Text equal to the previous value, as
     * showPurchaser arranges, closes the drop-down instead.
     */
    private void queryPurchaserSuggestions(String name) {
        // Ignores an empty-to-empty event, such as clearing a field that is already blank.
        if (name.isEmpty() && lastPurchaserName.isEmpty()) {
            return;
        }

        if (lastPurchaserName.equals(name)) {
            purchaserNameInput.dismissDropDown();
            return;
        }

        lastPurchaserName = name;

        purchaserNameInput.removeCallbacks(queryPurchaserRunnable);

        if (name.length() < 2) {
            return;
        }

        // A name that is already in the adapter means a suggestion was picked, so no new lookup is
        // needed.
        int position = purchaserAdapter.getPosition(name);
        if (position >= 0) {
            return;
        }

        purchaserNameInput.postDelayed(queryPurchaserRunnable, 300);
    }

    /**
     * Uses the adapter position as an index into purchaserList. getPosition returns the first
     * match, so with duplicate names the first candidate's tax code is used.
     */
    private void fillTaxCodeFromName(String name) {
        int position = purchaserAdapter.getPosition(name);
        if (position < 0) {
            return;
        }
        PurchaserModel purchaserModel = purchaserList.get(position);
        purchaserCodeInput.setText(purchaserModel.taxCode);
    }

    /**
     * A soft-keyboard Next or Done arrives without a key event; it clears focus and moves on
     * through moveFocusNext, and other soft actions are left to the system. A hardware Enter
     * arrives as IME_NULL with a key event and is consumed on both down and up without moving
     * focus. Any other action that comes with an event returns false.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (event == null) {
            switch (actionId) {
                case EditorInfo.IME_ACTION_DONE:
                case EditorInfo.IME_ACTION_NEXT:
                    v.clearFocus();
                    moveFocusNext(v);
                    break;
                default:
                    return false;
            }
        } else {
            if (actionId != EditorInfo.IME_NULL) {
                return false;
            }
            if (event.getAction() != KeyEvent.ACTION_DOWN) {
                return true;
            }
        }
        return true;
    }

    /**
     * Builds a fresh selection dialog over goodsSelectList on every call. The list has a footer
     * row whose position equals the catalog size, and tapping it opens the goods manager instead
     * of adding a row. A picked item is copied with a default quantity. It is then added as a
     * negated row when kpLx passes isFuShuPiao, or otherwise together with its discount row if
     * TaxGoodsHelper returns one. Every path closes the dialog and sends goodsList to the
     * presenter.
     */
    private void showGoodsDialog() {
        if (goodsSelectList == null) {
            goodsSelectList = new ArrayList<>();
        }

        goodsSelectAdapter = new GoodsSelectAdapter(getContext(), goodsSelectList);

        View goodsView = getActivity().getLayoutInflater().inflate(R.layout.dialog_sel_good, null);

        goodsLoadingBar = (ProgressBar) goodsView.findViewById(R.id.progress);
        // The loading bar mirrors the presenter's catalog state; updateTaxGoodsSelectList hides it
        // later if loading finishes while the dialog is open.
        if (mPresenter.getGoodsListIsLoadDone()) {
            if (goodsLoadingBar.getVisibility() == View.VISIBLE) {
                goodsLoadingBar.setVisibility(View.GONE);
            }
        } else {
            goodsLoadingBar.setVisibility(View.VISIBLE);
        }

        ListView listView = (ListView) goodsView.findViewById(R.id.id_good_list);

        listView.addFooterView(getActivity().getLayoutInflater().inflate(R.layout.item_add_newone_good, null));
        goodsView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goodsDialog.dismiss();
            }
        });
        listView.setAdapter(goodsSelectAdapter);
        listView.setSelection(selectedGoodsIndex);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == goodsSelectList.size()) {
                    goodsDialog.dismiss();
                    startActivity(new Intent(getActivity(), GoodsManagerActivity.class));
                    return;
                }
                TaxGoodsModel newItem = copyGoodsWithPrice(goodsSelectList.get(position));
                selectedGoodsIndex = position;
                if (newItem != null) {
                    if (TaxInvoice.isFuShuPiao(invoicePageSpecs.kpLx)) {
                        // The negated row is built with the listener's mTaxArith, which carries
                        // the page's decimal places.
                        newItem = TaxGoodsHelper.negateGoodsModel(newItem, mTaxArith);
                        goodsList.add(newItem);
                    } else {
                        TaxGoodsModel discountItem = TaxGoodsHelper.getDiscountModel(newItem);
                        // A goods item that has a discount needs two free rows. For example, with
                        // pageSize 8 and 7 rows present, a plain item fits (7 + 1 = 8), but one
                        // with a discount is refused (7 + 2 = 9 > 8).
                        int requiredNumber = 1;
                        if (null != discountItem) {
                            requiredNumber = 2;
                        }
                        if (goodsList.size() + requiredNumber > invoicePageSpecs.pageSize) {
                            showShortToast(String.format(Locale.getDefault(), "添加失败,已超出限定的%d行", invoicePageSpecs.getPageSize()));
                        } else {
                            goodsList.add(newItem);
                            if (discountItem != null) {
                                goodsList.add(discountItem);
                            }
                        }
                    }
                }

                goodsDialog.dismiss();
                goodsAdapter.notifyDataSetChanged();
                mPresenter.saveTaxGoods(goodsList);
            }

            // Field initialiser of the anonymous listener. It runs when showGoodsDialog creates
            // the listener, so it reads invoicePageSpecs at that moment and throws if
            // setInvoicePageSpecs has not run yet.
            public TaxArith mTaxArith = new TaxArith(invoicePageSpecs.decimalPlaces);
        });
        goodsDialog = new MaterialDialog.Builder(getContext())
                .customView(goodsView, false)
                .cancelable(true)
                .build();
        goodsDialog.show();
    }

    private boolean checkPurchaserName() {
        String name = purchaserNameInput.getText().toString();
        if (TextUtils.isEmpty(name)) {
            showShortToast(getResources().getString(R.string.input_buy_name));
            return false;
        }
        return true;
    }

    /**
     * For example, 14 characters fail, 15 and 20 pass, and an empty field passes without a toast.
     */
    private boolean checkTaxCodeLength() {
        String code = purchaserCodeInput.getText().toString();
        // 税号选填，但填写时长度须在15到20之间
        int count = code.length();
        if (count > 0 && (count < 15 || count > 20)) {
            showShortToast(getResources().getString(R.string.taxcode_length_less));
            return false;
        }
        return true;
    }

    private boolean checkRemark() {
        String remarks = remarkInput.getText().toString().trim();
        return true;
    }


    /**
     * Works on a copy so the catalog entry stays unchanged while quantity and amounts are filled
     * in. showPrice falls back to a tax-inclusive price derived from price and taxrate when
     * taxPrice is empty.
     */
    private TaxGoodsModel copyGoodsWithPrice(TaxGoodsModel good) {
        TaxGoodsModel ret = good.copy();
        // 没有单价时数量留空，否则数量默认为1
        if (ret.taxPrice.isEmpty() && ret.price.isEmpty()) {
            ret.quantity = "";
        } else {
            ret.quantity = "1";
        }

        // Amounts are computed with the page's decimal places, so invoicePageSpecs must already be
        // set.
        TaxGoodsHelper.updateAmountFor(ret, invoicePageSpecs.decimalPlaces);
        ret.showPrice = ret.taxPrice;

        if (TextUtils.isEmpty(ret.taxPrice)) {
            String taxPrice = taxArith.calcTaxPriceByPrice(ret.price, ret.taxrate);
            ret.showPrice = taxPrice;
        }
        return ret;
    }


    /**
     * Maps each input to the next one in two chains: name, tax code, address, bank, receiver; and
     * payee, checker, drawer, remark. Moving off the name or tax code is blocked while their
     * checks fail, and the failing check shows its toast. The receiver and remark fields end their
     * chains by hiding the keyboard and keeping focus.
     */
    private void moveFocusNext(View view) {
        if (view == purchaserNameInput) {
            if (checkPurchaserName()) {
                purchaserCodeInput.requestFocus();
            }
        }
        if (view == purchaserCodeInput) {
            if (checkTaxCodeLength()) {
                buyAddressInput.requestFocus();
            }
        }
        if (view == buyAddressInput) {
            buyBankInput.requestFocus();
        }
        if (view == buyBankInput) {
            receiverInput.requestFocus();
        }

        if (view == receiverInput) {
            hideSoftKeyboard();
            view.requestFocus();
        }
        if (view == payeeInput) {
            checkerInput.requestFocus();
        }
        if (view == checkerInput) {
            drawerInput.requestFocus();
        }
        if (view == drawerInput) {
            remarkInput.requestFocus();
        }
        if (view == remarkInput) {
            hideSoftKeyboard();
            view.requestFocus();
        }
    }


    private boolean checkReceiverName() {
        String nameStr = payeeInput.getText().toString().trim();
        if (TextUtils.isEmpty(nameStr)) {
            ViewUtils.showShortToast(getResources().getString(R.string.input_receive_name));
            return false;
        }

        return true;
    }


    private boolean checkOpenName() {
        String nameStr = drawerInput.getText().toString().trim();
        if (TextUtils.isEmpty(nameStr)) {
            showShortToast(getResources().getString(R.string.input_open_name));
            return false;
        }
        return true;
    }

    /**
     * Presenter reply to a number query. Hiding the progress bar lets the code view accept taps
     * again.
     */
    @Override
    public void showInvoiceNumber(String bmbbbh, String fphm) {
        loadingProgress.setVisibility(View.GONE);
        invoiceCodeView.setText(bmbbbh);
        invoiceNumberView.setText(fphm);
        // has success, then always hide the error
        hideErrorTips();
    }

    /**
     * Hiding the progress bar lets a tap on the code view retry the query.
     */
    @Override
    public void showQueryInvoiceError(String errorTips) {
        showErrorTips(errorTips);
        loadingProgress.setVisibility(View.GONE);
    }

    private void showErrorTips(String errorTips) {
        errorTipsView.setText(errorTips);
        errorLayout.setVisibility(View.VISIBLE);
    }

    private void hideErrorTips() {
        errorLayout.setVisibility(View.GONE);
    }

    /**
     * Sets lastPurchaserName before setText so the text watcher sees an unchanged name and closes
     * the drop-down instead of starting a new lookup. The watcher's tax-code copy may run during
     * setText, but the explicit tax-code setText that follows replaces it. If no candidate list
     * exists yet, this purchaser becomes the only candidate so its name appears as a suggestion.
     */
    @Override
    public void showPurchaser(PurchaserModel purchaserModel) {
        lastPurchaserName = purchaserModel.name;
        purchaserNameInput.setText(purchaserModel.name);
        purchaserCodeInput.setText(purchaserModel.taxCode);
        receiverInput.setText(purchaserModel.mobile);
        buyBankInput.setText(purchaserModel.bankInfo);
        buyAddressInput.setText(purchaserModel.address);

        if (purchaserList.isEmpty()) {
            List<PurchaserModel> newList = new ArrayList<>();
            newList.add(purchaserModel);
            setPurchaserList(newList);
        }
    }

    /**
     * The seller fields are joined without a separator, and the staff inputs are overwritten with
     * the enterprise's payee, rechecker and drawer.
     */
    @Override
    public void showEnterpriseInfo(EnterpriseInfo enterpriseInfo) {
        sellNameView.setText(enterpriseInfo.nsrmc);
        sellNumberView.setText(enterpriseInfo.nsrsbh);
        sellerAccountView.setText(enterpriseInfo.bankName + enterpriseInfo.bankAccount);
        sellAddressTelView.setText(enterpriseInfo.address + enterpriseInfo.telNumber);
        payeeInput.setText(enterpriseInfo.drawer.payee);
        checkerInput.setText(enterpriseInfo.drawer.rechecker);
        drawerInput.setText(enterpriseInfo.drawer.drawer);
    }

    /**
     * Applies the page layout for the chosen invoice type: arithmetic precision, a new goods
     * adapter over the existing goodsList, field hints, and the remark and receiver filters.
     * receiverInput gets only a length filter of receiverLength characters, which replaces any
     * earlier filters on it.
     */
    @Override
    public void setInvoicePageSpecs(PageSpecs invoicePageSpecs) {
        this.invoicePageSpecs = invoicePageSpecs;
        taxArith = new TaxArith(this.invoicePageSpecs.decimalPlaces);
        rowLimit = invoicePageSpecs.pageSize + 1;
        invoiceTypeCode = invoicePageSpecs.fpLxDm;
        setupGoodsList(rowLimit);
        changeTelHint(invoiceTypeCode);
        goodsAdapter.setInvoicePageSpecs(invoicePageSpecs);

        // The remark filters depend on whether kpLx passes isZhengShuPiao.
        if (TaxInvoice.isZhengShuPiao(invoicePageSpecs.kpLx)) {
            remarkInput.setFilters(InputFilters.getRemarksFilters());
        } else {
            remarkInput.setFilters(InputFilters.getRemarksFiltersFuShu());
        }
        if (receiverInput != null) {
            receiverInput.setFilters(new InputFilter[]{
                    new InputFilter.LengthFilter(invoicePageSpecs.receiverLength)
            });
        }
    }

    /**
     * Saves the unvalidated form through the presenter on every stop. Name and tax code are saved
     * untrimmed; the other fields are trimmed.
     */
    @Override
    public void onStop() {
        super.onStop();
        PurchaserModel purchase = new PurchaserModel(
                purchaserNameInput.getText().toString(),
                purchaserCodeInput.getText().toString(),
                receiverInput.getText().toString().trim()
        );
        purchase.setAddressInfo(buyAddressInput.getText().toString().trim())
                .setBankInfo(buyBankInput.getText().toString().trim());
        mPresenter.savePurchaser(purchase);
        mPresenter.setPayeeAndDrawerAndChecker(payeeInput.getText().toString().trim(),
                drawerInput.getText().toString().trim(),
                checkerInput.getText().toString().trim());
        mPresenter.saveRemark(remarkInput.getText().toString().trim());
    }

    /**
     * A null or empty list is ignored, so the last non-empty candidates stay in place. Otherwise
     * the candidates are replaced and the adapter is rebuilt.
     */
    @Override
    public void setPurchaserList(List<PurchaserModel> purchaserList) {
        if (purchaserList == null) {
            purchaserList = new ArrayList<>();
        }
        if (purchaserList.isEmpty()) {
            return;
        }
        this.purchaserList.clear();
        this.purchaserList.addAll(purchaserList);

        refreshPurchaserAdapter();
    }

    /**
     * Builds a new adapter of names in purchaserList order, which keeps adapter positions aligned
     * with list indices. If the name field has focus, the drop-down decision is posted so it runs
     * after the adapter is attached. The drop-down opens for two or more names, or for one name
     * that differs from the typed text; a single name equal to the text closes it.
     */
    private void refreshPurchaserAdapter() {
        List<String> nameList = new ArrayList<>();
        for (PurchaserModel model : purchaserList) {
            nameList.add(model.name);
        }
        purchaserAdapter = new ArrayAdapter<>(getContext(), R.layout.spinner_item, nameList);
        purchaserNameInput.setAdapter(purchaserAdapter);
        if (purchaserNameInput.hasFocus()) {
            purchaserNameInput.post(new Runnable() {
                @Override
                public void run() {
                    String name = purchaserNameInput.getText().toString().trim();
                    int position = purchaserAdapter.getPosition(name);
                    int count = purchaserAdapter.getCount();
                    if (count > 1 || (count > 0 && position < 0)) {
                        purchaserNameInput.showDropDown();
                    } else {
                        purchaserNameInput.dismissDropDown();
                    }
                }
            });
        }
    }

    /**
     * Creates goodsList only on the first call but always builds a new adapter, so changing the
     * invoice type keeps the rows while rebinding them. The spbm column is hidden for
     * FP_DIAN_ZI_PIAO. When editing is disabled the adapter refuses clicks and edits. Otherwise
     * its listener opens the dialog, removes rows, forwards amount updates and opens the full
     * list.
     */
    private void setupGoodsList(int rowLimit) {
        if (goodsList == null) {
            goodsList = new ArrayList<>();
            goodsAdapter = null;
        }

        boolean showSpbm = ! TcboxConstants.FP_DIAN_ZI_PIAO.equals(invoiceTypeCode);

        goodsAdapter = new GoodsAdapter(getActivity(), goodsList, showSpbm);


        goodsRecycler.setAdapter(goodsAdapter);
        // A minimum height of three 30 dp rows keeps the area visible when the list is empty.
        goodsRecycler.setMinimumHeight(DisplayUtils.dip2px(getActivity(), 30.0f) *3);
        goodsRecycler.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        if (!goodsEditEnabled) {
            goodsAdapter.setmCanClick(false);
            goodsAdapter.setGoogsEditEnable(false);
        } else {
            goodsAdapter.setonAddGoodItemClickListener(new OnGoodsChangeListener() {
                @Override
                public void onAddGoodListener() {
                    showGoodsDialog();
                }

                // A row followed by a discount row is removed together with it: the second remove
                // at the same index takes the discount row, which has shifted up. For example,
                // rows [A, A-discount, B] with position 0 become [B]. The last row has nothing
                // after it and is removed alone.
                @Override
                public void onRemoveGoodListener(int position) {
                    if (position >= goodsList.size() - 1) {
                        goodsList.remove(position);
                        goodsAdapter.notifyDataSetChanged();
                        mPresenter.saveTaxGoods(goodsList);
                        return;
                    }
                    TaxGoodsModel good = goodsList.get(position + 1);
                    if (good.isDiscount) {
                        goodsList.remove(position);
                        goodsList.remove(position);
                    } else {
                        goodsList.remove(position);
                    }
                    goodsAdapter.notifyDataSetChanged();
                    /// 通知界面更新金额信息
                    mPresenter.saveTaxGoods(goodsList);
                }

                @Override
                public void onUpdateAllGoodMoney(List<TaxGoodsModel> goodsPurchaseList) {
                    mPresenter.saveTaxGoods(goodsPurchaseList);
                }

                @Override
                public void onQueryMoreGoodListener() {
                    openGoodsListActivity();
                }
            });
        }

    }

    /**
     * Passes the current rows and the catalog to the list activity under request code 100;
     * onActivityResult takes the edited rows back.
     */
    private void openGoodsListActivity() {
        Intent ii_goodMoudle = new Intent(getActivity(), NormalInvoiceListActivity.class);
        ii_goodMoudle.putExtra("GOOD_LIST", goodsList);
        ii_goodMoudle.putExtra("GOOD_CURRENT_TOTAL_LIST", (Serializable) goodsSelectList);
        startActivityForResult(ii_goodMoudle, 100);
    }

    /**
     * Refills goodsList in place rather than replacing it, so the adapter keeps pointing at the
     * same list.
     */
    @Override
    public void showGoodsPurchaseList(List<TaxGoodsModel> goodsList) {
        this.goodsList.clear();
        this.goodsList.addAll(goodsList);
        goodsAdapter.notifyDataSetChanged();
    }

    @Override
    public void showUndeleteTaxGoods(int position, TaxGoodsModel good) {

    }


    /**
     * Refills the catalog in place so an open dialog's adapter sees the new items. The loading bar
     * is hidden only once a dialog has been built.
     */
    @Override
    public void updateTaxGoodsSelectList(List<TaxGoodsModel> goodsList) {
        if (goodsSelectList == null) {
            goodsSelectList = new ArrayList<>();
        }
        goodsSelectList.clear();
        goodsSelectList.addAll(goodsList);

        if (goodsSelectAdapter != null) {
            goodsSelectAdapter.notifyDataSetChanged();
            if (goodsLoadingBar != null && goodsLoadingBar.getVisibility() == View.VISIBLE) {
                goodsLoadingBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * taxMoneyBView shows amountWithoutTax through number2CNMontrayUnit; the other three views use
     * formatAmount.
     */
    @Override
    public void updateAmountInfo(BigDecimal amountWithTax, BigDecimal taxAmount, BigDecimal amountWithoutTax) {
        TaxNumberFormat nf = amountFormatter;
        totalMoneyView.setText(nf.formatAmount(amountWithTax));
        totalTaxView.setText(nf.formatAmount(taxAmount));
        taxMoneySView.setText(nf.formatAmount(amountWithoutTax));
        taxMoneyBView.setText(nf.number2CNMontrayUnit(amountWithoutTax));
    }

    /**
     * The limit row is shown only for a negative value. For example, -50 shows it, while 0 or 120
     * hide it; the text is set either way.
     */
    @Override
    public void showDzKpXe(BigDecimal dzKpXe) {
        digitalLimitView.setText(amountFormatter.formatAmount(dzKpXe));
        int visibility = View.GONE;
        if (dzKpXe.doubleValue() < 0) {
            visibility = View.VISIBLE;
        }

        digitalLimitView.setVisibility(visibility);
        digitalLimitLine.setVisibility(visibility);
        digitalLimitLayout.setVisibility(visibility);
    }

    @Override
    public void showMakeDate(Date makeDate) {
        openDateView.setText(DateUtils2.formatDate(makeDate));
    }


    @Override
    public void setPresenter(NormalInvoiceContract.NormalInvoicePresenter presenter) {
        mPresenter = presenter;
    }

    /**
     * Reports whether setPresenter has run; onResume and the handlers use mPresenter without a
     * null check.
     */
    public boolean hasPresenter() {
        return mPresenter != null;
    }

    /**
     * The next button first runs the local field checks, which also save the form, and only then
     * asks the presenter to check the goods. showNextPage runs only if both pass.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.next) {
            if (validateBeforeNext()) {
                hideSoftKeyboard();

                ErrorInfo result = mPresenter.checkGoodsList();
                if (result.hasError()) {
                    showShortToast(result.text);
                } else {
                    showNextPage();
                }
            }
        } else if (id == R.id.scanTitle) {
            startScan();
        }
    }

    private void startScan() {
        Intent intent = new Intent(this.getActivity(), CaptureActivity.class);
        // Request code AppConfig.REQ_QRCODE is matched in onActivityResult to hand the scanned bytes to the
        // presenter.
        this.startActivityForResult(intent, AppConfig.REQ_QRCODE);
    }

    /**
     * Rejects an empty number or one containing any non-digit. The number is empty after
     * showQueryInvoiceNumberNull clears it, for example after an invoice-type change.
     */
    private boolean checkInvoiceNumber() {
        String fphm = invoiceNumberView.getText().toString().trim();
        if (fphm.isEmpty() || !TextUtils.isDigitsOnly(fphm)) {
            showShortToast("发票号码为空，请确认发票号码是否已经用完了");
            return false;
        }
        return true;
    }

    /**
     * The checks run in a fixed order and stop at the first failure; each failing check shows its
     * own toast and, for most fields, moves focus to that input. The goods count must be between 1
     * and pageSize. After the local checks, the presenter checks the purchaser. An error stops the
     * submit, while non-empty text without an error is shown as a notice and the submit goes on.
     * Passing also saves the purchaser, the remark with line breaks removed, the staff names, and
     * the seller address and account.
     */
    private boolean validateBeforeNext() {
        if (!checkInvoiceNumber()) {
            return false;
        }

        if (!checkPurchaserName()) {
            purchaserNameInput.requestFocus();
            return false;
        }

        if (!checkTaxCodeLength()) {
            purchaserCodeInput.requestFocus();
            return false;
        }

        if (goodsList.size() == 0) {
            showShortToast(getResources().getString(R.string.goods_not_null));
            return false;
        }

        if (goodsList.size() > invoicePageSpecs.pageSize) {
            showShortToast(getResources().getString(R.string.goods_list_over_limit));
            return false;
        }

        if (!isGoodsListValid(goodsList)) {
            showShortToast("商品列表中不能包含“六类”商品");
            return false;
        }

        if (!checkReceiverName()) {
            payeeInput.requestFocus();
            return false;
        }

        if (!alwaysValid()) {
            return false;
        }

        if (!checkDianZiReceiver()) {
            return false;
        }

        if (!checkBankAccount()) {
            return false;
        }

        if (!checkOpenName()) {
            drawerInput.requestFocus();
            return false;
        }

        if (!checkCheckerName()) {
            checkerInput.requestFocus();
            return false;
        }

        if (!checkRemark()) {
            remarkInput.requestFocus();
            return false;
        }

        PurchaserModel purchase = new PurchaserModel(
                purchaserNameInput.getText().toString(),
                purchaserCodeInput.getText().toString(),
                receiverInput.getText().toString().trim()
        );

        purchase.setBankInfo(buyBankInput.getText().toString().trim());
        purchase.setAddressInfo(buyAddressInput.getText().toString().trim());

        ErrorInfo result = mPresenter.checkPurchaser(purchase);
        if (result.hasError()) {
            showShortToast(result.text);
            return false;
        }
        if (!result.text.isEmpty()) {
            showShortToast(result.text);
        }
        mPresenter.savePurchaser(purchase);

        mPresenter.saveRemark(remarkInput.getText().toString().trim().replace("\n", ""));
        mPresenter.setPayeeAndDrawerAndChecker(
                payeeInput.getText().toString().trim(),
                drawerInput.getText().toString().trim(),
                checkerInput.getText().toString().trim());
        mPresenter.setXfDzYhXx(sellAddressTelView.getText().toString().trim(),
                sellerAccountView.getText().toString().trim());
        return true;
    }

    /**
     * Applies only to FP_ZHUAN_PIAO, where any row whose taxCode begins with 6 makes the list
     * invalid. For every other type, all rows pass.
     */
    private boolean isGoodsListValid(List<TaxGoodsModel> goodsList) {
        if (! invoiceTypeCode.equals(TcboxConstants.FP_ZHUAN_PIAO)) {
            return true;
        }
        for (TaxGoodsModel item : goodsList) {
            if (item.taxCode.startsWith("6")) {
                return false;
            }
        }
        return true;
    }

    private boolean checkBankAccount() {
        String bank = buyBankInput.getText().toString().trim();
        return true;
    }

    /**
     * The receiver is required only for FP_DIAN_ZI_PIAO, matching the row that changeTelHint shows
     * for that type.
     */
    private boolean checkDianZiReceiver() {
        if (invoiceTypeCode.equals(AppConfig.FP_DIAN_ZI_PIAO)) {
            String receiver = receiverInput.getText().toString();
            if (TextUtils.isEmpty(receiver)) {
                showShortToast(getResources().getString(R.string.warning_invoice_receiver));
                return false;
            }
        }
        return true;
    }

    private boolean checkCheckerName() {
        String nameStr = checkerInput.getText().toString().trim();
        if (TextUtils.isEmpty(nameStr)) {
            ViewUtils.showShortToast(getResources().getString(R.string.input_checker_name));
            return false;
        }
        return true;
    }

    /**
     * Request 100 replaces the invoice rows with the list returned by the list activity and saves
     * them. A QR result with missing or empty bytes is ignored. Otherwise the waiting dialog stays
     * up until the presenter answers through showInvoiceTitleMsg.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            ArrayList<TaxGoodsModel> mGoodMolist = (ArrayList<TaxGoodsModel>) data.getExtras().getSerializable("GOOD_LIST");
            goodsList.clear();
            goodsList.addAll(mGoodMolist);
            mPresenter.saveTaxGoods(goodsList);
        } else if (resultCode == Activity.RESULT_OK && requestCode == AppConfig.REQ_QRCODE) {
            if (data == null) {
                return;
            }
            byte[] titleInfo = data.getByteArrayExtra("result");
            if (titleInfo == null || titleInfo.length == 0) {
                return;
            }
            showWaitingDialogWithDelay("已扫描,正在处理");
            mPresenter.parserTitle(titleInfo);
        }
    }

    /**
     * Always hides the waiting dialog opened for a scan; a null or empty message shows no toast.
     */
    @Override
    public void showInvoiceTitleMsg(String msg) {
        hideWaitingDialog();
        if (msg == null || msg.equals("")) {
            return;
        }
        showShortToast(msg);
    }

    /**
     * Clearing the number makes checkInvoiceNumber fail until a new number arrives.
     */
    @Override
    public void showQueryInvoiceNumberNull() {
        invoiceCodeView.setText("");
        invoiceNumberView.setText("");
    }


    @Override
    public void showRemark(String remark) {
        remarkInput.setText(remark);
    }

    @Override
    public void setGoodsEditEnable(boolean enable) {
        goodsEditEnabled = enable;
    }

    /**
     * Shown when loading the spbmbbh fails. Cancel finishes the host activity, and retry shows a
     * waiting dialog that checkSpbmbbhSuccess hides.
     */
    @Override
    public void updateSpbmbbhAgain() {
        SimpleDialog dialog = new SimpleDialog(getContext(), false, false);
        dialog.setButtonLeft("取消").setButtonRight("重试")
                .setTitleGravity(Gravity.CENTER).setTitle("提示")
                .setContent("加载商品编码版本号失败,请点击重试")
                .setOnButtonClickListener(new SimpleDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonLeft(MaterialDialog dialog) {
                        getActivity().finish();
                    }

                    @Override
                    public void onButtonRight(MaterialDialog dialog) {
                        dialog.dismiss();
                        showWaitingDialog("正在加载商品编码...");
                        mPresenter.updateSpbmbbh();
                    }
                }).show();
    }

    @Override
    public void checkSpbmbbhSuccess() {
        spbmbbhChecked = true;
        hideWaitingDialog();
    }

    /**
     * Picks the hints by invoice type and shows the receiver row only for FP_DIAN_ZI_PIAO;
     * checkDianZiReceiver requires the same field for that type.
     */
    public void changeTelHint(String fpLxCode) {
        if (fpLxCode.equals(AppConfig.FP_ZHUAN_PIAO)) {
            purchaserCodeInput.setHint(R.string.hint_purchaser_nsrsbh);
            buyAddressInput.setHint(getString(R.string.hint_address_info_must));
        } else {
            purchaserCodeInput.setHint(R.string.hint_purchaser_nsrsbh_opt);
            buyAddressInput.setHint(getString(R.string.hint_address_info));
        }

        if (fpLxCode.equals(AppConfig.FP_DIAN_ZI_PIAO)) {
            receiverLine.setVisibility(View.VISIBLE);
            receiverLayout.setVisibility(View.VISIBLE);
        } else {
            receiverLine.setVisibility(View.GONE);
            receiverLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Clears the old code and number and shows the progress bar before asking the presenter for
     * the new type, so taps on the code view are ignored until the reply arrives.
     */
    @Override
    public void onFpLxChanged(String fplx) {
        loadingProgress.setVisibility(View.VISIBLE);
        showQueryInvoiceNumberNull();
        hideErrorTips();
        mPresenter.setFplxdm(fplx);
    }


    /**
     * The toolbar home button goes through handleBackPressed and is consumed only when the discard
     * dialog is shown.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home && this.handleBackPressed()) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The back key follows the same rule as the home button: it is consumed only when
     * handleBackPressed shows the discard dialog.
     */
    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK && this.handleBackPressed();
    }

    private boolean handleBackPressed() {
        if (hasUnsavedInput()) {
            showDiscardDialog();
            return true;
        }
        return false;
    }

    /**
     * The form counts as unsaved when a purchaser name is typed or any goods row exists; other
     * fields alone do not count.
     */
    private boolean hasUnsavedInput() {
        return purchaserNameInput.getText().length() != 0 || !goodsList.isEmpty();
    }

    /**
     * Giving up notifies the host through fillOutCallback, which is the EMPTY listener when the
     * host does not implement InvoiceMakeListener. Continuing only closes the dialog.
     */
    private void showDiscardDialog() {
        SimpleDialog dialog = new SimpleDialog(getContext(), false, false);
        dialog.setTitle("发票开具").setContent("确定放弃开具这张发票吗？")
                .setButtonLeft("放弃").setButtonRight("继续").setOnButtonClickListener(new SimpleDialog.OnButtonClickListener() {
            @Override
            public void onButtonLeft(MaterialDialog dialog) {
                dialog.dismiss();
                fillOutCallback.onUserCanceled();
            }

            @Override
            public void onButtonRight(MaterialDialog dialog) {
                dialog.dismiss();
            }
        }).show();
    }

    private boolean alwaysValid() {
        return true;
    }
}
