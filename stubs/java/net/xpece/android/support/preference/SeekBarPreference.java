/*
 * Stand-in for SeekBarPreference of net.xpece.android support-preference, which is not served:
 * the info text is shown beside the bar.
 */
package net.xpece.android.support.preference;

import android.content.Context;
import android.support.v7.preference.PreferenceViewHolder;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class SeekBarPreference extends android.support.v7.preference.SeekBarPreference {

    private CharSequence mInfo;

    public SeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getProgress() {
        return getValue();
    }

    public void setInfo(CharSequence info) {
        mInfo = info;
        notifyChanged();
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        TextView info = (TextView) holder.findViewById(android.support.v7.preference.R.id.seekbar_value);
        if (info != null && mInfo != null) {
            info.setText(mInfo);
            info.setVisibility(View.VISIBLE);
        }
    }
}
