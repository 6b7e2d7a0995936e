// Stand-in for the Google AdMob ads SDK, which no registry here serves: only what CrackerSettings uses.
package com.google.ads;

/** What an ad callback is about: here always the AdView that asked. */
public interface Ad {
}
