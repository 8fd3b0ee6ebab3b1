/*
 * Replacement for jjobes' SlideDateTimePicker (not served here): a small working one with the members that
 * CriarRoteiroFragment calls. show() opens a dialog with a date picker and a time picker, bounded by the
 * minimum and maximum dates; its OK hands the chosen date and time to the listener.
 */
package com.github.jjobes.slidedatetimepicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

public class SlideDateTimePicker {

    public static final String TAG = "SlideDateTimePicker";

    private final Builder builder;

    private SlideDateTimePicker(Builder builder) {
        this.builder = builder;
    }

    public void show() {
        DialogoDataHora dialogo = new DialogoDataHora();
        dialogo.builder = builder;
        dialogo.show(builder.fragmentManager, TAG);
    }

    public static class Builder {

        private final FragmentManager fragmentManager;
        private SlideDateTimeListener listener;
        private Date initialDate = new Date();
        private Date minDate;
        private Date maxDate;
        private boolean is24HourTime = true;
        /**
         * This value is stored but never read, because this stub draws no tab indicator to tint,
         * unlike the library.
         */
        private int indicatorColor;

        public Builder(FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
        }

        public Builder setListener(SlideDateTimeListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setInitialDate(Date initialDate) {
            this.initialDate = initialDate;
            return this;
        }

        public Builder setMinDate(Date minDate) {
            this.minDate = minDate;
            return this;
        }

        public Builder setMaxDate(Date maxDate) {
            this.maxDate = maxDate;
            return this;
        }

        public Builder setIs24HourTime(boolean is24HourTime) {
            this.is24HourTime = is24HourTime;
            return this;
        }

        public Builder setIndicatorColor(int indicatorColor) {
            this.indicatorColor = indicatorColor;
            return this;
        }

        public SlideDateTimePicker build() {
            return new SlideDateTimePicker(this);
        }
    }

    public static class DialogoDataHora extends DialogFragment {

        private Builder builder;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Calendar inicial = Calendar.getInstance();
            inicial.setTime(builder.initialDate);

            final DatePicker data = new DatePicker(getActivity());
            if (builder.minDate != null) {
                // When the initial date is earlier than minDate, the lower bound becomes the
                // initial date, so that date can still be shown; the time picker gets no bound.
                data.setMinDate(Math.min(builder.minDate.getTime(), inicial.getTimeInMillis()));
            }
            if (builder.maxDate != null) {
                data.setMaxDate(builder.maxDate.getTime());
            }
            data.updateDate(inicial.get(Calendar.YEAR), inicial.get(Calendar.MONTH), inicial.get(Calendar.DAY_OF_MONTH));

            final TimePicker hora = new TimePicker(getActivity());
            hora.setIs24HourView(builder.is24HourTime);
            hora.setHour(inicial.get(Calendar.HOUR_OF_DAY));
            hora.setMinute(inicial.get(Calendar.MINUTE));

            LinearLayout vista = new LinearLayout(getActivity());
            vista.setOrientation(LinearLayout.VERTICAL);
            vista.addView(data);
            vista.addView(hora);

            // This is a plain dialog with the date picker above the time picker, both shown at
            // once, in place of the library's sliding tabs.
            return new AlertDialog.Builder(getActivity())
                    .setView(vista)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Calendar escolhida = Calendar.getInstance();
                            escolhida.clear();
                            escolhida.set(data.getYear(), data.getMonth(), data.getDayOfMonth(), hora.getHour(), hora.getMinute());
                            builder.listener.onDateTimeSet(escolhida.getTime());
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            builder.listener.onDateTimeCancel();
                        }
                    })
                    .create();
        }
    }
}
