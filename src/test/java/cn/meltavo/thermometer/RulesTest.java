/*
 * Covers the parsing of temperature measurements, the report filter, how series numbers roll over,
 * the scan-record walk and the status of a record.
 */
package cn.meltavo.thermometer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothGattCharacteristic;

import cn.meltavo.wall.local.ShareDataLocal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * The rules the features rest on: reading parsing, the report filter, series numbers, the scan record.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	/**
	 * Feeds raw bytes as a temperature characteristic change to a BleWorker and returns what its
	 * listener received, or null when no reading came out.
	 */
	private static BleThermometerData parse(int... bytes) {
		final BleThermometerData[] parsed = new BleThermometerData[1];
		BleWorker worker = new BleWorker();
		worker.setOnBleNotifyListener(new OnBleNotifyListener() {
			public void onThermometerUpdate(BleThermometerData data) {
				parsed[0] = data;
			}

			public void onBatteryLevelUpdate(BleBatteryData batteryData) {
			}

			public void onBleConnectdStatusMayChange(boolean connected) {
			}

			public void onBleReConnectdSuccess() {
			}

			public void onBleAutoSearchConnectdByMac(String mac) {
			}
		});
		BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(AppHarness.TEMPERATURE, 0, 0);
		byte[] value = new byte[bytes.length];
		for (int i = 0; i < bytes.length; i++) {
			value[i] = (byte) bytes[i];
		}
		c.setValue(value);
		worker.onCharacteristicChanged(null, c);
		return parsed[0];
	}

	@Test
	public void temperatureMeasurementFlagsAndFloat() {
		// Flags 0 mean Celsius with no time stamp; the mantissa AB 0E is 3755 (little-endian) and
		// exponent FE is -2, giving 37.55.
		BleThermometerData celsius = parse(0x00, 0xAB, 0x0E, 0x00, 0xFE);
		assertTrue(celsius.isCMode());
		assertEquals(37.55f, celsius.getThermometer(), 0.001f);
		assertTrue(celsius.isDateInvalid());

		// Flag bit 0 marks Fahrenheit and bit 2 adds a type byte: mantissa 0x03E3 is 995 with
		// exponent -1, giving 99.5, and the type byte is 3.
		BleThermometerData fahrenheitWithPart = parse(0x05, 0xE3, 0x03, 0x00, 0xFF, 3);
		assertEquals(false, fahrenheitWithPart.isCMode());
		assertEquals(99.5f, fahrenheitWithPart.getThermometer(), 0.001f);
		assertEquals(3, fahrenheitWithPart.getPart());

		// Bit 1 adds a time stamp: a little-endian year, a month counted from one (5 maps to
		// Calendar.MAY), then day, hour, minute and second.
		BleThermometerData stamped = parse(0x06, 0x76, 0x01, 0x00, 0xFF, 0xEA, 0x07, 5, 17, 9, 30, 15, 1);
		assertEquals(2026, stamped.getDate().get(java.util.Calendar.YEAR));
		assertEquals(java.util.Calendar.MAY, stamped.getDate().get(java.util.Calendar.MONTH));
		assertEquals(30, stamped.getDate().get(java.util.Calendar.MINUTE));
		assertEquals(1, stamped.getPart());

		// A flag that promises a type byte with no byte present, or a value cut short, gives no
		// reading.
		assertNull(parse(0x04, 0x76, 0x01, 0x00, 0xFF));
		assertNull(parse(0x00, 0x76, 0x01));
	}

	@Test
	public void reportFilterRules() throws Exception {
		// The filter is a singleton, so its state carries over into later calls.
		ThermometerFilter filter = ThermometerFilter.getInstance();
		final List<Float> sent = new ArrayList<Float>();
		filter.setListener(new ThermometerFilter.IThermometerListener() {
			public void newThermometer(float value) {
				sent.add(value);
			}
		});
		filter.updateNewThermometer("R1", 50f);
		filter.updateNewThermometer("R2", 37f);
		filter.updateNewThermometer("R2", 37.2f);
		assertEquals(2, sent.size());

		java.lang.reflect.Field lastTime = ThermometerFilter.class.getDeclaredField("lastTime");
		lastTime.setAccessible(true);
		// Setting lastTime 61 s back puts the next call outside the one-minute window.
		lastTime.setLong(filter, System.currentTimeMillis() - 61 * 1000);
		// Even outside the window, 31.5 and 46 are not passed on, while 37.2 then is.
		filter.updateNewThermometer("R2", 31.5f);
		filter.updateNewThermometer("R2", 46f);
		assertEquals(2, sent.size());
		filter.updateNewThermometer("R2", 37.2f);
		assertEquals(3, sent.size());
	}

	@Test
	public void seriesNumberChangesAfterThirtyMinutesWithoutReadings() throws Exception {
		Method getSerialNo = ThermometerActivity.class.getDeclaredMethod("getSerialNo");
		getSerialNo.setAccessible(true);
		ShareDataLocal local = ShareDataLocal.getInstance(RuntimeEnvironment.getApplication());
		long now = System.currentTimeMillis();
		long start = now - 60 * 60 * 1000;

		// The series started an hour ago; a reading 29 minutes back keeps it, a gap of 31 minutes
		// starts a new one.
		local.setLongValue("serialNoStart", start);
		local.setLongValue("serialNoLast", now - 29 * 60 * 1000);
		assertEquals("" + start, getSerialNo.invoke(null));

		local.setLongValue("serialNoLast", now - 31 * 60 * 1000);
		assertNotEquals("" + start, getSerialNo.invoke(null));

		// A start time in the future is not kept either.
		local.setLongValue("serialNoStart", now + 60 * 60 * 1000);
		assertNotEquals("" + (now + 60 * 60 * 1000), getSerialNo.invoke(null));
	}

	@Test
	public void scanRecordWalkFindsTheManufacturerId() throws Exception {
		Method getID = ThermometerActivity.class.getDeclaredMethod("getID", byte[].class);
		getID.setAccessible(true);
		byte[] id = "123".getBytes();

		// The walk reads length-then-type entries, passes an empty entry, and returns the bytes of
		// the 0xFF entry after its two leading bytes ('1', '2', '3').
		assertArrayEquals(id, (byte[]) getID.invoke(null, (Object) new byte[] {0, 2, 0x01, 0x06, 6, (byte) 0xFF, 9, 9, '1', '2', '3', 0}));
		// An entry longer than the record, a length with no type after it, a 0xFF entry too short
		// to hold an ID, and a record without a 0xFF entry all give null.
		assertNull(getID.invoke(null, (Object) new byte[] {2, 0x01, 0x06, 9, (byte) 0xFF, 9, 9, '1'}));
		assertNull(getID.invoke(null, (Object) new byte[] {2, 0x01, 0x06, 3}));
		assertNull(getID.invoke(null, (Object) new byte[] {2, (byte) 0xFF, 9}));
		assertNull(getID.invoke(null, (Object) new byte[] {3, 0x09, 'a', 'b'}));
	}

	@Test
	public void recordStatusComesFromTheCelsiusValueInEitherMode() {
		cn.meltavo.thermometer.Views.WenDuItemDataInfo record = new cn.meltavo.thermometer.Views.WenDuItemDataInfo();
		// In Fahrenheit mode the value is stored in Celsius and read back converted: 38.2 × 1.8 +
		// 32 = 100.76, while the status still comes from 38.2.
		record.setCMode(false);
		record.setMaxValue(38.2);
		assertEquals(cn.meltavo.thermometerParter.UtilThermometerStatus.TS_ZhongShao, record.getStatus());
		assertEquals(100.76, record.getMaxValue(), 0.001);
		record.setMaxValue(39.5);
		assertEquals(cn.meltavo.thermometerParter.UtilThermometerStatus.TS_GaoShao, record.getStatus());
		record.setMaxValue(41);
		assertEquals(cn.meltavo.thermometerParter.UtilThermometerStatus.TS_CaoGaoShao, record.getStatus());
	}
}
