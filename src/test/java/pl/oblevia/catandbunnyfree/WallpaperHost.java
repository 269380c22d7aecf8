package pl.oblevia.catandbunnyfree;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.Surface;

import com.android.internal.view.BaseSurfaceHolder;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Plays Android's part for the wallpaper: creates the service and its engine, hands the engine a
 * surface over a Bitmap and shows it. With a folder, each posted canvas is saved there as a PNG.
 */
class WallpaperHost extends Surface {
	final Bitmap screen;
	final WallpaperService.Engine engine;
	private final File folder;
	int posts;

	WallpaperHost(int width, int height, File folder) throws Exception {
		this(Robolectric.setupService(CatAndBunnyWallpaperService.class), width, height, folder);
	}

	WallpaperHost(CatAndBunnyWallpaperService service, int width, int height, File folder) throws Exception {
		this.folder = folder;
		screen = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		engine = service.onCreateEngine();
		BaseSurfaceHolder holder = (BaseSurfaceHolder) engine.getSurfaceHolder();
		holder.mSurface = this;
		holder.setSurfaceFrameSize(width, height);
		Field drawingAllowed = WallpaperService.Engine.class.getDeclaredField("mDrawingAllowed");
		drawingAllowed.setAccessible(true);
		drawingAllowed.setBoolean(engine, true);
		engine.onCreate(holder);
		engine.onSurfaceCreated(holder);
		engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, width, height);
		engine.onVisibilityChanged(true);
	}

	@Override
	public Canvas lockCanvas(Rect dirty) {
		return new Canvas(screen);
	}

	@Override
	public Canvas lockHardwareCanvas() {
		return new Canvas(screen);
	}

	@Override
	public void unlockCanvasAndPost(Canvas canvas) {
		posts++;
		if (folder != null) {
			savePng(screen, new File(folder, String.format("%03d.png", posts)));
		}
	}

	static void savePng(Bitmap picture, File file) {
		try (OutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Lets the main looper, its clock and the background tasks run until done or the time is up. */
	static void runUntil(BooleanSupplier done, long millis) throws InterruptedException {
		long deadline = System.currentTimeMillis() + millis;
		while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
	}
}
