/*
 * Handler whose messages reach only the base handleMessage, which does nothing.
 */
package com.jalrerex.bwished.activities;

import android.os.Handler;
import android.os.Message;

final class NoOpHandler extends Handler {
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
    }
}
