package com.jalrerex.bwished.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.ActionBar;
import com.jalrerex.bwished.R;
import com.jalrerex.bwished.Utility;
import com.jalrerex.bwished.friends.PastPostsFragment;
import com.jalrerex.bwished.friends.PendingPostsFragment;
import com.google.ads.AdView;

/**
 * Used to show past and pending wishes.
 */
@SuppressWarnings("deprecation")
public class PostsActivity extends com.actionbarsherlock.app.SherlockFragmentActivity {

	/**
	 * Holds the two tabs that are added once in onCreate and never cleared.
	 */
	private TabPagerAdapter pagerAdapter;

	/**
	 * The actionbar object from ABS.
	 */
	private static ActionBar actionBar;

	/**
	 * Used to handle messages from async threads.
	 */
	Handler messageHandler;

	/**
	 * Used to request ads to display at the bottom of the screen.
	 */
	com.google.ads.AdRequest adRequest;

	/**
	 * The bottom of the screen overhead for ads.
	 */
	com.google.ads.AdView adView;

	/**
	 * The pager to navigate between tabs.
	 */
	private ViewPager pager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The theme must be set before super.onCreate so the inflated views use it.
		setTheme(R.style.Theme_Sherlock);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_tabs_pager);

		// attempt to reinit the facebook session here if it was lost for
		// whatever reason
		if (Utility.facebookSession == null)
			LoginActivity.initFacebook(this, null);

		pager = (ViewPager) this.findViewById(R.id.pager);

		// This static actionBar is separate from the one in NewBWishedTabbedActivity.
		actionBar = getSupportActionBar();

		// Specify that we will be displaying tabs in this action bar.
		actionBar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_TITLE);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);

		pagerAdapter = new TabPagerAdapter(this, pager);

		// There are only two tabs, so a limit of 3 keeps both pages alive.
		pager.setOffscreenPageLimit(3);
		// locate the ad view
		LinearLayout layout = (LinearLayout) this.findViewById(R.id.ll);
		// make the handler
		messageHandler = new PostsHandler(this);

		// Needed so a tap on the app icon arrives as android.R.id.home and leads back to the main
		// tabs.
		getSupportActionBar().setHomeButtonEnabled(true);

		// load the pending and past posts tabs
		pagerAdapter.addTab(
				actionBar.newTab().setText(R.string.PastPosts),
				PastPostsFragment.class);

		pagerAdapter.addTab(
				actionBar.newTab().setText(R.string.PendingPosts),
				PendingPostsFragment.class);

		// add the ad view
		adView = new AdView(this, com.google.ads.AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID_1");
		layout.addView(adView);

		// load up this thread to add in the ads
		PostsLoadThread loadThread = new PostsLoadThread(this);
		loadThread.start();

	}

	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		getSupportMenuInflater().inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		boolean result;

		switch (item.getItemId()) {

		// this allows the tabs to go back up to the main tabs screen
		case android.R.id.home:
		case R.id.homeAsUp:

			// No flags are set and this activity is not finished, so it stays on the back stack
			// under the new tabs screen.
			startActivity(new Intent(this, NewBWishedTabbedActivity.class));
			result = true;

			break;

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
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only request code 0 is forwarded. Other codes are ignored.
		switch (requestCode) {

		case 0:
			Utility.facebookSession.authorizeCallback(requestCode, resultCode, data);
			break;
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
