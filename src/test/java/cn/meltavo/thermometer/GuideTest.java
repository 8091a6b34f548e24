/*
 * Tests the guide screens: the main screen's guide button opens a tabbed pager of groups, and an
 * item opens its content page. Robolectric records started activities instead of running them, so
 * each step reads the next started intent from the shadow and builds the target activity with it.
 * The backend started in setUp serves the group data.
 */
package cn.meltavo.thermometer;

import static cn.meltavo.thermometer.AppHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.meltavo.thermometer.Views.TabItemView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class GuideTest {

	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		server = startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void showsGroupsAsTabsAndAnItemsPage() throws Exception {
		ThermometerActivity main = startMain(null).get();
		main.findViewById(R.id.idBtnTuiShaoGongLue).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		// The intent is passed on as the main screen built it, so any extras it carries reach the
		// guide.
		TuiShaoGongLueActivity guide = Robolectric.buildActivity(TuiShaoGongLueActivity.class, intent).setup().get();
		// Idles so queued work, such as the backend reply with the groups, is applied before the
		// tabs are read.
		idle();

		ViewGroup tabs = (ViewGroup) guide.findViewById(R.id.tab_host);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.id_view_pager);
		// One tab per group: three tabs, the second titled with the second group's name.
		assertEquals(3, tabs.getChildCount());
		assertEquals("物理降温", ((TabItemView) tabs.getChildAt(1)).getText().toString());

		// Clicking a tab moves the pager to that page and paints its tab opaque white
		// (0xFFFFFFFF).
		tabs.getChildAt(1).performClick();
		assertEquals(1, pager.getCurrentItem());
		assertEquals(0xFFFFFFFF, ((TabItemView) tabs.getChildAt(1)).getCurrentTextColor());

		// Moving the pager directly also updates the tab colour, so the highlight follows the
		// pager in both directions.
		pager.setCurrentItem(0);
		assertEquals(0xFFFFFFFF, ((TabItemView) tabs.getChildAt(0)).getCurrentTextColor());
		// The pages list is a private field, read by reflection; page 0 is a ListView holding the
		// first group's two items.
		ListView items = (ListView) ((java.util.List<?>) field(guide.findViewById(R.id.idTabViewPager), "pages")).get(0);
		assertEquals(2, items.getAdapter().getCount());
		// Tapping the second row starts the content activity for that item.
		tapRow(items, 1);
		intent = shadowOf(guide).getNextStartedActivity();
		TuiShaoGongLueContentActivity content = Robolectric.buildActivity(TuiShaoGongLueContentActivity.class, intent).setup().get();

		assertEquals("怎样量体温", text(content, R.id.idInstruction));
		// This item fills only the first sub-section; the second is hidden.
		assertEquals(View.VISIBLE, content.findViewById(R.id.idSubContentView1).getVisibility());
		assertEquals(View.GONE, content.findViewById(R.id.idSubContentView2).getVisibility());
		View section = content.findViewById(R.id.idSubContentView1);
		// Clicking the expander of a section shows its content.
		section.findViewById(R.id.idClickableExt).performClick();
		assertEquals(View.VISIBLE, section.findViewById(R.id.idSubContent).getVisibility());
	}

	@Test
	public void contentPageWithoutItemCloses() {
		// Built without an intent, the page has no item to show and finishes at once.
		TuiShaoGongLueContentActivity content = Robolectric.buildActivity(TuiShaoGongLueContentActivity.class).setup().get();
		assertTrue(content.isFinishing());
	}
}
