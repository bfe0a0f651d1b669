/*
 * Background thread that builds a fresh ad request on the host's activity, then sends message 2 to
 * the tabbed activity's handler.
 */
package com.jalrerex.bwished.activities;

import com.google.ads.AdRequest;

final class LoadAdThread extends Thread {
    private TabsHandler host;
    LoadAdThread(TabsHandler host) {
         this.host = host;
     }
    public void run() {
        host.activity.adRequest = new AdRequest();
        NewBWishedTabbedActivity.messageHandler.sendEmptyMessage(2);
    }
}
