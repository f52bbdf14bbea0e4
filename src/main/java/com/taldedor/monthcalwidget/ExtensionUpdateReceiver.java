package com.taldedor.monthcalwidget;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.taldedor.mcwupdateservicelib.MCWUpdateService;

public class ExtensionUpdateReceiver extends BroadcastReceiver {

    private static final String MONTH_VIEW_UPD_EXTRA = "month_view_update_by_extension";

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        String updater = intent.getStringExtra(MCWUpdateService.UPDATER_CLASS_EXTRA);
        boolean monthViewNeedsUpdateAskedByExt = intent.getBooleanExtra(MONTH_VIEW_UPD_EXTRA, false);

        if (Consts.WIDGET_UPD_EXTENSION.equals(action)) {  // One widget update.

            // Recovering info received from the extension.
            RemoteViews rvBuiltByExtension = intent.getParcelableExtra(MCWUpdateService.REMOTEVIEWS_EXTRA);
            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
            long selectedDate = intent.getLongExtra(MCWUpdateService.SELECTED_DATE_EXTRA, 0);

            // Generating the final widget RemoteViews.
            // The native frame is needed. Only the table will be modified by the extension.
            RemoteViews rvMain = new RemoteViews(context.getPackageName(), R.layout.widget_frame);

            rvMain.removeAllViews(R.id.mainll); // Clear the table before adding the extension's views.
            rvMain.addView(R.id.mainll, rvBuiltByExtension);

            // Issuing the actual AppWidgetManager update.
            AppWidgetManager.getInstance(context).updateAppWidget(appWidgetId, rvMain);

            // Updating preferences.
            PreferencesHelper prefs = new PreferencesHelper(context);
            prefs.setDateAndUpdaterForWidget(appWidgetId, selectedDate, updater);

        } else if (Consts.WIDGET_UPD_EXTENSION_ALL.equals(action)) { // All widgets update.

            if (monthViewNeedsUpdateAskedByExt) {
                UpdServiceProxy.updateAllWidgetInstances(context, updater,
                        monthViewNeedsUpdateAskedByExt);
            } else {
                UpdServiceProxy.updateAllWidgetInstances(context, updater);
            }
        }
    }
}
