// Stand-in for the Google AdMob ads SDK, which no registry here serves: only what CrackerSettings uses.
package com.google.ads;

/** A generic ad request. */
public class AdRequest {
	/** Why no ad came. */
	public enum ErrorCode {
		NO_FILL
	}
}
