/*
 * Tells UpdServiceProxy that the date has changed, then sets the new-day alarm again through
 * AlarmManagerHelper.
 */
package com.taldedor.monthcalwidget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class DateChangedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        UpdServiceProxy.dateHasChanged(context);

        // On the NEW_DAY alarm itself, set it again only from API 19 on
        if (Consts.NEW_DAY_ALARM.equals(action)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                AlarmManagerHelper.setNewDayAlarm(context);
        } else {
            // Any other action always sets the alarm, whatever the API level.
            AlarmManagerHelper.setNewDayAlarm(context);
        }
    }

}
