// Stand-in for the Google AdMob ads SDK, which no registry here serves: only what CrackerSettings uses.
package com.google.ads;

/** The size of a banner. */
public class AdSize {
	public static final AdSize BANNER = new AdSize();
}
