package com.taldedor.monthcalwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.MonthDisplayHelper;
import android.view.View;
import android.widget.RemoteViews;

import com.taldedor.mcwupdateservicelib.DateFunctions;
import com.taldedor.mcwupdateservicelib.MCWMarksService;
import com.taldedor.mcwupdateservicelib.MCWUpdateService;

import java.util.Calendar;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Fills the widget frame with the month the MonthDisplayHelper holds, in the look the settings
 * give, through CalendarRVsSetter.
 */
public class CalendarFillingHelper {

    // Widgets of fewer cells than this get smaller header icons.
    private static final int SMALL_WIDGET_CELLS = 9;
    // Longest wait for an extension's marks. The update service runs on a worker thread.
    private static final long MARKS_WAIT_MS = 1000;
    // Size of the today mark against the date text size.
    private static final float TODAY_MARK_SCALE = 1.6f;

    // Typeface id n of the font lists is drawn with FONT_LAYOUTS[n - 1].
    private static final int[] FONT_LAYOUTS = {
            R.layout.font_1, R.layout.font_2, R.layout.font_3, R.layout.font_4, R.layout.font_5,
            R.layout.font_6, R.layout.font_7, R.layout.font_8, R.layout.font_9, R.layout.font_10,
            R.layout.font_11, R.layout.font_12, R.layout.font_13, R.layout.font_14, R.layout.font_15,
            R.layout.font_16, R.layout.font_17, R.layout.font_18, R.layout.font_19, R.layout.font_20,
            R.layout.font_21, R.layout.font_22, R.layout.font_23, R.layout.font_24, R.layout.font_25,
            R.layout.font_26, R.layout.font_27, R.layout.font_28 };

    private static final int[] WEEKDAY_STUBS = {
            R.id.weekday1_stub, R.id.weekday2_stub, R.id.weekday3_stub, R.id.weekday4_stub,
            R.id.weekday5_stub, R.id.weekday6_stub, R.id.weekday7_stub };
    private static final int[] WEEKDAYS = {
            R.id.weekday1, R.id.weekday2, R.id.weekday3, R.id.weekday4,
            R.id.weekday5, R.id.weekday6, R.id.weekday7 };

    private Context mContext;
    private RemoteViews mMainRv;
    private MonthDisplayHelper mMonthDH;
    private PreferencesHelper mPrefs;
    private CalendarRVsSetter mSetter;
    private float mDensity;

    public CalendarFillingHelper(Context context, RemoteViews mainRv, MonthDisplayHelper monthDH) {
        mContext = context;
        mMainRv = mainRv;
        mMonthDH = monthDH;
        mPrefs = new PreferencesHelper(context);
        mSetter = new CalendarRVsSetter(mainRv, monthDH, mPrefs);
        mDensity = context.getResources().getDisplayMetrics().density;
    }

    /**
     * @param sizeInfo the widget's size in cells; 0 means not given, and the stored size is used.
     * @return the filled widget frame
     */
    public RemoteViews fillCalendar(int awId, int sizeInfo) {
        int cells = (sizeInfo != 0) ? sizeInfo : mPrefs.getWidgetResizedValue(awId);
        float scale = textScale(cells);
        float myTextSize = textSize(mPrefs.monthYearFontSize(), PreferencesHelper.DEFAULT_MYSIZE) * scale;
        float wdTextSize = textSize(mPrefs.weekDayFontSize(), PreferencesHelper.DEFAULT_WDSIZE) * scale;
        float wnTextSize = textSize(mPrefs.weekNumberFontSize(), PreferencesHelper.DEFAULT_WNSIZE) * scale;
        float dateTextSize = textSize(mPrefs.dateFontSize(), PreferencesHelper.DEFAULT_DATESIZE) * scale;

        // Frame and header.
        mSetter.setWidgetBackground(mPrefs.backgroundColor(),
                255 * (100 - mPrefs.backgroundTransparencyLevel()) / 100);
        mSetter.setIconsColor(mContext.getResources(), mPrefs.iconsColor());
        mMainRv.setViewVisibility(R.id.settings_cell,
                mPrefs.showSettingsButton() ? View.VISIBLE : View.GONE);
        if (cells > 0 && cells < SMALL_WIDGET_CELLS)
            mSetter.adjustHeaderIconsForSmallerWidget(mContext);
        mSetter.setTextViewTypeFace(R.id.monthyear_stub, fontLayout(mPrefs.monthYearTypeface()));
        mSetter.setMonthYear(myTextSize);
        mSetter.putPressEffectOnBackground(mMainRv, R.id.prevmonth);
        mSetter.putPressEffectOnBackground(mMainRv, R.id.nextmonth);
        mSetter.putPressEffectOnBackground(mMainRv, R.id.monthyear);
        mSetter.putPressEffectOnBackground(mMainRv, R.id.settings_cell);

        // The weekday header and the six week rows replace whatever mainll holds.
        mMainRv.removeAllViews(R.id.mainll);
        mMainRv.addView(R.id.mainll, new RemoteViews(mContext.getPackageName(), R.layout.weekdays_row));
        boolean weekNumbers = mPrefs.showWeekNumbers();
        int wnFont = fontLayout(mPrefs.weekNumberTypeface());
        if (weekNumbers) {
            mSetter.setTextViewTypeFace(R.id.weeknumber_title_stub, wnFont);
            mSetter.setWeekNumberTitle(mContext.getString(R.string.week_number_title), wnTextSize);
        }
        int wdFont = fontLayout(mPrefs.weekDayTypeface());
        for (int column = 0; column < 7; column++) {
            mSetter.setTextViewTypeFace(WEEKDAY_STUBS[column], wdFont);
            mSetter.setWeekDay(WEEKDAYS[column], column + 1, wdTextSize);
        }

        // One look-up of the installed extensions tells whether marks are needed and from whom.
        String marksExtension = ExtensionsManager.packageForExtensionNeedingMarks(mContext);
        int[] marks = marksExtension.isEmpty() ? null : obtainMarks(marksExtension);
        int dateFont = fontLayout(mPrefs.dateTypeface());
        for (int row = 0; row < 6; row++) {
            RemoteViews weekRow = new RemoteViews(mContext.getPackageName(), R.layout.week_row);
            if (weekNumbers) {
                RemoteViews weekNoCell = new RemoteViews(mContext.getPackageName(), R.layout.weekno_cell);
                mSetter.setTextViewTypeFace(R.id.weekno_stub, wnFont, weekNoCell);
                mSetter.setWeekNumber(weekNoCell, row, wnTextSize);
                weekRow.addView(R.id.week_row, weekNoCell);
            }
            for (int column = 0; column < 7; column++)
                weekRow.addView(R.id.week_row,
                        buildDateCell(awId, row, column, dateTextSize, dateFont, marks));
            mMainRv.addView(R.id.mainll, weekRow);
        }
        return mMainRv;
    }

