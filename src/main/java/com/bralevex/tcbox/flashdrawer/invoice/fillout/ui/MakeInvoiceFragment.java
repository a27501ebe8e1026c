/*
 * Drives the invoice fill-out screen: the buyer's name and tax code (with suggestions fetched from
 * the presenter), the payee (with a short history), the goods rows, the totals and the invoice
 * code and number. The presenter is told to prepare in onActivityCreated and to start in onResume,
 * and it answers through the FillOutView callbacks. setInvoiceSpec must come before
 * showInvoicePageSpecs and showGoodsPurchaseList, because only initGoodsList creates the row list
 * and its adapter. Every add, remove or amount edit on the shared row list mSelectGoodsList is
 * saved back through the presenter. The Next button runs field checks, then the presenter's
 * checks, then showNextPage, and back navigation asks before dropping entered data.
 */
package com.bralevex.tcbox.flashdrawer.invoice.fillout.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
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
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.zxing.activity.CaptureActivity;
import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.data.TaxNumberFormat;
import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.base.widget.FpLxListener;
import com.bralevex.tcbox.flashdrawer.dialog.DefaultContextHolder;
import com.bralevex.tcbox.flashdrawer.dialog.DisplayUtils;
import com.bralevex.tcbox.flashdrawer.dialog.InputFilters;
import com.bralevex.tcbox.flashdrawer.dialog.SimpleDialog;
import com.bralevex.tcbox.flashdrawer.goods.goodsmanager.ui.GoodsManagerActivity;
import com.bralevex.tcbox.flashdrawer.invoice.fillout.domain.model.OnGoodsChangeListener;
import com.bralevex.tcbox.flashdrawer.invoice.viewmodel.PurchaserModel;
import com.bralevex.tcbox.flashdrawer.invoice.viewmodel.TaxGoodsModel;
import com.bralevex.tcbox.flashdrawer.widget.util.DateUtils2;
import com.bralevex.tcbox.invoice.model.TaxInvoice;
import com.bralevex.tcbox.taxation.arith.TaxArith;
import com.bralevex.tcbox.taxdevice.model.EnterpriseInfo;
import com.bralevex.tcbox.taxdevice.model.PageSpecs;
import com.bralevex.tcbox.ui.base.ViewFragment;
import com.bralevex.tcbox.ui.widget.AutoCompleteTextViewWithDeleteView;
import com.bralevex.tcbox.ui.widget.ClearEditText;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 发票开具界面
 */
