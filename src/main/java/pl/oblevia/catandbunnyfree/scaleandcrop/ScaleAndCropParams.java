package pl.oblevia.catandbunnyfree.scaleandcrop;

/**
 * How a source frame becomes a screen's frame: scaled to scaledWidth x scaledHeight, then
 * cropped by the given pixels on each side.
 */
public class ScaleAndCropParams {
	public final int scaledWidth;
	public final int scaledHeight;
	public final int cropLeft;
	public final int cropRight;
	public final int cropTop;
	public final int cropBottom;

	public ScaleAndCropParams(int scaledWidth, int scaledHeight, int cropLeft, int cropRight, int cropTop, int cropBottom) {
		this.scaledWidth = scaledWidth;
		this.scaledHeight = scaledHeight;
		this.cropLeft = cropLeft;
		this.cropRight = cropRight;
		this.cropTop = cropTop;
		this.cropBottom = cropBottom;
	}
}
