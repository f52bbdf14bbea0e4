/*
 * Wraps the app's default SharedPreferences for the calendar widget. Typed getters return each
 * display setting with a fixed or resource-based fallback. Per-widget state (selected month and
 * year, extension date and updater, resized size) lives under keys built by appending the
 * appWidgetId to a fixed prefix. Setters and removers batch their puts or removes in one editor
 * and write once. Color defaults come from the Resources captured at construction.
 * correctBgTransparencyValueIfFloat has to run before the transparency is read as an int, because
 * a value saved as a float makes getInt throw.
 */
package com.taldedor.monthcalwidget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.preference.PreferenceManager;

import java.util.Calendar;

public class PreferencesHelper {

    /**
     * These defaults are strings because the matching list preferences persist their values as
     * strings, which the getters parse or compare.
     */
    private static final String DEFAULT_WEEKEND_HL = "0";
    private static final String DEFAULT_WEEKEND_DAYS = "1";
    private static final String DEFAULT_TYPEFACE_ID = "1";

    /**
     * Package-visible default point sizes, returned by the font size getters when no size is
     * stored.
     */
    static final int DEFAULT_MYSIZE = 22;
    static final int DEFAULT_WDSIZE = 14;
    static final int DEFAULT_WNSIZE = 12;
    static final int DEFAULT_DATESIZE = 18;

    /**
     * A percentage value; correctBgTransparencyValueIfFloat rescales float values onto this scale
     * by multiplying by 100.
     */
    private static final int DEFAULT_BGTRANSP = 55;

    /**
     * These match java.util.Calendar.SUNDAY (1) and MONDAY (2), so the parsed value of
     * firstDayOfWeek equals the Calendar constant for that day.
     */
    public static final String CAL_SUNDAY = "1";
    public static final String CAL_MONDAY = "2";

    private static final String TODAY_CIRCLE = "C";

    private static final String SDPNM_PREF = "show_days_prevnext";
    private static final String WEEKNO_PREF = "show_week_numbers";
    private static final String BGCOLOR_PREF = "background_color";
    private static final String TODAYBGC_PREF = "today_mark_color";
    private static final String TODAYFGC_PREF = "today_fg_color";
    private static final String MY_COLOR_PREF = "month_year_color";
    private static final String WDCOLOR_PREF = "week_day_color";
    private static final String WNCOLOR_PREF = "week_number_color";
    private static final String DMCOLOR_PREF = "date_month_color";
    private static final String DNMCOLOR_PREF = "date_neighbormonth_color";
    private static final String ICCOLOR_PREF = "icons_color";
    private static final String SSB_PREF = "show_settingsbtn";
    private static final String RNDCRNRS_PREF = "rounded_corners";


    /**
     * Per-widget keys with the appWidgetId appended, e.g. widget 7 uses selected_month_7 and
     * selected_year_7, so each widget keeps its own navigated month.
     */
    private static final String MONTH_PREF = "selected_month_";
    private static final String YEAR_PREF = "selected_year_";

    //EJ: date_on_widget_121 (Siendo 121 el appwidgetId)
    private static final String EXT_DATE_PREFIX = "date_on_widget_";
    /**
     * Written together with EXT_DATE_PREFIX by setDateAndUpdaterForWidget; extKeysForWidgetIdFound
     * checks only the date key.
     */
    private static final String EXT_UPD_PREFIX = "updater_used_";

    /**
     * One app-wide key, unlike SIZE_NEW_VALUE, which is suffixed with the widget id.
     */
    private static final String SIZE_REF_VALUE = "size_ref_value";
    //EJ: size_new_value_123 (Siendo 123 el appwidgetId)
    private static final String SIZE_NEW_VALUE = "size_new_value_";


    private SharedPreferences prefs;
    private Resources res;

    public PreferencesHelper (Context c) {
        prefs = PreferenceManager.getDefaultSharedPreferences(c);
        res= c.getResources();
    }


// Preferencias del widget

    public int firstDayOfWeek () {

        // The list stores a string, so it is parsed here; a non-numeric stored string would make
        // parseInt throw NumberFormatException.
        return Integer.parseInt(prefs.getString(Consts.FDW_PREFERENCE, CAL_SUNDAY));
    }


    public int numberOfWeekendDaysHighlighted () {

        return Integer.parseInt(prefs.getString(Consts.WKND_HL_PREFERENCE,DEFAULT_WEEKEND_HL));
    }

    public boolean isWeekendSatSun () {
        // True when the stored value equals the default string, and also when nothing is stored;
        // any other value returns false.
        return prefs.getString(Consts.WKNDDAYS_PREFERENCE,DEFAULT_WEEKEND_DAYS).equals(DEFAULT_WEEKEND_DAYS);
    }

