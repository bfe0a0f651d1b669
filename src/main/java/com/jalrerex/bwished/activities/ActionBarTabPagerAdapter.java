/*
 * Keeps a ViewPager and the action bar's tabs in step. Each added tab gets a tag entry naming a
 * fragment class, and the pager builds that fragment when its page is first needed. Choosing a tab
 * moves the pager, and swiping to a page selects the tab at the same position, so tab order and
 * list order must match. The constructor attaches this adapter and page listener to the pager, so
 * it must run before any addTab call.
 */
package com.jalrerex.bwished.activities;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;

import java.util.ArrayList;

public final class ActionBarTabPagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener, ActionBar.TabListener {

	private final Context context;
	private final ActionBar actionBar;
	private final ViewPager pager;
	private final ArrayList tabs = new ArrayList();
	
	@Override
	public final void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// When the pager already shows this page, as after a swipe that selected this tab, nothing
		// is done.
		if (pager.getCurrentItem() != tab.getPosition()) {
			pager.setCurrentItem(tab.getPosition());
			// The tag is matched by identity against the list entries, and the index found
			// replaces the position set just above.
			Object tag = tab.getTag();
			for (int i = 0; i < tabs.size(); i++) {
				if (tabs.get(i) == tag)
					pager.setCurrentItem(i);
			}
		}
	}

	@Override
	public final void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public final void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	public ActionBarTabPagerAdapter(SherlockFragmentActivity activity, ViewPager pager) {
		super(activity.getSupportFragmentManager());
		this.context = activity;
		this.actionBar = activity.getSupportActionBar();
		this.pager = pager;
		this.pager.setAdapter(this);
		this.pager.setOnPageChangeListener(this);
	}
	
	/**
	 * The tag and listener are set before the tab reaches the action bar, and notifyDataSetChanged
	 * lets the pager see the larger count.
	 */
	public final void addTab(ActionBar.Tab tab, Class tabclass) {
		TabInfoEntry info = new TabInfoEntry(tabclass);
		tab.setTag(info);
		tab.setTabListener(this);
		tabs.add(info);
		this.actionBar.addTab(tab);
		notifyDataSetChanged();
	}
	
	@Override
	public final int getCount() {
		return this.tabs.size();
	}

	@Override
	public final Fragment getItem(int position) {
		// Each call builds a new fragment with no arguments; Fragment.instantiate needs the class
		// to have a public no-argument constructor.
		TabInfoEntry info = (TabInfoEntry)tabs.get(position);

		return Fragment.instantiate(context,info.tabClass.getName(), null);
	}

	@Override
	public final void onPageScrollStateChanged(int state) {
	}

	@Override
	public final void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public final void onPageSelected(int position) {
		this.actionBar.setSelectedNavigationItem(position);
	}
}
