package com.taldedor.monthcalwidget;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v7.app.AppCompatActivity;

import com.afollestad.materialdialogs.color.ColorChooserDialog;

/**
 * Builder for Monthcalwidget Color Preference Color Chooser Dialog Builder
 * This Builder be associated with a key preference. This is crucial for manage
 * FragmentManager lifecycle and Activity Lifecycle events.
 */
public class ColorPreferenceCCDBuilder extends ColorChooserDialog.Builder {

    /**
     * The activity must be an AppCompatActivity and implement ColorCallback, as the base builder
     * requires.
     */
    public <ActivityType extends AppCompatActivity&ColorChooserDialog.ColorCallback>
    ColorPreferenceCCDBuilder(@NonNull ActivityType context, @StringRes int title) {
        super(context, title);
    }

    @NonNull
    public ColorChooserDialog buildCpCcd(String prefKey) {
        ColorChooserDialog cd = new ColorChooserDialog();
        Bundle args = new Bundle();
        // The builder itself goes into the arguments, so it must stay Serializable. Arguments
        // survive recreation of the dialog fragment, and "prefKey" with them.
        args.putSerializable("builder", this);
        args.putString("prefKey", prefKey);
        cd.setArguments(args);
        return cd;
    }

    @NonNull
    public ColorChooserDialog showCpCcd(String prefKey) {
        ColorChooserDialog cd = buildCpCcd(prefKey);
        // mContext is the activity given to the constructor.
        cd.show(mContext);
        return cd;
    }

}
