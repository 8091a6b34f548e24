/*
 * Builds a tab row above a ViewPager from an inflated layout and keeps two parallel lists, tabs
 * and pages, where index i of each belongs to the same tab. addTab appends to both and tells the
 * pager adapter, which serves pages straight from the list. A tab click or initTabs moves the
 * pager, and every page change, by swipe or by click, runs markCurrent so only the tab at that
 * index is marked. Call initTabs after the tabs are added to set the first marked tab.
 */
package cn.meltavo.thermometer.Views;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.meltavo.thermometer.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of tabs over a pager: each tab shows its own page, and the current tab is marked.
 */
public class TabHostView extends LinearLayout {

	private LinearLayout tabRow;
	private ViewPager viewPager;
	/**
	 * Parallel to pages: the tab at index i opens the page at index i, and both lists only grow.
	 */
	private final List<TabItemView> tabs = new ArrayList<TabItemView>();
	private final List<View> pages = new ArrayList<View>();

	public TabHostView(Context context) {
		this(context, null);
	}

	public TabHostView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.view_tabhost, this, true);
		tabRow = (LinearLayout) findViewById(R.id.tab_host);
		viewPager = (ViewPager) findViewById(R.id.id_view_pager);
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// The page view itself is the key the pager keeps, which isViewFromObject compares
				// by identity; each page is one view instance, attached again every time it comes
				// into range.
				View page = pages.get(position);
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				markCurrent(position);
			}
		});
	}

	public void addTab(String label, View content) {
		// Taken before the tab is added, so it equals the position its page will get in pages; the
		// click listener keeps this value.
		final int index = tabs.size();
		TabItemView tab = (TabItemView) LayoutInflater.from(getContext())
				.inflate(R.layout.item_tab_in_tabhost, tabRow, false);
		tab.setText(label);
		tab.setCurrent(false);
		tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				initTabs(index);
			}
		});
		tabs.add(tab);
		tabRow.addView(tab);
		pages.add(content);
		// ViewPager requires this after the adapter's count changes; without it the pager's stored
		// count disagrees with getCount and it throws.
		viewPager.getAdapter().notifyDataSetChanged();
	}

	public void initTabs(int index) {
		viewPager.setCurrentItem(index, false);
		// Marked directly because setCurrentItem dispatches onPageSelected only when the item
		// changes, so initTabs(0) on a fresh pager would otherwise leave every tab unmarked.
		markCurrent(index);
	}

	private void markCurrent(int index) {
		for (int i = 0; i < tabs.size(); i++) {
			tabs.get(i).setCurrent(i == index);
		}
	}
}
