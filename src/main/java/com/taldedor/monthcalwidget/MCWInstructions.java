/*
 * A launch screen that tells the user whether a widget of this app is placed on the home screen
 * and adapts its texts and buttons to that. onCreate binds the views and builds the list of
 * installed extensions. onResume checks again for placed widgets each time the screen comes back,
 * so adding or removing a widget changes the content. The first button opens settings, and the
 * second opens either a help page or the extensions page, depending on its label.
 */
package com.taldedor.monthcalwidget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

public class MCWInstructions extends AppCompatActivity {

    @BindView(R.id.intro_main_text) TextView mainText;
    @BindView(R.id.intro_sub_text) TextView subText;
    @BindView(R.id.intro_button1) Button button1;
    @BindView(R.id.intro_button2) Button button2;
    @BindString(R.string.help_url) String urlToHelpUsersNotKnowingWidgets;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_instructions);
        // Binding must follow setContentView, because the fields are looked up in that layout.
        ButterKnife.bind(this);
        // isExtensionInstalled reads this list without building it, so it is filled here before
        // later screens query it.
        ExtensionsManager.buildInstalledExtensionsList(this);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Done here rather than in onCreate, so returning from the home screen after placing a
        // widget refreshes the texts.
        defineIntroductionContent(isWidgetPlacedOnScreen());
    }

    @OnClick(R.id.intro_button1)
    void showSettings() {
        startActivity(new Intent(this, MCWSettings.class).putExtra("EXTRA", "from_main_activity"));
    }

    @OnClick(R.id.intro_button2)
    void showHelpOrExtensions(View view) {
        TextView tv = (TextView) view;

        // The target is chosen by the button's label, which defineIntroductionContent sets, so
        // both places must use the same string resource.
        if (tv.getText().equals(getString(R.string.no_widgets_button_2))) {
            startActivity(
                    new Intent(Intent.ACTION_VIEW, Uri.parse(urlToHelpUsersNotKnowingWidgets)));
        } else
            startActivity(
            new Intent(Intent.ACTION_VIEW, 
                       Uri.parse(Consts.MCW_EXTENSIONS_URL)));
    }
    
    private void defineIntroductionContent(boolean widgetPlaced) {
        mainText.setText(getString(widgetPlaced ? R.string.widget_placed_main_text : R.string.no_widgets_main_text));
        subText.setText(getString(widgetPlaced ? R.string.widget_placed_sub_text : R.string.no_widgets_sub_text));
        // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift.
        button1.setVisibility(widgetPlaced ? View.VISIBLE : View.INVISIBLE);
        button2.setText(getString(widgetPlaced ? R.string.widget_placed_button_2 : R.string.no_widgets_button_2));
    }
    
    private boolean isWidgetPlacedOnScreen() {
        ComponentName widgetProvider = new ComponentName(this, MonthCalWidget.class);
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(this);
        int[] appWidgetIds = widgetManager.getAppWidgetIds(widgetProvider);    
        // True when at least one instance of the MonthCalWidget provider is placed.
        return appWidgetIds.length > 0;    
    }
}
