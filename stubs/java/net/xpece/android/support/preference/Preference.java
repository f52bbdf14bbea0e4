/*
 * Stand-in for Preference of net.xpece.android support-preference, which is not served.
 */
package net.xpece.android.support.preference;

import android.content.Context;

public class Preference extends android.support.v7.preference.Preference {

    public Preference(Context context) {
        super(context);
    }
}
