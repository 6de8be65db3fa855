/*
 * Offers any day up to today and reports the chosen day to the host activity as day/month/year
 * text.
 */
package com.rensatia.alicashier.ui.orders;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.rensatia.alicashier.listener.StringCallback;

import java.util.Calendar;
import java.util.Locale;

/**
 * A date picker dialog opened on today; the chosen day goes to the host's
 * StringCallback.onSelected as "dd/MM/yyyy". Days after today can't be chosen.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar today = Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(requireActivity(), this,
                today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        // The limit is the current moment, so today is the latest day that can be picked.
        dialog.getDatePicker().setMaxDate(today.getTimeInMillis());
        return dialog;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // A host that isn't a StringCallback gets nothing, and the pick is dropped. The month
        // argument is zero-based, so day 5 with month 2 gives "05/03/" followed by the four-digit
        // year.
        if (getActivity() instanceof StringCallback) {
            ((StringCallback) getActivity()).onSelected(
                    String.format(Locale.US, "%02d/%02d/%04d", dayOfMonth, month + 1, year));
        }
    }
}
