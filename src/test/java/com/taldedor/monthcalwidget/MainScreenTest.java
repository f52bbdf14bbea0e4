/*
 * Drives MCWInstructions through its two states. With no widget placed it shows the no-widget
 * texts, hides button1 and lets button2 open the help page; once a widget is placed and the
 * activity has paused and resumed, it shows the placed texts, button1 opens MCWSettings and
 * button2 opens the extensions page.
 */
package com.taldedor.monthcalwidget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void showsHelpWithoutWidgetAndSettingsAndExtensionsWithOne() {
        ActivityController<MCWInstructions> controller =
                Robolectric.buildActivity(MCWInstructions.class).setup();
        MCWInstructions activity = controller.get();

        assertEquals(activity.getString(R.string.no_widgets_main_text), activity.mainText.getText());
        assertEquals(activity.getString(R.string.no_widgets_sub_text), activity.subText.getText());
        assertEquals(View.INVISIBLE, activity.button1.getVisibility());
        activity.button2.performClick();
        // Each getNextStartedActivity call takes the started intent off the list, so later checks
        // see only intents started afterwards.
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertEquals(activity.getString(R.string.help_url), help.getDataString());

        Launcher.placeWidget();
        // Pausing and resuming is what the assertions below need before the texts and buttons
        // change to the placed state.
        controller.pause().resume();

        assertEquals(activity.getString(R.string.widget_placed_main_text), activity.mainText.getText());
        assertEquals(activity.getString(R.string.widget_placed_sub_text), activity.subText.getText());
        assertEquals(View.VISIBLE, activity.button1.getVisibility());
        activity.button1.performClick();
        // The settings screen is started by an explicit intent, so its component class is compared
        // rather than an action.
        assertEquals(MCWSettings.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idle(); // ButterKnife takes one click at a time
        activity.button2.performClick();
        assertEquals(Consts.MCW_EXTENSIONS_URL,
                shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
