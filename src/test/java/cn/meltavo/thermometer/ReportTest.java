/*
 * Tests that readings from a connected thermometer reach the backend in Celsius, at most once per
 * minute. The device is connected under code 20000004, two readings are indicated, and the stored
 * series is then fetched from the backend and checked.
 */
package cn.meltavo.thermometer;

import static cn.meltavo.thermometer.AppHarness.*;
import static org.junit.Assert.assertEquals;

import android.bluetooth.BluetoothGatt;

import cn.meltavo.wall.local.ShareDataLocal;
import cn.meltavo.wall.remote.ParamMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ReportTest {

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
	public void readingIsReportedInCelsiusOncePerMinute() throws Exception {
		ThermometerActivity activity = startMain(null).get();
		BluetoothGatt gatt = connect(activity, thermometer("AA:BB:CC:00:00:04", "@Doctor"), "20000004");

		indicate(gatt, reading(0x01, 1004));
		// Sent within the same minute, this second reading must not add a record.
		indicate(gatt, reading(0x00, 370));

		// The series number is the start time the app keeps under serialNoStart, which is also the
		// query key on the backend.
		String serialNo = "" + ShareDataLocal.getInstance(RuntimeEnvironment.getApplication()).getLongValue("serialNoStart", 0);
		ParamMap detail = call("getReportDetail", params("en", "20000004", "query", serialNo, "type", 0));
		Object[] data = (Object[]) detail.get("data");
		assertEquals(1, data.length);
		// Only the first reading is stored, converted to Celsius as 38.00.
		assertEquals("38.00", ((ParamMap) data[0]).getString("temperature"));
	}
}
