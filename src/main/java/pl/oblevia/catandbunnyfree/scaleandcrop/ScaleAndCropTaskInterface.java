package pl.oblevia.catandbunnyfree.scaleandcrop;

/** Receives the scale-and-crop task's reports on the main thread. */
public interface ScaleAndCropTaskInterface {
	void scaleAndCropProgress(Integer progress);

	void scaleAndCropFinished(Boolean success);

	void scaleAndCropError(String error);
}
