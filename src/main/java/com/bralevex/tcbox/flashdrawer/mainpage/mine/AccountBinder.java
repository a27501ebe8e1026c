/*
 * Renders an AccountInfo as a list row inflated from the item_account layout and routes two kinds
 * of clicks out to callers. create builds a ViewHolder whose views are bound and which registers
 * itself as its own row click handler. bind hands the item to setDataItem, which switches between
 * the tips view and the name/account pair and shows or hides the footer. The footer flag and both
 * listeners live on the binder and are shared by every holder: the flag is read at bind time and
 * the listeners at click time.
 */
package com.bralevex.tcbox.flashdrawer.mainpage.mine;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.a.a.b.c;
import com.a.a.b_2.a_2;
import com.a.a.h;
import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.widget.holder.BaseItemHolder;

public class AccountBinder extends h<AccountInfo, AccountBinder.ViewHolder> {

    public AccountBinder() {}

    /**
     * Passes the given object to the superclass constructor unchanged.
     */
    public AccountBinder(c itemDecoration) {
        super(itemDecoration);
    }

    public interface AccountItemClickListener
    {
        /**
         * No-op listener used as the initial value and as the replacement for null in setListener,
         * so onItemClick can call itemListener without checking it.
         */
        public static final AccountItemClickListener EMPTY = new AccountItemClickListener() {
            @Override
            public void onItemClick(AccountInfo item) {

            }
        };
        void onItemClick(AccountInfo item);
    }

    private AccountItemClickListener itemListener = AccountItemClickListener.EMPTY;

    public interface AccountFooterClickListener
    {
        void OnFooterClick();
    }

    /**
     * Set only through setmOnFootClickListener and read when a footer is clicked.
     */
    private AccountFooterClickListener footerListener;

    public void setmOnFootClickListener(AccountFooterClickListener listener)
    {
        footerListener = listener;
    }

    public AccountBinder.ViewHolder create(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_account, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void bind(AccountBinder.ViewHolder holder, AccountInfo item) {

        holder.setDataItem(item);
    }

    @Override
    public boolean canBindData(Object item) {
        // Accepts any AccountInfo instance, including subclasses; every other object, and null,
        // yields false.
        return item instanceof AccountInfo;
    }

    /**
     * Read in setDataItem on each bind, so a change affects rows only when they are bound again.
     */
    private boolean footerVisible;
    public void setFooterVisible(boolean visible)
    {
        footerVisible = visible;
    }

    class ViewHolder extends BaseItemHolder<AccountInfo> implements a_2<AccountInfo> {

        @BindView(R.id.avatar)
        ImageView avatar;
        @BindView(R.id.nameFiled)
        TextView name;
        @BindView(R.id.accountField)
        TextView account;
        @BindView(R.id.tipsField)
        TextView tips;
        @BindView(R.id.rl_footer)
        RelativeLayout footer;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            // Registering this holder sends clicks on the row to onItemClick below, which forwards
            // them to the binder's current itemListener.
            setItemClickListener(this);
        }

        @Override
        public void setDataItem(final AccountInfo info)
        {
            // An empty account string means no account is shown: only the tips view is visible,
            // and the name and account views are removed from layout with GONE. For example, new
            // AccountInfo() has account "" and takes this branch.
            if(info.getAccount().isEmpty())
            {
                tips.setVisibility(View.VISIBLE);
                name.setVisibility(View.GONE);
                account.setVisibility(View.GONE);
            }
            else {
                // getName returns a placeholder when the stored name is empty, so the name view is
                // not left blank here.
                name.setText(info.getName());
                account.setText(info.getAccount());
                tips.setVisibility(View.GONE);
                name.setVisibility(View.VISIBLE);
                account.setVisibility(View.VISIBLE);
            }

            if(footerVisible)
            {
                footer.setVisibility(View.VISIBLE);
            }
            else
            {
                footer.setVisibility(View.GONE);
            }

            // A new click handler replaces the previous one on every bind, since recycled holders
            // keep whichever one was set last.
            footer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    footerListener.OnFooterClick();
                }
            });
        }

        @Override
        public void onItemClick(View view, AccountInfo item) {
            // setListener substitutes EMPTY for null, so this call always has a target.
            itemListener.onItemClick(item);
        }
    }

    public void setListener(AccountItemClickListener listener)
    {
        this.itemListener = (listener!=null) ? listener : AccountItemClickListener.EMPTY;
    }
}
