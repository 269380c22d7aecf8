/* Stand-in for the ad SDK's callback, which can't be had here: told when the offer wall is done. */
package com.ironsource.mobilcore;

public interface CallbackResponse {
	enum TYPE { CLOSED }

	void onConfirmation(TYPE type);
}
