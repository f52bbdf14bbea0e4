/*
 * Stand-in for XpPreferenceFragment of net.xpece.android support-preference, which is not served:
 * a PreferenceFragmentCompat that hands onCreatePreferences to onCreatePreferences2.
 */
package android.support.v7.preference;

import android.os.Bundle;

public abstract class XpPreferenceFragment extends PreferenceFragmentCompat {

    public abstract void onCreatePreferences2(Bundle savedInstanceState, String rootKey);

    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        onCreatePreferences2(savedInstanceState, rootKey);
    }
}
