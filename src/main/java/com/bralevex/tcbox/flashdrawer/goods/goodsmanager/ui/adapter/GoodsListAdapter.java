/*
 * Shows goods rows grouped by first letter in a RecyclerView, with one trailing footer row while
 * mHasMore is set. Edit mode reveals a delete checkbox and a default-item radio on each row.
 * Ticking boxes collects items in delList, and clearDelList later removes them from the displayed
 * list. The default item is tracked by the key taxSku + zxbm, not by reference, so setDefaultItem,
 * row binding and radio clicks all compare that string. Clicks are reported through
 * ItemClickListener.
 */
package com.bralevex.tcbox.flashdrawer.goods.goodsmanager.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.bralevex.tcbox.data.TaxNumberFormat;
import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.goods.goodsmanager.ui.model.GoodsModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GoodsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SectionIndexer {

  /**
   * Callbacks for row taps, default changes and delete-checkbox toggles. NO_IMPL ignores all of
   * them.
   */
  public interface ItemClickListener {
    void onItemClicked(GoodsModel goodsItem, int position);
    void onDefaultChanged(GoodsModel newGoodsItem, int position);
    void onRemoveItem(GoodsModel removeItem, int position, boolean goodsListEmpty);

    ItemClickListener NO_IMPL = new ItemClickListener() {
      @Override
      public void onItemClicked(GoodsModel goodsItem, int position) {
      }

      @Override
      public void onDefaultChanged(GoodsModel newGoodsItem, int position) {
        // do nothing.
      }

      @Override
      public void onRemoveItem(GoodsModel removeItem, int position, boolean goodsListEmpty) {

      }
    };
  }

  /**
   * The constructor stores the caller's list itself, so sorting and removals here change that list
   * too.
   */
  private List<GoodsModel> goodsItems = new ArrayList<>();
  /**
   * Items ticked for deletion. Being copy-on-write, it lets clearDelList iterate over a snapshot
   * while goodsItems changes.
   */
  public List<GoodsModel> delList = new CopyOnWriteArrayList<>();
  /**
   * Key of the default item, built as taxSku + zxbm. It starts empty.
   */
  private String defaultKey = "";
  private boolean editMode;
  /**
   * When true, one extra footer row follows the goods rows.
   */
  public boolean mHasMore;

  private Context context;
  private TaxNumberFormat formatter = new TaxNumberFormat();

  private ItemClickListener itemClickListener;

  public GoodsListAdapter(Context context, List<GoodsModel> items) {
    this.context = context;
    this.goodsItems = items;
  }


  public boolean isEditable() { return editMode; }

  public void enableEdit(boolean enable) {
    this.editMode = enable;
    notifyDataSetChanged();
  }

  public void setDefaultItem(GoodsModel item) {
    String newKey = "";
    if (null != item) { newKey = item.taxSku + item.zxbm; }

    // Only a changed key triggers a full redraw.
    boolean needRefresh = !defaultKey.equals(newKey);
    defaultKey = newKey;
    if (needRefresh) {
      notifyDataSetChanged();
    }
  }

  /**
   * Gives the index of the first default item in the given list, or 0 when none is default, so a
   * result of 0 alone does not prove a match.
   */
  public int getmDefaultPosition(List<GoodsModel> goods){
    int position = 0;
    for (int i = 0; i < goods.size(); i++) {
      if (isDefault(goods.get(i))) {
        position = i;
        break;
      }
    }

    return position;
  }

  public void setItemOnClickedListener(ItemClickListener listener) {
    // A null listener is swapped for NO_IMPL. This must be called before any row click or radio
    // click, because those call the listener directly.
    this.itemClickListener = (listener == null) ? ItemClickListener.NO_IMPL : listener;
  }

  /**
   * Each queued item is removed from goodsItems and its row reported removed, but delList itself
   * keeps its entries. An item no longer in the list is passed over.
   */
  public void clearDelList() {
    Iterator<GoodsModel> iterator = delList.iterator();
    while (iterator.hasNext()) {
      GoodsModel nextItem = iterator.next();
      // The index is read before removal, so notifyItemRemoved gets the row's old position. For an
      // item already gone, indexOf gives -1 and remove returns false, so nothing is notified.
      int i = goodsItems.indexOf(nextItem);
      if (goodsItems.remove(nextItem)) notifyItemRemoved(i);
    }
  }

  public void allCheck() {
    Iterator<GoodsModel> iterator = goodsItems.iterator();

    // all check and add to deleted list
    delList.clear();
    while (iterator.hasNext()) {
      GoodsModel nextItem = iterator.next();
      nextItem.setAddToDelList(true);
      delList.add(nextItem);
    }

    notifyDataSetChanged();
  }

  public void cancelAllCheck() {
    delList.clear();
    Iterator<GoodsModel> iterator = goodsItems.iterator();
    while (iterator.hasNext()) {
      GoodsModel nextItem = iterator.next();
      nextItem.setAddToDelList(false);
    }

    notifyDataSetChanged();
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


    RecyclerView.ViewHolder holder = null;
    // 0 is a goods row and 1 is the footer, matching getItemViewType, which produces no other
    // type.
    if (viewType == 0 ){
      View view = LayoutInflater.from(this.context).inflate( R.layout.item_goods, parent, false);
      holder = new GoodsViewHolder(view);
    } else if (viewType == 1) {
      View view = LayoutInflater.from(this.context).inflate(R.layout.item_foot, parent, false);
      RelativeLayout.LayoutParams mFootParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
      view.setLayoutParams(mFootParam);
      holder = new FootViewHolder(view);
    }

    return holder;

  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    if (holder instanceof GoodsViewHolder) {


      GoodsModel goodsItem = goodsItems.get(position);
      boolean isDefault = isDefault(goodsItem);



      GoodsViewHolder viewHolder = (GoodsViewHolder)holder;
      viewHolder.goodsItem = goodsItem;
      viewHolder.nameView.setText(goodsItem.name);
      viewHolder.spbmjcView.setText(String.format("编码: %s", goodsItem.spbmJc));
      // The stored rate is a fraction scaled by 100 before formatting, so 0.13 is formatted from
      // 13.0 and followed by a % suffix.
      viewHolder.taxRateView.setText("税率: " + formatter.formatTaxRate(goodsItem.taxRate * 100.0F) + "%");
      viewHolder.priceView.setText("价格: " + formatter.formatTaxPrice(goodsItem.price));
      viewHolder.position = position;
      viewHolder.defaultRadio.setChecked(isDefault);

      // The section is the char code of the first letter, and the header shows only on the first
      // row carrying that letter. With letters A, A, B, the rows at 0 and 2 show headers and row 1
      // hides its header. This relies on rows with the same letter being adjacent.
      int section = getSectionForPosition(position);


      if (goodsItem.isAddToDelList()) {
        viewHolder.deleteCheckBox.setChecked(true);
      } else {
        viewHolder.deleteCheckBox.setChecked(false);
      }

      // bind first letter
      if (position == getPositionForSection(section)) {
        viewHolder.firstLetterView.setVisibility(View.VISIBLE);
        viewHolder.firstLetterView.setText(goodsItem.firstLetter);
      } else {
        viewHolder.firstLetterView.setVisibility(View.GONE);
      }

      // Edit mode shows the checkbox, radio and divider and enables the radio. Otherwise all three
      // are hidden and the radio is disabled.
      if (editMode) {
          viewHolder.deleteCheckBox.setVisibility(View.VISIBLE);
        viewHolder.defaultRadio.setVisibility(View.VISIBLE);
          viewHolder.divideLineView.setVisibility(View.VISIBLE);
        viewHolder.defaultRadio.setEnabled(true);
      } else {
          viewHolder.deleteCheckBox.setVisibility(View.GONE);
        viewHolder.defaultRadio.setVisibility(View.GONE);
          viewHolder.divideLineView.setVisibility(View.GONE);
        viewHolder.defaultRadio.setEnabled(false);
      }


    } else if (holder instanceof FootViewHolder) {
      boolean needShow = mHasMore;
    }
  }

  public void notifyDataChanged() {
    notifyDataSetChanged();
  }

  private boolean isDefault(GoodsModel goodsItem) {
    return (defaultKey.equals(goodsItem.taxSku + goodsItem.zxbm));
  }

  /**
   * An out-of-range position clears the key and reports a null item. A valid position sets the key
   * and re-sorts the list by first letter. Nothing is redrawn here, since the radio click posts
   * the redraw. The listener hears the change in both cases.
   */
  private void setDefaultByPosition(int position) {
    GoodsModel item = null;

    if (position < 0 || position >= goodsItems.size()) {
      defaultKey = "";
    } else {
      item = goodsItems.get(position);
      defaultKey = item.taxSku + item.zxbm;
      sortByFirstLetter();
    }

    itemClickListener.onDefaultChanged(item, position);
  }

  private void sortByFirstLetter() {
    Collections.sort(goodsItems, new Comparator<GoodsModel>() {
      @Override
      public int compare(GoodsModel lhs, GoodsModel rhs) {
        // Collections.sort is stable, so items sharing a letter keep their previous order.
        return lhs.firstLetter.compareTo(rhs.firstLetter);
      }
    });
  }


  @Override
  public int getItemCount() {
    if (goodsItems == null){
      return 0;
    }
    // The footer counts as one extra item only while mHasMore is true.
    return mHasMore ? goodsItems.size() + 1 : goodsItems.size();
  }

  @Override
  public int getItemViewType(int position){
    if (position < goodsItems.size()) {
      return 0;
    } else if (position == goodsItems.size() && mHasMore) {
      return 1;
    }

    return 0;
  }

  // SectionIndexer Begin
  @Override
  public Object[] getSections() {
    return null;
  }

  @Override
  public int getPositionForSection(int section) {
    // Scans only goods rows, since count excludes the footer, for the first row whose first
    // letter's char code equals section. Returns -1 if none matches.
    int count;

    if (mHasMore){
      count = getItemCount() - 1;
    }else{
      count = getItemCount();
    }

    for (int i = 0; i < count; i++) {
      char firstChar = goodsItems.get(i).firstLetter.charAt(0);
      if (firstChar == section) {
        return i;
      }
    }

    return -1;
  }

  @Override
  public int getSectionForPosition(int position) {
    // Returns the first character's code as the section number, which getPositionForSection
    // compares against.
    return goodsItems.get(position).firstLetter.charAt(0);
  }
  // SectionIndexer End

  class GoodsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    TextView firstLetterView, nameView, spbmjcView, taxRateView, priceView;
    CheckBox deleteCheckBox;
    View lineView;

    RadioButton defaultRadio;
    int position;
    GoodsModel goodsItem;

    View divideLineView;

    public GoodsViewHolder(View itemView) {
      super(itemView);

      firstLetterView = (TextView)itemView.findViewById(R.id.firstLetter);
      nameView = (TextView)itemView.findViewById(R.id.name);
      spbmjcView = (TextView)itemView.findViewById(R.id.spbmjc);
      taxRateView = (TextView)itemView.findViewById(R.id.taxRate);
      priceView = (TextView)itemView.findViewById(R.id.price);

      deleteCheckBox = (CheckBox) itemView.findViewById(R.id.delete);
      lineView  = itemView.findViewById(R.id.line);
      defaultRadio = (RadioButton) itemView.findViewById(R.id.setDefault);
      divideLineView = itemView.findViewById(R.id.divide_line);

      defaultRadio.setOnClickListener(
          new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              // A click that leaves the radio unchecked changes nothing.
              if (!defaultRadio.isChecked()) {
                return;
              }

              // NO_POSITION (-1) clears the default item
              int position = getAdapterPosition();
              if (position < -1 || position >= goodsItems.size()){
                return;
              }
              setDefaultByPosition(position);

              // The full refresh is posted, so it runs after this click handler returns and
              // redraws every radio against the new key and sorted order.
              defaultRadio.post(new Runnable() {
                @Override
                public void run() {
                  notifyDataSetChanged();
                }
              });

            }
          });

      defaultRadio.setOnCheckedChangeListener(
          new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
              // The label follows the checked state on every change, including changes made during
              // binding.
              defaultRadio.setText(isChecked ? " 默认项目" : " 设为默认");

            }
          });


      itemView.setOnClickListener(this);
      deleteCheckBox.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
      int position = getAdapterPosition();
      // Stale or footer positions are ignored.
      if (position < 0 || position >= goodsItems.size()){
        return;
      }
      GoodsModel clickItem = goodsItems.get(position);

      if (v == itemView) {
        // The second argument is the item's gid, not its adapter position.
        itemClickListener.onItemClicked(clickItem, clickItem.gid);
      } else if (v == deleteCheckBox) {

        // The checkbox state after the click decides whether the item joins or leaves delList. The
        // item's own flag is kept in step, so a rebind shows the same tick.
        if (deleteCheckBox.isChecked()){
          delList.add(clickItem);
          clickItem.setAddToDelList(true);
        } else {
          delList.remove(clickItem);
          clickItem.setAddToDelList(false);
        }

        // Rows are not removed here, and the bounds check above ensures at least one item, so the
        // empty flag is false on this path.
        itemClickListener.onRemoveItem(clickItem, position, (goodsItems.size() == 0));

      }
    }



  }

  /**
   * Footer row with no bound data.
   */
  class FootViewHolder extends RecyclerView.ViewHolder {

    public FootViewHolder(View itemView) {
      super(itemView);
    }
  }

}
