/*
 * Wraps a DatePickerDialog in a DialogFragment and hands the chosen date to a listener, with the
 * month made 1-based.
 */
package cc.selsanix.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * Date picker for the birthday; reports the month 1-based.
 */
public class SelectBirthdayDialog extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    public interface OnBirthdaySelectedListener {
        void onBirthdaySelected(int year, int month, int day);
    }

    private OnBirthdaySelectedListener listener;

    public void setOnBirthdaySelectedListener(OnBirthdaySelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar calendar = Calendar.getInstance();
        // The picker opens on 1 January twenty years before the current year; month 0 is January
        // because DatePickerDialog counts months from 0.
        return new DatePickerDialog(getActivity(), this, calendar.get(Calendar.YEAR) - 20, 0, 1);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        if (listener != null) {
            // DatePicker months run from 0 to 11, so March arrives as 2 and is reported as 3. With
            // no listener set, the pick is dropped.
            listener.onBirthdaySelected(year, month + 1, day);
        }
    }
}
