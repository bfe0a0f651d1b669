// Stand-in for AdMob's banner sizes (an ad service, not rebuilt).
package com.google.ads;

public class AdSize {
	/** The standard banner. */
	public static final AdSize BANNER = new AdSize();
}
