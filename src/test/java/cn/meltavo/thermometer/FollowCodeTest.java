/*
 * Tests the flow where a scan finds no thermometer and the user types a device code instead, so
 * the main screen shows that code's readings fetched from the backend. setUp starts the backend
 * and the main screen, presses the device button and idles until the code-entry panel is visible.
 * Each test then enters a code through typeCode and checks the hint and the shown reading.
 * tearDown stops the backend.
 */
package cn.meltavo.thermometer;

import static cn.meltavo.thermometer.AppHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class FollowCodeTest {

	private BackendServer server;
	private ThermometerActivity activity;

	@Before
	public void setUp() throws Exception {
		server = startServer();
		activity = startMain(null).get();
		// A scan that finds nothing opens the code-entry panel.
		clickDeviceButton(activity);
		// Twenty seconds of idle time lets the scan run out before the panel is checked.
		idleFor(Duration.ofSeconds(20));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.idUnConnectPanel).getVisibility());
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Sets the code, presses OK, then idles so queued main-thread work, such as the fetch reply,
	 * runs before the caller asserts.
	 */
	private void typeCode(String code) {
		((EditText) activity.findViewById(R.id.idEditEnCode)).setText(code);
		activity.findViewById(R.id.idBtnInputEnOK).performClick();
		idle();
	}

	@Test
	public void typedCodeShowsServersLatestTemperature() throws Exception {
		// Two readings under one series; the screen must show the later one, 37.4, formatted with
		// two decimals as "37.40C".
		call("report", params("en", "B2", "temperature", 36.9, "serialNo", "1"));
		call("report", params("en", "B2", "temperature", 37.4, "serialNo", "1"));

		typeCode("B2");

		assertEquals("已同步 B2", hint(activity));
		assertEquals("37.40C", shownReading(activity));
	}

	@Test
	public void emptyCodeIsIgnored() throws Exception {
		// A code of only spaces counts as empty: the not-connected hint stays and the shared code
		// stays off.
		typeCode("  ");

		assertEquals("设备未连接", hint(activity));
		assertFalse(EnCodeHelper.isUseShareEnCode());
	}

	@Test
	public void serverErrorStopsTheFetching() throws Exception {
		call("report", params("en", "B3", "temperature", 37.4, "serialNo", "1"));
		// With the backend down, the first fetch fails and the reading stays at its initial 0.00.
		server.stop();
		typeCode("B3");
		assertEquals("0.00", shownReading(activity));

		// start(0) takes a free port, so the proxy is pointed at it; two idle minutes with a
		// working backend still show 0.00, so no fetch ran again after the failure.
		server.start(0);
		useProxyPort(server.getPort());
		idleFor(Duration.ofMinutes(2));
		assertEquals("0.00", shownReading(activity));
	}
}
