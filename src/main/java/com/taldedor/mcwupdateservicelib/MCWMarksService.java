package com.taldedor.mcwupdateservicelib;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

/**
 * Class that calls MCWMarksObtaining methods to get Mark Colors
 */
public class MCWMarksService extends IntentService {

    // Name of the obtainer class inside the extension's package
    private static final String MARKS_OBTAINER = ".MarksObtainer";

    // Extras Keys
    public static final String MONTH_EXTRA = "month";
    public static final String YEAR_EXTRA = "year";
    public static final String FDW_EXTRA = "first_day_week";
    public static final String RESULT_REC_EXTRA = "result_receiver";
    public static final String MARKS_KEY = "markColors";

    private MCWMarksObtaining obtainer;
    // Why the obtainer could not be made, sent back instead of the marks.
    private String obtainerFailure;
    private int[] markColors;

    public MCWMarksService() {
        super("MCWMarksService");
    }

    /**
     * Contract for the extension's MarksObtainer class. Whatever int array it returns is sent back
     * unchanged under MARKS_KEY.
     */
    public interface MCWMarksObtaining {
        public int[] getMarkColorsForMonth(Context context, int month, int year, int firstDayOfWeek);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        obtainer = getNewInstanceOfObtainerClass();

        ResultReceiver rcvr = intent.getParcelableExtra(RESULT_REC_EXTRA);
        Bundle marksBundle = new Bundle();
        try {
            // Missing month, year or first-day extras arrive as 0.
            markColors = obtainer.getMarkColorsForMonth(
                    this,
                    intent.getIntExtra(MONTH_EXTRA, 0),
                    intent.getIntExtra(YEAR_EXTRA, 0),
                    intent.getIntExtra(FDW_EXTRA, 0)
            );
            marksBundle.putIntArray(MARKS_KEY, markColors);
            // Result code 0: marks obtained
            rcvr.send(0, marksBundle);
        } catch (RuntimeException e) {
            // On failure MARKS_KEY holds a String instead of an int array, so a receiver must
            // check the result code before reading it.
            marksBundle.putString(MARKS_KEY, (obtainer == null) ? obtainerFailure : e.getLocalizedMessage());
            // Result code 1: error message in the bundle
            rcvr.send(1, marksBundle);
        }
    }

    private MCWMarksObtaining getNewInstanceOfObtainerClass() {

        // The obtainer is looked up in the running app's own package, e.g. package
        // "com.example.ext" gives "com.example.ext.MarksObtainer". newInstance needs a public
        // no-arg constructor.
        String className = this.getPackageName() + MARKS_OBTAINER;
        MCWMarksObtaining instance = null;
        try {
            Class<?> ourClass = Class.forName(className);
            instance = (MCWMarksObtaining) ourClass.newInstance();
        } catch (ClassNotFoundException e) {
            Log.d("MCW", "MCWMarksService.getNewInstanceOfObtainerClass - " + e.getMessage());
            obtainerFailure = e.toString();
        } catch (InstantiationException e) {
            Log.d("MCW", "MCWMarksService.getNewInstanceOfObtainerClass - " + e.getMessage());
            obtainerFailure = e.toString();
        } catch (IllegalAccessException e) {
            Log.d("MCW", "MCWMarksService.getNewInstanceOfObtainerClass - " + e.getMessage());
            obtainerFailure = e.toString();
        }
        // Null when the class is missing, abstract or inaccessible. The cause is logged and kept
        // in obtainerFailure.
        return instance;
    }
}
