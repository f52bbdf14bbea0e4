package com.taldedor.monthcalwidget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.MonthDisplayHelper;
import android.widget.RemoteViews;

import com.taldedor.mcwupdateservicelib.MCWUpdateService;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/** Default MCW update process. <p>
 * Keeps a MonthDisplayHelper per widget, moves it to the next, previous
 * or current month, builds the widget layout and sets the widget actions.
 * */
public class DefaultMCWUpdater implements MCWUpdateService.MCWUpdateProcess {

    protected int mSizeInfo;                // Info about widget size in number of cells (MonthCalWidget(size)).
    protected int mId;                      // Current widget ID. 0 means all the placed widgets.
    protected Context mContext;             // This Updater's context.
    protected PreferencesHelper mPrefs;     // Used for storing / retrieving data about widgets.
    protected Map<Integer, MonthDisplayHelper> mMonthDisplayHM;  // <Widget Id, MonthDisplayHelper>

    // Update process initialization.
    @Override
    @SuppressLint("UseSparseArrays")
    public void initialize(MCWUpdateService.MCWUpdateData updData) {
        mContext      = updData.uContext;
        mId           = updData.uAppWidgetId;  // Id of the widget under display.
        mSizeInfo     = updData.uSizeInfo;     // Number of cells of the widget.
        mPrefs        = new PreferencesHelper(mContext);
        mMonthDisplayHM = new HashMap<>();

        // A 0 widget id means update all widgets. Fill the map with a MonthDisplayHelper
        // for every placed widget, built from its stored selection.
        if (mId == 0) {
            ComponentName widgetProvider =
                    new ComponentName(mContext, MonthCalWidget.class);
            AppWidgetManager widgetManager = AppWidgetManager.getInstance(mContext);
            int[] appWidgetIds = widgetManager.getAppWidgetIds(widgetProvider);
            for (int awId : appWidgetIds) {
                mMonthDisplayHM.put(awId, getMonthDisplayForWidget(awId));
            }
        } else {
            mMonthDisplayHM.put(mId, getMonthDisplayForWidget(mId));
        }
    }

    // Actions to be done when the next month arrows are tapped.
    @Override
    public void next() {
       mMonthDisplayHM.get(mId).nextMonth();
       mPrefs.updateMYSelection(mId,
               mMonthDisplayHM.get(mId).getMonth(),
               mMonthDisplayHM.get(mId).getYear());
    }

    // Actions to be done when the previous month arrows are tapped.
    @Override
    public void previous() {
        mMonthDisplayHM.get(mId).previousMonth();
        mPrefs.updateMYSelection(mId,
                mMonthDisplayHM.get(mId).getMonth(),
                mMonthDisplayHM.get(mId).getYear());
    }

    // Actions to be done when the month/year selection is tapped.
    @Override
    public void current() {
        Calendar calendar = Calendar.getInstance();
        mMonthDisplayHM.put(mId,
                new MonthDisplayHelper(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        mPrefs.firstDayOfWeek()));
        mPrefs.removeMYSelection(mId);
    }

    // Where the widget RemoteViews layout is created.
    @Override
    public RemoteViews buildWidgetLayout(int awId) {
        //Construction part.
        RemoteViews remViews = new RemoteViews(mContext.getPackageName(), R.layout.widget_frame);

        CalendarFillingHelper cfh = new CalendarFillingHelper(mContext, remViews, mMonthDisplayHM.get(awId));
        //Return RemoteViews object for the app widget.
        return cfh.fillCalendar(awId, mSizeInfo);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    // Will set all actions needed for the widget.
    @Override
    public void setWidgetActions(RemoteViews rv, int awId) {
        // "Next Month" action.
        Intent nextIntent = new Intent(mContext, MonthCalWidget.class)
                                .setAction(Consts.WIDGET_CLICK_NEXT)
                                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, awId);
        rv.setOnClickPendingIntent(R.id.nextmonth,
                PendingIntent.getBroadcast(mContext, awId, nextIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT));

        // "Previous Month" action.
        Intent prevIntent = new Intent(mContext, MonthCalWidget.class)
                .setAction(Consts.WIDGET_CLICK_PREV)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, awId);
        rv.setOnClickPendingIntent(R.id.prevmonth,
                PendingIntent.getBroadcast(mContext, awId, prevIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT));

        // "Current Month" action.
        Intent monthyearIntent = new Intent(mContext, MonthCalWidget.class)
                .setAction(Consts.WIDGET_CLICK_MYTV)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, awId);
        rv.setOnClickPendingIntent(R.id.monthyear,
                PendingIntent.getBroadcast(mContext, awId, monthyearIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT));

        // "Settings" action.
        Intent settingsIntent = new Intent(mContext, MCWSettings.class)
                .setAction(Consts.WIDGET_CLICK_SETTINGS)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, awId)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        rv.setOnClickPendingIntent(R.id.settings_cell,
                PendingIntent.getActivity(mContext, awId, settingsIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT));
    }

    private MonthDisplayHelper getMonthDisplayForWidget(int appWidgetId) {
        return new MonthDisplayHelper(mPrefs.selectedYear(appWidgetId),
                mPrefs.selectedMonth(appWidgetId),
                mPrefs.firstDayOfWeek());
    }
}
