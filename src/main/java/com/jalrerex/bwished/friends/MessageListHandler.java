/*
 * Applies the message list's background results on the thread that created it. Code 0 swaps in the
 * cursor left by LoadMessagesThread, skipping the swap if no adapter exists yet, then dismisses
 * the dialog. Code 1 only dismisses the dialog.
 */
package com.jalrerex.bwished.friends;

import android.os.Handler;
import android.os.Message;

final class MessageListHandler extends Handler {
	
	private MessageListFragment fragment;
	
	MessageListHandler(MessageListFragment messageListFragment) {
		super();
		this.fragment = messageListFragment;
	}

	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		
		switch (msg.what) {
			
			case 0 : 
				  
				if  (fragment.adapter != null) {
					fragment.adapter.changeCursor(fragment.cursor);
				}
				
				// Dismiss is wrapped because the dialog may be null or already detached; a failure
				// is only printed.
				try {
					fragment.dialog.dismiss();
				} catch (Exception e){
					e.printStackTrace();
				}
				
				break;
			
			case 1 : 
				
				try {
					fragment.dialog.dismiss();
				} catch (Exception e){
					e.printStackTrace();
				}
				
				break;
	
			default : break;
		}
	}
}
