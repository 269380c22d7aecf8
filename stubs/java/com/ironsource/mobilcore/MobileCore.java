/*
 * Stand-in for the ad SDK's MobileCore, which can't be had here. It shows no ads: where a
 * callback is given, the offer wall counts as closed at once and confirms.
 */
package com.ironsource.mobilcore;

import android.app.Activity;

public class MobileCore {
	public enum LOG_TYPE { PRODUCTION }

	public enum AD_UNITS { OFFERWALL }

	public static void init(Activity activity, String appId, LOG_TYPE logType, AD_UNITS... adUnits) {
	}

	public static void showOfferWall(Activity activity, CallbackResponse callback) {
		showOfferWall(activity, callback, false);
	}

	public static void showOfferWall(Activity activity, CallbackResponse callback, boolean force) {
		if (callback != null) {
			callback.onConfirmation(CallbackResponse.TYPE.CLOSED);
		}
	}
}
