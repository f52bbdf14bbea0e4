/*
 * Checks under Robolectric how the widget works with an extension: an extension's updater taking
 * over a widget's view, the way back to the calendar, the date a tap sends, and marks drawn from
 * an extension's marks service. AgendaUpdater plays the extension's updater, and
 * AgendaMarksService answers marks requests in this process, with MarksObtainer's static fields
 * deciding and recording the answer. As drawing the calendar blocks for up to a second waiting for
 * marks, placeWidgetAnsweringMarks plays the extension on a second thread that answers only while
 * the main thread is in a timed wait.
 */
package com.taldedor.monthcalwidget;

import static com.taldedor.monthcalwidget.Launcher.app;
import static com.taldedor.monthcalwidget.Launcher.runServices;
import static com.taldedor.monthcalwidget.Launcher.text;
import static com.taldedor.monthcalwidget.Launcher.widgetView;
import static com.taldedor.monthcalwidget.Launcher.widgets;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.util.MonthDisplayHelper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.taldedor.mcwupdateservicelib.DateFunctions;
import com.taldedor.mcwupdateservicelib.MCWMarksService;
import com.taldedor.mcwupdateservicelib.MCWUpdateService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExtensionTest {

    /**
     * Any non-zero colour counts as a mark, since a mark colour of 0 means no mark.
     */
    private static final int RED = 0xFFFF0000;

    /** The updater of a test extension: shows one line of text in the widget. */
    public static class AgendaUpdater implements MCWUpdateService.MCWUpdateProcess {
        private Context mContext;

        @Override
        public void initialize(MCWUpdateService.MCWUpdateData data) {
            // The context is kept so buildWidgetLayout can name the package for its RemoteViews.
            mContext = data.uContext;
        }

        @Override
        public RemoteViews buildWidgetLayout(int awId) {
            RemoteViews views = new RemoteViews(mContext.getPackageName(),
                    android.R.layout.simple_list_item_1);
            views.setTextViewText(android.R.id.text1, "Agenda of the day");
            return views;
        }

        @Override public void setWidgetActions(RemoteViews views, int awId) { }
        @Override public void current() { }
        @Override public void previous() { }
        @Override public void next() { }
    }

    @After
    public void forgetMarks() {
        // colors is static and outlives a test, so clearing it keeps one test's marks out of the
        // next; the error-answer test relies on starting with no colours.
        MarksObtainer.colors = null;
    }

    private static Intent lastBroadcast(String action) {
        // The list is walked from its end so the latest broadcast of the action is returned, or
        // null if none was sent.
        List<Intent> sent = shadowOf(app()).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--)
            if (action.equals(sent.get(i).getAction()))
                return sent.get(i);
        return null;
    }

    private static View markOf(int widgetId, int row, int column) {
        ViewGroup mainll = widgetView(widgetId).findViewById(R.id.mainll);
        // Child 0 of mainll is the weekday header, so week row r is child r + 1 and column c is
        // child c of that row; this holds only while week numbers are off, as a week number cell
        // would come first.
        return ((ViewGroup) mainll.getChildAt(row + 1)).getChildAt(column).findViewById(R.id.tv_mark);
    }

    /**
     * Volatile because the extension thread writes it while the main thread reads it after the
     * join.
     */
    private static volatile Intent marksRequest;

    /** The extension's marks service, answering in this process. */
    static class AgendaMarksService extends MCWMarksService {
        AgendaMarksService() {
            // Built by hand, not by the framework, so the application's context has to be attached
            // before the service is used.
            attachBaseContext(app());
        }

        void answer(Intent request) {
            onHandleIntent(request);
        }
    }

    /**
     * Places a widget while playing the extension on another thread: the marks request is
     * answered once the update waits for it.
     */
    private static int placeWidgetAnsweringMarks() throws InterruptedException {
        final Thread main = Thread.currentThread();
        final AgendaMarksService service = new AgendaMarksService();
        marksRequest = null;
        Thread extension = new Thread(new Runnable() {
            @Override
            public void run() {
                // The five-second deadline ends the loop if no request ever comes, so the join
                // cannot hang.
                long deadline = System.currentTimeMillis() + 5000;
                while (marksRequest == null && System.currentTimeMillis() < deadline) {
                    // The main thread being in TIMED_WAITING means it has started the request and
                    // sits in the timed wait for marks, so only then is the queue looked at.
                    Intent next = (main.getState() == Thread.State.TIMED_WAITING)
                            ? shadowOf(app()).peekNextStartedService() : null;
                    if (next != null && MCWMarksService.class.getName().equals(
                            next.getComponent().getClassName())) {
                        // The request is taken off the started list once it is seen, so it is
                        // recorded once and not handled again.
                        marksRequest = shadowOf(app()).getNextStartedService();
                        // The receiver was made with a null handler, so its result is delivered
                        // straight on this thread and releases the main thread's wait.
                        service.answer(next);
                    }
                    Thread.yield();
                }
            }
        });
        extension.start();
        int id = Launcher.placeWidget();
        // Joining ensures marksRequest holds its final value before the assertions read it.
        extension.join();
        return id;
    }

    @Test
    public void extensionViewsReachTheWidgetUntilItGoesBackToTheCalendar() {
        // In the extension's own process the widget is not one of its own: no provider info.
        int id = widgets().createWidget(MonthCalWidget.class, R.layout.widget_frame);
        // Services started while creating the widget are dropped so they do not mix with the runs
        // below.
        shadowOf(app()).clearStartedServices();
        Intent run = new Intent(app(), MCWUpdateService.class)
                .putExtra("MCW", MonthCalWidget.class.getName())
                .putExtra("Updater_Class", AgendaUpdater.class.getName())
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)
                .putExtra("Selected_Date", 1234L);
        // An updater class that is not there leaves the widget as it was.
        Intent missing = new Intent(run).putExtra("Updater_Class", "com.taldedor.mcwe.agenda.None");
        // The missing updater is run first; the assertions then find only the real updater's view,
        // showing it left the widget unchanged.
        Robolectric.buildIntentService(MCWUpdateService.class, missing).create().get().onHandleIntent(missing);
        Robolectric.buildIntentService(MCWUpdateService.class, run).create().get().onHandleIntent(run);
        shadowOf(Looper.getMainLooper()).idle();

        ViewGroup mainll = widgetView(id).findViewById(R.id.mainll);
        assertEquals(1, mainll.getChildCount());
        assertEquals("Agenda of the day", ((TextView) mainll.getChildAt(0)).getText().toString());
        PreferencesHelper prefs = new PreferencesHelper(app());
        assertEquals(1234L, prefs.getDateOnWidget(id));
        assertEquals(AgendaUpdater.class.getName(), prefs.getUpdaterForWidget(id));

        // The assertion after this expects the stored date 1234 to be broadcast again as a date
        // tap.
        app().sendBroadcast(new Intent(Consts.WIDGET_UPD_EXTENSION_ALL)
                .putExtra("Updater_Class", AgendaUpdater.class.getName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1234L, lastBroadcast(Consts.WIDGET_CLICK_DATE).getLongExtra("Selected_Date", 0));

        // The provider info is only bound now, so the redraw on the way back treats the widget as
        // a MonthCalWidget of this app.
        Launcher.bindProvider(id);
        app().sendBroadcast(new Intent(Consts.WIDGET_BACK_TO_CAL)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        runServices();
        assertFalse(prefs.extKeysForWidgetIdFound(id));
        // Seven children are the weekday header and the six week rows.
        assertEquals(7, ((ViewGroup) widgetView(id).findViewById(R.id.mainll)).getChildCount());
        assertTrue(text(widgetView(id), R.id.monthyear).length() > 0);

        // A tap on a date tells the extensions which day it is.
        widgetView(id).findViewById(R.id.date_frame).performClick();
        // findViewById returns the first date frame, which is the cell at row 0, column 0, hence
        // the date checked below.
        Intent dateTap = lastBroadcast(Consts.WIDGET_CLICK_DATE);
        assertEquals(id, dateTap.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        assertEquals(MonthCalWidget.class.getName(), dateTap.getStringExtra("MCW"));
        Calendar today = Calendar.getInstance();
        // The two-argument constructor starts weeks on Sunday, the same first weekday the marks
        // test expects the widget to use.
        MonthDisplayHelper month = new MonthDisplayHelper(today.get(Calendar.YEAR),
                today.get(Calendar.MONTH));
        assertEquals(DateFunctions.getSelectedDate(month, 0, 0),
                dateTap.getLongExtra("Selected_Date", 0));
    }

    @Test
    public void marksOfTheExtensionAreDrawnOnTheirDays() throws InterruptedException {
        Launcher.installAgenda();
        MarksObtainer.colors = new int[42];
        // Cell 10 lies at row 10 / 7 = 1 and column 10 % 7 = 3, the cell checked below.
        MarksObtainer.colors[10] = RED;
        int id = placeWidgetAnsweringMarks();

        assertEquals("com.taldedor.mcwe.agenda", marksRequest.getComponent().getPackageName());
        Calendar today = Calendar.getInstance();
        // The three values checked are month, year and first weekday, as obtainMarks sends them.
        assertArrayEquals(new int[] {today.get(Calendar.MONTH), today.get(Calendar.YEAR), Calendar.SUNDAY},
                MarksObtainer.asked);
        TextView mark = (TextView) markOf(id, 1, 3);
        assertEquals(RED, ((ColorDrawable) mark.getBackground()).getColor());
        float density = app().getResources().getDisplayMetrics().density;
        // The mark's width is the date text size times the density, so 18 is the size the date
        // text is expected to have here.
        assertEquals((int) (18 * density), mark.getMinWidth());
        // Cell 11 got colour 0, so it carries no mark and keeps no background.
        assertNull(markOf(id, 1, 4).getBackground());
    }

    @Test
    public void anErrorAnswerLeavesTheCalendarUnmarked() throws InterruptedException {
        Launcher.installAgenda();
        // No colours are set here, and the assertions below expect the widget to be drawn but left
        // unmarked.
        int id = placeWidgetAnsweringMarks();
        assertNotNull(marksRequest);

        assertTrue(text(widgetView(id), R.id.monthyear).length() > 0);
        // The cell index splits into row and column, e.g. cell 41 gives row 5, column 6.
        for (int cell = 0; cell < 42; cell++)
            assertNull(markOf(id, cell / 7, cell % 7).getBackground());
    }
}