    public boolean showDaysPrevNextMonths () {

        return prefs.getBoolean(SDPNM_PREF,true);
    }


    public boolean showWeekNumbers () {

        return prefs.getBoolean(WEEKNO_PREF,false);
    }


    public int backgroundTransparencyLevel() {

        // getInt throws ClassCastException when the value was saved as a float.
        return prefs.getInt(Consts.BGTRANSP_PREFERENCE, DEFAULT_BGTRANSP);
    }


    /* Si el valor de bg_transparency esta guardado como float, ejecutar este
     * metodo para que en la inicializacion de las settings se convierta
     * el valor a entero.
     */
    public void correctBgTransparencyValueIfFloat () {

        // The read is only a probe: if it succeeds, the value is already an int or absent, and
        // nothing is written.
        try {
            backgroundTransparencyLevel();
        }
        catch (ClassCastException e)
        {
            float oldValue = prefs.getFloat(Consts.BGTRANSP_PREFERENCE, 0);

            // The float is scaled by 100 and rounded, e.g. 0.55f becomes 55.
            int newValue = Math.round(oldValue*100);

            SharedPreferences.Editor spe = prefs.edit()
                    .putInt(Consts.BGTRANSP_PREFERENCE, newValue);

            // apply writes asynchronously and exists from API 9; older devices fall back to the
            // synchronous commit.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
                spe.apply();
            else
                spe.commit();
        }
    }

    public boolean roundedCorners() {

        return prefs.getBoolean(RNDCRNRS_PREF,true);
    }


    public int todayMarkBGColor() {

        // The resource color is resolved on every call as the default; a stored int wins whenever
        // the key exists.
        return prefs.getInt(TODAYBGC_PREF, res.getColor(R.color.today));
    }

    public int todayMarkFGColor() {

        return prefs.getInt(TODAYFGC_PREF, res.getColor(R.color.white));
    }

    public int monthYearColor () {

        return prefs.getInt(MY_COLOR_PREF,res.getColor(R.color.white));
    }

    public int weekDayColor () {

        return prefs.getInt(WDCOLOR_PREF,res.getColor(R.color.light_grey));
    }

    public int weekNumberColor () {

        return prefs.getInt(WNCOLOR_PREF,res.getColor(R.color.weeknumbers));
    }

    public int normalDateColor () {

        return prefs.getInt(DMCOLOR_PREF,res.getColor(R.color.white));
    }

    public int dimmedDateColor () {

        return prefs.getInt(DNMCOLOR_PREF,res.getColor(R.color.grey));
    }

    public int weekendColor () {

        return prefs.getInt(Consts.WKND_CLR_PREFERENCE,res.getColor(R.color.weekend));
    }

    public int backgroundColor () {

        return prefs.getInt(BGCOLOR_PREF,res.getColor(R.color.black));
    }

    public int iconsColor () {

        return prefs.getInt(ICCOLOR_PREF,res.getColor(R.color.white));
    }

    public int monthYearFontSize () {

        return prefs.getInt(Consts.MYSIZE_PREFERENCE,DEFAULT_MYSIZE);
    }

    public int weekDayFontSize () {

        return prefs.getInt(Consts.WDSIZE_PREFERENCE,DEFAULT_WDSIZE);
    }

    public int weekNumberFontSize () {

        return prefs.getInt(Consts.WNSIZE_PREFERENCE,DEFAULT_WNSIZE);
    }

    public int dateFontSize () {

        return prefs.getInt(Consts.DATESIZE_PREFERENCE,DEFAULT_DATESIZE);
    }




    /**
     * Typeface ids are stored as list strings and parsed, as in firstDayOfWeek; all four typeface
     * getters share the same default id.
     */
    public int monthYearTypeface () {

        return Integer.parseInt(prefs.getString(Consts.MYFONT_PREFERENCE,DEFAULT_TYPEFACE_ID));
    }

    public int weekDayTypeface () {

        return Integer.parseInt(prefs.getString(Consts.WDFONT_PREFERENCE,DEFAULT_TYPEFACE_ID));
    }

    public int weekNumberTypeface () {

        return Integer.parseInt(prefs.getString(Consts.WNFONT_PREFERENCE,DEFAULT_TYPEFACE_ID));
    }

    public int dateTypeface () {

        return Integer.parseInt(prefs.getString(Consts.DATEFONT_PREFERENCE,DEFAULT_TYPEFACE_ID));
    }