public final class MakeInvoiceFragment extends ViewFragment implements View.OnClickListener, View.OnKeyListener,
        TextView.OnEditorActionListener, FpLxListener, InvoiceFillOutContract2.FillOutView {


    /**
     * Filled only by updateAmountInfo: total amount, total tax, the fee as a formatted number (S)
     * and the fee through number2CNMontrayUnit (B).
     */
    private TextView mTotalMoneyText;
    private TextView mTotalTaxText;
    private TextView mTaxAmountSText;
    private TextView mTaxAmountBText;

    /**
     * The row, its text and its divider are hidden in bindViews and become visible together in
     * showDzKpXe only for a negative amount.
     */
    private TextView mDzKpXeText;
    private View mDzKpXeLine;
    private View mDzKpXeLayout;

    /**
     * The code label is also the click target that asks the presenter for a fresh code and number.
     */
    private TextView mInvoiceCodeText;
    private TextView mInvoiceNumberText;
    private View mErrorLayout;
    private TextView mErrorTipsText;
    private ClearEditText mPurchaserCodeInput;
    private AutoCompleteTextView mPurchaserNameInput;
    private AutoCompleteTextViewWithDeleteView mPayeeNameInput;
    /**
     * Its visibility is the in-flight flag for the invoice number query: VISIBLE means a query is
     * running.
     */
    private ProgressBar mQueryProgressBar;

    private ClearEditText mRemarkInput;
    private TextView mOpenDateText;
    private RecyclerView mGoodsRecyclerView;
    /**
     * Holds the same list object as mSelectGoodsList, so changes to that list only need
     * notifyDataSetChanged.
     */
    private GoodsEditAdapter mGoodsListAdapter;


    /**
     * 弹出商品弹出框
     **/
    private MaterialDialog mSelectGoodDialog;

    /**
     * Catalogue offered in the goods selection dialog, replaced in place by
     * updateTaxGoodsSelectList and created lazily by whichever of that method or showGoodSelect
     * runs first.
     */
    private List<TaxGoodsModel> mGoodsSelectList;
    /**
     * Kept index-aligned with the names in mPurchaserAdapter by refreshPurchaserAdapter;
     * fillTaxCodeByName maps a name position back into this list.
     */
    private List<PurchaserModel> mPurchaserList = new ArrayList<>();
    /**
     * Replaced by a new adapter on every refreshPurchaserAdapter call, not updated in place.
     */
    private ArrayAdapter<String> mPurchaserAdapter;
    /**
     * Set from the enterprise info and never shown; it is sent with the payee to the presenter in
     * onStop and on Next.
     */
    private String mDrawer = "";

    /**
     * The invoice's rows in display order; a discount row always sits directly after the goods row
     * it belongs to, which the removal logic relies on.
     */
    private List<TaxGoodsModel> mSelectGoodsList;
    private TaxNumberFormat mNumberFormat = new TaxNumberFormat();
    /**
     * Null until showInvoicePageSpecs; picking a goods row reads kpLx, decimalPlaces and the page
     * size from it, so the specs must have arrived first.
     */
    private PageSpecs mPageSpecs = null;
    /**
     * Swapped in showInvoicePageSpecs for one built with the page's decimal places.
     */
    private TaxArith mTaxArith = new TaxArith();

    /**
     * Loading indicator inside the goods dialog, hidden once the presenter reports the goods list
     * loaded.
     */
    private ProgressBar mPGDialog;
    private GoodsSelectAdapter mGoodDlg;

    public static MakeInvoiceFragment newInstance() {
        return new MakeInvoiceFragment();
    }

    /**
     * Only inflates and binds views; the presenter is first used in onActivityCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.page_make_invoice, container, false);
        bindViews(view);
        return view;
    }

    /**
     * prepare runs here because bindViews has already run in onCreateView, so presenter callbacks
     * find the views.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.mPresenter.prepare();
    }

    /**
     * Must run before any presenter callback: it looks up every view, installs input filters and
     * listeners, and loads the payee history into its adapter.
     */
    private void bindViews(View view) {
        mTotalMoneyText = (TextView) view.findViewById(R.id.total_money);
        mTotalTaxText = (TextView) view.findViewById(R.id.total_tax_money);
        mTaxAmountSText = (TextView) view.findViewById(R.id.tax_money_s);
        mTaxAmountBText = (TextView) view.findViewById(R.id.tax_money_b);

        mDzKpXeText = (TextView) view.findViewById(R.id.dzKpXe);
        mDzKpXeLine = view.findViewById(R.id.dzKpXeLine);
        mDzKpXeLayout = view.findViewById(R.id.dzKpXeLayout);
        mDzKpXeLayout.setVisibility(View.GONE);

        mErrorLayout = view.findViewById(R.id.errorLayout);
        mErrorTipsText = (TextView) view.findViewById(R.id.errorTips);

        mInvoiceCodeText = (TextView) view.findViewById(R.id.invoiceCode);
        mInvoiceNumberText = (TextView) view.findViewById(R.id.invoiceNumber);
        mOpenDateText = (TextView) view.findViewById(R.id.open_date);
        mQueryProgressBar = (ProgressBar) view.findViewById(R.id.id_progressbar);

        // Both Next and the scan title route to onClick, which switches on the view id.
        view.findViewById(R.id.next).setOnClickListener(this);

        mPurchaserNameInput = (AutoCompleteTextViewWithDeleteView) view.findViewById(R.id.purchaserName);

        mPurchaserCodeInput = (ClearEditText) view.findViewById(R.id.purcharserCode);
        mPayeeNameInput = (AutoCompleteTextViewWithDeleteView) view.findViewById(R.id.invoice_get_name);

        mRemarkInput = (ClearEditText) view.findViewById(R.id.invoice_remark);


        mRemarkInput.setFilters(InputFilters.getRemarksFilterMakeInvoice());


        mPurchaserCodeInput.setFilters(InputFilters.getTaxCodeFilters());
        mGoodsRecyclerView = (RecyclerView) view.findViewById(R.id.spbmData);
        // Vertical scrolling is turned off so the goods list never scrolls by itself; scrolling is
        // left to whatever contains it.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        mGoodsRecyclerView.setLayoutManager(layoutManager);

        // Pressing IME Next in the name, code or payee field reaches onEditorAction and then
        // onFieldDone.
        mPurchaserNameInput.setOnEditorActionListener(this);
        mPurchaserNameInput.setFilters(InputFilters.getDepartmentNameFilters());

        mPurchaserCodeInput.setOnClickListener(this);
        mPurchaserCodeInput.setOnEditorActionListener(this);

        mPayeeNameInput.setOnEditorActionListener(this);
        mPayeeNameInput.setFilters(InputFilters.getStaffNameFilters());

        mInvoiceCodeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // showInvoiceNumber and showQueryInvoiceError both set the bar to INVISIBLE, which
                // enables this click again.
                if (mQueryProgressBar.getVisibility() == View.VISIBLE) return;

                mQueryProgressBar.setVisibility(View.VISIBLE);
                mInvoiceCodeText.setText("查询中...");
                // A click starts a new number query only while the progress bar is not visible.
                MakeInvoiceFragment.this.mPresenter.queryInvoiceNumbers();
            }
        });

        // 历史记录数据填充于此
        loadHistoryLists();
        // Starts empty, so no name matches until refreshPurchaserAdapter installs a filled
        // adapter.
        mPurchaserAdapter = new ArrayAdapter<>(getContext(),
                R.layout.spinner_item);
        mPurchaserNameInput.setAdapter(mPurchaserAdapter);

        mOpenDateText.setText("");

        // Each edit first schedules a delayed lookup, then fills the tax code if the text exactly
        // equals one of the current suggestions.
        mPurchaserNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                final String purchaserName = s.toString();
                onPurchaserTextChanged(purchaserName);

                fillTaxCodeByName(purchaserName);
            }

        });

        view.findViewById(R.id.scanTitle).setOnClickListener(this);
    }

    /**
     * Each holds at most the first three names stored under its key; loadHistoryLists turns the
     * payee list into the payee field's suggestions.
     */
    private ArrayList<String> mDrawerLinkedList;
    private ArrayList<String> mPayeeLinkedList;
    /**
     * Last purchaser text acted on; used to ignore repeated change events, and read by the delayed
     * task when it runs.
     */
    private String mPurchaserName = "";
    /**
     * Reads mPurchaserName when it runs rather than when it is posted, so it always queries the
     * latest text; the length check repeats the rule of onPurchaserTextChanged.
     */
    private Runnable mQueryPurchaserTask = new Runnable() {
        @Override
        public void run() {
            if (mPurchaserName.length() < 2) return;

            MakeInvoiceFragment.this.mPresenter.queryPurchaserByName(mPurchaserName);
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Without an implementing activity the host stays EMPTY, so later host calls need no null
        // check.
        if (context instanceof InvoiceMakeListener) {
            this.mInvoiceMakeHost = (InvoiceMakeListener) context;
        }
    }


    /**
     * Debounces purchaser lookups. Example: typing "ab" stores it, and since "ab" is not a
     * suggestion a query is posted for 300 ms later; typing "abc" within that time cancels it and
     * posts a query for "abc". Text equal to the stored name, such as one set by showPurchaser,
     * only closes the dropdown. Clearing an already empty field does nothing.
     */
    private void onPurchaserTextChanged(String purchaserName) {
        if (purchaserName.isEmpty() && mPurchaserName.isEmpty()) {
            return;
        } else if (mPurchaserName.equals(purchaserName)) {
            mPurchaserNameInput.dismissDropDown();
            return;
        }

        mPurchaserName = purchaserName;
        // Removing any pending task first means only the last edit in a 300 ms burst reaches the
        // presenter.
        mPurchaserNameInput.removeCallbacks(mQueryPurchaserTask);

        // Names shorter than two characters, or already offered as a suggestion, need no new
        // query.
        if (purchaserName.length() < 2
                || mPurchaserAdapter.getPosition(purchaserName) >= 0) {
            return;
        }

        mPurchaserNameInput.postDelayed(mQueryPurchaserTask, 300);
    }

    /**
     * Uses ArrayAdapter.getPosition, which finds the first equal name, so with duplicate names the
     * first purchaser's tax code wins; no match leaves the code field untouched.
     */
    private void fillTaxCodeByName(String purchaserName) {
        int position = mPurchaserAdapter.getPosition(purchaserName);
        if (position < 0) return;

        PurchaserModel purchaser = mPurchaserList.get(position);
        mPurchaserCodeInput.setText(purchaser.taxCode);
    }

    /**
     * Each time the fragment stops, the trimmed payee, the drawer and the current buyer name and
     * code are handed to the presenter.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (mPresenter != null) {
            mPresenter.setPayeeAndDrawer(mPayeeNameInput.getText().toString().trim(), mDrawer);

            PurchaserModel purchaser = new PurchaserModel(mPurchaserNameInput.getText().toString(),
                    mPurchaserCodeInput.getText().toString(), "");
            mPresenter.savePurchaser(purchaser);
        }
    }

    /**
     * Restarts the presenter, then refreshes the goods dialog and hides its indicator in case the
     * catalogue changed or finished loading while the screen was paused.
     */
    @Override
    public void onResume() {
        super.onResume();
        mPresenter.start();
        if (mGoodDlg != null) {
            mGoodDlg.notifyDataSetChanged();
        }

        if (mPresenter.getGoodsListIsLoadDone() && mPGDialog != null) {
            mPGDialog.setVisibility(View.GONE);
        }
    }

    /**
     * Takes up to three names from each stored list: a stored list of five yields its first three,
     * a list of two yields both. A missing key leaves the list empty.
     */
    private void loadHistoryLists() {
        int count = 0;
        mDrawerLinkedList = new ArrayList<>();
        Object Drawerlist = DefaultContextHolder.get(getActivity()).getAsObject("DRAWDERLIST");
        if (Drawerlist != null) {
            ArrayList<String> strarray = (ArrayList<String>) DefaultContextHolder.get(getActivity())
                    .getAsObject("DRAWDERLIST");
            if (strarray.size() >= 3) {
                count = 3;
            } else {
                count = strarray.size();
            }
            for (int i = 0; i < count; i++) {
                mDrawerLinkedList.add(strarray.get(i));
            }
        }

        count = 0;
        mPayeeLinkedList = new ArrayList<>();
        Object Payeelist = DefaultContextHolder.get(getActivity()).getAsObject("PAYERLIST");
        if (Payeelist != null) {
            ArrayList<String> strarray = (ArrayList<String>) DefaultContextHolder.get(getActivity())
                    .getAsObject("PAYERLIST");
            if (strarray.size() >= 3) {
                count = 3;
            } else {
                count = strarray.size();
            }
            for (int i = 0; i < count; i++) {
                mPayeeLinkedList.add(strarray.get(i));
            }
        }

        ArrayAdapter<String> mPayeeAdapter = new ArrayAdapter<>(getContext(),
                R.layout.spinner_item);
        mPayeeAdapter.addAll(mPayeeLinkedList);
        mPayeeNameInput.setAdapter(mPayeeAdapter);
    }

    /**
     * Consumes only IME_ACTION_NEXT; any other action returns false so the default editor handling
     * runs.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean retVal = false;
        if (actionId == EditorInfo.IME_ACTION_NEXT) {
            onFieldDone(v);
            retVal = true;
        }
        return retVal;
    }

    /**
     * 显示选择商品的对话框
     */
    private void showGoodSelect() {

        if (mGoodsSelectList == null) {
            mGoodsSelectList = new ArrayList<>();
        }

        mGoodDlg = new GoodsSelectAdapter(getContext(), mGoodsSelectList);
        View contentView = getActivity().getLayoutInflater().inflate(R.layout.dialog_sel_good, null);
        mPGDialog = (ProgressBar) contentView.findViewById(R.id.progress);
        // The indicator stays up until the presenter reports the goods list loaded, which
        // updateTaxGoodsSelectList or onResume then reflects.
        if (mPresenter.getGoodsListIsLoadDone()) {
            if (mPGDialog.getVisibility() == View.VISIBLE) {
                mPGDialog.setVisibility(View.GONE);
            }
        } else {
            mPGDialog.setVisibility(View.VISIBLE);
        }

        contentView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSelectGoodDialog.dismiss();
                mSelectGoodDialog = null;
            }
        });

        ListView listView = (ListView) contentView.findViewById(R.id.id_good_list);
        View footer = getActivity().getLayoutInflater().inflate(R.layout.item_add_newone_good, null);
        // The footer sits at position mGoodsSelectList.size(): with four goods, positions 0 to 3
        // are goods and 4 is the add-new entry.
        listView.addFooterView(footer);
        listView.setAdapter(mGoodDlg);
        // Scrolls back to the row picked last time.
        listView.setSelection(mSelectedPosition);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                mRemarkInput.getText().toString().equals("");

                // The footer closes the dialog and opens the goods manager instead of adding a
                // row.
                if (position == mGoodsSelectList.size()) {
                    mSelectGoodDialog.dismiss();
                    mSelectGoodDialog = null;

                    startActivity(new Intent(getActivity(), GoodsManagerActivity.class));

                } else {
                    mSelectedPosition = position;
                    TaxGoodsModel selected = mGoodsSelectList.get(position);

                    // The row starts from a prepared copy, so the catalogue entry keeps its own
                    // values.
                    TaxGoodsModel goods = buildDefaultGoods(selected);

                    // 负数发票
                    if (TaxInvoice.isFuShuPiao(mPageSpecs.kpLx)) {
                        goods = TaxGoodsHelper.negateGoodsModel(goods, mTaxArith);
                    }

                    // -1 means the row would pass the page's line limit; nothing is then added.
                    // Other return values are not used here.
                    int newLineNo = mPresenter.addTaxGoodsToLocal(mSelectGoodsList, goods);
                    if (newLineNo == -1) {
                        String message = String.format(Locale.getDefault(),
                                "添加失败,已超出限定的%d行", mPageSpecs.getPageSize());
                        showShortToast(message);

                        mSelectGoodDialog.dismiss();
                        mSelectGoodDialog = null;
                        return;
                    }

                    // The discount row is added directly after its goods row, the order
                    // onRemoveGoodListener depends on.
                    mSelectGoodsList.add(goods);

                    // 正数发票带折扣行
                    if (TaxInvoice.isZhengShuPiao(mPageSpecs.kpLx)) {
                        // Only positive invoices get a discount row, and only when
                        // getDiscountModel returns one.
                        TaxGoodsModel disc = TaxGoodsHelper.getDiscountModel(goods);
                        if (disc != null) {
                            mSelectGoodsList.add(disc);
                        }
                    }
                    mSelectGoodDialog.dismiss();
                    mSelectGoodDialog = null;
                    mGoodsListAdapter.notifyDataSetChanged();

                    // Saved after the adapter refresh so the stored rows match what is displayed.
                    mPresenter.saveTaxGoods(mSelectGoodsList);
                }
            }
        });

        if (mSelectGoodDialog == null) {
            mSelectGoodDialog = new MaterialDialog.Builder(getContext())
                    .customView(contentView, false).cancelable(true)
                    .build();
        }
        mSelectGoodDialog.show();

    }

    /**
     * 构建初始显示的行项目
     */
    private TaxGoodsModel buildDefaultGoods(TaxGoodsModel temp) {
        TaxGoodsModel itemModel = temp.copy();
        if (itemModel.taxPrice.isEmpty() && itemModel.price.isEmpty()) {
            itemModel.quantity = "";
        } else {
            itemModel.quantity = "1";
        }

        // 因为单价是单位，所以根据数量变化后更新金额
        TaxGoodsHelper.updateAmountFor(itemModel, mPageSpecs.decimalPlaces);

        // 显示的单价为含税单价
        itemModel.showPrice = itemModel.taxPrice;
        if (TextUtils.isEmpty(itemModel.showPrice)) {
            itemModel.showPrice = mTaxArith.calcTaxPriceByPrice(itemModel.price, itemModel.taxrate);
        }

        return itemModel;
    }

    /**
     * 校验购买方是否为空
     */
    private boolean isPurchaserNameValid() {

        String purName = mPurchaserNameInput.getText().toString();
        if (TextUtils.isEmpty(purName)) {
            showShortToast(getResources().getString(R.string.input_buy_name));
            return false;
        }

        return true;
    }

    /**
     * 校验购买方纳税识别号长度(可为空)
     */
    private boolean isTaxCodeValid() {

        int codeLen = mPurchaserCodeInput.getText().toString().length();
        if (codeLen > 0 && (codeLen < 15 || codeLen > 20)) {
            showShortToast(getResources().getString(R.string.taxcode_length_less));
            return false;
        }
        return true;
    }

    /**
     * 点击下一个的监听事件
     */
    private void onFieldDone(View v) {
        if ((v == mPurchaserNameInput) && isPurchaserNameValid()) {
            mPurchaserCodeInput.requestFocus();
        }

        if ((v == mPurchaserCodeInput) && isTaxCodeValid()) {
            hideSoftKeyboard();
        }

        if ((v == mPayeeNameInput) && isPayeeValid()) {
            hideSoftKeyboard();
        }

    }

    /**
     * 收款人校验,为空时也通过
     */
    private boolean isPayeeValid() {
        String str = mPayeeNameInput.getText().toString().trim();
        if (TextUtils.isEmpty(str)) {
            return true;
        }
        return true;
    }

    /**
     * A successful number query clears any earlier error and ends the busy state that allows
     * another query.
     */
    @Override
    public void showInvoiceNumber(String code, String number) {
        hideErrorTip();
        mInvoiceCodeText.setText(code);
        mInvoiceNumberText.setText(number);
        mQueryProgressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showQueryInvoiceError(String message) {
        showErrorTip(message);
        mQueryProgressBar.setVisibility(View.INVISIBLE);
    }

    private void showErrorTip(String errorTip) {
        mErrorTipsText.setText(errorTip);
        mErrorLayout.setVisibility(View.VISIBLE);
    }

    private void hideErrorTip() {
        mErrorLayout.setVisibility(View.GONE);
    }


    /**
     * mPurchaserName is set before setText so the text watcher sees an unchanged name and skips
     * the lookup; it still fills the tax code when the name is a suggestion. An empty suggestion
     * list is seeded with this purchaser.
     */
    @Override
    public void showPurchaser(PurchaserModel purchaser) {
        mPurchaserName = purchaser.name;
        mPurchaserNameInput.setText(purchaser.name);
        mPurchaserCodeInput.setText(purchaser.taxCode);

        if (mPurchaserList.isEmpty()) {
            List<PurchaserModel> purList = new ArrayList<>();
            purList.add(purchaser);
            setPurchaserList(purList);
        }
    }

    /**
     * The drawer is only stored, while the payee is written into its field.
     */
    @Override
    public void showEnterpriseInfo(EnterpriseInfo enterpriseInfo) {
        mDrawer = enterpriseInfo.drawer.drawer;
        mPayeeNameInput.setText(enterpriseInfo.drawer.payee);
    }

    /**
     * Only the goods code version number is used; it rebuilds the row list and its adapter.
     */
    @Override
    public void setInvoiceSpec(String typeCode, int spbbh, String typeName) {


        initGoodsList(spbbh);
    }

    /**
     * Replaces both the row list and the adapter, so any earlier rows are dropped. The minimum
     * height leaves room for three 30 dp rows.
     */
    private void initGoodsList(int bbh) {
        mSelectGoodsList = new ArrayList<>();
        mGoodsListAdapter = new GoodsEditAdapter(getActivity(), mSelectGoodsList, bbh);
        mGoodsRecyclerView.setAdapter(mGoodsListAdapter);
        mGoodsRecyclerView.setMinimumHeight(DisplayUtils.dip2px(getActivity(), 30) * 3);
        mGoodsListAdapter.setonAddGoodItemClickListener(new OnGoodsChangeListener() {
            @Override
            public void onAddGoodListener() {
                showGoodSelect();
            }

            @Override
            public void onRemoveGoodListener(int position) {

                // The first removal of a row enables the remark field with a hint; the flag keeps
                // this to once per fragment instance.
                if (!mRemarkHintShown) {
                    mRemarkHintShown = true;
                    mRemarkInput.setHint("其它信息输入");
                    mRemarkInput.setEnabled(true);
                }

                // 删除的是最后一行,含折扣行的,可以直接删除的
                if (position >= mSelectGoodsList.size() - 1) {
                    mSelectGoodsList.remove(position);
                    mGoodsListAdapter.notifyDataSetChanged();

                    mPresenter.saveTaxGoods(mSelectGoodsList);
                    return;
                }

                // When the row below is a discount, the goods row and its discount go together.
                TaxGoodsModel next = mSelectGoodsList.get(position + 1);
                if (next.isDiscount) {
                    mSelectGoodsList.remove(position);
                    // Removing at the same index again deletes the discount row, because the first
                    // removal shifted it up one place.
                    mSelectGoodsList.remove(position);
                } else {
                    mSelectGoodsList.remove(position);
                }

                mGoodsListAdapter.notifyDataSetChanged();

                mPresenter.saveTaxGoods(mSelectGoodsList);
            }

            @Override
            public void onQueryMoreGoodListener() {

            }

            // Amount edits made in the adapter are saved straight away.
            @Override
            public void onUpdateAllGoodMoney(List<TaxGoodsModel> selectGoodsList) {
                mPresenter.saveTaxGoods(selectGoodsList);
            }
        });
    }

    /**
     * Null is treated as empty, and an empty list keeps the current suggestions instead of
     * clearing them.
     */
    @Override
    public void setPurchaserList(List<PurchaserModel> purList) {
        if (purList == null) {
            purList = new ArrayList<>();
        }
        if (purList.isEmpty())
            return;

        mPurchaserList.clear();
        mPurchaserList.addAll(purList);
        refreshPurchaserAdapter();
    }

    /**
     * Rebuilds the names in the same order as mPurchaserList, keeping positions aligned for
     * fillTaxCodeByName.
     */
    private void refreshPurchaserAdapter() {
        List<String> names = new ArrayList<>();
        for (PurchaserModel purchaser : mPurchaserList) {
            names.add(purchaser.name);
        }

        mPurchaserAdapter = new ArrayAdapter<>(getContext(),
                R.layout.spinner_item, names);
        mPurchaserNameInput.setAdapter(mPurchaserAdapter);

        if (mPurchaserNameInput.hasFocus()) {
            // Posted so the dropdown decision runs after the new adapter is in place. Two or more
            // names, or one name different from the typed text, open the dropdown; a single name
            // equal to the text closes it.
            mPurchaserNameInput.post(new Runnable() {
                @Override
                public void run() {
                    final String curName = mPurchaserNameInput.getText().toString().trim();
                    final int position = mPurchaserAdapter.getPosition(curName);
                    int count = mPurchaserAdapter.getCount();
                    if (count > 1 || (count > 0 && position < 0)) {
                        mPurchaserNameInput.showDropDown();
                    } else {
                        mPurchaserNameInput.dismissDropDown();
                    }
                }
            });
        }
    }

    /**
     * Refills the existing list instead of replacing it, because the adapter holds that same
     * object.
     */
    @Override
    public void showGoodsPurchaseList(List<TaxGoodsModel> goodList) {
        mSelectGoodsList.clear();
        mSelectGoodsList.addAll(goodList);

        mGoodsListAdapter.notifyDataSetChanged();
    }

    @Override
    public void showUndeleteTaxGoods(int lineNo, TaxGoodsModel taxGoods) {

    }

    /**
     * The dialog list is refreshed in place and its indicator hidden, since the catalogue has now
     * arrived.
     */
    @Override
    public void updateTaxGoodsSelectList(List<TaxGoodsModel> goodList) {
        if (mGoodsSelectList == null) {
            mGoodsSelectList = new ArrayList<>();
        }

        mGoodsSelectList.clear();
        mGoodsSelectList.addAll(goodList);

        if (mGoodDlg != null) {
            mGoodDlg.notifyDataSetChanged();
        }

        if (mPGDialog != null && mPGDialog.getVisibility() == View.VISIBLE) {
            mPGDialog.setVisibility(View.GONE);
        }

    }

    @Override
    public void updateAmountInfo(BigDecimal amount, BigDecimal taxAmount, BigDecimal fee) {
        mTotalMoneyText.setText(mNumberFormat.formatAmount(amount));
        mTotalTaxText.setText(mNumberFormat.formatAmount(taxAmount));
        mTaxAmountSText.setText(mNumberFormat.formatAmount(fee));
        mTaxAmountBText.setText(mNumberFormat.number2CNMontrayUnit(fee));
    }


    /**
     * Needs the adapter from initGoodsList; the arithmetic helper is rebuilt with the page's
     * decimal places.
     */
    @Override
    public void showInvoicePageSpecs(PageSpecs specs) {
        mPageSpecs = specs;
        mTaxArith = new TaxArith(mPageSpecs.decimalPlaces);
        mGoodsListAdapter.setInvoicePageSpecs(specs);
    }

    /**
     * The amount text is always updated, but the row shows only for a negative value: -100 shows
     * it, 0 or 50 hide it.
     */
    @Override
    public void showDzKpXe(BigDecimal kpHjje) {
        String money = mNumberFormat.formatAmount(kpHjje);
        mDzKpXeText.setText(money);

        int visibility = kpHjje.doubleValue() < 0 ? View.VISIBLE : View.GONE;
        mDzKpXeText.setVisibility(visibility);
        mDzKpXeLine.setVisibility(visibility);
        mDzKpXeLayout.setVisibility(visibility);
    }

    @Override
    public void showMakeDate(Date date) {
        mOpenDateText.setText(DateUtils2.formatDate(date));
    }


    @Override
    public void showQueryInvoiceNumberNull() {
        mInvoiceCodeText.setText("");
        mInvoiceNumberText.setText("");
    }

    /**
     * Not trimmed, so a remark of only spaces counts as present.
     */
    @Override
    public boolean hasRemark() {
        return !mRemarkInput.getText().toString().equals("");
    }

    private boolean mRemarkHintShown;

    /**
     * Cancel finishes the activity; Retry shows a waiting dialog that checkSpbmbbhSuccess later
     * closes.
     */
    @Override
    public void updateSpbmbbhAgain() {
        new SimpleDialog(getContext(), false, false)
                .setButtonLeft("取消")
                .setButtonRight("重试")
                .setTitleGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL)
                .setTitle("提示")
                .setContent("加载商品编码版本号失败,请点击重试")
                .setOnButtonClickListener(new SimpleDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonLeft(MaterialDialog dlg) {
                        getActivity().finish();
                    }

                    @Override
                    public void onButtonRight(MaterialDialog dlg) {
                        dlg.dismiss();
                        showWaitingDialog("正在加载商品编码...");
                        mPresenter.updateSpbmbbh();
                    }
                })
                .show();
    }

    @Override
    public void checkSpbmbbhSuccess() {
        mHasUpdateSpbmbbh = true;
        hideWaitingDialog();
    }

    /**
     * Needed before onActivityCreated and onResume, which call the presenter without a null check;
     * hasPresenter lets the host test this.
     */
    @Override
    public void setPresenter(InvoiceFillOutContract2.FillOutPresenter presenter) {
        mPresenter = presenter;
    }

    public boolean hasPresenter() {
        return mPresenter != null;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.next) {
            //下一步
            if (validateBeforeNext()) {
                hideSoftKeyboard();
                goToNextPage();
            }
        } else if (viewId == R.id.scanTitle) {
            startScan();
        }
    }

    /**
     * The scan result comes back in onActivityResult under INSTANCE_REQUEST_CODE.
     */
    private void startScan() {
        Intent intent = new Intent(getActivity(), CaptureActivity.class);
        startActivityForResult(intent, INSTANCE_REQUEST_CODE);
    }

    /**
     * Runs after the field checks; the presenter's goods check decides whether the next page
     * opens.
     */
    private void goToNextPage() {
        ErrorInfo er = mPresenter.checkGoodsList();
        if (er.hasError()) {
            showShortToast(er.text);
        } else {
            showNextPage();
        }
    }

    /**
     * 点击下一步，进行验证操作
     */
    private boolean validateBeforeNext() {

        // The payee text is compared untrimmed, so only a truly empty field fails here.
        if (mPayeeNameInput.getText().toString().equals("")
                || mPayeeNameInput.getText().toString() == null) {
            showShortToast("收款员为空,请输入收款员");
            return false;
        }

        if (!isInvoiceNumberValid()) {
            showShortToast("发票号码为空，请确认发票号码是否已经用完了");
            return false;
        }

        if (!isPurchaserNameValid()) {
            mPurchaserNameInput.requestFocus();
            return false;
        }

        if (!isTaxCodeValid()) {
            mPurchaserCodeInput.requestFocus();
            return false;
        }

        //判断商品行项集合大小
        if (mSelectGoodsList.size() == 0) {

            //商品信息不为空，请添加商品
            showShortToast(getResources().getString(R.string.goods_not_null));
            return false;
        }

        if (!isPayeeValid()) {
            mPayeeNameInput.requestFocus();
            return false;
        }

        // The purchaser is built with an empty third value, the same shape onStop saves.
        PurchaserModel purchaser = new PurchaserModel(mPurchaserNameInput.getText().toString(),
                mPurchaserCodeInput.getText().toString(), "");
        ErrorInfo error = mPresenter.checkPurchaser(purchaser);
        if (error.hasError()) {
            showShortToast(error.text);
            return false;
        }

        // 点击下一步，存储每个值到对应的地方
        mPresenter.setRemark(mRemarkInput.getText().toString().trim());
        mPresenter.setPayeeAndDrawer(mPayeeNameInput.getText().toString().trim(), mDrawer);

        mPresenter.savePurchaser(purchaser);
        return true;
    }

    /**
     * 发票号码校验
     */
    private boolean isInvoiceNumberValid() {
        String number = mInvoiceNumberText.getText().toString().trim();
        return !number.isEmpty() && TextUtils.isDigitsOnly(number);
    }

    /**
     * The selected invoice type code goes straight to the presenter.
     */
    @Override
    public void onFpLxChanged(String type) {
        mPresenter.setFplxdm(type);
    }


    // =========================是否是撤销操作============================================

    /**
     * 从点击关闭或者任务栏返回的操作
     */
    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        //按键代码4为返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return handleBackPressed();
        }

        return false;
    }

    /**
     * Defaults to EMPTY so the discard dialog can call it even when the activity is not a
     * listener.
     */
    private InvoiceMakeListener mInvoiceMakeHost = InvoiceMakeListener.EMPTY;
    private InvoiceFillOutContract2.FillOutPresenter mPresenter;
    /**
     * Index of the last picked catalogue row, used to scroll the goods dialog back to it.
     */
    private int mSelectedPosition = 0;
    private static final int INSTANCE_REQUEST_CODE = 20818;
    private boolean mHasUpdateSpbmbbh = true;

    /**
     * Only a successful result for the scan request is handled; the raw bytes under "result" must
     * be non-empty before the presenter parses them, and the waiting dialog stays up until
     * showInvoiceTitleMsg.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode != Activity.RESULT_OK) return;

        if (requestCode == INSTANCE_REQUEST_CODE) {
            if (data == null) return;

            byte[] rawData = data.getByteArrayExtra("result");
            if (rawData == null || rawData.length == 0) return;

            showWaitingDialogWithDelay("已扫描,正在处理");
            mPresenter.parserTitle(rawData);
        }

    }

    /**
     * An empty message only closes the waiting dialog.
     */
    @Override
    public void showInvoiceTitleMsg(String msg) {
        hideWaitingDialog();
        if (!msg.equals("") && msg != null) {
            showShortToast(msg);
        }
    }

    /**
     * The toolbar home button follows the same rule as the back key: consumed only when the
     * discard dialog is shown.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // 返回上一级菜单
        if (item.getItemId() == android.R.id.home) {
            if (handleBackPressed()) {
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns true when it showed the dialog, telling the caller the event is consumed.
     */
    private boolean handleBackPressed() {
        if (hasUnsavedInput()) {
            showDiscardDialog();
            return true;
        }
        return false;
    }

    /**
     * Only a buyer name or at least one goods row counts as unsaved; payee and remark do not.
     */
    private boolean hasUnsavedInput() {
        return mPurchaserNameInput.getText().length() != 0
                || !mSelectGoodsList.isEmpty();
    }

    /**
     * Discard hands control to the host through onUserCanceled; Continue only closes the dialog
     * and keeps the entries.
     */
    private void showDiscardDialog() {
        new SimpleDialog(getContext(), false, false)
                .setTitle("发票开具")
                .setContent("确定放弃开具这张发票吗？")
                .setButtonLeft("放弃")
                .setButtonRight("继续")
                .setOnButtonClickListener(new SimpleDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonLeft(MaterialDialog dlg) {
                        dlg.dismiss();
                        // The host is EMPTY unless the activity implements InvoiceMakeListener, as
                        // checked in onAttach.
                        mInvoiceMakeHost.onUserCanceled();
                    }

                    @Override
                    public void onButtonRight(MaterialDialog dlg) {
                        dlg.dismiss();
                    }
                })
                .show();
    }
}
