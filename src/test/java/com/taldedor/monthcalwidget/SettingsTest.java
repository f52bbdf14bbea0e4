/*
 * Drives the settings activity, MCWSettings, through Robolectric and checks what a user would see
 * and what gets stored. open() builds the activity and keeps its controller, so later steps can
 * pause, resume or recreate that same activity. The helpers find the fragment tagged "settings"
 * and its preferences by key, read the default shared preferences, pick list entries through the
 * latest alert dialog, and search the view tree for visible text. Each test clicks preferences or
 * calls activity callbacks. It then asserts on summaries, enabled states, stored values, titles,
 * toasts and started intents.
 */
package com.taldedor.monthcalwidget;

import static com.taldedor.monthcalwidget.Launcher.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.PorterDuffColorFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.preference.Preference;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.afollestad.materialdialogs.color.ColorChooserDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric resets application state between tests, so values written to the preferences in one
 * test do not reach the next.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * An opaque ARGB colour that differs from the black value the colour chooser preselects, so a
     * stored pick can be told apart from the default.
     */
    private static final int GREEN = 0xFF00C000;

    /**
     * Set by open(); the recreate, pause and resume steps below rely on it, so open() must be
     * called first in each test.
     */
    private ActivityController<MCWSettings> controller;

    private MCWSettings open() {
        // setup() takes the activity through create, start and resume, so the fragment and its
        // preferences exist on return.
        controller = Robolectric.buildActivity(MCWSettings.class).setup();
        return controller.get();
    }

    private static SettingsFragment fragment(MCWSettings activity) {
        // Gives null if no fragment has that tag, and every helper below then fails with a
        // NullPointerException.
        return (SettingsFragment) activity.getSupportFragmentManager().findFragmentByTag("settings");
    }

    private static Preference pref(MCWSettings activity, String key) {
        // findPreference searches only the fragment's current root screen, so once a subscreen is
        // shown, only keys inside it resolve.
        return fragment(activity).findPreference(key);
    }

    private static SharedPreferences prefs() {
        // The stored-value assertions read this file, so the activity's preferences are expected
        // to persist here.
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    // Opens a list preference's list and picks the entry shown as label.
    private static void pick(MCWSettings activity, String key, String label) {
        // Relies on the list preference showing an AlertDialog when clicked; getLatestAlertDialog
        // returns the most recently shown one.
        pref(activity, key).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListAdapter items = dialog.getListView().getAdapter();
        // The loop clicks every entry whose text equals the label. If none matches, nothing is
        // picked and only a later summary assertion fails.
        for (int i = 0; i < items.getCount(); i++)
            if (items.getItem(i).toString().equals(label))
                shadowOf(dialog).clickOnItem(i);
        // Runs the work posted by the click, such as the dismiss and change listeners, before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Whether a text is shown in the list of preferences on screen.
    private static boolean shown(View view, String text) {
        // Matches whole text only, depth first. A RecyclerView holds only bound rows, so a row
        // must be scrolled into view before it can be found.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text))
            return true;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            if (shown(((ViewGroup) view).getChildAt(i), text))
                return true;
        return false;
    }

    @Test
    public void listsShowTheirEntriesAndTheWeekendFollowsTheFirstDay() {
        // A fraction is stored here, and the test expects opening the settings to turn it into the
        // int percentage 30 (0.3 gives 30).
        prefs().edit().putFloat("bg_transparency", 0.3f).commit();
        MCWSettings activity = open();
        RecyclerView list = fragment(activity).getListView();

        assertEquals(30, prefs().getInt("bg_transparency", 0));
        // Scrolling binds the row, and idling lets the layout run, so the "30%" text exists in the
        // view tree.
        fragment(activity).scrollToPreference("bg_transparency");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(list, "30%"));
        // With fresh preferences these are the default summaries. The weekend-days list stays
        // disabled while highlighting is off.
        assertEquals("Sunday", pref(activity, "first_day_week").getSummary());
        assertEquals("No highlighting", pref(activity, "weekends_highlighted").getSummary());
        assertEquals("Circle", pref(activity, "today_mark_shape").getSummary());
        assertFalse(pref(activity, "weekend_days").isEnabled());

        // Choosing two highlighted days is what enables the weekend-days list.
        pick(activity, "weekends_highlighted", "2 days");
        assertEquals("2 days", pref(activity, "weekends_highlighted").getSummary());
        assertTrue(pref(activity, "weekend_days").isEnabled());
        pick(activity, "weekend_days", "Friday and Saturday");
        // The entry value "2" is stored, not the label that was clicked.
        assertEquals("2", prefs().getString("weekend_days", null));

        // The weekend summary is computed from the first day as well as the stored value. With
        // Monday first the list is disabled and reads Saturday and Sunday; with Saturday first it
        // reads Friday and Saturday again.
        pick(activity, "first_day_week", "Monday");
        assertEquals("Monday", pref(activity, "first_day_week").getSummary());
        assertFalse(pref(activity, "weekend_days").isEnabled());
        assertEquals("Saturday and Sunday", pref(activity, "weekend_days").getSummary());
        pick(activity, "first_day_week", "Saturday");
        assertEquals("Friday and Saturday", pref(activity, "weekend_days").getSummary());
    }

    @Test
    public void subScreensGoBackWithTheirTitles() {
        MCWSettings activity = open();
        assertEquals("Settings", activity.getTitle());

        // Clicking a subscreen preference makes it the fragment's root. The activity title follows
        // it, and "22 pt" is one of that subscreen's size rows.
        pref(activity, "fonts_subscreen").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Fonts and sizes", activity.getTitle());
        assertTrue(shown(fragment(activity).getListView(), "22 pt"));

        // Found only because the current root is now the fonts subscreen.
        pref(activity, "fonttype_subscreen").performClick();
        assertEquals("Font types", activity.getTitle());
        pref(activity, "month_year_font").performClick();
        // The font list has 28 entries, and each one is drawn in its own face: position 4 is
        // labelled Roboto Light and uses sans-serif-light.
        ListAdapter fonts = ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter();
        assertEquals(28, fonts.getCount());
        TextView light = (TextView) fonts.getView(4, null, null);
        assertEquals("Roboto Light", light.getText().toString());
        assertEquals(Typeface.create("sans-serif-light", Typeface.NORMAL), light.getTypeface());

        // A turned screen comes back on the subscreen; the main screen keeps its extension items.
        activity = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Font types", activity.getTitle());
        // Each back press leaves one level. The pause and resume between presses checks that the
        // navigation state survives a resume.
        activity.onBackPressed();
        assertEquals("Fonts and sizes", activity.getTitle());
        controller.pause().resume();
        activity.onBackPressed();
        assertEquals("Settings", activity.getTitle());
        // On a fresh device no agenda extension is installed.
        assertEquals("Not installed", pref(activity, "agenda").getSummary());
        // At the root, back is no longer taken by the screen navigation, so the activity finishes.
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pickedColourIsStoredAndDrawnAfterSettingsClose() {
        // A widget is placed first so there is something to redraw once the settings close.
        int id = Launcher.placeWidget();
        MCWSettings activity = open();
        pref(activity, "background_color").performClick();
        // The colour chooser is a dialog fragment, and its transaction commits only after the main
        // looper runs.
        shadowOf(Looper.getMainLooper()).idle();

        ColorChooserDialog chooser = (ColorChooserDialog)
                activity.getSupportFragmentManager().findFragmentByTag("[MD_COLOR_CHOOSER]");
        // The dialog's arguments carry the key of the preference that opened it, and the builder
        // whose preselected colour is the current value, black by default.
        assertEquals("background_color", chooser.getArguments().getString("prefKey"));
        Object builder = chooser.getArguments().getSerializable("builder");
        assertEquals(0xFF000000, (int) ReflectionHelpers.getField(builder, "mPreselect"));

        // Calls the chooser callback directly, as a pick in the dialog would, without touching the
        // dialog's views.
        activity.onColorSelection(chooser, GREEN);
        assertEquals(GREEN, prefs().getInt("background_color", 0));
        // The test expects the widget redraw to be requested when the settings pause; runServices
        // then performs it.
        controller.pause();
        Launcher.runServices();
        ImageView background = Launcher.widgetView(id).findViewById(R.id.background_iv);
        assertEquals(GREEN, ((PorterDuffColorFilter) background.getColorFilter()).getColor());
    }

    @Test
    public void linksOpenTheWebsiteAndAMailToTheDeveloper() {
        MCWSettings activity = open();
        pref(activity, "website").performClick();
        // getNextStartedActivity takes intents off a queue, so each call sees the next activity
        // started after the previous one.
        assertEquals("https://community.example/calendar-widget",
                shadowOf(activity).getNextStartedActivity().getDataString());
        pref(activity, "email_developer").performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getDataString().startsWith(Consts.DEVELOPER_MAILTO));
    }

    @Test
    public void extensionShowsWhetherItIsInstalledAndOpensStoreOrItsSettings() {
        MCWSettings activity = open();
        Preference extension = pref(activity, "agenda");
        assertEquals("Not installed", extension.getSummary());
        extension.performClick();
        // When the extension is missing, a click opens the store page whose URI ends with the
        // extension key.
        assertEquals(Consts.MCWE_COMMON_PLAY_URI + "agenda",
                shadowOf(activity).getNextStartedActivity().getDataString());

        Launcher.installAgenda();
        // The summary is expected to refresh on resume, so the install becomes visible only after
        // the pause and resume.
        controller.pause().resume();
        assertEquals("Installed", extension.getSummary());

        // With activity checking on, starting an activity that the package manager cannot resolve
        // fails, and the click must answer with the not-found toast.
        shadowOf(app()).checkActivities(true);
        extension.performClick();
        assertEquals(app().getString(R.string.extsettings_not_found), ShadowToast.getTextOfLatestToast());

        ComponentName settings = new ComponentName("com.taldedor.mcwe.agenda",
                "com.taldedor.mcwe.agenda.SettingsActivity");
        // Once the extension's settings activity is registered, the click starts it by its
        // explicit component.
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(settings);
        extension.performClick();
        assertEquals(settings, shadowOf(activity).getNextStartedActivity().getComponent());
    }
}