    private RemoteViews buildDateCell(int awId, int row, int column, float textSize, int font,
                                      int[] marks) {
        RemoteViews dateCell = new RemoteViews(mContext.getPackageName(), R.layout.date_cell);
        boolean inMonth = mMonthDH.isWithinCurrentMonth(row, column);
        // Days of the neighbour months stay blank unless they are to be shown.
        if (!inMonth && !mPrefs.showDaysPrevNextMonths())
            return dateCell;

        boolean isToday = inMonth && isToday(mMonthDH.getDayAt(row, column));
        if (isToday)
            mSetter.setTodayBackground(dateCell, (int) (textSize * mDensity * TODAY_MARK_SCALE));
        mSetter.setTextViewTypeFace(R.id.cell_stub, font, dateCell);
        mSetter.setDate(dateCell, row, column, textSize, isToday);

        int cell = row * 7 + column;
        // A mark colour of 0 means no mark.
        if (marks != null && cell < marks.length && marks[cell] != 0) {
            mSetter.setMarkColor(dateCell, marks[cell]);
            mSetter.setMarkWidth(dateCell, (int) (textSize * mDensity));
        }

        // A tap on the date tells the extensions which day was chosen.
        mSetter.putPressEffectOnBackground(dateCell, R.id.date_frame);
        Intent dateTapIntent = new Intent(Consts.WIDGET_CLICK_DATE)
                .putExtra(MCWUpdateService.CALLING_CLASS_EXTRA, MonthCalWidget.class.getName())
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, awId)
                .putExtra(MCWUpdateService.SELECTED_DATE_EXTRA,
                        DateFunctions.getSelectedDate(mMonthDH, row, column));
        dateCell.setOnClickPendingIntent(R.id.date_frame,
                PendingIntent.getBroadcast(mContext, awId * 42 + cell, dateTapIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT));
        return dateCell;
    }

    /**
     * Asks the given extension, which needs marks, for one colour per cell of the month shown.
     * Returns null on an error answer (result code 1) or when no answer comes in time.
     */
    private int[] obtainMarks(String extension) {
        final int[][] marks = new int[1][];
        final CountDownLatch answered = new CountDownLatch(1);
        ResultReceiver receiver = new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                if (resultCode == 0)
                    marks[0] = resultData.getIntArray(MCWMarksService.MARKS_KEY);
                answered.countDown();
            }
        };
        mContext.startService(new Intent()
                .setComponent(new ComponentName(extension, MCWMarksService.class.getName()))
                .putExtra(MCWMarksService.MONTH_EXTRA, mMonthDH.getMonth())
                .putExtra(MCWMarksService.YEAR_EXTRA, mMonthDH.getYear())
                .putExtra(MCWMarksService.FDW_EXTRA, mMonthDH.getWeekStartDay())
                .putExtra(MCWMarksService.RESULT_REC_EXTRA, receiver));
        try {
            answered.await(MARKS_WAIT_MS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return marks[0];
    }

    private boolean isToday(int dayOfMonth) {
        Calendar today = Calendar.getInstance();
        return today.get(Calendar.YEAR) == mMonthDH.getYear()
                && today.get(Calendar.MONTH) == mMonthDH.getMonth()
                && today.get(Calendar.DAY_OF_MONTH) == dayOfMonth;
    }

    private float textSize(int customSize, int defaultSize) {
        return mPrefs.useCustomFontSizes() ? customSize : defaultSize;
    }

    /**
     * With auto-adjusting, text follows the widget's side against the reference size; the cells
     * count its area, hence the square root.
     */
    private float textScale(int cells) {
        int reference = mPrefs.getWidgetSizeReferenceValue();
        if (!mPrefs.useFontSizeAutoadjusting() || cells == 0 || reference == 0)
            return 1;
        return (float) Math.sqrt((double) cells / reference);
    }

    private static int fontLayout(int typefaceId) {
        return FONT_LAYOUTS[typefaceId - 1];
    }
}
