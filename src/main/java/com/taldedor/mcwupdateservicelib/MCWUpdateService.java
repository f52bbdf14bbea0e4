/*
 * Rebuilds calendar widget views through an updater class whose name arrives in the intent.
 * onHandleIntent reads the extras, loads that class by reflection, hands it an MCWUpdateData, and
 * may move it back, to the current month or forward. It then builds RemoteViews either for the one
 * widget named in the intent or for every widget of the calling provider. Each built view goes to
 * AppWidgetManager when the id has widget info, and is otherwise broadcast as an extension update.
 * The fields hold the values of the intent being handled, and the private helpers read them.
 */
package com.taldedor.mcwupdateservicelib;

import android.app.IntentService;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

/**
 * Service that builds and updates the widgets through an MCWUpdateProcess
 */
public class MCWUpdateService extends IntentService {

    // Extras Keys
    public static final String CALLING_CLASS_EXTRA = "MCW";
    /**
     * Holds a char. 'B' calls previous, 'C' calls current and 'F' calls next; any other char
     * leaves the updater where initialize put it.
     */
    public static final String WIDGET_NAV_EXTRA = "Widget_Navigation";
    public static final String REMOTEVIEWS_EXTRA = "Remote_Views";
    /**
     * Must be a fully qualified class name with an accessible no-argument constructor, because
     * newUpdaterInstance loads it with Class.forName and newInstance.
     */
    public static final String UPDATER_CLASS_EXTRA = "Updater_Class";
    public static final String SIZE_INFO_EXTRA = "Size_Info";
    /**
     * A long that defaults to 0 when absent. It is passed to the updater in MCWUpdateData and sent
     * on in the extension broadcast.
     */
    public static final String SELECTED_DATE_EXTRA = "Selected_Date";

    // Widget Received Custom Actions
    public static final String WIDGET_UPD_EXTENSION = "com.taldedor.monthcalwidget.ACTION_UPDATE_FOR_EXTENSION";

    /**
     * Set at the start of every onHandleIntent and read later by updateAllWidgets, updateWidget
     * and askMCWToUpdateWidget, so this call order must be kept.
     */
    private String mCallingClass;
    private MCWUpdateProcess mUpdater;
    private String mUpdaterClass;
    private long mSelectedDate;


    public MCWUpdateService() {
        super("MCWUpdateService");
    }

    /**
     * Call order per intent: initialize once, then at most one of current, previous or next, then
     * buildWidgetLayout for each widget. setWidgetActions runs only on a non-null layout.
     */
    public interface MCWUpdateProcess {
        void initialize(MCWUpdateData updData);

        void current();

        void previous();

        void next();

        RemoteViews buildWidgetLayout(int aWidgetId);

        void setWidgetActions(RemoteViews monthcalwidgetView, int aWidgetId);
    }

    @Override
    public void onHandleIntent(Intent intent) {
        mCallingClass = intent.getStringExtra(CALLING_CLASS_EXTRA);
        // A missing id becomes INVALID_APPWIDGET_ID, which chooses the update-all branch below; in
        // that branch any navigation extra is ignored.
        int aWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        int sizeInfo = intent.getIntExtra(SIZE_INFO_EXTRA, 0);
        mUpdaterClass = intent.getStringExtra(UPDATER_CLASS_EXTRA);
        mSelectedDate = intent.getLongExtra(SELECTED_DATE_EXTRA, 0);

        MCWUpdateData updData = new MCWUpdateData(this, mCallingClass, aWidgetId, sizeInfo, mSelectedDate);

        mUpdater = newUpdaterInstance(mUpdaterClass);
        // Without an updater the widgets stay as they are; newUpdaterInstance logged why.
        if (mUpdater == null)
            return;
        mUpdater.initialize(updData);

        if (aWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            updateAllWidgets();
        } else {
            if (intent.hasExtra(WIDGET_NAV_EXTRA)) {
                // The '-' default matches no case, though hasExtra already makes sure the extra is
                // present.
                switch (intent.getCharExtra(WIDGET_NAV_EXTRA, '-')) {
                    case 'B':
                        mUpdater.previous();
                        break;
                    case 'C':
                        mUpdater.current();
                        break;
                    case 'F':
                        mUpdater.next();
                        break;
                }
            }
            updateWidget(aWidgetId);
        }
    }


    /**
     * An inner class, so each instance also keeps a reference to the service. uAppWidgetId may be
     * INVALID_APPWIDGET_ID when every widget is being updated.
     */
    public class MCWUpdateData {
        public Context uContext;
        public String uCallingClass;
        public int uAppWidgetId;
        public int uSizeInfo;
        public long uSelectedDate;

        public MCWUpdateData(Context context, String callingClass, int appWidgetId, int sizeInfo, long selectedDate) {
            uContext = context;
            uCallingClass = callingClass;
            uAppWidgetId = appWidgetId;
            uSizeInfo = sizeInfo;
            uSelectedDate = selectedDate;
        }
    }

    private void updateAllWidgets() {
        // mCallingClass is paired with this service's package to name the provider. If the
        // provider has no widgets the id array is empty and nothing is built.
        ComponentName widgetProvider = new ComponentName(this, mCallingClass);
        int[] appIds = getAwManager().getAppWidgetIds(widgetProvider);
        for (int appId : appIds)
            updateWidget(appId);
    }

    private void updateWidget(int appId) {
        // A null layout skips the actions and the update and only shows a toast. A non-null layout
        // is pushed directly only when getAppWidgetInfo knows the id; otherwise it is broadcast.
        RemoteViews remViews = mUpdater.buildWidgetLayout(appId);
        if (remViews != null) {
            mUpdater.setWidgetActions(remViews, appId);
            //All the work is done. Update the Widget
            if (getAwManager().getAppWidgetInfo(appId) != null)
                getAwManager().updateAppWidget(appId, remViews);
            else //Could be MCW Extension that ask MCW to Update
                askMCWToUpdateWidget(appId, remViews);
        } else {
            Toast.makeText(this, "Cannot get a layout for widget #" + appId + " (class " + mCallingClass + ")", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The updater class and date travel with the views, so the receiver can rebuild with the same
     * updater and selected date.
     */
    private void askMCWToUpdateWidget(int appWidgetId, RemoteViews remViews) {
        Intent updIntent = new Intent(WIDGET_UPD_EXTENSION)
                .putExtra(REMOTEVIEWS_EXTRA, remViews)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                .putExtra(UPDATER_CLASS_EXTRA, mUpdaterClass)
                .putExtra(SELECTED_DATE_EXTRA, mSelectedDate);
        sendBroadcast(updIntent);
    }

    /**
     * Returns null when the class is missing, abstract or has no accessible no-argument
     * constructor; the cause is only logged.
     */
    private MCWUpdateProcess newUpdaterInstance(String updaterClass) {

        MCWUpdateProcess instance = null;
        try {
            Class<?> ourClass = Class.forName(updaterClass);
            instance = (MCWUpdateProcess) ourClass.newInstance();
        } catch (ClassNotFoundException e) {
            Log.d("MCW", "MCWUpdateService.newUpdaterInstance - " + e.getMessage());
        } catch (InstantiationException e) {
            Log.d("MCW", "MCWUpdateService.newUpdaterInstance - " + e.getMessage());
        } catch (IllegalAccessException e) {
            Log.d("MCW", "MCWUpdateService.newUpdaterInstance - " + e.getMessage());
        }
        return instance;
    }

    private AppWidgetManager getAwManager() {
        return AppWidgetManager.getInstance(this);
    }

}
