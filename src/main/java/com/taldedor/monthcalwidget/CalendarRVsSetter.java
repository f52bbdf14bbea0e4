package com.taldedor.monthcalwidget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RectShape;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.MonthDisplayHelper;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.taldedor.mcwupdateservicelib.DateFunctions;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Fills the calendar RemoteViews from preferences and the month helper. Row and column arguments
 * index the helper's grid, where column 0 is the configured first day of the week.
 */
public class CalendarRVsSetter {

    // The components of the calendar widget views
    RemoteViews mMainRv;

    // Days display helper
    MonthDisplayHelper mMonthDH;

    private PreferencesHelper mPrefs;

    private boolean mFirstDayMon, mFirstDaySat, mFirstDaySun;
    private int mNoWeekendDaysH;

    public CalendarRVsSetter(RemoteViews mainViews, MonthDisplayHelper monthDH, PreferencesHelper prefs) {
        mMainRv = mainViews;
        mMonthDH = monthDH;
        mPrefs = prefs;
        mNoWeekendDaysH = mPrefs.numberOfWeekendDaysHighlighted();
        // Values follow Calendar constants: 1 Sunday, 2 Monday, 7 Saturday. At most one flag is
        // true, and any other value leaves all false, so no weekend color is applied.
        mFirstDaySun = (mPrefs.firstDayOfWeek() == Calendar.SUNDAY);
        mFirstDayMon = (mPrefs.firstDayOfWeek() == Calendar.MONDAY);
        mFirstDaySat = (mPrefs.firstDayOfWeek() == Calendar.SATURDAY);
    }

