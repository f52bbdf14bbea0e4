/*
 * Tests the calendar widget end to end under Robolectric. Each test writes default shared
 * preferences, places widgets through Launcher, then clicks widget views, sends broadcasts or
 * calls UpdServiceProxy.updateAllWidgetInstances. runServices() is then called so the pending
 * redraws happen before the applied views are read back. Preferences must be committed before the
 * update is requested, or the redraw still sees the old values. The cell and date helpers address
 * the grid by row and column; monthYear builds the expected header text.
 */
package com.taldedor.monthcalwidget;

import static com.taldedor.monthcalwidget.Launcher.app;
import static com.taldedor.monthcalwidget.Launcher.runServices;
import static com.taldedor.monthcalwidget.Launcher.text;
import static com.taldedor.monthcalwidget.Launcher.widgetView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.MonthDisplayHelper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.taldedor.mcwupdateservicelib.DateFunctions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    /**
     * The expected text colours: ordinary dates, days of the neighbouring months, highlighted
     * weekend days, and the colour the tests choose.
     */
    private static final int WHITE = 0xFFFFFFFF;
    private static final int GREY = 0xFF808080;
    private static final int WEEKEND = 0xFFEF5350;
    private static final int GREEN = 0xFF00C000;

    /**
     * Returns an editor, so each chain must end in commit() or nothing is stored.
     */
    private static SharedPreferences.Editor prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app()).edit();
    }

    private static String monthYear(int monthsAhead) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.add(Calendar.MONTH, monthsAhead);
        // LLLL is the stand-alone month name in the default locale, and the year rolls over: in
        // January, monthYear(-1) names December of the previous year.
        return new SimpleDateFormat("LLLL yyyy", Locale.getDefault()).format(cal.getTime());
    }

    // Row 0 is the weekday header, rows 1 to 6 the weeks.
    private static View cell(int widgetId, int row, int column) {
        ViewGroup mainll = widgetView(widgetId).findViewById(R.id.mainll);
        // Columns count from 0. With week numbers shown, column 0 holds the week number and dates
        // sit in columns 1 to 7.
        return ((ViewGroup) mainll.getChildAt(row)).getChildAt(column);
    }

    private static TextView date(int widgetId, int row, int column) {
        // Gives null when the cell has no date view, as with hidden neighbour-month days.
        return cell(widgetId, row, column).findViewById(R.id.cell);
    }

    private static void resize(int widgetId, int widthDp, int heightDp) {
        Bundle options = new Bundle();
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, widthDp);
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, heightDp);
        // The sizes are minimum width and height in dp, sent as the launcher would on a resize.
        app().sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED)
                .setClass(app(), MonthCalWidget.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, options));
        runServices();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // draws the coloured icons
    public void showsThisMonthWithTodayMarkedInTheChosenLook() {
        // These are written before the widget is placed, so its first draw already uses them.
        prefs().putInt("today_fg_color", GREEN).putInt("background_color", GREEN)
                .putInt("icons_color", GREEN)
                .putInt("bg_transparency", 40).putBoolean("rounded_corners", false)
                .putString("month_year_font", "2").putBoolean("enable_custom_sizes", true)
                .putInt("date_size", 24).commit();
        int id = Launcher.placeWidget();
        View widget = widgetView(id);
        ImageView background = widget.findViewById(R.id.background_iv);
        // Transparency 40 leaves 60 percent opacity: 255 * 60 / 100 = 153 in integer maths.
        assertEquals(255 * 60 / 100, background.getImageAlpha());
        assertEquals(GREEN, ((PorterDuffColorFilter) background.getColorFilter()).getColor());
        assertEquals(0, ((GradientDrawable) background.getDrawable()).getCornerRadius(), 0);
        ImageView prev = widget.findViewById(R.id.prevmonth);
        // Native graphics mode gives real pixels, so the tint applied from icons_color can be read
        // back from the arrow bitmap.
        assertEquals(GREEN, ((BitmapDrawable) prev.getDrawable()).getBitmap().getPixel(20, 8));
        assertEquals(monthYear(0), text(widget, R.id.monthyear));
        // Font choice "2" is expected to draw the header in bold.
        assertEquals(Typeface.BOLD, ((TextView) widget.findViewById(R.id.monthyear)).getTypeface().getStyle());
        assertEquals("Sun", text(widget, R.id.weekday1));
        assertEquals("Sat", text(widget, R.id.weekday7));

        // The default week starts on Sunday, as MonthDisplayHelper assumes without a start day, so
        // its row and column match the grid. The +1 skips the weekday header row.
        Calendar today = Calendar.getInstance();
        MonthDisplayHelper month = new MonthDisplayHelper(today.get(Calendar.YEAR),
                today.get(Calendar.MONTH));
        int row = month.getRowOf(today.get(Calendar.DAY_OF_MONTH));
        int column = month.getColumnOf(today.get(Calendar.DAY_OF_MONTH));
        TextView todayCell = date(id, row + 1, column);
        assertEquals("" + today.get(Calendar.DAY_OF_MONTH), todayCell.getText().toString());
        assertEquals(GREEN, todayCell.getCurrentTextColor());
        // The custom date size of 24 is expected in pixels as 24 times the display density.
        assertEquals(24 * app().getResources().getDisplayMetrics().density, todayCell.getTextSize(), 0.01);
        assertNotNull(((ImageView) cell(id, row + 1, column).findViewById(R.id.date_background))
                .getDrawable());
        // The neighbouring column in the same row, wrapping from the last column to the first, is
        // another day and must have no today mark.
        assertEquals(null, ((ImageView) cell(id, row + 1, (column + 1) % 7)
                .findViewById(R.id.date_background)).getDrawable());
    }

    @Test
    public void arrowsAndHeaderNavigateEachWidgetOnItsOwn() {
        int first = Launcher.placeWidget();
        int second = Launcher.placeWidget();

        // The click only queues an update; runServices draws it.
        widgetView(first).findViewById(R.id.nextmonth).performClick();
        runServices();
        assertEquals(monthYear(1), text(widgetView(first), R.id.monthyear));

        // A global update keeps each widget's own selected month: the first stays one month ahead
        // and the second shows the current month.
        UpdServiceProxy.updateAllWidgetInstances(app());
        runServices();
        assertEquals(monthYear(1), text(widgetView(first), R.id.monthyear));
        assertEquals(monthYear(0), text(widgetView(second), R.id.monthyear));

        // Two steps back from +1 give -1.
        widgetView(first).findViewById(R.id.prevmonth).performClick();
        widgetView(first).findViewById(R.id.prevmonth).performClick();
        runServices();
        assertEquals(monthYear(-1), text(widgetView(first), R.id.monthyear));

        // Clicking the header returns to the current month.
        widgetView(first).findViewById(R.id.monthyear).performClick();
        runServices();
        assertEquals(monthYear(0), text(widgetView(first), R.id.monthyear));
    }

    @Test
    public void settingsButtonOpensSettingsForItsWidget() {
        int id = Launcher.placeWidget();
        widgetView(id).findViewById(R.id.settings_cell).performClick();

        Intent settings = shadowOf(app()).getNextStartedActivity();
        assertEquals(MCWSettings.class.getName(), settings.getComponent().getClassName());
        // The intent carries the id of the widget whose button was clicked.
        assertEquals(id, settings.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));

        // Hiding the button sets it to GONE, and enabling it again restores it on the next update.
        prefs().putBoolean("show_settingsbtn", false).commit();
        UpdServiceProxy.updateAllWidgetInstances(app());
        runServices();
        assertEquals(View.GONE, widgetView(id).findViewById(R.id.settings_cell).getVisibility());
        prefs().putBoolean("show_settingsbtn", true).commit();
        UpdServiceProxy.updateAllWidgetInstances(app());
        runServices();
        assertEquals(View.VISIBLE, widgetView(id).findViewById(R.id.settings_cell).getVisibility());
    }

    @Test
    public void resizingRedrawsForTheNewSize() {
        int id = Launcher.placeWidget();
        prefs().putBoolean("size_autoadjusting", true).commit();
        float density = app().getResources().getDisplayMetrics().density;

        // The first size seen becomes the reference: 4 x 3 = 12 cells. At that size the arrows
        // have no height cap.
        resize(id, 250, 180); // 4 x 3 cells, the first size known: the reference
        assertEquals(18 * density, date(id, 3, 3).getTextSize(), 0.01);
        ImageView prev = widgetView(id).findViewById(R.id.prevmonth);
        assertEquals(Integer.MAX_VALUE, prev.getMaxHeight());

        // At 2 x 2 the stored resize value is 4, and text scales by sqrt(4 / 12), about 0.577: 18
        // becomes about 10.4 times the density. The arrows are capped at floor(32 * density *
        // 0.75) and keep their aspect ratio.
        resize(id, 110, 110); // 2 x 2 cells
        assertEquals(4, new PreferencesHelper(app()).getWidgetResizedValue(id));
        assertEquals(18 * Math.sqrt(4 / 12.0) * density, date(id, 3, 3).getTextSize(), 0.01);
        prev = widgetView(id).findViewById(R.id.prevmonth);
        assertEquals((int) Math.floor(32 * density * 0.75), prev.getMaxHeight());
        assertTrue(prev.getAdjustViewBounds());

        // Deleting the widget clears its stored size value. The test idles only the main looper
        // here and expects the broadcast receiver alone to handle it.
        app().sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .setClass(app(), MonthCalWidget.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, new PreferencesHelper(app()).getWidgetResizedValue(id));
    }

    @Test
    public void newDayRedrawsEveryWidgetAndArmsTheNextMidnight() {
        int first = Launcher.placeWidget();
        int second = Launcher.placeWidget();
        prefs().putString("first_day_week", "2").commit();

        // A date change redraws every widget, so both pick up Monday as the first day without an
        // explicit update.
        app().sendBroadcast(new Intent(Intent.ACTION_DATE_CHANGED));
        runServices();
        assertEquals("Mon", text(widgetView(first), R.id.weekday1));
        assertEquals("Mon", text(widgetView(second), R.id.weekday1));

        // The expected trigger time is the next local midnight: tomorrow's date with the time
        // fields left at zero.
        Calendar midnight = Calendar.getInstance();
        midnight.add(Calendar.DAY_OF_MONTH, 1);
        midnight = new GregorianCalendar(midnight.get(Calendar.YEAR), midnight.get(Calendar.MONTH),
                midnight.get(Calendar.DAY_OF_MONTH));
        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf((AlarmManager) app().getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
        assertEquals(midnight.getTimeInMillis(), alarm.getTriggerAtMs());
        // The alarm's intent carries the new-day action, so the next midnight is handled like this
        // date change.
        assertEquals(Consts.NEW_DAY_ALARM,
                shadowOf(alarm.operation).getSavedIntent().getAction());
    }

    @Test
    public void weekGridShowsNeighbourMonthsAndWeekNumbers() {
        int id = Launcher.placeWidget();
        // Fixes the widget on January 2027 so the grid below is the same every day the test runs.
        new PreferencesHelper(app()).updateMYSelection(id, Calendar.JANUARY, 2027);
        prefs().putString("first_day_week", "2").putBoolean("show_week_numbers", true).commit();
        UpdServiceProxy.updateAllWidgetInstances(app());
        runServices();

        // January 2027 starts on a Friday: the grid runs from Monday 28 December to 7 February.
        assertEquals("Wk", text(widgetView(id), R.id.weeknumber_title));
        // The six week rows are numbered 1 to 6.
        assertEquals("1", text(cell(id, 1, 0), R.id.weekno_cell));
        assertEquals("6", text(cell(id, 6, 0), R.id.weekno_cell));
        assertEquals("28", date(id, 1, 1).getText().toString());
        // 28 December belongs to the previous month, so it is grey, while 1 January in column 5
        // (Friday) is white.
        assertEquals(GREY, date(id, 1, 1).getCurrentTextColor());
        assertEquals("1", date(id, 1, 5).getText().toString());
        assertEquals(WHITE, date(id, 1, 5).getCurrentTextColor());
        assertEquals("7", date(id, 6, 7).getText().toString());

        MonthDisplayHelper january = new MonthDisplayHelper(2027, Calendar.JANUARY, Calendar.MONDAY);
        // MonthDisplayHelper counts rows and columns from 0 without the header or week column: (0,
        // 0) is 28 December 2026 and (5, 6) is 7 February 2027, each at midnight.
        assertEquals(new GregorianCalendar(2026, Calendar.DECEMBER, 28).getTimeInMillis(),
                DateFunctions.getSelectedDate(january, 0, 0));
        assertEquals(new GregorianCalendar(2027, Calendar.FEBRUARY, 7).getTimeInMillis(),
                DateFunctions.getSelectedDate(january, 5, 6));
        // Builds a week-number cell directly. The font layout must be inflated into the stub
        // before the number is set, and applying the RemoteViews produces a real view whose text
        // can be read.
        RemoteViews weekNo = new RemoteViews(app().getPackageName(), R.layout.weekno_cell);
        CalendarRVsSetter setter = new CalendarRVsSetter(weekNo, january, new PreferencesHelper(app()));
        setter.setTextViewTypeFace(R.id.weekno_stub, R.layout.font_1, weekNo);
        setter.setWeekNumber(weekNo, 0, 12);
        assertEquals("1", text(weekNo.apply(app(), null), R.id.weekno_cell));

        // With neighbour-month days hidden, those cells have no date view at all, while days of
        // the month keep their places.
        prefs().putBoolean("show_days_prevnext", false).commit();
        UpdServiceProxy.updateAllWidgetInstances(app());
        runServices();
        assertEquals(null, date(id, 1, 1));
        assertEquals("1", date(id, 1, 5).getText().toString());
    }

    @Test
    public void weekendColumnsFollowTheFirstDayOfTheWeek() {
        int id = Launcher.placeWidget();
        // first day, weekend days, columns coloured
        String[][] cases = {
                {"1", "1", "0,6"}, {"1", "2", "5,6"}, {"2", "1", "5,6"}, {"7", "1", "0,6"}};
        // Each case lists the first day, the weekend choice and the columns expected in the
        // weekend colour. For example, Saturday first with weekend "1" colours columns 0 and 6.
        for (String[] c : cases) {
            prefs().putString("weekends_highlighted", "2").putString("first_day_week", c[0])
                    .putString("weekend_days", c[1]).commit();
            UpdServiceProxy.updateAllWidgetInstances(app());
            runServices();
            // Week row 3 holds only days between the 8th and the 21st, so every cell belongs to
            // the month and no neighbour-month grey mixes in. The failure message names the case
            // and the column.
            for (int column = 0; column < 7; column++) {
                boolean weekend = Arrays.asList(c[2].split(",")).contains("" + column);
                assertEquals(Arrays.toString(c) + " column " + column, weekend ? WEEKEND : WHITE,
                        date(id, 3, column).getCurrentTextColor());
            }
        }
    }
}
