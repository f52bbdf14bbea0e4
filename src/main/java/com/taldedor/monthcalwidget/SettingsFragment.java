/*
 * Builds the widget's settings screen from an XML preference resource and keeps the shown
 * summaries in step with SharedPreferences. onCreatePreferences2 inflates the screen, creates one
 * item per official extension and wires click listeners; only then does the navigation strategy
 * restore a saved subscreen. onResume refreshes summaries and extension status and registers the
 * change listener, which onPause removes. Subscreens replace the root through ReplaceRoot, and
 * mShowingMainSettings tracks whether the root is shown; the host routes back presses through
 * prefScreenNavigationOnBackPressed. Weekend options are enabled or summarized from the
 * first-day-of-week and highlight list values.
 */
package com.taldedor.monthcalwidget;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceScreen;
import android.support.v7.preference.XpPreferenceFragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import java.util.List;

import net.xpece.android.support.preference.ColorPreference;
import net.xpece.android.support.preference.ListPreference;
import net.xpece.android.support.preference.PreferenceCategory;
import net.xpece.android.support.preference.PreferenceScreenNavigationStrategy;
import net.xpece.android.support.preference.SeekBarPreference;

public class SettingsFragment extends XpPreferenceFragment
        implements SharedPreferences.OnSharedPreferenceChangeListener,
        PreferenceScreenNavigationStrategy.ReplaceRoot.Callbacks
{
	
	private SharedPreferences mSharedPrefs;
	private PreferenceScreenNavigationStrategy.ReplaceRoot mPreferenceScreenNavigation;
	/**
	 * True while the root screen is shown; onResume refreshes summaries only when it is set.
	 */
	private boolean mShowingMainSettings;
	
	/**
	 * Set in buildExtensionPrefItems and read by setExtensionsListStatus, so the build must run
	 * first.
	 */
	private List<ExtensionsManager.ExtensionEntry> mOfficialList;


	/**
	 * onNavigateToPreferenceScreen later compares screen keys against the root key stored here.
	 */
	public static SettingsFragment newInstance(String rootKey) {
		Bundle args = new Bundle();
		args.putString(ARG_PREFERENCE_ROOT, rootKey);

		SettingsFragment fragment = new SettingsFragment();
		fragment.setArguments(args);
		return fragment;
	}



	@Override
	public void onResume() {
	    super.onResume();

		// Refreshing on resume picks up extensions installed or removed, and values changed, while
		// the screen was away.
		if (areWeInTheMainPreferenceScreen()) {
			setListsPrefsSummaries();
			setBgTransparencyPercent();
			setExtensionsListStatus();
			arrangeWeekendPrefs();
		}

		// The listener is registered only while resumed; onPause unregisters it, so no callbacks
		// arrive while paused.
		mSharedPrefs.registerOnSharedPreferenceChangeListener(this);
	}
	
	
	@Override
	public void onPause() {
      	mSharedPrefs.unregisterOnSharedPreferenceChangeListener(this);

	    super.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the navigation state so onCreatePreferences2 can restore the same subscreen.
		mPreferenceScreenNavigation.onSaveInstanceState(outState);
	}
	
	
    @Override
    public void onCreatePreferences2(Bundle savedInstanceState, String rootKey) {

    	//Corregimos el bgtransparency si tiene valor float
    	new PreferencesHelper(getActivity()).correctBgTransparencyValueIfFloat();
		
    	// Runs after the float correction, so the transparency is already stored as an int when
    	// the items are inflated.
    	addPreferencesFromResource(R.xml.mcw_settings);
    	
    	mSharedPrefs = getPreferenceManager().getSharedPreferences();

    	getPreferenceScreen().setTitle(getActivity().getTitle());
    	// Giving the root the rootKey lets onNavigateToPreferenceScreen recognise it by key.
    	getPreferenceScreen().setKey(rootKey);

    	mPreferenceScreenNavigation = new PreferenceScreenNavigationStrategy.ReplaceRoot(this, this);
		mShowingMainSettings = true;

    	// Below API 16 the typeface subscreen is disabled, and its summary names the Android
    	// version it needs.
    	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
			disableFontTypeSelection();


		// Items are created before their status is set, because setExtensionsListStatus finds them
		// by key.
		buildExtensionPrefItems();
		setExtensionsListStatus();

		setClickListeners();

		// A saved subscreen becomes the root only now, once the main screen's items are set up.
    	mPreferenceScreenNavigation.onCreatePreferences(savedInstanceState);
    }


	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		getListView().setFocusable(false);     //Para evitar que se resalte la primera opcion
	}


	@Override
    public boolean onPreferenceTreeClick(Preference preference) {
        if (preference instanceof PreferenceScreen) {
            // Entering any subscreen clears the flag; onNavigateToPreferenceScreen sets it again
            // for the screen reached.
            mShowingMainSettings = false;
            PreferenceScreen preferenceScreen = (PreferenceScreen) preference;
            mPreferenceScreenNavigation.onPreferenceScreenClick(preferenceScreen);
            return true;
        } else {
            return super.onPreferenceTreeClick(preference);
        }
    }
    

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Here we update the custom summaries and its settings as soon as they change

        final Preference pref = findPreference(key);

	    // findPreference gives null for keys with no item, and instanceof is false for null, so
	    // such keys reach only the weekend check. Transparency is tested before the general
	    // SeekBarPreference branch so it gets a percent label instead of points.
	    if (pref instanceof ListPreference)
	    	setListPreferenceSummary(key);
	    else if (key.equals(Consts.BGTRANSP_PREFERENCE))
	    	setBgTransparencyPercent();
	    else if (pref instanceof SeekBarPreference)
			setFontSizeLabel(key);


	    // Both keys decide whether the weekend-days list is enabled and what it shows.
	    if (key.equals(Consts.FDW_PREFERENCE) || key.equals(Consts.WKND_HL_PREFERENCE))
	    	arrangeWeekendPrefs();
    }



	@Override
	public void onNavigateToPreferenceScreen(PreferenceScreen preferenceScreen) {
	    // This callback is triggered every time you navigate, back or forward, to a different
	    // PreferenceScreen; the Activity title is updated here.

        mShowingMainSettings = TextUtils.equals(preferenceScreen.getKey(),
                getArguments().getString(ARG_PREFERENCE_ROOT));
        CharSequence title = preferenceScreen.getTitle();
		FragmentActivity fa = getActivity();
        fa.setTitle(title);
		fa.supportInvalidateOptionsMenu();

	    // Compares against the localized fonts title, so the four size labels are refreshed each
	    // time that subscreen is reached.
	    if (title.equals(fa.getString(R.string.title_fonts))) {
			setFontSizeLabel(Consts.MYSIZE_PREFERENCE);
	    	setFontSizeLabel(Consts.WDSIZE_PREFERENCE);
	    	setFontSizeLabel(Consts.WNSIZE_PREFERENCE);
	    	setFontSizeLabel(Consts.DATESIZE_PREFERENCE);
	    }
	}



	public boolean prefScreenNavigationOnBackPressed() {

		// The flag is set first; the navigation callback then resets it from the key of the screen
		// actually reached. Returns what ReplaceRoot.onBackPressed reports.
		mShowingMainSettings = true;
		return mPreferenceScreenNavigation.onBackPressed();
	}



	public boolean areWeInTheMainPreferenceScreen() {
		return mShowingMainSettings;
	}

	
	/**
	 * The cast assumes the key belongs to a ColorPreference; returns the color the item currently
	 * holds.
	 */
	public int getSelectedColor(String key) {
    	ColorPreference cp= (ColorPreference) findPreference(key); 
    	return cp.getColor();
    }
    
    
    public void setSelectedColor(String key, int color) {
    	ColorPreference cp= (ColorPreference) findPreference(key); 
    	cp.setColor(color);
    }


	private void setListsPrefsSummaries() {
		// Set summary for preference lists
		setListPreferenceSummary(Consts.FDW_PREFERENCE);
		setListPreferenceSummary(Consts.WKND_HL_PREFERENCE);
		setListPreferenceSummary(Consts.WKNDDAYS_PREFERENCE);
		setListPreferenceSummary(Consts.MYFONT_PREFERENCE);
		setListPreferenceSummary(Consts.WDFONT_PREFERENCE);
		setListPreferenceSummary(Consts.WNFONT_PREFERENCE);
		setListPreferenceSummary(Consts.DATEFONT_PREFERENCE);
		setListPreferenceSummary(Consts.TODAYSHP_PREFERENCE);
	}

	
    private void setBgTransparencyPercent() {

    	SeekBarPreference sbp = (SeekBarPreference) findPreference(Consts.BGTRANSP_PREFERENCE);

		// E.g. progress 55 shows "55%".
		sbp.setInfo(sbp.getProgress() + "%");
    }


    private void setFontSizeLabel(String key) {

	    SeekBarPreference sbp =  (SeekBarPreference) findPreference(key);

		// The null check lets callers pass keys whose item is not found. E.g. progress 18 shows 18
		// followed by the localized points word.
		if (sbp!=null)
    		sbp.setInfo(sbp.getProgress() + " " + getActivity().getString(R.string.points));
    }
    
    
    private void setListPreferenceSummary (String key) {
    	ListPreference lpref = (ListPreference) findPreference(key);
		
		// Shows the display text of the selected entry, not its stored value.
		lpref.setSummary(lpref.getEntry());
    }
    
    



    private void disableFontTypeSelection() {
    	
    	PreferenceScreen fontSelectionPrefScreen = (PreferenceScreen) findPreference(Consts.FONTS_SUBSCREEN);
    	
		fontSelectionPrefScreen.setSummary(getStringReasonNotAvailable(Build.VERSION_CODES.JELLY_BEAN));
    	fontSelectionPrefScreen.setEnabled(false);
    	
    }


	private void buildExtensionPrefItems() {

		/* Se crea una preferencia a medida para cada extension oficial (para poder definir su
		 * summary), sin icono ni listener; su estado se ajusta en setExtensionsListStatus().
		 */

		mOfficialList = ExtensionsManager.getOfficialExtensionsList(getActivity());

		PreferenceCategory prefCategory =
				(PreferenceCategory) findPreference(Consts.EXT_PREF_CATEGORY);

		// If no category is found, no extension items are added.
		if (prefCategory != null) {
			for (ExtensionsManager.ExtensionEntry ee : mOfficialList) {

				net.xpece.android.support.preference.Preference extensionPref =
						new net.xpece.android.support.preference.Preference(getPreferenceManager().getContext());

				// The key is the package name with the common prefix removed; opclExtensionPlayUri
				// rebuilds the store URI from it.
				extensionPref.setKey(getExtensionPrefKey(ee.packageName));
				extensionPref.setTitle(ee.extensionName);
				extensionPref.setSummary(ee.notInstalledMessage);
				// Each item starts with no widget icon, no listener and the not-installed text;
				// setExtensionsListStatus then sets its real state.
				extensionPref.setWidgetLayoutResource(0);
				extensionPref.setOnPreferenceClickListener(null);
				prefCategory.addPreference(extensionPref);
			} // for
		}

	}



	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private void setExtensionsListStatus() {

		// Rebuilds the installed list on every call, so isExtensionInstalled below reflects
		// current installs.
		ExtensionsManager.buildInstalledExtensionsList(getActivity());

		for (ExtensionsManager.ExtensionEntry ee : mOfficialList) {

			Preference extensionPref = findPreference(getExtensionPrefKey(ee.packageName));

			// E.g. an extension needing API 16 on an API 15 device is disabled, and its summary
			// names the needed version; its icon and listener stay as they were.
			boolean androidVersionReqMet = (Build.VERSION.SDK_INT >= ee.minAPILevelRequired);

			String status;

			if (androidVersionReqMet) {

				if (ExtensionsManager.isExtensionInstalled(ee.packageName)) {

					status = ee.installedMessage;

					// Si la extension tiene settings, ponemos junto al summary un icono y damos
					// funcionalidad al clic, si no, se quita el icono para dejarlo con la altura
					// uniforme y se deja sin onClickListener.
					extensionPref.setWidgetLayoutResource(
							ee.settingsScreen.isEmpty() ?
									0 : R.layout.ext_settings_icon );

					extensionPref.setOnPreferenceClickListener(
							ee.settingsScreen.isEmpty() ?
									null : new OnPrefClickListenerWithParams(getActivity(),
									ee.packageName, ee.settingsScreen) );

				}
				else {
					// A missing extension gets the store icon, and its click opens the store page
					// for its key.
					status = ee.notInstalledMessage;
					extensionPref.setWidgetLayoutResource(R.layout.play_icon);
					extensionPref.setOnPreferenceClickListener(opclExtensionPlayUri);
				} // if-else
			}
			else  // !androidVersionReqMet
				status = getStringReasonNotAvailable(ee.minAPILevelRequired);

			extensionPref.setSummary(status);
			// Enabled depends only on the version check, so a not-installed extension stays
			// clickable and opens its store page.
			extensionPref.setEnabled(androidVersionReqMet);

		} // for
	}



	private void setClickListeners() {

		// Listener to the community website option on Settings
		Preference website = findPreference(Consts.WEBSITE_PREFERENCE);
		website.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference pref) {

				Intent i= new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse("https://community.example/calendar-widget"));
				startActivity(i);
				return true;
			}
		});
		
		
		// Listener to the developer option to send him an email
		Preference email = findPreference(Consts.EMAIL_PREFERENCE);
		email.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference pref) {

				// SENDTO with the mailto string followed by the localized subject.
				Intent i= new Intent(Intent.ACTION_SENDTO);
				i.setData(Uri.parse(Consts.DEVELOPER_MAILTO+getString(R.string.mail_subject_settings)));
				startActivity(i);
				return true;
			}
		});
	}
	
	
	private Preference.OnPreferenceClickListener opclExtensionPlayUri = new Preference.OnPreferenceClickListener() {
		@Override
		public boolean onPreferenceClick(Preference pref) {

			// For example, key "foo" opens the store page of package com.taldedor.mcwe.foo.
			String playUri = Consts.MCWE_COMMON_PLAY_URI + pref.getKey();

			startActivity( new Intent(Intent.ACTION_VIEW, Uri.parse(playUri)) );
			return true;
		}
	};


	
	/**
	 * An inner class, so onPreferenceClick can call the fragment's startActivity.
	 */
	public class OnPrefClickListenerWithParams implements Preference.OnPreferenceClickListener {

		String fullyQualifActivName;
		String pckgName;
		Context context;

		public OnPrefClickListenerWithParams(Context c, String pckgName, String activName) {
			super();
			
			this.context=c;
			this.pckgName=pckgName;
			// E.g. package p with activity Settings yields the explicit component p.Settings in
			// package p.
			this.fullyQualifActivName=pckgName+"."+activName;
		}
		
		@Override
		public boolean onPreferenceClick(Preference pref) {

			boolean result = false;
			
			try {
				
				// If that activity does not exist, ActivityNotFoundException is caught, a toast is
				// shown and false is returned.
				startActivity(
					new Intent()
              			.setComponent(new ComponentName(pckgName, fullyQualifActivName)) );
				
				result = true;
			} catch (ActivityNotFoundException e) {
				
				Toast.makeText(context, R.string.extsettings_not_found, Toast.LENGTH_SHORT).show();
			}
			
			return result;		
		}
	}


	private void arrangeWeekendPrefs() {

		Preference weekendDaysPref = findPreference(Consts.WKNDDAYS_PREFERENCE);


		// When the first day is not Sunday, the weekend pair follows that choice: Monday gives
		// Sat–Sun, anything else Fri–Sat. The list then stays disabled. With Sunday the summary
		// shows the list's own entry again.
		if (!isSundayFirstDayOfWeek())
		{
			boolean isMondayFDW =
					((ListPreference) findPreference(Consts.FDW_PREFERENCE)).getValue().equals(PreferencesHelper.CAL_MONDAY);

			weekendDaysPref.setSummary((isMondayFDW ? getString(R.string.satsun) : getString(R.string.frisat)));
		}
		else
			setListPreferenceSummary(Consts.WKNDDAYS_PREFERENCE);

		// Enabled only when Sunday is first and highlighting is on; a Monday-first week or no
		// highlighting each disables it.
		weekendDaysPref.setEnabled (isSundayFirstDayOfWeek() && areWeekendsHighlighted());
	}


	private boolean isSundayFirstDayOfWeek () {

		return (((ListPreference) findPreference(Consts.FDW_PREFERENCE)).getValue().equals(PreferencesHelper.CAL_SUNDAY));
	}

	private boolean areWeekendsHighlighted () {

		ListPreference wehl = (ListPreference) findPreference(Consts.WKND_HL_PREFERENCE);

		CharSequence entry = wehl.getEntry();

		// A null entry, when the value matches no entry, counts as highlighted.
		return entry != null ? !entry.equals(getString(R.string.no_highlighting)) : true;
	}


	private String getStringReasonNotAvailable (int minAPILevel) {

		// Consts.ANDROID_VERSION puts API level 1 at index 0, e.g. JELLY_BEAN (16) reads index 15.
		return String.format(getString(R.string.summary_available_from_android_v_n),
								Consts.ANDROID_VERSION[minAPILevel-1] );
	}


	private String getExtensionPrefKey(String pckg) {
		// replace removes every occurrence of the prefix, not only a leading one.
		return pckg.replace(Consts.MCWE_PACKAGE_PREFIX,"");
	}

}
