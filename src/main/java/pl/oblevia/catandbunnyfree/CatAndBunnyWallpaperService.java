/*
 * Runs a live wallpaper that plays a frame-by-frame animation from JPEG files in app-private
 * storage, with one engine per wallpaper instance. On the first run, keyed by the "firstrun"
 * preference, the engine starts a ScaleAndCropTask that is connected to the service and shows a
 * progress screen. The service receives the task's callbacks and forwards them to the engine held
 * in _engine. When the task succeeds, the flag is cleared, filesOnDevice is set and drawing
 * starts; on later runs frames are loaded straight away. Each frame is drawn through a Handler:
 * draw paints the bitmap loaded earlier, advances the frame index, loads the next file, and
 * reposts itself after that frame's delay while visible.
 */
package pl.oblevia.catandbunnyfree;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Locale;

import pl.oblevia.catandbunnyfree.scaleandcrop.ScaleAndCropTask;
import pl.oblevia.catandbunnyfree.scaleandcrop.ScaleAndCropTaskInterface;

public class CatAndBunnyWallpaperService extends WallpaperService implements ScaleAndCropTaskInterface{
	private CatAndBunnyWallpaperEngine _engine;
	/**
	 * Vertical anchoring modes for drawHvAlignedText.
	 */
	public enum TextVertAlign {
	    Top,
	    Middle,
	    Baseline, //< Aligned with bottom edge of the baseline of the first line
	    Bottom
	};

	@Override
	public Engine onCreateEngine() {
		// The most recently created engine is kept. The scale-and-crop callbacks below draw to it,
		// unless a running task has pointed it back at the engine that started that task.
		_engine = new CatAndBunnyWallpaperEngine();
	    return _engine;
	}
	
