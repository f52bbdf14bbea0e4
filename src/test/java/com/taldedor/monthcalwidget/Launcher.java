package com.taldedor.monthcalwidget;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.taldedor.mcwupdateservicelib.MCWUpdateService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Does Android's and the launcher's part under Robolectric: places widgets as a launcher does and
 * runs the update services that the app starts.
 */
class Launcher {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static ShadowAppWidgetManager widgets() {
        return shadowOf(AppWidgetManager.getInstance(app()));
    }

    /** Creates a MonthCalWidget, binds its provider info and runs the updates it asks for. */
    static int placeWidget() {
        int id = widgets().createWidget(MonthCalWidget.class, R.layout.widget_frame);
        bindProvider(id);
        runServices();
        return id;
    }

    /** Gives the widget the provider info that makes it a MonthCalWidget of this app. */
    static void bindProvider(int id) {
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(app(), MonthCalWidget.class);
        widgets().putWidgetInfo(id, info);
    }

    /** Installs the official extension: an app that answers the extensions' intent. */
    static void installAgenda() {
        ResolveInfo agenda = new ResolveInfo();
        agenda.activityInfo = new ActivityInfo();
        agenda.activityInfo.packageName = "com.taldedor.mcwe.agenda";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(
                new Intent("com.taldedor.monthcalwidget.EXTENSION_APP"), agenda);
    }

    /** Runs the update service for every intent started, until none is left. */
    static void runServices() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            if (MCWUpdateService.class.getName().equals(intent.getComponent().getClassName()))
                Robolectric.buildIntentService(MCWUpdateService.class, intent).create().get()
                        .onHandleIntent(intent);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static View widgetView(int id) {
        return widgets().getViewFor(id);
    }

    static String text(View root, int id) {
        View view = root.findViewById(id);
        return (view instanceof TextView) ? ((TextView) view).getText().toString() : "";
    }
}
