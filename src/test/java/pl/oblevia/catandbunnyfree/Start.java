/*
 * Runs the app end to end under Robolectric and records what it shows. The settings are opened
 * twice, printing each row, what clicking it starts, and a PNG of the screen. Between the two
 * openings the test waits for the cross-promo download so that the second opening can show the
 * downloaded rows. Then the wallpaper is started twice, with every posted frame saved as a
 * numbered PNG and a summary line printed.
 */
package pl.oblevia.catandbunnyfree;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.DisplayMetrics;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import pl.oblevia.catandbunnyfree.crosspromo.CrossPromoLogic;

/**
 * The start: Robolectric plays Android. Opens the settings twice (choosing the background the
 * first time), then starts the wallpaper twice, and leaves what the screens show under
 * target/start/. -Dscreen takes Robolectric qualifiers, -Dbackground first or second.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	private final File out = new File("target/start");

	@Test
	public void start() throws Exception {
		// The qualifiers are set before any activity or service exists, so every screen and the
		// size key use this screen; the default is 480x800 dp.
		RuntimeEnvironment.setQualifiers(System.getProperty("screen", "w480dp-h800dp"));
		out.mkdirs();
		// Only the first opening picks a background; the second passes null and only reads.
		settings(1, System.getProperty("background", "first"));
		// The wait ends once a fresh set is saved or after 3 s, so a run that cannot reach the
		// server still goes on.
		WallpaperHost.runUntil(() -> !CrossPromoLogic.getInstance().ifDownloadNewData(), 3000);
		settings(2, null);
		wallpaper(1);
		wallpaper(2);
	}

	private void settings(int opening, String background) throws Exception {
		ActivityController<CatAndBunnyPreferenceActivity> controller = Robolectric.buildActivity(CatAndBunnyPreferenceActivity.class).setup();
		CatAndBunnyPreferenceActivity activity = controller.get();
		PreferenceScreen screen = activity.getPreferenceScreen();
		if (background != null) {
			// The dialog list is addressed by position, so the value is turned into its index
			// first.
			int index = ((ListPreference) screen.findPreference("selected_background")).findIndexOfValue(background);
			screen.onItemClick(activity.getListView(), null, 0, 0);
			shadowOf(activity.getMainLooper()).idle();
			((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, index, index);
		}
		// Runs the looper for a full second so that the choice is stored and icon fetches can land
		// before the rows are printed.
		WallpaperHost.runUntil(() -> false, 1000);
		System.out.println("settings, opening " + opening + ":");
		for (int i = 0; i < screen.getPreferenceCount(); i++) {
			Preference row = screen.getPreference(i);
			System.out.println("  " + row.getTitle() + " | " + row.getSummary() + (row.getIcon() != null ? " | icon" : ""));
			// Row 0 is left unclicked because clicking it opens the background dialog.
			if (i > 0) {
				screen.onItemClick(activity.getListView(), null, i, i);
				// getNextStartedActivity consumes the intent, so each click's line shows only what
				// that click started, or nothing.
				Intent started = shadowOf(activity).getNextStartedActivity();
				System.out.println("    click: " + (started == null ? "nothing" : started.getAction() + " " + started.getDataString()));
			}
		}
		System.out.println("  stored background: " + PreferenceManager.getDefaultSharedPreferences(activity).getString("selected_background", null));
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		View root = activity.getWindow().getDecorView();
		// The decor view is measured and laid out to the screen's pixel size by hand before it is
		// drawn into the bitmap.
		root.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
		Bitmap shot = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		WallpaperHost.savePng(shot, new File(out, "settings-" + opening + ".png"));
		activity.onBackPressed();
		System.out.println("  back: finishing " + activity.isFinishing());
		// Running the rest of the lifecycle ensures that the next opening starts from a new
		// activity.
		controller.pause().stop().destroy();
	}

	private void wallpaper(int run) throws Exception {
		File folder = new File(out, "wallpaper-" + run);
		folder.mkdirs();
		// Old PNGs are removed so that the folder holds only this run's frames, which the host
		// numbers from 001.
		for (File old : folder.listFiles()) {
			old.delete();
		}
		DisplayMetrics metrics = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		WallpaperHost host = new WallpaperHost(metrics.widthPixels, metrics.heightPixels, folder);
		// The start counts as done when firstrun is cleared or any toast shows, as on a problem,
		// with up to two minutes for frame preparation.
		WallpaperHost.runUntil(() -> !preferences.getBoolean("firstrun", true) || ShadowToast.shownToastCount() > 0, 120000);
		// Half a second more lets the engine post some frames.
		WallpaperHost.runUntil(() -> false, 500);
		// Hiding and then destroying the engine stops its drawing before the next start.
		host.engine.onVisibilityChanged(false);
		host.engine.onDestroy();
		BitmapFactory.Options size = new BitmapFactory.Options();
		// inJustDecodeBounds reads only the size without decoding pixels, so the first prepared
		// frame's dimensions can be printed.
		size.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(RuntimeEnvironment.getApplication().getFileStreamPath(Consts.filesToScaleAndCrop.get(0)).getPath(), size);
		System.out.println("wallpaper, start " + run + ": screen " + metrics.widthPixels + "x" + metrics.heightPixels
				+ ", " + host.posts + " pictures in " + folder + ", firstrun " + preferences.getBoolean("firstrun", true)
				+ ", toasts " + ShadowToast.shownToastCount() + " (" + ShadowToast.getTextOfLatestToast() + ")"
				+ ", prepared frame " + size.outWidth + "x" + size.outHeight);
	}
}
