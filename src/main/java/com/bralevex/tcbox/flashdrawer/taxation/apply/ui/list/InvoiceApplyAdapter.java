/*
 * Renders InvoiceApplyInfo rows in a MultiTypeAdapter list. onCreateViewHolder inflates
 * item_invoice_apply_query into an ApplyViewHolder, and binding passes through bindViewHolder to
 * fillData. fillData sets the texts and uses clZt to choose which buttons and containers show.
 * Backout and detail clicks are reported, together with the bound record, to the one
 * OnItemActionListener given to setOnItemListener. That listener has to be set before a row button
 * is clicked, since onClick calls it without a check.
 */
package com.bralevex.tcbox.flashdrawer.taxation.apply.ui.list;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.taxdevice.model.InvoiceApplyInfo;

import java.text.SimpleDateFormat;

import me.drakeet.multitype.ItemViewBinder;

public class InvoiceApplyAdapter extends ItemViewBinder {

    /**
     * Read by every holder, because ApplyViewHolder is an inner class of this binder.
     */
    private OnItemActionListener listener;


    /**
     * Casts and forwards to bindViewHolder. The holder must come from onCreateViewHolder and the
     * item must be an InvoiceApplyInfo, or the cast throws ClassCastException.
     */
    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item) {
        bindViewHolder((ApplyViewHolder) holder, (InvoiceApplyInfo) item);
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return createViewHolder(inflater, parent);
    }

    /**
     * Protected hooks let a subclass change the layout or the binding while the casting framework
     * callbacks stay the same.
     */
    @NonNull
    protected ApplyViewHolder createViewHolder(@NonNull LayoutInflater inflater,
                                               @NonNull ViewGroup parent){

        View view=inflater.inflate(R.layout.item_invoice_apply_query,parent,false);

        return new ApplyViewHolder(view);
    }

    protected void bindViewHolder(@NonNull ApplyViewHolder holder, @NonNull InvoiceApplyInfo item) {
        holder.fillData(item);
    }


    public void setOnItemListener(OnItemActionListener listener) {
        this.listener=listener;
    }


    /**
     * 申领记录的撤销/明细按钮点击回调
     */
    public interface OnItemActionListener {
        /**
         * Action codes sent as actionType so the receiver can tell the two buttons apart.
         */
        int ITEM_BACKOUT=1;
        int ITEM_DETAIL=2;

        void onClickedItem(int actionType, InvoiceApplyInfo applyInfo);
    }

    /**
     * 申领记录列表项
     */
    public class ApplyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        private TextView applySnView;
        private TextView quantityView;
        private TextView dateView;
        private TextView statusView;
        private TextView messageView;
        private View messageContainer;

        private TextView processDateView;
        private View processDateContainer;

        private View dividerView;

        private Button backoutButton;
        private Button detailButton;

        /**
         * Holders are recycled, so fillData overwrites this and a click reports the record last
         * bound to that row.
         */
        private InvoiceApplyInfo applyInfo;

        public ApplyViewHolder(View view){
            super(view);
            applySnView=view.findViewById(R.id.applySn);
            quantityView=view.findViewById(R.id.applyQuantity);
            dateView=view.findViewById(R.id.applyDate);
            statusView=view.findViewById(R.id.applyStatus);
            messageView=view.findViewById(R.id.processMessage);

            messageContainer=view.findViewById(R.id.processMessageContainer);
            processDateView=view.findViewById(R.id.processDate);
            processDateContainer=view.findViewById(R.id.processDateContainer);

            dividerView=view.findViewById(R.id.btnDivideLine);

            backoutButton=view.findViewById(R.id.backout);
            detailButton=view.findViewById(R.id.detail);
            backoutButton.setOnClickListener(this);
            detailButton.setOnClickListener(this);
        }

        public void fillData(InvoiceApplyInfo info){
            applyInfo=info;

            // The pattern gives a zero-padded year, month and day, each followed by its Chinese
            // unit character.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");

            applySnView.setText(info.slXh);
            quantityView.setText(info.slSl+" 份");
            dateView.setText(dateFormat.format(info.slSj));

            //处理消息
            messageView.setText(info.clXx);
            //处理日期
            if (info.clSj.getTime()==0){
                // A clSj of zero milliseconds counts as having no process date, so the container
                // is hidden and the text set to 无.
                processDateContainer.setVisibility(View.GONE);
                processDateView.setText("无");
            }else{
                processDateContainer.setVisibility(View.VISIBLE);
                 processDateView.setText(dateFormat.format(info.clSj));
            }

            // Reset on every bind, because the success case hides this container and a recycled
            // holder would otherwise keep it hidden.
            messageContainer.setVisibility(View.VISIBLE);//处理消息显示

            // Both buttons and the divider start hidden, and the switch then reveals only what the
            // status allows.
            backoutButton.setVisibility(View.GONE);
            detailButton.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);

            // clZt 0 shows the backout button. 1 shows the detail button and hides the process
            // date and message. 2 only sets 失败.
            switch (info.clZt){
                case 0:/*处理中*/
                    statusView.setText("申领中");
                    dividerView.setVisibility(View.VISIBLE);
                    backoutButton.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    statusView.setText("成功");
                    // needConfirm only picks the label; the click is reported as ITEM_DETAIL
                    // either way.
                    detailButton.setText(info.needConfirm()?"发票确认":"发票明细");
                    dividerView.setVisibility(View.VISIBLE);
                    detailButton.setVisibility(View.VISIBLE);

                    processDateContainer.setVisibility(View.GONE);
                    messageContainer.setVisibility(View.GONE);
                    break;
                case 2:
                    statusView.setText("失败");
                    break;

            }
        }


        @Override
        public void onClick(View v) {
            // Only the backout and detail buttons have this listener attached.
            int id=v.getId();
            if (id==R.id.backout){
                listener.onClickedItem(OnItemActionListener.ITEM_BACKOUT,applyInfo);
            }else if (id==R.id.detail){
                listener.onClickedItem(OnItemActionListener.ITEM_DETAIL,applyInfo);
            }
        }
    }

}
