/*
 * Replacement for jjobes' SlideDateTimePicker (not served here): told the date and time that were chosen.
 */
package com.github.jjobes.slidedatetimepicker;

import java.util.Date;

public abstract class SlideDateTimeListener {

    public abstract void onDateTimeSet(Date date);

    public void onDateTimeCancel() {
    }
}
