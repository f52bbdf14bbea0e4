/*
 * Declares no members, so it keeps AppWidgetProvider's inherited behavior.
 */
package com.taldedor.monthcalwidget;

import android.appwidget.AppWidgetProvider;

public class MonthCalWidget3x2 extends AppWidgetProvider {
}
