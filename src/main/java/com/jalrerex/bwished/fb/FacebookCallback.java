package com.jalrerex.bwished.fb;

/**
 * Told when a Facebook logout begins and when it has finished.
 */
public interface FacebookCallback {
	void onLogoutBegin();

	void onLogoutFinish();
}
