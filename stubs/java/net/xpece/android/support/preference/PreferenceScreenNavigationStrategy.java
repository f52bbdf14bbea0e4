/*
 * Stand-in for PreferenceScreenNavigationStrategy of net.xpece.android support-preference, which
 * is not served. ReplaceRoot makes a clicked screen the fragment's root; back returns to the
 * previous root and answers false at the top.
 */
package net.xpece.android.support.preference;

import android.os.Bundle;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceScreen;

import java.util.ArrayList;

public abstract class PreferenceScreenNavigationStrategy {

    public static class ReplaceRoot extends PreferenceScreenNavigationStrategy {

        private static final String KEY_PATH = "ReplaceRoot.path";

        public interface Callbacks {
            void onNavigateToPreferenceScreen(PreferenceScreen preferenceScreen);
        }

        private final PreferenceFragmentCompat mFragment;
        private final Callbacks mCallbacks;
        // The roots left behind, the top one first.
        private final ArrayList<PreferenceScreen> mPreviousRoots = new ArrayList<>();

        public ReplaceRoot(PreferenceFragmentCompat fragment, Callbacks callbacks) {
            mFragment = fragment;
            mCallbacks = callbacks;
        }

        /**
         * The saved path is replayed, so the screen that was shown is the root again.
         */
        public void onCreatePreferences(Bundle savedInstanceState) {
            ArrayList<String> path = (savedInstanceState == null) ? null
                    : savedInstanceState.getStringArrayList(KEY_PATH);
            if (path == null)
                return;
            for (String key : path)
                onPreferenceScreenClick((PreferenceScreen) mFragment.findPreference(key));
        }

        public void onPreferenceScreenClick(PreferenceScreen preferenceScreen) {
            mPreviousRoots.add(mFragment.getPreferenceScreen());
            navigateTo(preferenceScreen);
        }

        public boolean onBackPressed() {
            if (mPreviousRoots.isEmpty())
                return false;
            navigateTo(mPreviousRoots.remove(mPreviousRoots.size() - 1));
            return true;
        }

        public void onSaveInstanceState(Bundle outState) {
            ArrayList<String> path = new ArrayList<>();
            for (int i = 1; i < mPreviousRoots.size(); i++)
                path.add(mPreviousRoots.get(i).getKey());
            if (!mPreviousRoots.isEmpty())
                path.add(mFragment.getPreferenceScreen().getKey());
            outState.putStringArrayList(KEY_PATH, path);
        }

        private void navigateTo(PreferenceScreen preferenceScreen) {
            mFragment.setPreferenceScreen(preferenceScreen);
            mCallbacks.onNavigateToPreferenceScreen(preferenceScreen);
        }
    }
}