    public boolean useCustomFontSizes () {

         return prefs.getBoolean(Consts.CSTMSIZE_PREFERENCE,false);
    }

    public boolean useFontSizeAutoadjusting() {

        return prefs.getBoolean(Consts.SIZE_AA_PREFERENCE,false);
    }


    public boolean todayMarkShapeIsCircle() {

        // An absent preference yields the circle default, so this returns true until a different
        // shape string is saved.
        return (prefs.getString(Consts.TODAYSHP_PREFERENCE,TODAY_CIRCLE).equals(TODAY_CIRCLE));
    }



    public boolean showSettingsButton () {

        return prefs.getBoolean(SSB_PREF,true);
    }


    public int selectedMonth (int widgetId) {

        // The default is computed on each call, so a widget with no stored selection follows the
        // current month (0-based, as Calendar.MONTH is).
        Calendar cal = Calendar.getInstance();

        return prefs.getInt(MONTH_PREF+widgetId, cal.get(Calendar.MONTH));
    }

    public int selectedYear (int widgetId) {

        Calendar cal = Calendar.getInstance();

        return prefs.getInt(YEAR_PREF+widgetId, cal.get(Calendar.YEAR));
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public void updateMYSelection (int widgetId, int month, int year) {

        // Month and year go through one editor, so both keys are written in the same apply or
        // commit.
        SharedPreferences.Editor spe = prefs.edit()
                .putInt(MONTH_PREF+widgetId, month)
                .putInt(YEAR_PREF+widgetId, year);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
            spe.apply();
        else
            spe.commit();

    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public void removeMYSelection (int widgetId) {

        // After both keys are removed, selectedMonth and selectedYear fall back to the current
        // date.
        SharedPreferences.Editor spe = prefs.edit()
                .remove(MONTH_PREF+widgetId)
                .remove(YEAR_PREF+widgetId);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
            spe.apply();
        else
            spe.commit();
    }


// Preferencias para extensiones


    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public void setDateAndUpdaterForWidget (int widgetId, long timeStamp, String updaterName) {

        // Date and updater name are stored as a pair; removeDateAndUpdaterForWidget clears the
        // same two keys.
        SharedPreferences.Editor spe = prefs.edit()
                .putLong(EXT_DATE_PREFIX+widgetId, timeStamp)
                .putString(EXT_UPD_PREFIX+widgetId, updaterName);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
            spe.apply();
        else
            spe.commit();

    }


    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public void removeDateAndUpdaterForWidget (int widgetId) {

        SharedPreferences.Editor spe = prefs.edit()
                .remove(EXT_DATE_PREFIX+widgetId)
                .remove(EXT_UPD_PREFIX+widgetId);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
            spe.apply();
        else
            spe.commit();

    }

    public boolean extKeysForWidgetIdFound (int widgetId) {

        // Tests only the date key, since the methods above add and remove both keys together.
        return prefs.contains(EXT_DATE_PREFIX+widgetId);
    }

    public long getDateOnWidget (int widgetId) {

        // Returns 0L when no date is stored for this widget.
        return prefs.getLong(EXT_DATE_PREFIX+widgetId,0L);
    }

    public String getUpdaterForWidget (int widgetId) {

        return prefs.getString(EXT_UPD_PREFIX+widgetId,"");
    }


    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void setWidgetSizeReferenceValue(int value) {

        // Unlike the methods above, apply is called directly, with no commit fallback.
        SharedPreferences.Editor spe = prefs.edit()
                .putInt(SIZE_REF_VALUE,value);

        spe.apply();
    }

    public int getWidgetSizeReferenceValue() {

        // Returns 0 when no reference value is stored.
        return prefs.getInt(SIZE_REF_VALUE,0);
    }


    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void removeWidgetSizeReferenceValue() {

        SharedPreferences.Editor spe = prefs.edit()
                .remove(SIZE_REF_VALUE);

        spe.apply();
    }


    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void setWidgetResizedValue(int widgetId, int value) {

        // Per-widget counterpart of the app-wide reference value; getWidgetResizedValue returns 0
        // before it is set or after it is removed.
        SharedPreferences.Editor spe = prefs.edit()
                .putInt(SIZE_NEW_VALUE+widgetId,value);

        spe.apply();
    }

    public int getWidgetResizedValue(int widgetId) {

        return prefs.getInt(SIZE_NEW_VALUE+widgetId,0);
    }


    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void removeWidgetResizedValue(int widgetId) {

        SharedPreferences.Editor spe = prefs.edit()
                .remove(SIZE_NEW_VALUE+widgetId);

        spe.apply();
    }

}
