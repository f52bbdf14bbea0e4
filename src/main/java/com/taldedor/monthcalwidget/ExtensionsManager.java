package com.taldedor.monthcalwidget;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;

import java.util.ArrayList;
import java.util.List;

/** Is used to get the list of installed extensions. Allows other clients to know if a
 *  given extension is installed.
 */

public class ExtensionsManager {

    private static List<ExtensionEntry> officialExtensionsList;  // List of all officially supported extensions.
    private static List<String> installedExtensionsList;              // Installed extensions' list.
    private static final String EXTENSION_INTENT = "com.taldedor.monthcalwidget.EXTENSION_APP";

    public static class ExtensionEntry {
        public String extensionName;
        public String packageName;
        public String installedMessage;
        public String notInstalledMessage;
        public int    minAPILevelRequired;
        public boolean needsMarksInCalendar;
        public String settingsScreen;
    }

    public static List<ExtensionEntry> getOfficialExtensionsList(Context ctx) {

        // The list of officially supported extensions is built on first request only.
        if (officialExtensionsList == null) {
            buildOfficialExtensionsList(ctx);
        }

        return officialExtensionsList;
    }

    /*
    *   For all existing extensions, know which ones are installed.
    * */
    public static void buildInstalledExtensionsList(Context ctx) {

        final PackageManager packageManager = ctx.getPackageManager();
        Intent mcwExtIntent = new Intent(EXTENSION_INTENT);
        List<ResolveInfo> installedExtensions = packageManager.queryIntentActivities(mcwExtIntent, 0);
        String pkgName;
        installedExtensionsList = new ArrayList<>();

        for (ResolveInfo ri : installedExtensions) {
            pkgName = ri.activityInfo.packageName;
            installedExtensionsList.add(pkgName);
        }
    }

    /*
    *   Checks if an extension corresponding to packageName is installed.
    *   The list MUST exist (see buildInstalledExtensionsList).
    * */
    public static boolean isExtensionInstalled(String packageName) {
        return installedExtensionsList.contains(packageName);
    }

    /*
    *   Inspecting the list of installed extensions in search
    *   of one that needs the calendar marks.
    * */
    public static boolean marksInCalendarNeeded(Context ctx) {

        boolean res = false;

        buildInstalledExtensionsList(ctx);

        for (ExtensionEntry ee : getOfficialExtensionsList(ctx)) {
            if (isExtensionInstalled(ee.packageName)) {    //If yes... inspect!
                if (ee.needsMarksInCalendar) {
                    res = true;
                    break;
                }
            }
        }

        return res;
    }

    /*
    *   Getting the package to query for receiving marks in the calendar.
    * */
    public static String packageForExtensionNeedingMarks(Context ctx) {

        String res = "";

        buildInstalledExtensionsList(ctx);

        for (ExtensionEntry ee : getOfficialExtensionsList(ctx)) {
            if (isExtensionInstalled(ee.packageName)) {    //If yes... inspect!
                if (ee.needsMarksInCalendar) {
                    res = ee.packageName;
                    break;
                }
            }
        }

        return res;
    }

    /*
    *   Builds the official extensions list from parallel resource arrays,
    *   one entry per index.
    * */
    private static void buildOfficialExtensionsList(Context ctx) {

        Resources res = ctx.getResources();

        int numberOfExtensions   = res.getInteger(R.integer.number_of_extensions);
        TypedArray names         = res.obtainTypedArray(R.array.extension_names);
        TypedArray packages      = res.obtainTypedArray(R.array.package_names);
        TypedArray instMessages  = res.obtainTypedArray(R.array.installed_messages);
        TypedArray notInstMessages = res.obtainTypedArray(R.array.not_installed_messages);
        TypedArray minAPILevels  = res.obtainTypedArray(R.array.min_api_level_required);
        TypedArray needingMarks  = res.obtainTypedArray(R.array.marks_in_calendar_needed);
        TypedArray settings      = res.obtainTypedArray(R.array.extension_settings);

        officialExtensionsList = new ArrayList<>();

        for (int i=0; i <= numberOfExtensions -1; i++) {

            ExtensionEntry entry      = new ExtensionEntry();
            entry.extensionName      = names.getString(i);
            entry.packageName         = packages.getString(i);
            entry.installedMessage   = instMessages.getString(i);
            entry.notInstalledMessage = notInstMessages.getString(i);
            entry.minAPILevelRequired = minAPILevels.getInteger(i, 0);
            entry.needsMarksInCalendar = needingMarks.getBoolean(i, false);
            entry.settingsScreen     = settings.getString(i);

            officialExtensionsList.add(entry);
        }

        // Recycle typed arrays.
        names.recycle();
        packages.recycle();
        instMessages.recycle();
        notInstMessages.recycle();
        minAPILevels.recycle();
        needingMarks.recycle();
        settings.recycle();
    }
}
