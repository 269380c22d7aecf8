/*
 * Checks the settings screen that CatAndBunnyPreferenceActivity builds. Choosing a background must
 * update both the summary and the stored value, the row at index 1 must open the developer page,
 * and back must finish the activity. Each test gets a freshly set-up activity from the field
 * initializers.
 */
package pl.oblevia.catandbunnyfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private final CatAndBunnyPreferenceActivity activity = Robolectric.setupActivity(CatAndBunnyPreferenceActivity.class);
	private final PreferenceScreen screen = activity.getPreferenceScreen();

	@Test
	public void backgroundSummaryFollowsTheChoiceThatTheWallpaperReads() {
		Preference background = screen.findPreference("selected_background");
		assertEquals("First", background.getSummary());
		// Clicking row 0 opens the list dialog, and idling lets it show before the latest dialog
		// is read.
		screen.onItemClick(activity.getListView(), null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
		// Idling again lets the choice be stored and the summary refreshed before the asserts.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Second", background.getSummary());
		// The stored value is the lowercase entry value, while the summary shows the entry label.
		assertEquals("second", PreferenceManager.getDefaultSharedPreferences(activity).getString("selected_background", "first"));
	}

	@Test
	public void otherAppsOpensTheDeveloperPage() {
		screen.onItemClick(activity.getListView(), null, 1, 1);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("https://play.google.com/store/apps/developer?id=Sample+Developer", intent.getDataString());
	}

	@Test
	public void backFinishesWhenTheOfferWallConfirms() {
		// isFinishing is read right after the press with no looper idling, so the finish must
		// happen within the call.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}
}
