/*
 * Hosts the settings fragment as the activity's whole content and sends two kinds of event to it:
 * the back key, which the fragment may use up to leave a sub-screen, and colour preferences, which
 * open a colour chooser dialog instead of the fragment's own dialog. The chosen colour comes back
 * through onColorSelection and is given to the fragment under the preference key held in the
 * dialog's arguments. Each time the activity pauses, all widget instances are redrawn.
 */
package com.taldedor.monthcalwidget;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;

import com.afollestad.materialdialogs.color.ColorChooserDialog;

import net.xpece.android.support.preference.ColorPreference;

public class MCWSettings extends AppCompatActivity
        implements ColorChooserDialog.ColorCallback,
        PreferenceFragmentCompat.OnPreferenceDisplayDialogCallback {

    private static final String SETTINGS_TAG = "settings";

    private SettingsFragment mSettingsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // After a restart the fragment manager has already recreated the fragment, so it is looked
        // up by SETTINGS_TAG instead of a second one being added.
        if (savedInstanceState == null) {
            mSettingsFragment = SettingsFragment.newInstance(null);
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, mSettingsFragment, SETTINGS_TAG)
                    .commit();
        } else {
            mSettingsFragment = (SettingsFragment)
                    getSupportFragmentManager().findFragmentByTag(SETTINGS_TAG);
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes up a sub-screen first; on the main screen it closes settings.
        if (!mSettingsFragment.prefScreenNavigationOnBackPressed())
            super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving settings redraws the widgets with what was changed.
        UpdServiceProxy.updateAllWidgetInstances(this);
    }

    @Override
    public boolean onPreferenceDisplayDialog(@NonNull PreferenceFragmentCompat caller,
                                             Preference pref) {
        // Returning false leaves any other preference type to the fragment's own dialog handling.
        if (!(pref instanceof ColorPreference))
            return false;

        ColorPreferenceCCDBuilder builder = new ColorPreferenceCCDBuilder(this, R.string.choose_color);
        builder.preselect(mSettingsFragment.getSelectedColor(pref.getKey()));
        builder.showCpCcd(pref.getKey());
        return true;
    }

    @Override
    public void onColorSelection(@NonNull ColorChooserDialog dialog, int selectedColor) {
        // The key is read from the dialog's "prefKey" argument, so a colour dialog shown without
        // it has no preference to update.
        mSettingsFragment.setSelectedColor(dialog.getArguments().getString("prefKey"), selectedColor);
    }
}
