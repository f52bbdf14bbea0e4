/*
 * Answers the launcher's widget events and the widget's own tap broadcasts by passing work to
 * UpdServiceProxy and keeping per-widget records in PreferencesHelper. onEnabled arms the midnight
 * alarm, onUpdate starts the update service, and onReceive turns four tap actions into navigation
 * or a return from an extension's view. Size changes become a cell count stored per widget, and
 * removal of widgets clears what was stored for them.
 */
package com.taldedor.monthcalwidget;

import android.annotation.TargetApi;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

public class MonthCalWidget extends AppWidgetProvider {

    @Override
    public void onEnabled(Context context) {
        // The first widget placed arms the new-day alarm.
        AlarmManagerHelper.setNewDayAlarm(context);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        UpdServiceProxy.start(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // A broadcast without a widget id gives INVALID_APPWIDGET_ID, which is passed on as it is.
        int awId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);

        if (Consts.WIDGET_CLICK_NEXT.equals(action)) {
            UpdServiceProxy.goForward(context, awId);
        } else if (Consts.WIDGET_CLICK_PREV.equals(action)) {
            UpdServiceProxy.goBackward(context, awId);
        } else if (Consts.WIDGET_CLICK_MYTV.equals(action)) {
            UpdServiceProxy.goToCurrent(context, awId);
        } else if (Consts.WIDGET_BACK_TO_CAL.equals(action)) {
            new PreferencesHelper(context).removeDateAndUpdaterForWidget(awId);
            UpdServiceProxy.restoreCalendarView(context, awId);
        } else {
            // Any other action, the system's widget broadcasts included, goes to
            // AppWidgetProvider, which dispatches to onUpdate, onDeleted and the other callbacks.
            super.onReceive(context, intent);
        }
    }

    /**
     * The new size goes on in cells, as the launcher lays them out: n cells take 70 * n - 30 dp.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        // The product is the area in cells: a minimum width of 250 dp gives (250 + 30) / 70 = 4
        // and a height of 110 dp gives 140 / 70 = 2, so sizeInfo is 8.
        int sizeInfo = cells(newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH))
                * cells(newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT));
        PreferencesHelper prefs = new PreferencesHelper(context);
        // The first size known is the one the text sizes are meant for.
        if (prefs.getWidgetSizeReferenceValue() == 0)
            prefs.setWidgetSizeReferenceValue(sizeInfo);
        prefs.setWidgetResizedValue(appWidgetId, sizeInfo);
        UpdServiceProxy.sizeHasChanged(context, appWidgetId, sizeInfo);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        PreferencesHelper prefs = new PreferencesHelper(context);
        for (int awId : appWidgetIds) {
            prefs.removeMYSelection(awId);
            prefs.removeDateAndUpdaterForWidget(awId);
            prefs.removeWidgetResizedValue(awId);
        }
    }

    @Override
    public void onDisabled(Context context) {
        // The reference size is shared by all instances, so it is only cleared here, when the last
        // one is removed.
        new PreferencesHelper(context).removeWidgetSizeReferenceValue();
    }

    private static int cells(int dp) {
        // Integer division rounds down, and the floor of 1 keeps a small or zero dp from giving 0
        // cells: 0 dp gives 30 / 70 = 0, raised to 1. A size of 0 would read as not given in
        // fillCalendar.
        return Math.max(1, (dp + 30) / 70);
    }
}
