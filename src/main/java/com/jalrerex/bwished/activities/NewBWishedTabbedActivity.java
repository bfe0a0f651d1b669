package com.jalrerex.bwished.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.ActionBar;
import com.jalrerex.bwished.FBPostWIService;
import com.jalrerex.bwished.R;
import com.jalrerex.bwished.Utility;
import com.jalrerex.bwished.friends.FriendListFragment;
import com.jalrerex.bwished.friends.MessageListFragment;
import com.jalrerex.bwished.friends.PastPostsFragment;
import com.jalrerex.bwished.friends.PendingPostsFragment;
import com.commonsware.cwac.wakeful.WakefulIntentService;

/**
 * Main tab screen. Tabs are loaded and cleared by posting to messageHandler, so the change runs
 * after the lifecycle callback returns.
 */
public class NewBWishedTabbedActivity extends com.actionbarsherlock.app.SherlockFragmentActivity {

	/**
	 * Used to setup the tabs.
	 */
	private TabPagerAdapter tabAdapter;

	/**
	 * The actionbar sherlock object.
	 */
	private static ActionBar actionBar;

	/**
	 * Used to display ads at the bottom of the screen.
	 */
	com.google.ads.AdRequest adRequest;

	/**
	 * The bottom of the screen adview
	 */
	com.google.ads.AdView adView;

	/**
	 * Used to handle messages from this activity.
	 */
	public static Handler messageHandler;

	/**
	 * Used to swipe through the tabs.
	 */
	private ViewPager pager;

	/**
	 * Prevents the tabs from loading more than once.
	 */
	boolean tabsLoaded;

	/**
	 * Loads up all the tabs.
	 */
	public final void loadTabs() {

		// Both tab lists are emptied first, so a repeated call does not add a second set of four
		// tabs.
		tabAdapter.tabs.clear();
		actionBar.removeAllTabs();

		tabAdapter.addTab(
				actionBar.newTab().setText(R.string.FriendList),
				FriendListFragment.class);

		tabAdapter.addTab(
				actionBar.newTab().setText(R.string.Messages),
				MessageListFragment.class);

		tabAdapter.addTab(
				actionBar.newTab().setText(R.string.PendingPosts),
				PendingPostsFragment.class);

		tabAdapter.addTab(
				actionBar.newTab().setText(R.string.PastPosts),
				PastPostsFragment.class);
	}

	/**
	 * Clears all fragments from the tabs.
	 */
	public final void clearTabs() {

		tabAdapter.tabs.clear();
		actionBar.removeAllTabs();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The theme must be set before super.onCreate and setContentView, or the views are
		// inflated without it.
		setTheme(R.style.Theme_Sherlock);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_tabs_pager);

		// attempt to reinit the facebook session here if it was lost for
		// whatever reason
		if (Utility.facebookSession == null)
			LoginActivity.initFacebook(this, null);

		// actionBar is static, so the most recently created or resumed instance's bar replaces any
		// earlier one.
		actionBar = getSupportActionBar();

		// Specify that we will be displaying tabs in this action bar.
		actionBar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_TITLE);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);

		pager = (ViewPager) this.findViewById(R.id.pager);
		
		// Starts false so the first message 0 from onResume loads the tabs.
		tabsLoaded = false;
		tabAdapter = new TabPagerAdapter(this, pager);
		// With four tabs, a limit of 3 on each side keeps every page in memory from any position.
		pager.setOffscreenPageLimit(3);

		// messageHandler is static and public so it can be reached outside this instance. Each
		// onCreate and onResume replace it.
		LinearLayout layout = (LinearLayout) this.findViewById(R.id.ll);
		// create the handler for communicating with the UI
		messageHandler = new TabsHandler(this, layout);
	}

	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		getSupportMenuInflater().inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
		// sendWakefulWork holds a wake lock until the service takes the intent, so the work is not
		// lost if the device sleeps.
		Intent serviceIntent = new Intent(this, FBPostWIService.class);
		serviceIntent.putExtra("serviceID", 0);
		WakefulIntentService.sendWakefulWork(this, serviceIntent);
	}

	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {

		boolean result;

		switch (item.getItemId()) {

		case R.id.settings:
			Intent i = new Intent(this, PreferenceActivity.class);
			startActivity(i);
			result = true;
			break;
		case R.id.about:
			Dialog dialog = new Dialog(this);
			dialog.setContentView(R.layout.about);
			dialog.setTitle("About");
			dialog.setCancelable(true);
			Button okayButton = (Button) dialog.findViewById(R.id.button_Okay);
			okayButton.setOnClickListener(new DismissDialogClickListener(dialog));
			dialog.show();
			result = true;
			break;
		default:
			result = false;
			break;
		}

		return result;
	}

	@Override
	public void onStop() {

		super.onStop();
	}

	@Override
	protected void onPause() {

		super.onPause();

		// remove all the tabs while paused
		messageHandler.sendEmptyMessage(1);
	}

	@Override
	protected void onResume() {

		super.onResume();

		// The statics point at the screen in front, which may be an earlier instance again.
		actionBar = getSupportActionBar();
		messageHandler = new TabsHandler(this, (LinearLayout) findViewById(R.id.ll));

		// check to make sure that all the DBs are loaded
		if (Utility.pendingDb == null) {
			Utility.initDatabases(getApplicationContext());
		}

		// make sure that the facebook session is properly inited
		if (Utility.facebookSession == null)
			LoginActivity.initFacebook(this, null);

		// if the session is open go ahead and enable the tabs
		if (Utility.facebookSession.isSessionValid()) {
			messageHandler.sendEmptyMessage(0);
		}
		// otherwise disable the tabs and take the user back to the login screen
		else {
			// The tabs are cleared before leaving. finish() keeps Back from returning to a screen
			// without a session.
			messageHandler.sendEmptyMessage(1);

			Intent i = new Intent(this, LoginActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {

		case 0:
			Utility.facebookSession.authorizeCallback(requestCode, resultCode, data);
			break;
		}
	}
}
