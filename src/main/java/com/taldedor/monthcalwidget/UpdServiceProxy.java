package com.taldedor.monthcalwidget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.taldedor.mcwupdateservicelib.MCWUpdateService;

/** Handles the presence of different extensions.
 * These methods not only run the update service, they may also 
 * broadcast intents to the extensions */

public class UpdServiceProxy {
	
	public static void start(Context context) {
        // plain update request without a widget id
		context.startService(updateIntent(context));
	}
	
	/**
	 * The navigation code is stored as a char extra, so the receiving side must read it as a char.
	 */
	public static void goForward(Context context, int appWidgetId) {
		 // month and year navigation event: forward
		context.startService(updateIntentWithIdExtra(context, appWidgetId)
				.putExtra(MCWUpdateService.WIDGET_NAV_EXTRA, 'F'));
    }
	
	public static void goBackward(Context context, int appWidgetId) {
		 // month and year navigation event: backward
		context.startService(updateIntentWithIdExtra(context, appWidgetId)
				 .putExtra(MCWUpdateService.WIDGET_NAV_EXTRA, 'B'));
	}
	    
	public static void goToCurrent(Context context, int appWidgetId) {
		 // month and year navigation event: come back to current date
		context.startService(updateIntentWithIdExtra(context, appWidgetId)
				 .putExtra(MCWUpdateService.WIDGET_NAV_EXTRA, 'C'));
	}
    
	public static void restoreCalendarView(Context context, int appWidgetId) {
		 // restore event
		context.startService(updateIntentWithIdExtra(context, appWidgetId));
	}
    
	public static void dateHasChanged(Context context) {
        // refresh any and every app widget instance on any date change
        updateAllWidgetInstances(context);
    }
    
	public static void sizeHasChanged(Context context, int appWidgetId, int sizeInfo) {
		 // app widget height or width event 
		context.startService(updateIntentWithIdExtra(context, appWidgetId)
				 .putExtra(MCWUpdateService.SIZE_INFO_EXTRA, sizeInfo));
    }
    
    // Update any app widget instance (included those that use extensions)
	public static void updateAllWidgetInstances(Context context) {
         updateAllWidgetInstances(context, Consts.CLASS_NAME_DEFUPDATER);
     }
	
	/**@param updater "com.taldedor.monthcalwidget.DefaultMCWUpdater" or any 
	other existing widget extension. */
	public static void updateAllWidgetInstances(Context context, String updater) {
         // Passing false means instances without extensions are refreshed only when the updater is
         // the default one.
         updateAllWidgetInstances(context, updater, false);
     }
	
	public static void updateAllWidgetInstances(Context context, String updater,
    										boolean monthViewUpdateByExtension) {
        PreferencesHelper ph = new PreferencesHelper(context);
        ComponentName widgetProvider = new ComponentName(context, MonthCalWidget.class);
        // If no instances are placed, the array is empty and nothing is started or broadcast.
        int[] appWidgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(widgetProvider);
        for (int awId : appWidgetIds) {
        	// Instances with no stored extension keys are refreshed through the update service,
        	// but only for the default updater or when an extension asks for a month-view update.
        	// Any other updater leaves them alone.
        	if (!ph.extKeysForWidgetIdFound(awId)) { 
                if (Consts.CLASS_NAME_DEFUPDATER.equals(updater) || 
                		monthViewUpdateByExtension) {
                    // This app widget instance doesn't use any extension 
        			// AND we update with the default updater OR special updater.
                	context.startService(updateIntentWithIdExtra(context, awId));
                }
            } else { // it uses extension(s)
                // Instances that use extensions never go through the update service here. Only
                // those whose stored updater equals the given one get a date-tap broadcast
                // carrying their stored selected date.
                if (ph.getUpdaterForWidget(awId).equals(updater)) {
                    // we update instances with extensions only for the given updater
                    Intent dateTapIntent = 
                    	new Intent(Consts.WIDGET_CLICK_DATE)
                    	.putExtra(MCWUpdateService.CALLING_CLASS_EXTRA, 
                    		MonthCalWidget.class.getName())
                    	.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, awId)
                    	.putExtra(MCWUpdateService.SELECTED_DATE_EXTRA, ph.getDateOnWidget(awId));
                    context.sendBroadcast(dateTapIntent);
                }
            }
        }
	}
    
	/**
	 * Every service request names the default updater and the widget provider class, whichever
	 * method builds it.
	 */
	private static Intent updateIntent(Context context) {
        // The default updater class is always passed explicitly.
    	return new Intent(context, MCWUpdateService.class)
				 .putExtra(MCWUpdateService.CALLING_CLASS_EXTRA, 
							 MonthCalWidget.class.getName())
				 .putExtra(MCWUpdateService.UPDATER_CLASS_EXTRA, 
							 Consts.CLASS_NAME_DEFUPDATER); 
    }
        
    private static Intent updateIntentWithIdExtra(Context context, int appWidgetId) {
        // A more specific version of updateIntent() method
    	return updateIntent(context)
    			.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
    }
        
}
