package com.taldedor.monthcalwidget;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.Calendar;

public class AlarmManagerHelper {

    /**
     * Arms the NEW_DAY alarm for the next local midnight. From API 19 it is a single exact alarm,
     * which DateChangedReceiver sets again on each NEW_DAY; below 19 it repeats daily.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void setNewDayAlarm(Context context) {
        Calendar midnight = Calendar.getInstance();
        midnight.add(Calendar.DAY_OF_MONTH, 1);
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);

        Intent newDayIntent = new Intent(context, DateChangedReceiver.class)
                .setAction(Consts.NEW_DAY_ALARM);
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, newDayIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            am.setExact(AlarmManager.RTC, midnight.getTimeInMillis(), pi);
        else
            am.setRepeating(AlarmManager.RTC, midnight.getTimeInMillis(),
                    AlarmManager.INTERVAL_DAY, pi);
    }
}
