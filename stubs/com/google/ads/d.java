// Stand-in for AdMob's banner sizes (an ad service, not rebuilt).
package com.google.ads;

public class d {
	/** The standard banner. */
	public static final d b = new d();
}
