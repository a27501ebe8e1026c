/*
 * Wires the CalendarView and the optional cancel view found in root to a DatePickListener. A
 * tapped day becomes a Date on that day carrying the current time of day, because
 * Calendar.getInstance starts from now and set changes only the year, month and day. That Date is
 * passed as the start, with a null end. The listener may be set or replaced at any time, and each
 * event checks it for null.
 */
package com.bralevex.tcbox.ui.widget;

import android.view.View;
import android.widget.CalendarView;

import com.bralevex.tcbox.flashdrawer.R;

import java.util.Calendar;
import java.util.Date;

/**
 * 日期选择：root 中的 datePicker 日历选中一天时，以 (日期, null) 通知监听者；点击 datePickerCancel 时通知取消
 */
public class DatePickerController {
    private DatePickListener pickListener;

    public DatePickerController(View root) {
        CalendarView calendar = (CalendarView) root.findViewById(R.id.datePicker);
        calendar.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
                Calendar cld = Calendar.getInstance();
                // month is zero-based in both CalendarView and Calendar, so it passes through as
                // it is, for example 0 for January.
                cld.set(year, month, dayOfMonth);
                if (pickListener != null) {
                    pickListener.onPickDate(cld.getTime(), null);
                }
            }
        });
        View cancel = root.findViewById(R.id.datePickerCancel);
        // The cancel view may be missing from the layout.
        if (cancel != null) {
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (pickListener != null) {
                        pickListener.onCancelPick();
                    }
                }
            });
        }
    }

    public void setPickListener(DatePickListener listener) {
        this.pickListener = listener;
    }

    public interface DatePickListener {
        /**
         * 选中一天时 endDate 为 null；选中一段时两者均不为 null
         */
        void onPickDate(Date startDate, Date endDate);

        void onCancelPick();
    }
}
