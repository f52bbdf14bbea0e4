/*
 * Stand-in for CheckedTypedItemAdapter of net.xpece.android support-preference, which is not
 * served: an ArrayAdapter over the given items.
 */
package net.xpece.android.support.widget;

import android.content.Context;
import android.widget.ArrayAdapter;

public class CheckedTypedItemAdapter<T> extends ArrayAdapter<T> {

    public CheckedTypedItemAdapter(Context context, int resource, int textViewResourceId, T[] objects) {
        super(context, resource, textViewResourceId, objects);
    }
}
