/*
 * Stand-in for PreferenceCategory of net.xpece.android support-preference, which is not served.
 */
package net.xpece.android.support.preference;

import android.content.Context;
import android.util.AttributeSet;

public class PreferenceCategory extends android.support.v7.preference.PreferenceCategory {

    public PreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
