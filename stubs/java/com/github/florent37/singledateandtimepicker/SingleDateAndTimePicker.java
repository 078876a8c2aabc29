// Stand-in for the unserved singledateandtimepicker library: a date picker (the platform DatePicker in
// spinner mode) that tells its listeners each date the user picks.
package com.github.florent37.singledateandtimepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.DatePicker;
import android.widget.FrameLayout;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SingleDateAndTimePicker extends FrameLayout {

    public interface OnDateChangedListener {
        void onDateChanged(String displayed, Date date);
    }

    private final DatePicker datePicker;
    private final Calendar calendar = Calendar.getInstance();
    private final List<OnDateChangedListener> listeners = new ArrayList<>();

    public SingleDateAndTimePicker(Context context) {
        this(context, null);
    }

    public SingleDateAndTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only the platform date spinner is shown here, so no time of day can be picked, unlike
        // the library, whose wheels also pick hours and minutes.
        datePicker = new DatePicker(context, null, 0, android.R.style.Widget_DatePicker);
        datePicker.setCalendarViewShown(false);
        addView(datePicker, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
        setDefaultDate(calendar.getTime());
    }

    /** Shows this date without telling the listeners; a picked date keeps its time of day. */
    public void setDefaultDate(Date date) {
        calendar.setTime(date);
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),
                new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        calendar.set(year, monthOfYear, dayOfMonth);
                        Date picked = calendar.getTime();
                        String displayed = DateFormat.getDateInstance().format(picked);
                        for (OnDateChangedListener listener : new ArrayList<>(listeners)) {
                            listener.onDateChanged(displayed, picked);
                        }
                    }
                });
    }

    public void addOnDateChangedListener(OnDateChangedListener listener) {
        listeners.add(listener);
    }
}
