/*
 * Runs the app under Robolectric without asserting anything, printing text renderings to standard
 * output. The main screen is printed before and after a widget is placed, with a pause and resume
 * in between so the screen can refresh its texts. The widget is then printed as its month-year
 * title followed by one line per row of its mainll grid.
 */
package com.taldedor.monthcalwidget;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app under Robolectric: opens the main screen, places a widget as a launcher does and
 * prints what both show. Run with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        ActivityController<MCWInstructions> main = Robolectric.buildActivity(MCWInstructions.class).setup();
        printMainScreen(main.get());

        int widgetId = Launcher.placeWidget();
        main.pause().resume();
        printMainScreen(main.get());
        printWidget(Launcher.widgetView(widgetId));
    }

    private static void printMainScreen(MCWInstructions activity) {
        System.out.println("== Main screen ==");
        System.out.println(activity.mainText.getText());
        System.out.println(activity.subText.getText());
        // button1 is printed only while visible, button2 always.
        if (activity.button1.getVisibility() == View.VISIBLE)
            System.out.println("[" + activity.button1.getText() + "]");
        System.out.println("[" + activity.button2.getText() + "]");
    }

    private static void printWidget(View widget) {
        System.out.println("== Widget ==");
        System.out.println(shownText(widget.findViewById(R.id.monthyear)));
        ViewGroup mainll = widget.findViewById(R.id.mainll);
        // Each child of mainll is a row of cells. ViewStub children were never inflated and hold
        // no text, so they are skipped. Each cell is right-aligned in five characters, and a cell
        // with no text prints as "null".
        for (int row = 0; row < mainll.getChildCount(); row++) {
            ViewGroup cells = (ViewGroup) mainll.getChildAt(row);
            StringBuilder line = new StringBuilder();
            for (int c = 0; c < cells.getChildCount(); c++)
                if (!(cells.getChildAt(c) instanceof ViewStub))
                    line.append(String.format("%5s", shownText(cells.getChildAt(c))));
            System.out.println(line);
        }
    }

    // The text of a cell: its first TextView.
    private static String shownText(View cell) {
        // Depth-first search that returns the first TextView's text, or null when the view holds
        // no TextView.
        if (cell instanceof TextView)
            return ((TextView) cell).getText().toString();
        for (int i = 0; cell instanceof ViewGroup && i < ((ViewGroup) cell).getChildCount(); i++) {
            String shown = shownText(((ViewGroup) cell).getChildAt(i));
            if (shown != null)
                return shown;
        }
        return null;
    }
}
