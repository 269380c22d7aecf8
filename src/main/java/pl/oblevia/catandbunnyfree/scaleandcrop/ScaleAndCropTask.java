/*
 * Turns every name in Consts.filesToScaleAndCrop into a screen-sized JPEG. Each asset is decoded,
 * scaled and cropped with the params picked by the screen's size key, then written to private
 * files under the same name. connect must come before execute, since doInBackground reads the
 * context and the callbacks use the listener. A percentage is published after each file, and the
 * first failure ends the run with its message kept for onPostExecute.
 */
package pl.oblevia.catandbunnyfree.scaleandcrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import pl.oblevia.catandbunnyfree.Consts;

/**
 * Scales and crops every source frame from the assets to this screen's size and saves it as
 * JPEG under the same name in the app's private files.
 */
public class ScaleAndCropTask extends AsyncTask<Void, Integer, Boolean> {
	private Context context;
	private ScaleAndCropTaskInterface listener;
	private String error;

	/**
	 * The bounded type makes one object supply both the Context for assets and files and the
	 * listener for reports.
	 */
	public <T extends Context & ScaleAndCropTaskInterface> void connect(T service) {
		this.context = service;
		this.listener = service;
	}

	public boolean isRunning() {
		return getStatus() == Status.RUNNING;
	}

	@Override
	protected Boolean doInBackground(Void... nothing) {
		// One params object fixes the scaled size and crop for every file in this run.
		ScaleAndCropParams params = Consts.resizeConsts.get(Consts.getResSizePoint(context));
		int done = 0;
		for (String name : Consts.filesToScaleAndCrop) {
			if (isCancelled()) {
				return false;
			}
			try (InputStream in = context.getAssets().open(name)) {
				Bitmap source = BitmapFactory.decodeStream(in);
				if (source == null) {
					throw new IOException("Can't read " + name);
				}
				Bitmap scaled = Bitmap.createScaledBitmap(source, params.scaledWidth, params.scaledHeight, true);
				// The kept width is the scaled width minus both side crops; e.g. scaled 600 wide
				// with 60 cut from each side leaves 480.
				Bitmap cropped = Bitmap.createBitmap(scaled, params.cropLeft, params.cropTop,
						params.scaledWidth - params.cropLeft - params.cropRight,
						params.scaledHeight - params.cropTop - params.cropBottom);
				// MODE_PRIVATE replaces any file of the same name left by an earlier run.
				try (OutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE)) {
					cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
				}
			} catch (IOException e) {
				// Kept so that onPostExecute, on the main thread, can report it before the false
				// result.
				error = e.toString();
				return false;
			}
			done++;
			// Integer percent: with 7 files the third gives 3*100/7 = 42, and the last gives
			// exactly 100 because done then equals the size.
			publishProgress(done * 100 / Consts.filesToScaleAndCrop.size());
		}
		return true;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		listener.scaleAndCropProgress(values[0]);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (error != null) {
			listener.scaleAndCropError(error);
		}
		listener.scaleAndCropFinished(result);
	}
}
