/*
 * Drives a form for a red-letter (negative) invoice against an original invoice: it shows the
 * original's buyer, seller, date and codes, lets the user pick or scan the seller, edit a goods
 * list, and upload the result. A presenter supplies data through the View2 callbacks, and the
 * fragment pushes seller, contact and goods changes back to it, mostly via saveTaxGoods.
 * Seller-name typing is debounced into purchaser lookups whose results feed an autocomplete
 * dropdown. selectedGoods is the one list shared by the goods adapter, the picker dialog, the
 * goods list page and submission, so it is mostly changed in place. setPresenter must run before
 * onCreateView, and the presenter must send page specs and the goods list before setInvoiceSpec
 * builds the adapter.
 */
package com.bralevex.tcbox.flashdrawer.invoice.fupiao.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.zxing.activity.CaptureActivity;
import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.base.AppConfig;
import com.bralevex.tcbox.flashdrawer.dialog.DisplayUtils;
import com.bralevex.tcbox.flashdrawer.dialog.InputFilters;
import com.bralevex.tcbox.flashdrawer.goods.goodsmanager.ui.GoodsManagerActivity;
import com.bralevex.tcbox.flashdrawer.invoice.fillout.domain.model.OnGoodsChangeListener;
import com.bralevex.tcbox.flashdrawer.invoice.fillout.ui.GoodsSelectAdapter;
import com.bralevex.tcbox.flashdrawer.invoice.fillout.ui.TaxGoodsHelper;
import com.bralevex.tcbox.flashdrawer.invoice.fillout.ui.normal.GoodsAdapter;
import com.bralevex.tcbox.flashdrawer.invoice.fillout.ui.normal.NormalInvoiceListActivity;
import com.bralevex.tcbox.flashdrawer.invoice.viewmodel.PurchaserModel;
import com.bralevex.tcbox.flashdrawer.invoice.viewmodel.TaxGoodsModel;
import com.bralevex.tcbox.flashdrawer.widget.util.DateUtils2;
import com.bralevex.tcbox.data.TaxNumberFormat;
import com.bralevex.tcbox.invoice.model.TaxInvoice;
import com.bralevex.tcbox.taxation.arith.TaxArith;
import com.bralevex.tcbox.taxdevice.model.PageSpecs;
import com.bralevex.tcbox.ui.base.ViewFragment;
import com.bralevex.tcbox.ui.base.ViewUtils;
import com.bralevex.tcbox.ui.widget.AutoCompleteTextViewWithDeleteView;
import com.bralevex.tcbox.ui.widget.ClearEditText;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class InvoiceFillFragment extends ViewFragment implements InvoiceFormContract.View2 {

    private TextView openDateView;
    private TextView purchaserNameView;
    private TextView purchaserCodeView;
    private ClearEditText openPersonInput;
    private TextView currentTimeView;
    private EditText openTelInput;
    private EditText openReasonInput;
    private RecyclerView goodsRecyclerView;
    /**
     * Starts with a default TaxArith; showInvoicePageSpecs replaces it with one built from the
     * page's decimalPlaces, so price and negation math uses the page precision.
     */
    public TaxArith mTaxArith = new TaxArith();
    private TextView taxMoneySView;
    private ImageView scanImage;
    private TextView taxMoneyBView;
    private TextView totalMoneyView;
    private TextView totalTaxMoneyView;
    private TextView openCodeView;
    private TextView openNumberView;
    private Button nextButton;
    private ScrollView rootScrollView;
    private AutoCompleteTextViewWithDeleteView sellNameInput;
    private ClearEditText sellNumberInput;
    private GoodsAdapter goodsAdapter;
    private TaxInvoice invoice;
    private RadioButton alreadyDiscountRadio;
    private RadioButton noDiscountRadio;
    private RadioButton sellApplyRadio;
    private ArrayAdapter<String> nameAdapter;
    /**
     * When true (the default), each seller-name edit schedules a lookup and fills the tax code;
     * showPurchaser sets it to false so the watcher skips exactly the next change and then sets it
     * back to true.
     */
    private boolean suppressNameWatch = true;
    /**
     * The seller name last handed to scheduleNameQuery; it is used to drop repeated edits and is
     * read again by the delayed runnable.
     */
    private String lastNameQuery = "";
    /**
     * Kept in the same order as the names in nameAdapter, so a name's adapter position can index
     * this list in fillTaxCodeFor.
     */
    private List<PurchaserModel> purchaserList = new ArrayList<>();

    private Runnable queryPurchaserRunnable = new Runnable() {
        @Override
        public void run() {
            // A second guard: lookups only run for names of at least two characters, even if the
            // runnable was posted earlier.
            if(lastNameQuery.length() < 2)
                return;

            mPresenter.queryPurchaserByName(lastNameQuery);
        }
    };
    private InvoiceFormContract.Presenter mPresenter;
    private PageSpecs pageSpecs;
    private int applyType;
    private MaterialDialog goodsDialog;
    private List<TaxGoodsModel> allGoodsList;
    private ArrayList<TaxGoodsModel> selectedGoods;
    private TaxNumberFormat amountFormatter = new TaxNumberFormat();
    private ProgressBar progressBar;

    public InvoiceFillFragment() {
    }

    public static InvoiceFillFragment newInstance() {
        InvoiceFillFragment fragment = new InvoiceFillFragment();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.page_message_table, container, false);
        openDateView = (TextView) view.findViewById(R.id.openDate);
        openPersonInput = (ClearEditText) view.findViewById(R.id.open_person);
        purchaserNameView = (TextView) view.findViewById(R.id.purchaserName);
        purchaserCodeView = (TextView) view.findViewById(R.id.purcharserCode);

        sellNameInput = (AutoCompleteTextViewWithDeleteView) view.findViewById(R.id.sell_name);
        sellNumberInput = (ClearEditText) view.findViewById(R.id.sell_number);

        // Starts empty, so fillTaxCodeFor finds nothing until refreshPurchaserDropdown installs a
        // filled adapter.
        nameAdapter = new ArrayAdapter<>(getContext(), R.layout.spinner_item);

        scanImage = (ImageView) view.findViewById(R.id.scanTitle);
        scanImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CaptureActivity.class);
                startActivityForResult(intent, AppConfig.REQ_QRCODE);
            }
        });
        sellNameInput.setFilters(InputFilters.getDepartmentNameFilters());
        sellNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An edit made by showPurchaser takes the else branch, so writing a scanned
                // purchaser does not start a new lookup or overwrite its tax code.
                if(suppressNameWatch) {
                    String name = s.toString();
                    scheduleNameQuery(name);
                    fillTaxCodeFor(name);
                }
                else
                    suppressNameWatch = true;
            }
        });

        currentTimeView = (TextView) view.findViewById(R.id.open_number);
        openTelInput = (EditText) view.findViewById(R.id.open_tel);
        openReasonInput = (EditText) view.findViewById(R.id.open_reason);

        taxMoneySView = (TextView) view.findViewById(R.id.tax_money_s);
        taxMoneyBView = (TextView) view.findViewById(R.id.tax_money_b);
        totalMoneyView = (TextView) view.findViewById(R.id.total_money);
        totalTaxMoneyView = (TextView) view.findViewById(R.id.total_tax_money);

        goodsRecyclerView = (RecyclerView) view.findViewById(R.id.spbmData);

        openCodeView = (TextView) view.findViewById(R.id.openCode);
        openNumberView = (TextView) view.findViewById(R.id.openNumber);
        nextButton = (Button) view.findViewById(R.id.next);
        alreadyDiscountRadio = (RadioButton) view.findViewById(R.id.alreadyDiscount);
        noDiscountRadio = (RadioButton) view.findViewById(R.id.noDiscount);
        sellApplyRadio = (RadioButton) view.findViewById(R.id.sellApply);

        rootScrollView = (ScrollView) view.findViewById(R.id.rootView);

        // Vertical scrolling is turned off so the goods list expands inside the outer ScrollView
        // and the page scrolls as one.
        LinearLayoutManager goodsLayoutMgr = new LinearLayoutManager(getContext()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        goodsRecyclerView.setLayoutManager(goodsLayoutMgr);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The label checked here is the one showUploadInfoSuccess sets, so after a
                // successful upload the button closes the activity instead of uploading again.
                if (nextButton.getText().equals("完成")) {
                    getActivity().finish();
                } else {
                    submitInvoice();
                }
            }
        });


        // The three apply-type radios only display state; showApplyType checks one of them for the
        // presenter's value.
        alreadyDiscountRadio.setEnabled(false);
        noDiscountRadio.setEnabled(false);
        sellApplyRadio.setEnabled(false);

        // Runs last so the presenter's callbacks find every view bound; it needs mPresenter set
        // already through setPresenter.
        mPresenter.start();

        return view;
    }

    /**
     * Debounces lookups by 300 ms; for example typing "ab" then "abc" within 300 ms removes the
     * first pending runnable and only "abc" is queried.
     */
    private void scheduleNameQuery(String name) {
        // Clearing an already empty field does nothing, so focus changes on an empty box cause no
        // work.
        if(name.isEmpty() && lastNameQuery.isEmpty())
            return;

        // An unchanged name means no new lookup is needed, and the dropdown is hidden.
        if(lastNameQuery.equals(name)) {
            sellNameInput.dismissDropDown();
            return;
        }

        lastNameQuery = name;
        // Any pending lookup for an older name is cancelled before deciding whether to post a new
        // one.
        sellNameInput.removeCallbacks(queryPurchaserRunnable);

        if(name.length() < 2)
            return;

        // A name that already appears in the dropdown is a known purchaser, so no lookup is
        // posted.
        int index = nameAdapter.getPosition(name);
        if(index >= 0)
            return;

        sellNameInput.postDelayed(queryPurchaserRunnable, 300);
    }

    @Override
    public void setPurchaserList(List<PurchaserModel> list) {
        // A null or empty result keeps the previous purchaser list and dropdown unchanged.
        if(list == null)
            list = new ArrayList<>();
        if(list.isEmpty())
            return;

        purchaserList.clear();
        purchaserList.addAll(list);

        refreshPurchaserDropdown();
    }

    @Override
    public void showInvoiceTitleMsg(String msg) {
        // Callers may have shown a waiting dialog for a scan; it is hidden before any message
        // appears.
        hideWaitingDialog();
        if(!msg.isEmpty())
            showShortToast(msg);
    }

    @Override
    public void showPurchaser(PurchaserModel purchaser) {
        // Must be set before setText so the seller-name watcher skips this programmatic change.
        suppressNameWatch = false;

        sellNameInput.setText(purchaser.name);
        sellNumberInput.setText(purchaser.taxCode);

        hideWaitingDialog();
    }

    private void refreshPurchaserDropdown() {
        List<String> nameList = new ArrayList<>();
        for(PurchaserModel purchaser : purchaserList)
            nameList.add(purchaser.name);

        // A new adapter is built from purchaserList in the same order, keeping adapter positions
        // and list indexes aligned.
        nameAdapter = new ArrayAdapter<>(getContext(), R.layout.spinner_item, nameList);
        sellNameInput.setAdapter(nameAdapter);

        // The dropdown is only decided while the user is in the field, and is posted so it runs
        // after the adapter swap has been applied.
        if(sellNameInput.hasFocus()) {
            sellNameInput.post(new Runnable() {
                @Override
                public void run() {
                    String name = sellNameInput.getText().toString().trim();
                    int index = nameAdapter.getPosition(name);
                    int count = nameAdapter.getCount();
                    // Shows the list when it offers a choice: two or more names, or one name that
                    // differs from the typed text; one name equal to the typed text gives index 0
                    // and the dropdown is hidden.
                    if (count > 1 || (count > 0 && index < 0))
                        sellNameInput.showDropDown();
                    else
                        sellNameInput.dismissDropDown();
                }
            });
        }
    }

    /**
     * Only an exact match in the dropdown fills the tax code; its adapter position is used as the
     * purchaserList index.
     */
    private void fillTaxCodeFor(String name) {
        int index = nameAdapter.getPosition(name);
        if(index < 0)
            return;

        PurchaserModel purchaserModel = purchaserList.get(index);
        sellNumberInput.setText(purchaserModel.taxCode);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads the goods catalogue each time the page comes back, such as after
        // GoodsManagerActivity, and refreshes the rows because onActivityResult changes
        // selectedGoods without notifying the adapter.
        mPresenter.queryTaxGoods("");
        if (goodsAdapter != null)
            goodsAdapter.notifyDataSetChanged();

        // Posted so the scroll to the top happens after layout has been done.
        rootScrollView.post(new Runnable() {
            @Override
            public void run() {
                rootScrollView.fullScroll(ScrollView.FOCUS_UP);
            }
        });

        // The picker's progress bar may still be showing from before; it is hidden once the
        // presenter reports the goods list as loaded.
        if(mPresenter.getGoodsListIsLoadDone() && progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Saves the current seller and contact fields in the presenter when the page leaves view;
        // showUploadTelAndReason is how the contact fields are shown again.
        mPresenter.setSellerInfo(sellNameInput.getText().toString().trim(), sellNumberInput.getText().toString().trim());
        mPresenter.setUploadTelAndReason(openTelInput.getText().toString().trim(),openReasonInput.getText().toString().trim());
    }

    /**
     * Checks, in order, the red-letter total limit, seller name, seller tax number, that goods
     * exist, and the presenter's goods check; the first failure shows a toast and stops. Only then
     * are fields sent to the presenter and the upload started.
     */
    private void submitInvoice() {
        String telString = openTelInput.getText().toString().trim();
        String reasionString = openReasonInput.getText().toString().trim();
        String sellName = sellNameInput.getText().toString().trim();
        String sellNumber = sellNumberInput.getText().toString().trim();
        String openReient = openPersonInput.getText().toString().trim();
        // Parses the displayed total, so it depends on updateAmountInfo's formatted text being
        // readable by BigDecimal.
        BigDecimal bigDecimal = new BigDecimal(totalMoneyView.getText().toString());
        // The red-letter amount may not exceed what is left on the original: with amount 1000 and
        // ykFsJe 300 the limit is 700, so a total of -800 (absolute 800) is rejected.
        if (bigDecimal.abs().compareTo(invoice.amount.abs().subtract(invoice.ykFsJe)) > 0) {
            ViewUtils.showShortToast("红字发票累计金额大于原蓝字发票金额");
            return;
        }

        if (TextUtils.isEmpty(sellName)) {
            ViewUtils.showShortToast("请输入销方名称");
            return;
        }
        if (TextUtils.isEmpty(sellNumber)) {
            ViewUtils.showShortToast("请输入销方纳税人识别号");
            return;
        }else if (sellNumber.length() < 15 ) {
            ViewUtils.showShortToast("请输入正确的销方纳税人识别号");
            return;
        }
        if (selectedGoods.size() == 0) {
            ViewUtils.showShortToast("请先添加商品");
            return;
        }
        ErrorInfo errorInfo = mPresenter.checkGoodsList();
        if (errorInfo.hasError()) {
            showShortToast(errorInfo.text);
            return;
        }

        // The waiting dialog is closed by showUploadInfoSuccess or showUploadFail.
        showWaitingDialog("信息上传中，请稍候...", 1);
        mPresenter.setUploadTelAndReason(telString, reasionString);
        mPresenter.setSellerInfo(sellName, sellNumber);
        mPresenter.setdoName(openReient);
        mPresenter.uploadMessageInfo();
    }

    /**
     * The adapter is bound to the current selectedGoods list and pageSpecs, so
     * showGoodsPurchaseList and showInvoicePageSpecs must have run first.
     */
    private void setupGoodsAdapter(int kpLx) {
        goodsAdapter = new GoodsAdapter(getActivity(), selectedGoods, true);
        goodsRecyclerView.setAdapter(goodsAdapter);
        goodsAdapter.setInvoicePageSpecs(pageSpecs);
        goodsAdapter.setmCanClick(true);
        goodsRecyclerView.setEnabled(true);
        // Gives the list room for five 30 dp rows even when it holds fewer items.
        int px = DisplayUtils.dip2px(getActivity(), 30) * 5;
        goodsRecyclerView.setMinimumHeight(px);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        goodsRecyclerView.setLayoutParams(layoutParams);

        goodsAdapter.notifyDataSetChanged();
        goodsAdapter.setonAddGoodItemClickListener(new OnGoodsChangeListener() {

            @Override
            public void onAddGoodListener() {
                showGoodsPickDialog();
            }

            @Override
            public void onRemoveGoodListener(int position) {
                // Removing the last row removes only that row.
                if (position >= selectedGoods.size() - 1) {
                    selectedGoods.remove(position);
                    goodsAdapter.notifyDataSetChanged();
                    mPresenter.saveTaxGoods(selectedGoods);
                } else if (position < selectedGoods.size() - 1) {
                    TaxGoodsModel model = selectedGoods.get(position + 1);
                    // A row followed by a discount row is removed with it: for [A, A-discount, B]
                    // and position 0 the first remove leaves A-discount at index 0, the second
                    // removes it, giving [B].
                    if (model.isDiscount) {
                        selectedGoods.remove(position);
                        selectedGoods.remove(position);
                    } else {
                        selectedGoods.remove(position);
                    }
                    goodsAdapter.notifyDataSetChanged();
                    mPresenter.saveTaxGoods(selectedGoods);
                }
            }

            @Override
            public void onUpdateAllGoodMoney(List<TaxGoodsModel> taxGoodsModels) {
                // Discount rows are left out, so the presenter receives only the real goods after
                // amounts change.
                List<TaxGoodsModel> taxGoodsModelList = new ArrayList<>();
                for (int i = 0; i < taxGoodsModels.size(); i++) {
                    if (!taxGoodsModels.get(i).isDiscount)
                        taxGoodsModelList.add(taxGoodsModels.get(i));
                }
                mPresenter.saveTaxGoods(taxGoodsModelList);
            }

            @Override
            public void onQueryMoreGoodListener() {
                openGoodsListPage();
            }
        });
    }

    /**
     * Builds a fresh dialog on each call over allGoodsList, with an extra footer row that opens
     * goods management.
     */
    private void showGoodsPickDialog() {
        if(allGoodsList == null)
            allGoodsList = new ArrayList<>();

        GoodsSelectAdapter goodsSelectAdapter = new GoodsSelectAdapter(getContext(), allGoodsList);
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_sel_good, null);

        // Stored in a field so onResume and updateTaxGoodsSelectList can hide it when loading ends
        // after the dialog opened.
        progressBar = (ProgressBar)view.findViewById(R.id.progress);
        if(mPresenter.getGoodsListIsLoadDone()) {
            if(progressBar.getVisibility() == View.VISIBLE)
                progressBar.setVisibility(View.GONE);
        }
        else
            progressBar.setVisibility(View.VISIBLE);

        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goodsDialog.dismiss();
            }
        });
        ListView listView = (ListView) view.findViewById(R.id.id_good_list);
        listView.setAdapter(goodsSelectAdapter);
        View footerView = getActivity().getLayoutInflater().inflate(R.layout.item_add_newone_good, null);
        listView.addFooterView(footerView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The footer comes after every item, so with three goods positions 0 to 2 are
                // goods and position 3 is the footer.
                if (position == allGoodsList.size()) {
                    goodsDialog.dismiss();
                    goodsDialog = null;
                    startActivity(new Intent(getActivity(), GoodsManagerActivity.class));
                    return;
                }

                TaxGoodsModel taxGoodsModel = allGoodsList.get(position);
                // Works on a prepared copy; for a negative invoice type the copy is then negated
                // with the page-precision mTaxArith.
                taxGoodsModel = prepareGoodsModel(taxGoodsModel);
                if (TaxInvoice.isFuShuPiao(pageSpecs.kpLx)) {
                    taxGoodsModel = TaxGoodsHelper.negateGoodsModel(taxGoodsModel, mTaxArith);
                }

                // The presenter checks the item first; a return of -1 means it was refused and
                // selectedGoods stays unchanged.
                int index = mPresenter.addTaxGoodsToLocal(selectedGoods, taxGoodsModel);
                if (index == -1) {
                    showShortToast(getResources().getString(R.string.add_fail));
                    goodsDialog.dismiss();
                    return;
                }

                selectedGoods.add(taxGoodsModel);
                // For a positive invoice type, the item's discount line, if TaxGoodsHelper returns
                // one, is added right after it, which is the pairing onRemoveGoodListener expects.
                if (TaxInvoice.isZhengShuPiao(pageSpecs.kpLx)) {
                    TaxGoodsModel discountGoodsModel = TaxGoodsHelper.getDiscountModel(taxGoodsModel);
                    if (discountGoodsModel != null)
                        selectedGoods.add(discountGoodsModel);
                }

                goodsDialog.dismiss();

                goodsAdapter.notifyDataSetChanged();
                mPresenter.saveTaxGoods(selectedGoods);
            }
        });
        goodsDialog = new MaterialDialog.Builder(getContext()).customView(view, false).cancelable(true).build();
        goodsDialog.show();
    }

    private void openGoodsListPage() {
        Intent intent = new Intent(getActivity(), NormalInvoiceListActivity.class);
        // Passes the selected and catalogue lists; the edited list comes back in onActivityResult
        // under request code 100.
        intent.putExtra("GOOD_LIST", selectedGoods);
        intent.putExtra("GOOD_CURRENT_TOTAL_LIST", (Serializable) allGoodsList);
        startActivityForResult(intent,100);
    }

    @Override
    public void setPresenter(InvoiceFormContract.Presenter presenter) {
        mPresenter = presenter;
    }

    /**
     * Copies the model so the catalogue entry in allGoodsList is not changed by quantity or amount
     * edits.
     */
    private TaxGoodsModel prepareGoodsModel(TaxGoodsModel taxGoodsModel) {
        taxGoodsModel = taxGoodsModel.copy();

        // Quantity is set to one when either price is known; with neither price it stays blank so
        // it is not used without a price.
        if (taxGoodsModel.taxPrice.isEmpty() && taxGoodsModel.price.isEmpty())
            taxGoodsModel.quantity = "";
        else
            taxGoodsModel.quantity = "1";

        TaxGoodsHelper.updateAmountFor(taxGoodsModel, pageSpecs.decimalPlaces);

        taxGoodsModel.showPrice = taxGoodsModel.taxPrice;
        // When only the pre-tax price exists, the shown price is computed from that price and the
        // tax rate.
        if (TextUtils.isEmpty(taxGoodsModel.taxPrice)) {
            taxGoodsModel.showPrice = mTaxArith.calcTaxPriceByPrice(taxGoodsModel.price, taxGoodsModel.taxrate);
        }
        return taxGoodsModel;
    }


    @Override
    public void showTaxInvoice(TaxInvoice invoice) {
        // A null invoice leaves the form as it was; a non-null one is kept for the limit check in
        // submitInvoice.
        if (invoice != null) {
            this.invoice = invoice;
            purchaserNameView.setText(invoice.gfNsrMc);
            purchaserCodeView.setText(invoice.gfNsrSbh);

            sellNameInput.setText(invoice.xfNsrMc);
            sellNumberInput.setText(invoice.xfNsrSbh);
            openDateView.setText(DateUtils2.formatDate(invoice.date));

            openPersonInput.setText(invoice.drawer);

            openCodeView.setText("原发票代码：" + invoice.code);
            openNumberView.setText("原发票号码：" + invoice.number);

            // Shows the current local time as two-digit year through seconds, for example
            // 240315093012.
            String dateStr = new SimpleDateFormat("yyMMddHHmmss").format(new Date(System.currentTimeMillis()));
            currentTimeView.setText(dateStr);

        }
    }

    @Override
    public void setInvoiceSpec(String invoiceSpec, int kpLx, String ylFields) {
        // Only kpLx reaches the adapter setup; the spec string and ylFields are not used here.
        setupGoodsAdapter(kpLx);
    }


    @Override
    public void showGoodsPurchaseList(List<TaxGoodsModel> taxGoodsModelList) {
        // Replaces selectedGoods with a new list holding the given goods, so the presenter's list
        // is not shared.
        selectedGoods = new ArrayList<>();
        selectedGoods.clear();
        selectedGoods.addAll(taxGoodsModelList);
    }

    @Override
    public void updateAmountInfo(BigDecimal amount, BigDecimal taxAmount, BigDecimal taxPayable) {
        TaxNumberFormat format = amountFormatter;
        totalMoneyView.setText(format.formatAmount(amount));
        totalTaxMoneyView.setText(format.formatAmount(taxAmount));

        taxMoneySView.setText(format.formatAmount(taxPayable));
        // The same payable amount appears twice, once as a number and once in number2CNMontrayUnit
        // form.
        taxMoneyBView.setText(format.number2CNMontrayUnit(taxPayable));
    }

    @Override
    public void showUploadInfoSuccess() {
        hideWaitingDialog();
        ViewUtils.showShortToast("上传成功");
        nextButton.setText("完成");

    }

    @Override
    public void showUploadFail(String msg, int exceptionType) {
        hideWaitingDialog();
        ViewUtils.showShortToast(msg);
    }

    @Override
    public void showInvoicePageSpecs(PageSpecs pageSpecs) {
        this.pageSpecs = pageSpecs;
        // Rebuilt with the page's decimal places so later price and negation math rounds to that
        // precision.
        mTaxArith = new TaxArith(this.pageSpecs.decimalPlaces);
    }

    @Override
    public void showApplyType(int applyType) {
        this.applyType = applyType;
        // All three radios are cleared first, so a value other than 0, 1 or 2 leaves none checked
        // and field states unchanged.
        noDiscountRadio.setChecked(false);
        alreadyDiscountRadio.setChecked(false);
        sellApplyRadio.setChecked(false);
        if (applyType == 0) {//销方申请
            sellApplyRadio.setChecked(true);
            sellNameInput.setEnabled(false);
            sellNumberInput.setEnabled(false);
            openPersonInput.setEnabled(false);
            // Dereferences goodsAdapter, so setInvoiceSpec must have run before this callback.
            goodsAdapter.setGoogsEditEnable(false);
            goodsAdapter.setmCanClick(false);
            scanImage.setVisibility(View.GONE);
        } else if (applyType == 1) {
            noDiscountRadio.setChecked(true);
            sellNameInput.setEnabled(true);
            sellNumberInput.setEnabled(true);
            openPersonInput.setEnabled(false);
            goodsAdapter.setmCanClick(false);
            goodsAdapter.setGoogsEditEnable(false);
        } else if (applyType == 2) {
            alreadyDiscountRadio.setChecked(true);
            goodsAdapter.setGoogsEditEnable(true);
            // The drawer field gets a fixed value and is locked, while goods editing is turned on.
            openPersonInput.setText("管理员");
            openPersonInput.setEnabled(false);
        }
    }

    @Override
    public void updateTaxGoodsSelectList(List<TaxGoodsModel> list) {
        // Changed in place because the picker dialog's adapter holds this same list.
        if(allGoodsList == null)
            allGoodsList = new ArrayList<>();

        allGoodsList.clear();
        allGoodsList.addAll(list);

        if (goodsAdapter != null)
            goodsAdapter.notifyDataSetChanged();

        // The catalogue has arrived, so a picker still showing its loading bar can hide it.
        if(progressBar != null && progressBar.getVisibility() == View.VISIBLE)
            progressBar.setVisibility(View.GONE);
    }

    @Override
    public void showUploadTelAndReason(String uploadtel, String reasion) {
        openTelInput.setText(uploadtel);
        openReasonInput.setText(reasion);
    }

    /**
     * When the base class cancels a waiting task, the presenter's upload is cancelled as well.
     */
    @Override
    protected void cancelAction(int taskID) {
        super.cancelAction(taskID);

        mPresenter.cancelUpload();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes 100 and AppConfig.REQ_QRCODE must match the startActivityForResult calls above.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 100:
                    // The returned list replaces selectedGoods's contents in place, keeping the
                    // adapter bound to the same list; the rows are refreshed in onResume, which
                    // runs after this callback.
                    ArrayList<TaxGoodsModel> listExtra = (ArrayList<TaxGoodsModel>) data.getExtras().getSerializable("GOOD_LIST");
                    selectedGoods.clear();
                    selectedGoods.addAll(listExtra);

                    mPresenter.saveTaxGoods(selectedGoods);
                    break;
                case AppConfig.REQ_QRCODE:
                    byte[] result = data.getByteArrayExtra("result");
                    // An empty or missing scan result is ignored without a waiting dialog.
                    if (result == null || result.length == 0)
                        return;

                    // showPurchaser and showInvoiceTitleMsg both hide this dialog once the
                    // presenter has handled the scanned bytes.
                    showWaitingDialogWithDelay("已扫描,正在处理");
                    mPresenter.parserTitle(result);
                    break;
                default:
                    break;
            }
        }
    }
}
