/*
 * Stand-in for ListPreference of net.xpece.android support-preference, which is not served: a
 * click opens the list with the adapter from buildSimpleMenuAdapter, and a pick sets the value.
 */
package net.xpece.android.support.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.widget.ListAdapter;
import android.widget.SpinnerAdapter;

import net.xpece.android.support.widget.CheckedTypedItemAdapter;

public class ListPreference extends android.support.v7.preference.ListPreference {

    public ListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpinnerAdapter buildSimpleMenuAdapter(Context context) {
        return new CheckedTypedItemAdapter<>(context, R.layout.asp_simple_spinner_dropdown_item,
                android.R.id.text1, getEntries());
    }

    @Override
    protected void onClick() {
        // In this stub a click always opens a plain framework AlertDialog with the single-choice
        // list, rather than handing the dialog to the preference manager as the support library's
        // ListPreference does.
        new AlertDialog.Builder(getContext())
                .setTitle(getTitle())
                .setSingleChoiceItems((ListAdapter) buildSimpleMenuAdapter(getContext()),
                        findIndexOfValue(getValue()), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String value = getEntryValues()[which].toString();
                                if (callChangeListener(value))
                                    setValue(value);
                                dialog.dismiss();
                            }
                        })
                .show();
    }
}
