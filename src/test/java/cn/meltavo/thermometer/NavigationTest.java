/*
 * Tests how sub-pages and the main screen react to back buttons and keys, and that the options
 * menu inflates. Sub-pages finish on back, while the main screen sends the user home and keeps
 * running.
 */
package cn.meltavo.thermometer;

import static cn.meltavo.thermometer.AppHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

	@Test
	public void backKeysCloseSubPages() {
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class).setup().get();
		String title = text(share, R.id.idPageTitle);
		// A hex colour string changes only the title colour; the title text stays the same.
		share.setTitleColor("#FF0000");
		assertEquals(title, text(share, R.id.idPageTitle));
		assertEquals(Color.RED, ((TextView) share.findViewById(R.id.idPageTitle)).getCurrentTextColor());
		share.findViewById(R.id.idBtnBack).performClick();
		assertTrue(share.isFinishing());

		TuiShaoGongLueActivity guide = Robolectric.buildActivity(TuiShaoGongLueActivity.class).setup().get();
		// Keys other than back are not handled: onKeyDown returns false and the page stays open.
		assertFalse(guide.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertFalse(guide.isFinishing());
		guide.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(guide.isFinishing());
	}

	@Test
	public void backOnMainScreenGoesHomeAndKeepsRunning() throws Exception {
		ThermometerActivity main = startMain(null).get();
		// Back on the main screen starts the home launcher (ACTION_MAIN with CATEGORY_HOME)
		// instead of finishing the activity.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

		Intent home = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		assertFalse(main.isFinishing());
	}

	@Test
	public void optionsMenuInflates() throws Exception {
		ThermometerActivity main = startMain(null).get();
		RoboMenu menu = new RoboMenu(main);
		assertTrue(main.onCreateOptionsMenu(menu));
		assertNotNull(menu.findItem(R.id.action_settings));
		assertEquals("设置", menu.findItem(R.id.action_settings).getTitle().toString());
	}
}
