// Stand-in for com.fourmob.datetimepicker.date.DatePickerDialog of the DateTimePicker library. The served
// com.github.flavienlaurent.datetimepicker:library:0.0.2 lacks the static setMinDay the app calls (the app
// used a changed copy of it), so this stands in: a dialog fragment around the platform's date picker with
// the members the app calls. Months are zero-based as in the library, except setMinDay's (see there).
package com.fourmob.datetimepicker.date;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;

public class DatePickerDialog extends DialogFragment {

    /**
     * The earliest day that can be picked (millis of its start); 0 = no limit.
     */
    private static long sMinDay;

    private OnDateSetListener mCallBack;
    private int mYear;
    private int mMonth;
    private int mDay;
    private int mMinYear = 1900;
    private int mMaxYear = 2100;

    public interface OnDateSetListener {
        void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day);
    }

    public static DatePickerDialog newInstance(OnDateSetListener listener, int year, int month, int day, boolean vibrate) {
        DatePickerDialog dialog = new DatePickerDialog();
        dialog.mCallBack = listener;
        dialog.mYear = year;
        dialog.mMonth = month;
        dialog.mDay = day;
        return dialog;
    }

    public void setYearRange(int minYear, int maxYear) {
        mMinYear = minYear;
        mMaxYear = maxYear;
    }

    /**
     * The earliest day the pickers offer; month is one-based here (as Joda's getMonthOfYear gives it).
     */
    public static void setMinDay(int year, int month, int day) {
        Calendar min = Calendar.getInstance();
        min.clear();
        min.set(year, month - 1, day);
        sMinDay = min.getTimeInMillis();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        android.app.DatePickerDialog dialog = new android.app.DatePickerDialog(getActivity(), new android.app.DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                if (mCallBack != null) {
                    mCallBack.onDateSet(DatePickerDialog.this, year, month, day);
                }
            }
        }, mYear, mMonth, mDay);
        Calendar bound = Calendar.getInstance();
        bound.clear();
        bound.set(mMinYear, Calendar.JANUARY, 1);
        dialog.getDatePicker().setMinDate(Math.max(bound.getTimeInMillis(), sMinDay));
        bound.set(mMaxYear, Calendar.DECEMBER, 31);
        dialog.getDatePicker().setMaxDate(bound.getTimeInMillis());
        return dialog;
    }
}
