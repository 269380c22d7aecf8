/*
 * Tests the wallpaper on a 480x800 dp screen. It checks that the first run prepares every frame at
 * screen size and then draws the chosen background, and that a second engine made during
 * preparation does not take the first engine's progress. It also checks that an unwritable frame
 * shows the problem and keeps firstrun set. The last two tests cover the screen size key and the
 * shapes in the resize table. Each host draws into a bitmap, so pixels and post counts can be
 * checked.
 */
package pl.oblevia.catandbunnyfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import pl.oblevia.catandbunnyfree.scaleandcrop.ScaleAndCropParams;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
public class WallpaperTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

	@Test
	public void firstRunPreparesTheFramesThenLaterEnginesAnimateAtOnce() throws Exception {
		// Without a folder the host only counts posts and saves nothing.
		WallpaperHost first = new WallpaperHost(480, 800, null);
		// One idle with no time passing is enough for the first post, the pending text.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("the pending text shows before any progress", first.posts > 0);
		WallpaperHost.runUntil(() -> !preferences.getBoolean("firstrun", true), 60000);
		assertFalse(preferences.getBoolean("firstrun", true));
		WallpaperHost.runUntil(() -> false, 200);
		BitmapFactory.Options size = new BitmapFactory.Options();
		size.inJustDecodeBounds = true;
		for (String name : Consts.filesToScaleAndCrop) {
			BitmapFactory.decodeFile(context.getFileStreamPath(name).getPath(), size);
			// Only the product is compared, so a portrait 480x800 frame and a landscape 800x480
			// frame both give 384000.
			assertEquals(name, 480 * 800, size.outWidth * size.outHeight);
		}
		// the pending text, a progress for each file, the finished text, then frames of the blue background
		assertTrue(first.posts > Consts.filesToScaleAndCrop.size() + 2);
		int pixel = first.screen.getPixel(10, 10);
		// At this corner the default background is more blue than red, and the second background
		// below is more red than blue.
		assertTrue(Color.blue(pixel) > Color.red(pixel));
		first.engine.onDestroy();

		// The choice is committed before the new engine is made, so that the engine reads it when
		// it starts.
		preferences.edit().putString("selected_background", "second").commit();
		WallpaperHost later = new WallpaperHost(480, 800, null);
		// firstrun is already cleared, so the new engine should post within a second without
		// preparing again.
		WallpaperHost.runUntil(() -> later.posts > 0, 1000);
		pixel = later.screen.getPixel(10, 10);
		assertTrue(Color.red(pixel) > Color.blue(pixel));
	}

	@Test
	public void anEngineCreatedWhileTheFramesArePreparedLeavesTheFirstEngineItsProgress() throws Exception {
		// Both hosts share one service, like a home screen and a preview on one device.
		CatAndBunnyWallpaperService service = Robolectric.setupService(CatAndBunnyWallpaperService.class);
		WallpaperHost home = new WallpaperHost(service, 480, 800, null);
		WallpaperHost preview = new WallpaperHost(service, 480, 800, null);
		WallpaperHost.runUntil(() -> !preferences.getBoolean("firstrun", true), 60000);
		WallpaperHost.runUntil(() -> false, 200);
		preview.engine.onDestroy();
		// the pending text, a progress for each file, the finished text, then frames
		assertTrue(home.posts > Consts.filesToScaleAndCrop.size() + 2);
	}

	@Test
	public void aFrameThatCannotBeWrittenShowsTheProblemAndKeepsFirstRun() throws Exception {
		// A directory at the first frame's path makes writing that file fail, so the task stops at
		// its first file.
		context.getFileStreamPath(Consts.filesToScaleAndCrop.get(0)).mkdirs();
		new WallpaperHost(480, 800, null);
		WallpaperHost.runUntil(() -> ShadowToast.shownToastCount() == 2, 10000);
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals(context.getString(R.string.app_files_scaleandcrop_problem), ShadowToast.getTextOfLatestToast());
		// firstrun stays set, so preparation is tried again on the next start.
		assertTrue(preferences.getBoolean("firstrun", true));
	}

	@Test
	public void sizeKeyIsTheScreenInPortraitOrWithTheNavigationBarAdded() {
		assertEquals(new Point(480, 800), Consts.getResSizePoint(context));
		RuntimeEnvironment.setQualifiers("w360dp-h592dp-xxhdpi");
		// xxhdpi is 3 px per dp: 360 dp gives 1080 px and 592 dp gives 1776 px, which is 144 px
		// short of the expected 1920.
		assertEquals(new Point(1080, 1920), Consts.getResSizePoint(context));
		RuntimeEnvironment.setQualifiers("w640dp-h360dp-land-xhdpi");
		// In landscape the key is given in portrait: 640 by 360 dp at 2 px per dp is 1280x720,
		// reported as 720x1280.
		assertEquals(new Point(720, 1280), Consts.getResSizePoint(context));
		RuntimeEnvironment.setQualifiers("w592dp-h312dp-land-xhdpi");
		// 592 by 312 dp gives 1184x624 px, and the expected short side is 720, which is 96 px
		// more.
		assertEquals(new Point(720, 1184), Consts.getResSizePoint(context));
		RuntimeEnvironment.setQualifiers("w400dp-h400dp-mdpi");
		// The square mdpi screen of 400x400 px still maps to the 480x800 key.
		assertEquals(new Point(480, 800), Consts.getResSizePoint(context));
	}

	@Test
	public void eachScreenSizeKeepsTheSourceShapeAndIsCroppedToTheScreensShape() {
		for (Point screen : Consts.resizeConsts.keySet()) {
			ScaleAndCropParams params = Consts.resizeConsts.get(screen);
			// Scaling must keep the source's shape to within 1 px; e.g. a 1000x1600 source scaled
			// to width 600 needs height 960.
			assertEquals(screen.toString(), params.scaledWidth * Consts.sourceSizePoint.y / (double) Consts.sourceSizePoint.x, params.scaledHeight, 1);
			// the frame is drawn stretched to the screen, so it needs the screen's shape
			assertEquals(screen.toString(), (params.scaledWidth - params.cropLeft - params.cropRight) * screen.y,
					(params.scaledHeight - params.cropTop - params.cropBottom) * screen.x);
		}
	}
}
