/*
 * Builds a date-picker view and reports either the confirmed day or a cancel to one
 * TimeSelectListener. createView must run before any click can arrive, because it binds the picker
 * and buttons. The listener is set separately through setmTimeSelectListener.
 */
package com.bralevex.tcbox.flashdrawer.pay.refundorder.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bralevex.tcbox.flashdrawer.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeDialog {

    private static final String TAG ="TimeDialog" ;
    @BindView(R.id.dpPicker)
    DatePicker datepicker;
    @BindView(R.id.cancel)
    Button cancel;
    @BindView(R.id.confirm)
    Button confirm;
    private Context context;
    private TimeSelectListener listener = null;

    public TimeDialog(Context context) {
        this.context = context;
    }

    public View createView(){
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_refundorder_time,null);
        ButterKnife.bind(this,view);
        return view;
    }

    @OnClick({R.id.cancel, R.id.confirm})
    public void onViewClicked(View view) {
        // With no listener set, both buttons do nothing.
        if (listener==null) return;
        switch (view.getId()) {
            case R.id.cancel:
                listener.onCancel();
                break;
            case R.id.confirm:
                int year = datepicker.getYear();
                // DatePicker counts months from 0, so a picker value of 2 becomes 3.
                int month = datepicker.getMonth()+1;
                int day = datepicker.getDayOfMonth();
                String text = year+" 年 "+month+" 月 "+day+" 日";
                // This string is unpadded: month 3 and day 5 give -3-5 after the year.
                String date = year+"-"+month+"-"+day;
                try {
                    // Round-trip through the format to zero-pad month and day
                    SimpleDateFormat simpleDateFormat =  new SimpleDateFormat("yyyy-MM-dd");
                    Date _date = simpleDateFormat.parse(date);
                    // Formatting the parsed date gives two-digit fields, so 3 and 5 become 03 and
                    // 05.
                    listener.onTime(text,simpleDateFormat.format(_date));
                } catch (ParseException e) {
                    // If parsing fails, only the stack trace is printed and the listener is not
                    // called.
                    e.printStackTrace();
                }
                break;
        }
    }


    public void setmTimeSelectListener(TimeSelectListener listener) {
        this.listener = listener;
    }

    public interface TimeSelectListener {
        void onTime(String date, String time);
        void onCancel();
    }
}
