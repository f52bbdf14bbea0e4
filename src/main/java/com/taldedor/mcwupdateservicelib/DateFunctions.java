package com.taldedor.mcwupdateservicelib;

import android.util.MonthDisplayHelper;

import java.util.Calendar;

/**
 * Date helpers shared by the widget and its extensions.
 */
public class DateFunctions {

    /**
     * The date shown in a cell of the month grid, at its midnight, in milliseconds. Cells before
     * and after the month give days of the previous and next month.
     */
    public static long getSelectedDate(MonthDisplayHelper monthDH, int row, int column) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(monthDH.getYear(), monthDH.getMonth(), 1);
        cal.add(Calendar.DAY_OF_MONTH, row * 7 + column - monthDH.getOffset());
        return cal.getTimeInMillis();
    }
}
