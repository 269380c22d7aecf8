/*
 * Builds the wallpaper's settings screen. It loads the preference XML and keeps the background
 * list's summary showing the chosen entry. It then appends one link per cross-promotion item from
 * CrossPromoLogic, a store link and a trademark footer. Cross-promotion data is initialized first,
 * seeded with an initial set when none is saved, and downloaded again only when CrossPromoLogic
 * asks for it. The MobileCore offer wall is set up and shown on create. Pressing back shows it
 * again and closes the screen only when it confirms.
 */
package pl.oblevia.catandbunnyfree;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;
import android.view.View;

import com.ironsource.mobilcore.CallbackResponse;
import com.ironsource.mobilcore.MobileCore;

import java.util.List;

import pl.oblevia.catandbunnyfree.crosspromo.CrossPromoItem;
import pl.oblevia.catandbunnyfree.crosspromo.CrossPromoLogic;
import pl.oblevia.catandbunnyfree.crosspromo.CrossPromoSet;

public class CatAndBunnyPreferenceActivity extends PreferenceActivity {
	
	/**
	 * Opens a developer page on the store through an ACTION_VIEW intent; returning true marks the
	 * click as handled.
	 */
	private Preference.OnPreferenceClickListener otherFunnyClick = new Preference.OnPreferenceClickListener() {
		
		public boolean onPreferenceClick(Preference preference) {
	        Intent browserIntent = new Intent(Intent.ACTION_VIEW,
	                Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Developer"));
	        CatAndBunnyPreferenceActivity.this.startActivity(browserIntent);
			return true;
		}
	};
	
/**
 * Compares the new value, ignoring case, with the first two entry values only, and shows the
 * matching entry's label as the summary; if neither matches, the summary becomes empty. For
 * example, with entry values "first" and "second", a new value "SECOND" selects the label of entry
 * 1. Returning true lets the new value be stored.
 */
private Preference.OnPreferenceChangeListener backgroundCheckListener = new  Preference.OnPreferenceChangeListener() {
		
		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			String label="";
			if (((ListPreference)preference).getEntryValues()[0].toString().equalsIgnoreCase(newValue.toString()))
				label  = ((ListPreference)preference).getEntries()[0].toString();
			if (((ListPreference)preference).getEntryValues()[1].toString().equalsIgnoreCase(newValue.toString()))
				label  = ((ListPreference)preference).getEntries()[1].toString();
			preference.setSummary(label);	
			return true;
		}
	};

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.catandbunny_wallpapper_settings);
        ListPreference backgroundPreference = (ListPreference) getPreferenceScreen().findPreference("selected_background");
        // With no stored value yet, the first entry is chosen, so getEntry on the next line has a
        // label to show.
        if (backgroundPreference.getValue() == null) {backgroundPreference.setValueIndex(0);}
        backgroundPreference.setSummary(backgroundPreference.getEntry());
        backgroundPreference.setOnPreferenceChangeListener(backgroundCheckListener);
        
        String appId = "wp-catandbunnyfree";
        CrossPromoLogic cpl = CrossPromoLogic.getInstance();
        // initialize must run before the saved set is read or replaced below.
        cpl.initialize(appId, this);
        
        // Seeds a starting set on first use, so the settings list read after this comes from a set
        // that is not null.
        if (cpl.getCrossPromoSet() == null) {
        	cpl.saveCrossPromoSet(CrossPromoSet.initial(appId));
        }
        
		if (cpl.ifDownloadNewData()) {
			cpl.downloadData();
		}
        
        // Adds one LinkPreference per item, in list order, each given the item's local icon,
        // remote icon, title and target URL.
        List<CrossPromoItem> items = cpl.getCrossPromoSet().settings;
        for(CrossPromoItem cpi : items) {	
        	LinkPreference lp = new LinkPreference(this);
        	lp.setIconId(cpi.ico_local);
        	lp.setIconUrl(cpi.ico_url);
        	lp.setLabel(cpi.title);
        	lp.setUrl(cpi.url);
        	getPreferenceScreen().addPreference(lp);
        }
        //add link to other apps
        IconPreference otherFunnyScreen = new IconPreference(getApplicationContext());
        otherFunnyScreen.setSummary(R.string.download_for_free);
        otherFunnyScreen.setTitle(R.string.view_other_apps);
        otherFunnyScreen.setKey("otherFunnyApps");
        otherFunnyScreen.setIconPref(getResources().getDrawable(R.drawable.en_generic_rgb_wo_60));
        otherFunnyScreen.setOnPreferenceClickListener(otherFunnyClick);
        getPreferenceScreen().addPreference(otherFunnyScreen);
        
        
        //add trademark info
        PreferenceCategory trademark = new PreferenceCategory(getApplicationContext());
        trademark.setKey("trademark");
        trademark.setLayoutResource(R.layout.textview_preferencecategory);
        trademark.setTitle(R.string.trade_mark);
        getPreferenceScreen().addPreference(trademark);
        
        // The offer-wall unit is initialized here, before both showOfferWall calls, including the
        // one in onBackPressed.
        MobileCore.init(this, getString(R.string.mobilecore_id), MobileCore.LOG_TYPE.PRODUCTION, MobileCore.AD_UNITS.OFFERWALL);
        MobileCore.showOfferWall(this, null, true);
}

@Override
	public View onCreateView(String name, Context context, AttributeSet attrs)
	{
		return super.onCreateView(name, context, attrs);
	}

@Override
	public void onDestroy() {
	   super.onDestroy();
	}
	
	/*
	 * Called when the 'back' button is pressed.
	 */
	@Override
	public void onBackPressed() {
		// Back does not close the screen by itself; finish runs only from the offer wall's
		// confirmation callback.
		MobileCore.showOfferWall(this, new CallbackResponse() {
			
			@Override
			public void onConfirmation(TYPE type) {
				CatAndBunnyPreferenceActivity.this.finish();
				
			}
		});
	}
}
