/*
 * Holds static tables for the animation and the resize step: per-frame delays, the names of the
 * frame files to prepare, and scale-and-crop parameters keyed by screen size. getResSizePoint
 * matches the current display to one of those keys and falls back to 480x800. The row lengths of
 * frameAnimationTimes, 25 and 30, equal the number of file names built for each animation.
 */
package pl.oblevia.catandbunnyfree;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

import pl.oblevia.catandbunnyfree.scaleandcrop.ScaleAndCropParams;

public class Consts {
	/** This is original image size - witchout any resize / cropping */
	public static Point sourceSizePoint = new Point(800,1280);
	/** 
	 * Frame times in milis = 1000/fps, animation is made on 12FPS
	 **/
	public static int[][] frameAnimationTimes =  new int[2][];
	static {
		// first animation
		frameAnimationTimes[0] = new int[25];
		// 83 ms is 1000/12 rounded down, matching 12 frames per second.
		Arrays.fill(frameAnimationTimes[0], 83);
		//second animation
		frameAnimationTimes[1] = new int[30];
		Arrays.fill(frameAnimationTimes[1], 83);
	}
	
	/**
	 *  Must be prepared for each aimation stiched separately
	 */
	public static ArrayList<String> filesToScaleAndCrop;
	static {
		// Names use five-digit numbers from 1, for example i=7 gives "animacja1_Comp 1_00007.jpg".
		// The loops add 25 and 30 names, the same as the row lengths.
		filesToScaleAndCrop = new ArrayList<String>();
		// For first background
		for (int i=1;i<26;i++) {
			filesToScaleAndCrop.add("animacja1_Comp 1_"+String.format("%05d", i) +".jpg");
		}
		
		
		// For second background
		for (int i=1;i<31;i++) {
			filesToScaleAndCrop.add("animacja2_Comp 1_"+String.format("%05d", i) +".jpg");
		}
		
	}
	
	/**
	 * Point compares width and height by value, so lookups with a new Point find these entries.
	 */
	public static Hashtable<Point,ScaleAndCropParams> resizeConsts= new Hashtable<Point,ScaleAndCropParams>();
	static {
		//				 screen size -> scale and crop parameters
		resizeConsts.put(new Point(1080,1920),new ScaleAndCropParams(800, 1280, 40, 40, 0, 0));
		resizeConsts.put(new Point(720,1280),new ScaleAndCropParams(800, 1280, 40, 40, 0, 0));
		resizeConsts.put(new Point(720,1184),new ScaleAndCropParams(800, 1280, 40, 40, 48, 48));
		resizeConsts.put(new Point(600,1024),new ScaleAndCropParams(648, 1037, 24, 24, 0, 13));
		resizeConsts.put(new Point(540,960),new ScaleAndCropParams(600, 960, 30, 30, 0, 0));
		resizeConsts.put(new Point(480,854),new ScaleAndCropParams(536, 858, 28, 28, 0, 4));
		resizeConsts.put(new Point(480,800),new ScaleAndCropParams(536, 858, 28, 28, 29, 29));
		resizeConsts.put(new Point(320,480),new ScaleAndCropParams(336, 538, 8, 8, 29, 29));
		resizeConsts.put(new Point(240,400),new ScaleAndCropParams(256, 410, 8, 8, 5, 5));
		resizeConsts.put(new Point(240,320),new ScaleAndCropParams(240, 384, 0, 0, 32, 32));
	}
	
	public static Point getResSizePoint(Context context) 
	{
		Point p;
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();		
		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();
		
		// Landscape is treated as the isTablet case; width and height are swapped so the lookup
		// keys stay in portrait order.
		boolean isTablet = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// 48 dp in pixels, for example 96 at density 2.0. The second lookup adds this to the
		// height. For example, 600x976 at density 1.0 matches the 600x1024 key.
		int hNav = (int) (48 * metrics.density);
		
		if (!isTablet) {
			p = new Point(screenWidth,screenHeight);
			if (resizeConsts.containsKey(p)) {
				return p;
			}
			p = new Point(screenWidth,screenHeight+hNav);
			if (resizeConsts.containsKey(p)) {
				return p;
			}
		} else {
			p = new Point(screenHeight,screenWidth);
			if (resizeConsts.containsKey(p)) {
				return p;
			}
			p = new Point(screenHeight+hNav,screenWidth);
			if (resizeConsts.containsKey(p)) {
				return p;
			}
		}
		
		// Any display that matches no key uses the 480x800 parameters.
		return new Point(480,800);
	}
}
