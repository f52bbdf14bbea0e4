/*
 * String constants shared across the widget app: broadcast action names, fully qualified class
 * names, preference keys, and store, community and mail targets. Nothing here is computed; every
 * value is a literal.
 */
package com.taldedor.monthcalwidget;

/**
 * Constants
 */
public class Consts {

    // Widget Received Standard Actions
    public final static String WIDGET_CLICK_DATE =
            "com.taldedor.monthcalwidget.ACTION_DATE_TAP";
    /**
     * Each action string must match what the widget's receivers filter for, since a tap or alarm
     * is dispatched by comparing the action.
     */
    public static final String WIDGET_CLICK_PREV =
            "com.taldedor.monthcalwidget.ACTION_PREV_MONTH";
    public static final String WIDGET_CLICK_NEXT =
            "com.taldedor.monthcalwidget.ACTION_NEXT_MONTH";
    public static final String WIDGET_CLICK_MYTV =
            "com.taldedor.monthcalwidget.ACTION_CURRENT_MONTH";
    public static final String WIDGET_CLICK_SETTINGS =
            "com.taldedor.monthcalwidget.ACTION_SETTINGS";
    public static final String WIDGET_BACK_TO_CAL =
            "com.taldedor.monthcalwidget.ACTION_BACK_TO_CAL";
    // Widget Received Custom Actions
    public static final String WIDGET_UPD_EXTENSION =
            "com.taldedor.monthcalwidget.ACTION_UPDATE_FOR_EXTENSION";
    /**
     * WIDGET_UPD_EXTENSION above holds the same string as MCWUpdateService.WIDGET_UPD_EXTENSION;
     * they must stay equal for the extension broadcast to match this action.
     */
    public static final String WIDGET_UPD_EXTENSION_ALL =
            "com.taldedor.monthcalwidget.ACTION_UPDATE_FOR_EXTENSION_ALL";

    // Broadcast received when date changes
    public static final String NEW_DAY_ALARM =
            "com.taldedor.monthcalwidget.ACTION_NEW_DAY";

    // Calling class to the Widget
    public static final String CLASS_NAME_MCW =
            "com.taldedor.monthcalwidget.MonthCalWidget";

    // Default Extensions updater
    public static final String CLASS_NAME_DEFUPDATER =
            "com.taldedor.monthcalwidget.DefaultMCWUpdater";


    /**
     * Release names in API-level order. Entry i is the release for API level i + 1, so index 18 is
     * 4.4 (API 19). The 23 entries cover API 1 to 23 only.
     */
    public static final String[] ANDROID_VERSION = new String[]{
            "1.0", "1.1", "1.5", "1.6", "2.0", "2.0.1", "2.1", "2.2", "2.3",
            "2.3.3", "3.0", "3.1", "3.2", "4.0", "4.0.3", "4.1", "4.2", "4.3",
            "4.4", "4.4W", "5.0", "5.1", "6.0" };

    // Preferences keys
    // 1.- Custom Sizes
    public static final String CSTMSIZE_PREFERENCE = "enable_custom_sizes";
    // 1.a.- Custom Sizes SubScreen
    public static final String MYSIZE_PREFERENCE = "month_year_size"; //ListPreference
    /**
     * Size and font keys come in the same four groups: month-year, week day, week number and date.
     */
    public static final String WDSIZE_PREFERENCE = "week_day_size"; //ListPreference
    public static final String WNSIZE_PREFERENCE = "week_number_size"; //ListPreference
    public static final String DATESIZE_PREFERENCE = "date_size"; //ListPreference
    // 2.- Fonts
    public static final String FONTS_SUBSCREEN = "fonttype_subscreen"; //Screen
    public static final String MYFONT_PREFERENCE = "month_year_font"; //ListPreference
    public static final String WDFONT_PREFERENCE = "week_day_font"; //ListPreference
    public static final String WNFONT_PREFERENCE = "week_number_font"; //ListPreference
    public static final String DATEFONT_PREFERENCE = "date_font"; //ListPreference
    // 3 - Extensions
    public static final String EXT_PREF_CATEGORY = "extcategory";
    /**
     * Store and community locations opened from the preferences screen.
     */
    public static final String MCW_EXTENSIONS_URL =
        "https://play.google.com/store/apps/developer?id=Example+Developer";
    // 4 - Miscellany: Subscreen
    public static final String WEBSITE_PREFERENCE = "website";
    public static final String COMMUNITY_URL =
        "https://community.example/mcw";
    public static final String EMAIL_PREFERENCE = "email_developer";
    /**
     * Ends with an empty subject parameter, so any text appended to it becomes the mail subject.
     */
    public static final String DEVELOPER_MAILTO = "mailto:developer@mail.example?subject=";
    //Other
    public static final String MCW_PACKAGE = "com.taldedor.monthcalwidget";
    /**
     * MCW_PACKAGE followed by this suffix gives the same name as CLASS_NAME_MCW.
     */
    public static final String DOT_MONTHCALWIDGET = ".MonthCalWidget";
    public static final String BGTRANSP_PREFERENCE = "bg_transparency";
    public static final String SIZE_AA_PREFERENCE = "size_autoadjusting";
    public static final String WKND_HL_PREFERENCE = "weekends_highlighted"; //Checkbox
    public static final String WKNDDAYS_PREFERENCE = "weekend_days"; //RadioGroup//ListPreference
    public static final String WKND_CLR_PREFERENCE = "weekend_color";
    public static final String TODAYSHP_PREFERENCE = "today_mark_shape";
    /**
     * The first-day-of-week key; the radio-group/list note marks the kind of preference that
     * stores it.
     */
    public static final String FDW_PREFERENCE = "first_day_week"; //RadioGroup//ListPreference
    /**
     * Both of these end in the same package prefix, so appending an extension's suffix gives its
     * package name and its store URI.
     */
    public static final String MCWE_PACKAGE_PREFIX = "com.taldedor.mcwe.";
    public static final String MCWE_COMMON_PLAY_URI = "market://details?id=com.taldedor.mcwe.";

}
