package com.taldedor.monthcalwidget;

import android.content.Context;

import com.taldedor.mcwupdateservicelib.MCWMarksService;

/**
 * The marks of a test extension: MCWMarksService loads this class from the running package.
 */
public class MarksObtainer implements MCWMarksService.MCWMarksObtaining {

    static int[] colors;
    static int[] asked;

    @Override
    public int[] getMarkColorsForMonth(Context context, int month, int year, int firstDayOfWeek) {
        asked = new int[] {month, year, firstDayOfWeek};
        if (colors == null)
            throw new IllegalStateException("no calendar to read");
        return colors;
    }
}
