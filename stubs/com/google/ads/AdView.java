// Stand-in for the Google AdMob ads SDK, which no registry here serves: only what CrackerSettings uses.
package com.google.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * An empty banner view. There is no ad server here, so loadAd answers as a network with no ad
 * would: once loadAd has returned, the listener hears onFailedToReceiveAd on the main thread.
 */
public class AdView extends View implements Ad {
	private AdListener listener;

	public AdView(Activity activity, AdSize size, String adUnitId) {
		super(activity);
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onFailedToReceiveAd(AdView.this, AdRequest.ErrorCode.NO_FILL);
			}
		});
	}
}
