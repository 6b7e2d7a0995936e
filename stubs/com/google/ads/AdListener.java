// Stand-in for the Google AdMob ads SDK, which no registry here serves: only what CrackerSettings uses.
package com.google.ads;

/** The callbacks an AdView gives its listener. */
public interface AdListener {
	void onReceiveAd(Ad ad);

	void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error);

	void onPresentScreen(Ad ad);

	void onDismissScreen(Ad ad);

	void onLeaveApplication(Ad ad);
}
