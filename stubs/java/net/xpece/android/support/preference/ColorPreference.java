/*
 * Stand-in for ColorPreference of net.xpece.android support-preference, which is not served: a
 * persisted int colour. A click reaches the activity as a preference dialog request.
 */
package net.xpece.android.support.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.preference.DialogPreference;
import android.util.AttributeSet;

public class ColorPreference extends DialogPreference {

    private int mColor;

    public ColorPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getColor() {
        return mColor;
    }

    public void setColor(int color) {
        mColor = color;
        persistInt(color);
        notifyChanged();
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getColor(index, 0);
    }

    @Override
    protected void onSetInitialValue(Object defaultValue) {
        setColor(getPersistedInt(defaultValue == null ? 0 : (Integer) defaultValue));
    }
}