	/**
	 * Draws text aligned horizontally to horiz_align point, and vertically according to vert_align.
	 */
	private static void drawHvAlignedText(Canvas c, float x, float y, String text, Paint p, Paint.Align horiz_align, TextVertAlign vert_align)
	{
	    // Sets the alignment on the Paint that is passed in, so the setting stays on that shared
	    // Paint for later drawing.
	    p.setTextAlign(horiz_align); // Horizontal Alignment
	    Rect bounds = new Rect();
	    p.getTextBounds(text, 0, text.length(), bounds);

	    // Vertical alignement
	    switch(vert_align)
	    {
	        // Bounds are measured relative to the baseline, so top is negative. Example: top -70
	        // and height 80 (bottom 10). Top gives y+70, so the text's top edge sits at y. Middle
	        // gives y+70-40 = y+30. Bottom gives y-(80-70) = y-10, so the lowest pixel sits at y.
	        case Top:
	            y = y - bounds.top;
	            break;

	        case Middle:
	            y = y - bounds.top - bounds.height() / 2;
	            break;

	        case Baseline:
	            // Do nothing
	            break;

	        case Bottom:
	        	y = y - (bounds.height() + bounds.top);
	            break;
	    }
	    c.drawText(text, x, y, p);
	}
	/**
	 * Implements the frame-animated wallpaper.
	 */
	public class CatAndBunnyWallpaperEngine extends Engine {
		private ScaleAndCropTask task;
		private final Handler handler = new Handler();
		/**
		 * Draws only once frames exist. Exceptions are printed, and draw reposts only after a
		 * normal return, so an exception stops the loop until a later visibility change posts it
		 * again.
		 */
		private final Runnable drawRunner = new Runnable() {
			@Override
			public void run() {
				if (filesOnDevice) {
				  try {
						draw();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
		/**
		 * Posted before the task executes, so the pending message shows at 0% before the first
		 * progress callback.
		 */
		private final Runnable drawStartDownloadRunner = new Runnable() {
			@Override
			public void run() {
				  try {
						drawProgress(getString(R.string.app_files_scaleandcrop_pending),0);
					} catch (Exception e) {
						e.printStackTrace();
					}
			}
		};
				
		private boolean visible = true;
		
		/**
		 * Stays false until frames are ready; both drawRunner and draw check it before touching
		 * the surface.
		 */
		private Boolean filesOnDevice=false;
	    
	    /**
	     * Zero-based index into a row of frameAnimationTimes; the file name uses this index plus
	     * one.
	     */
	    private int currentFrame = 0;
		/**
		 * Holds the frame the next draw will paint; it is always loaded one step ahead.
		 */
		private Bitmap animationBitmap = null;
		private Paint paint = new Paint();
		private String selectedBackground="first";
		private int screenWidth;
		private int screenHeight;
		
		/**
		 * Reads the chosen background and the display size; onSurfaceChanged later replaces the
		 * size with the surface size. The stroke style set here is switched to fill by
		 * drawProgress.
		 */
		public CatAndBunnyWallpaperEngine() {
			selectedBackground = PreferenceManager.getDefaultSharedPreferences(CatAndBunnyWallpaperService.this).getString("selected_background", "first");
			paint.setAntiAlias(true);
	        paint.setColor(Color.argb(128, 128, 255, 255));
	        paint.setStyle(Paint.Style.STROKE);
	        paint.setStrokeJoin(Paint.Join.ROUND);
	        paint.setStrokeWidth(10f);
	        
		    WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		    Display display = wm.getDefaultDisplay();
		    screenWidth = display.getWidth();
		    screenHeight =  display.getHeight();
	}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			try {
				// "firstrun" defaults to true and is set to false only after a successful task, so
				// a failed or cancelled task runs again when the next engine is created.
				boolean isFirstRun = PreferenceManager.getDefaultSharedPreferences(CatAndBunnyWallpaperService.this).getBoolean("firstrun", true);
				if (isFirstRun) {
					this.task = new ScaleAndCropTask() {
						// Points the service's callbacks at the engine that started this task.
						@Override
						protected void onProgressUpdate(Integer... values) {
							_engine = CatAndBunnyWallpaperEngine.this;
							super.onProgressUpdate(values);
						}

						@Override
						protected void onPostExecute(Boolean result) {
							_engine = CatAndBunnyWallpaperEngine.this;
							super.onPostExecute(result);
						}
					};
					// Connects before execute, so the service's callbacks have a receiver from the
					// first progress update.
					this.task.connect(CatAndBunnyWallpaperService.this);
					handler.post(drawStartDownloadRunner);
					this.task.execute();
				} else {
					// Frames are already prepared, so the current frame is loaded now and the
					// first draw has a bitmap.
					filesOnDevice = true;
					prepareBitmap();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onDestroy() {
			// Cancels only a task that is still running and not already cancelled.
			if (task != null  && (!task.isCancelled()) && task.isRunning()) { 
				task.cancel(true);
			}
			super.onDestroy();
		}
		
		
		// Loads the current animation frame into the bitmap and returns the time it took (0 if no frame file is selected)
		private long prepareBitmap() throws IOException {
			long milisStart = Calendar.getInstance().getTimeInMillis();
			InputStream inp = null;
			String filename = null;
		    try
		     {
		        // Get correct frame ;)
			    if (selectedBackground.equalsIgnoreCase("first")) {
			    	// Example: background "first" with currentFrame 4 gives the file numbered
			    	// 00005 of animation 1.
			    	filename = String.format(Locale.getDefault(), "animacja%d_Comp 1_%s.jpg",1, String.format("%05d", currentFrame + 1));
			    } 
			    if (selectedBackground.equalsIgnoreCase("second")) {
			    	filename = String.format(Locale.getDefault(), "animacja%d_Comp 1_%s.jpg",2, String.format("%05d", currentFrame + 1));
			    }
			
		      // For a background other than "first" or "second" no file is opened, 0 is returned,
		      // and the previous bitmap stays.
		      if(null != filename && filename.length()>0)
		      {
		   
		    	  inp = openFileInput(filename);
		  		  animationBitmap = BitmapFactory.decodeStream(inp);
		      }
		      else
		      {
		    	  return 0;
		      }
		    }
		    catch (Exception ex)
		    {
		        // not insterested really ;)
		        ex.printStackTrace();
		    }
		    finally {
		    	// Closes the stream whether decoding succeeded or threw.
		    	if (inp != null) {
		    		try {
						inp.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
		    	}
		    }
		     
		    long milisEnd = Calendar.getInstance().getTimeInMillis();
		    // Elapsed milliseconds; every caller in this class ignores the value.
		    return milisEnd - milisStart;

		}
		@Override
		public void onVisibilityChanged(boolean visible) {
			try {
				this.visible = visible;
				// Restarts drawing when shown and re-reads the background so a change in settings
				// applies. The bitmap already loaded is drawn first, and the new choice takes
				// effect from the next loaded frame.
				if (visible) {
					handler.post(drawRunner);
					selectedBackground  = PreferenceManager.getDefaultSharedPreferences(CatAndBunnyWallpaperService.this).getString("selected_background", "first");
				} else {
					// Drops any queued frame so nothing is drawn while hidden.
					handler.removeCallbacks(drawRunner);
				}
			} catch (Exception ex) {
				
			}
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			// Clearing visible stops draw from rescheduling itself.
			this.visible = false;
			handler.removeCallbacks(drawRunner);
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format,
				int width, int height) {
			// Later drawing uses the real surface size instead of the display size read in the
			// constructor.
			screenWidth = width;
			screenHeight = height;
			super.onSurfaceChanged(holder, format, width, height);
		}

		/*
		 * Draw one frame of the animation. This method gets called repeatedly by
		 * posting a delayed Runnable.
		 */
		private void draw() {
			if (filesOnDevice) {
				SurfaceHolder holder = getSurfaceHolder();
				Canvas c = null;
				// Removes any queued frame, so only one chain of redraws runs even if drawRunner
				// was posted twice.
				handler.removeCallbacks(drawRunner);
				try {
					c = holder.lockCanvas();
					drawPattern(c);
				} finally {
					if (c != null) {
						holder.unlockCanvasAndPost(c);
					}
				}
				// Reschedule the next redraw
				if (visible) {
					// Looks up the delay for the frame that drawPattern just advanced to; at 83 ms
					// a frame this gives about 12 frames per second.
					int animationIndex=0;
					if (selectedBackground.equalsIgnoreCase("first")) {
						animationIndex=0;
					}
					if (selectedBackground.equalsIgnoreCase("second")) {
						animationIndex=1;
					}
					if (selectedBackground.equalsIgnoreCase("third")) {
						animationIndex=2;
					}
					
					int nextTime = Consts.frameAnimationTimes[animationIndex][currentFrame];
					handler.postDelayed(drawRunner, nextTime);
				}
			}
		}

		// Draws the progress percentage and an info message instead of the animation
		private void drawProgress(Object info, Integer progress) {
			SurfaceHolder holder = getSurfaceHolder();
			// The holder can be null before a surface exists; then nothing is drawn.
			if (holder != null)  { 
				Canvas c = null;
				// Stops the animation loop while progress is shown; after success it restarts
				// through onVisibilityChanged.
				handler.removeCallbacks(drawRunner);
				try {
					c = holder.lockCanvas();
					paint.setStyle(Paint.Style.FILL);
					paint.setAntiAlias(true);
					// Clears to transparent before drawing text over it.
					c.drawColor(0,android.graphics.PorterDuff.Mode.CLEAR);
					
								
					String infoMessage = info.toString();
					paint.setTextSize(100);
					// Example on a 1080x1920 surface: the percentage is top-anchored at (540, 480)
					// and the message ends at y 960.
					drawHvAlignedText(c,(screenWidth/2),(screenHeight/4),progress+"%", this.paint,Paint.Align.CENTER, TextVertAlign.Top);
					paint.setTextSize(20);
					drawHvAlignedText(c,(screenWidth/2),(screenHeight/2),infoMessage, this.paint,Paint.Align.CENTER, TextVertAlign.Bottom);
					
				} finally {
					if (c != null) {
						holder.unlockCanvasAndPost(c);
					}
				}
			}
		}


		private void drawPattern(Canvas canvas) {
			// Keeps the bitmap loaded earlier, before the index advances and the next file
			// replaces it.
			Bitmap bmp = animationBitmap;
			// number is the last valid frame index: 24 for "first" (25 delays) and 29 for "second"
			// (30 delays); after it the index wraps to 0.
			int number = 0;
		    if (selectedBackground.equalsIgnoreCase("first")) {
		    	number = Consts.frameAnimationTimes[0].length-1;
		    } 
		    if (selectedBackground.equalsIgnoreCase("second")) {
		    	number = Consts.frameAnimationTimes[1].length-1;
		    }
		    if (selectedBackground.equalsIgnoreCase("third")) {
		    	number = Consts.frameAnimationTimes[2].length-1;
		    }
			
			if (currentFrame < number) {
				currentFrame++;
			} else {
				currentFrame = 0;
			}
			// Stretches the bitmap over the whole surface without keeping its aspect ratio; a null
			// source rect means the whole bitmap is used.
			Rect dstRect = new Rect(0, 	0 , screenWidth, screenHeight);
	        if (bmp != null) {
	        	canvas.drawBitmap(bmp, null, dstRect, 	null);
	        }
	        // Loads the next frame after painting, so file reading happens between frames and not
	        // before the current paint.
	        try {
				prepareBitmap();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		}
	}

	@Override
	public void scaleAndCropFinished(Boolean success) {
		// On success this shows 100%, loads the first frame, saves firstrun as false, sets
		// filesOnDevice and calls onVisibilityChanged(true) to start the loop. On failure it shows
		// the problem text with 999 in place of a percentage, plus a toast, and firstrun stays
		// true.
		if (success) {
			  _engine.drawProgress(getString(R.string.app_files_scaleandcrop_finished),100);
			  try {
					_engine.prepareBitmap();
				} catch (IOException e) {
					e.printStackTrace();
				}
			  
			//If works change preference...
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean("firstrun", false);
			// commit writes synchronously, so the flag is on disk before drawing starts.
			editor.commit();
			_engine.filesOnDevice = true;
			  _engine.onVisibilityChanged(true);
		} else {
			_engine.drawProgress(getString(R.string.app_files_scaleandcrop_problem), 999);
			Toast.makeText(getApplicationContext(), getString(R.string.app_files_scaleandcrop_problem), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void scaleAndCropError(String error) {
		// Shows the error as a toast only; the progress screen is not redrawn.
		Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
		
	}

	@Override
	public void scaleAndCropProgress(Integer progress) {
		// Each progress value redraws the whole progress screen with the pending message.
		_engine.drawProgress(getString(R.string.app_files_scaleandcrop_pending), progress );
	}
}