    public void setWidgetBackground(int colorBgArgb, int alphaValue) {
        int resId;
        if (mPrefs.roundedCorners()) {
            resId = R.drawable.rounded_widget_bg;
        } else {
            resId = R.drawable.rect_widget_bg;
        }
        mMainRv.setImageViewResource(R.id.background_iv, resId);
        // Below API 8 the background keeps the drawable's own color and opacity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            //Colorfilter is OK in API >= 8, and setImageAlpha() instead of setAlpha()
            //starting from API 16. In both cases we apply bg color + bg transparency.
            mMainRv.setInt(R.id.background_iv, "setColorFilter",
                    colorBgArgb);
            // RemoteViews invokes methods by name, so the name must match the one present on the
            // running API level.
            String setAlphaMethod = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) ? "setImageAlpha" : "setAlpha";
            mMainRv.setInt(R.id.background_iv, setAlphaMethod, alphaValue);
        }
    }

    /**
     * Reduce Header icons size on smaller widgets
     */
    public void adjustHeaderIconsForSmallerWidget(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        // 32dp reduced by a quarter, e.g. density 1.5 gives floor(32 * 1.5 * 0.75) = 36 px.
        int heightPixels = (int) Math.floor(32 * density * 0.75);
        mMainRv.setInt(R.id.prevmonth, "setMaxHeight", heightPixels);
        mMainRv.setInt(R.id.nextmonth, "setMaxHeight", heightPixels);
        // setMaxHeight only takes effect while adjustViewBounds is true.
        mMainRv.setBoolean(R.id.prevmonth, "setAdjustViewBounds", true);
        mMainRv.setBoolean(R.id.nextmonth, "setAdjustViewBounds", true);
    }

    /**
     * Set the Month and Year text {@link R.id#monthyear}
     */
    public void setMonthYear(float textSize) {
        setRvTextSizeAndColor(R.id.monthyear, getMonthYearString(),
                textSize, mPrefs.monthYearColor());
    }

    /**
     * Set the week_of_year textview title
     */
    public void setWeekNumberTitle(String title, float textSize) {
        setRvTextSizeAndColor(R.id.weeknumber_title, title,
                textSize, mPrefs.weekDayColor());
    }

    /**
     * Sets the Day name into the R layout received
     * @param weekDayResId Destination View ID
     * @param day The day of the week (First, Second...
     * @param dayCellSize used as text size reference
     */
    public void setWeekDay(int weekDayResId, int day, float dayCellSize) {
        setRvTextSizeAndColor(weekDayResId, getWeekDayShortName(day),
                dayCellSize, mPrefs.weekDayColor());
    }

    /**
     * Sets the week_of_year textview
     * @param dateCell RemoteView for Cell
     * @param weekRow The row of the month where is the week
     */
    public void setWeekNumber(RemoteViews dateCell, int weekRow, float cellSize) {
        //The first days of a week at the end of december can belong to the first
        //week of the following year, so the date of the middle column is used.
        long middleWeekDate = DateFunctions.getSelectedDate(mMonthDH, weekRow, 3);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(middleWeekDate);
        // WEEK_OF_YEAR follows the default locale's Calendar rules, not the widget's first-day
        // preference.
        setRvTextSizeAndColor(R.id.weekno_cell, "" + cal.get(Calendar.WEEK_OF_YEAR), cellSize,
                mPrefs.weekNumberColor(), dateCell);
    }


    /**
     * Sets the number in the date cells, and sets the mark if the day is today
     * @param dateCell RemoteView for Cell
     * @param row Row of the day in the month matrix
     * @param column Column of the day in the month matrix
     */
    public void setDate(RemoteViews dateCell, int row, int column, float cellSize,
                        boolean isTodayDate) {
        int dayNo = mMonthDH.getDayAt(row, column);
        int textColor;
        // Today's color overrides both dimming and weekend coloring.
        if (isTodayDate)
            textColor = mPrefs.todayMarkFGColor();
        else
            textColor = (mMonthDH.isWithinCurrentMonth(row, column))
                ? getSelectedMonthDateColor(column)
                : mPrefs.dimmedDateColor();
        setRvTextSizeAndColor(R.id.cell, ""+dayNo, cellSize, textColor, dateCell);
    }


    /**
     * Mark dateCell with colored Background.
     * Shape is Rectangle or Circle
     * @param dateCell RemoteViews object of the Cell
     * @param iconSize size of bitmap in pixels
     */
    @SuppressLint("NewApi")
    public void setTodayBackground(RemoteViews dateCell, int iconSize) {
        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setStyle(Paint.Style.FILL);
        p.setColor(mPrefs.todayMarkBGColor());

        try {
            // createBitmap throws IllegalArgumentException for a size of 0 or less; the catch
            // below then uses a fixed resource.
            Bitmap b = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(b);
            // OvalShape extends RectShape, so one variable holds either shape.
            RectShape shape;
            if (mPrefs.todayMarkShapeIsCircle())
                shape = new OvalShape();
            else
                shape = new RectShape();
            shape.resize(iconSize, iconSize);
            shape.draw(c, p);
            dateCell.setImageViewBitmap(R.id.date_background, b);
        } catch (IllegalArgumentException e) {
            dateCell.setImageViewResource(R.id.date_background, R.drawable.rndtransp_widget_bg);
        }
    }

    /**
     * Mark not selected days with markColor
     * @param dateCell RemoteViews object of the Cell
     * @param markColor argb_color
     */
    @SuppressLint("NewApi")
    public void setMarkColor(RemoteViews dateCell, int markColor) {
        // Below API 8 no mark color is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
            dateCell.setInt(R.id.tv_mark, "setBackgroundColor", markColor);
    }

    @SuppressLint("NewApi")
    public void setMarkWidth(RemoteViews dateCell, int width) {
        dateCell.setInt(R.id.tv_mark, "setWidth", width);
    }


    /**
     * Set RemoteViews Layout for TextView
     * @param destTextViewID Destination TextView
     * @param layoutId Layout where the RemoteViews TextView will be inflated
     */
    public void setTextViewTypeFace(int destTextViewID, int layoutId) {
        setTextViewTypeFace(destTextViewID, layoutId, mMainRv);
    }

    /**
     * Set RemoteViews Layout for TextView
     * @param destTextViewID Destination TextView
     * @param layoutId Layout where the RemoteViews TextView will be inflated
     * @param weekdayRV RemoteViews that has the TextView
     */
    public void setTextViewTypeFace(int destTextViewID, int layoutId, RemoteViews weekdayRV) {
        // setLayoutResource is a ViewStub method, so the target must be a ViewStub. The layout
        // must be set before VISIBLE, which inflates it.
        weekdayRV.setInt(destTextViewID, "setLayoutResource", layoutId);
        weekdayRV.setInt(destTextViewID, "setVisibility", View.VISIBLE);
    }

    /**
     * Put the pressed-state selector background on cells
     * @param resId RemoteView ID
     */
    public void putPressEffectOnBackground(RemoteViews mainRV, int resId) {
        mainRV.setInt(resId, "setBackgroundResource", R.drawable.selector_pressed);
    }

    /**
     * Put a ColorFilter over bitmap resources, setting them
     * to the passed color.
     * @param res Resources of caller context
     * @param color Destination color
     */
    public void setIconsColor(Resources res, int color) {
        setIconColor(res.getDrawable(R.drawable.ic_action_previous_item), R.id.prevmonth, color);
        setIconColor(res.getDrawable(R.drawable.ic_action_next_item), R.id.nextmonth, color);
        if (mPrefs.showSettingsButton())
            setIconColor(res.getDrawable(R.drawable.ic_settings_white_24dp), R.id.settings_cell, color);
    }

    /**
     * column is 0..6. Marked columns: Sunday start with Sat/Sun weekend 6 and 0, or 0.
     * Saturday start 6 and 0, or 0. Monday start, or Sunday start without Sat/Sun, 5 and 6, or 6.
     */
    private int getSelectedMonthDateColor(int column) {
        boolean weekendMark = false;
        // With no braces, each inner else pairs with the nearest if. The outer "else if" belongs
        // to the first-day test.
        if (mNoWeekendDaysH > 0) {
            // Can't use a case here because inside FDW == x can be i == x or i == y
            // (sat/sun o sun/mon). I need to use a consecutive list.
            //FDW: Sat, Sun, Mon...
            if ((mFirstDaySun && mPrefs.isWeekendSatSun()) || mFirstDaySat)
                if (mNoWeekendDaysH == 2)
                    weekendMark = (column == 6 || column == 0);
                else weekendMark = (column == 0);
            //FDW: Sun, Mon, Tue
            else if ((mFirstDaySun && !mPrefs.isWeekendSatSun()) || mFirstDayMon)
                if (mNoWeekendDaysH == 2)
                    weekendMark = (column == 5 || column == 6);
                else weekendMark = (column == 6);
        }
        return (weekendMark) ? mPrefs.weekendColor() : mPrefs.normalDateColor();
    }

    /**
     * Set text size and color on RemoteViews TextView
     * @param rvResource ID of RemoteViews TextView to be updated
     * @param text Text to be set
     * @param textPixelSize Destination textSize
     * @param textColor Destination color
     */
    private void setRvTextSizeAndColor(int rvResource, CharSequence text, float textPixelSize, int textColor) {
        setRvTextSizeAndColor(rvResource, text, textPixelSize, textColor, mMainRv);
    }

    private void setRvTextSizeAndColor(int rvResource, CharSequence text, float textPixelSize, int textColor, RemoteViews rv) {
        rv.setTextViewText(rvResource, text);
        // The two branches use different units: dp on API 16 and up, sp for the setTextSize(float)
        // fallback. They only match when the font scale is 1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            rv.setTextViewTextSize(rvResource, TypedValue.COMPLEX_UNIT_DIP, textPixelSize);
        else
            rv.setFloat(rvResource, "setTextSize", textPixelSize);
        rv.setTextColor(rvResource, textColor);
    }

    @NonNull
    private String getMonthYearString() {
        // "LLLL" is the stand-alone month form. API 8 and below fall back to "MMMM".
        String dateFormat = (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) ? "MMMM yyyy" : "LLLL yyyy";
        SimpleDateFormat sdfDate = new SimpleDateFormat(dateFormat, Locale.getDefault());
        Calendar cal = Calendar.getInstance();
        // Day 1 keeps the month from rolling over, e.g. with today being the 31st and a target
        // month of 30 days. Month is 0-based as in Calendar.
        cal.set(mMonthDH.getYear(), mMonthDH.getMonth(), 1);
        return sdfDate.format(cal.getTime());
    }

    @NonNull
    private String getWeekDayShortName(int day) {
        // Time to calculate the header: sun, mon,...
        int firstDay = mMonthDH.getWeekStartDay();
        String strWeekDay = "";
        DateFormatSymbols weekDays = new DateFormatSymbols();
        switch (firstDay) {
            case Calendar.SUNDAY:
                strWeekDay = weekDays.getShortWeekdays()[day];
                break;
            case Calendar.MONDAY:
                if (day != Calendar.SATURDAY)
                    strWeekDay = weekDays.getShortWeekdays()[day + 1];
                else
                    strWeekDay = weekDays.getShortWeekdays()[Calendar.SUNDAY];
                break;
            case Calendar.SATURDAY:
                if (day != Calendar.SUNDAY)
                    strWeekDay = weekDays.getShortWeekdays()[day - 1];
                else
                    strWeekDay = weekDays.getShortWeekdays()[Calendar.SATURDAY];
                break;
        }
        return strWeekDay;
    }

    /**
     * Put a ColorFilter over bitmap resources, setting them
     * to the passed color.
     * @param icon Drawable to be colored
     * @param viewId RemoteViews view ID
     * @param color Destination color
     */
    private void setIconColor(Drawable icon, int viewId, int color) {
        // Each channel is multiplied by the color's and nothing is added, so white pixels take the
        // color and black ones stay black. Alpha is untouched.
        ColorFilter filter = new LightingColorFilter(color, 0);
        icon.setColorFilter(filter);
        // RemoteViews takes bitmaps or resource ids, not Drawable objects, so the filtered icon is
        // rendered to a bitmap first.
        Bitmap bm = convertDrawableToBitmap(icon);
        mMainRv.setImageViewBitmap(viewId, bm);  //Update bitmap
    }

    /**
     * Converts Drawable to Bitmap
     * @param drawable Drawable to convert
     * @return Bitmap
     */
    private Bitmap convertDrawableToBitmap(Drawable drawable) {
        // Intrinsic width and height must be positive, or createBitmap throws. Drawables without
        // an intrinsic size report -1.
        Bitmap bitmap = Bitmap.createBitmap(
                drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        // Now create a Canvas instance for the backing Bitmap
        Canvas canvas = new Canvas(bitmap);
        // Draw the drawable on the canvas
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }
}
