/*
 * Static helpers shared by the Robolectric tests. startMain launches the page the manifest names.
 * thermometer, scanRecord, advertise, tapRow and acceptConnection act out, step by step, what a
 * device and a user do to connect, and connect chains them in that order. indicate and reading
 * then feed Temperature Measurement values through the app's own GATT callback. startServer and
 * call point the app's HTTP client at a local backend and run its tasks synchronously. Most steps
 * end with idle(), so work the app posted to the main looper has run before the test asserts.
 */
package cn.meltavo.thermometer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.meltavo.wall.remote.ParamMap;
import cn.meltavo.wall.remote.RemoteAsyncTask;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import server.BackendServer;

/**
 * Starts the app as a phone with Bluetooth LE would: through the manifest's launcher intent; plays
 * the thermometer through Robolectric's Bluetooth shadows, and the backend through its
 * replacement in stubs/server.
 */
public class AppHarness {

	/**
	 * Standard Bluetooth SIG UUIDs: Temperature Measurement 0x2A1C and Battery Level 0x2A19. Below
	 * them is the Client Characteristic Configuration descriptor 0x2902, which the app writes to
	 * turn updates on.
	 */
	public static final UUID TEMPERATURE = UUID.fromString("00002a1c-0000-1000-8000-00805f9b34fb");
	public static final UUID BATTERY = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");
	private static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	public static BluetoothAdapter bluetoothAdapter() {
		Context app = RuntimeEnvironment.getApplication();
		return ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
	}

	public static ActivityController<ThermometerActivity> startMain(Bundle extras) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Both are set before launch so the page starts as on a phone with BLE switched on.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		shadowOf(bluetoothAdapter()).setEnabled(true);
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		if (extras != null) {
			launch.putExtras(extras);
		}
		@SuppressWarnings("unchecked")
		Class<ThermometerActivity> launcher = (Class<ThermometerActivity>) Class.forName(launch.getComponent().getClassName());
		// setup() takes the page through create, start, resume and visible.
		return Robolectric.buildActivity(launcher, launch).setup();
	}

	/**
	 * The server's clock, which tests move on.
	 */
	public static final AtomicLong serverTime = new AtomicLong();

	/**
	 * The backend replacement on a free port, reached through the proxy setting. Server calls run
	 * at once on the calling thread and report on the main looper.
	 */
	public static BackendServer startServer() throws Exception {
		serverTime.set(System.currentTimeMillis());
		// The server reads the time through serverTime, so a test moves the server's clock by
		// setting it.
		BackendServer server = new BackendServer(BackendServer.GUIDE_FILE, serverTime::get);
		server.start(0);
		useProxyPort(server.getPort());
		// doInBackground now runs on the thread that calls execute; onPostExecute is still posted
		// to the main looper, which callers must idle.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		return server;
	}

	public static void useProxyPort(int port) {
		// HttpURLConnection sends plain http requests through these system properties, so any http
		// URL the app requests reaches the local server.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + port);
	}

	/**
	 * One server call through the app's own client; null when it reports an error.
	 */
	public static ParamMap call(String processor, ParamMap params) {
		// A one-element array, so the anonymous listener has somewhere to store the reply.
		final ParamMap[] reply = new ParamMap[1];
		new AsyncDataHandler(RuntimeEnvironment.getApplication(), processor, new RemoteAsyncTask.TaskFinishedListener() {
			@Override
			public boolean onPre() {
				return true;
			}

			@Override
			public void onFinished(ParamMap param) {
				reply[0] = param;
			}

			@Override
			public void onError(String err) {
			}
		}).execute(params);
		// Runs the posted onPostExecute; until then the reply is still null.
		idle();
		return reply[0];
	}

	public static ParamMap params(Object... keysAndValues) {
		ParamMap params = new ParamMap();
		// The arguments are key, value pairs: params("a", 1) gives {a=1}. An odd count throws
		// ArrayIndexOutOfBoundsException, and a non-String key throws ClassCastException.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			params.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return params;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void idleFor(Duration duration) {
		shadowOf(Looper.getMainLooper()).idleFor(duration);
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	public static String hint(Activity activity) {
		return text(activity, R.id.idTextHint);
	}

	/**
	 * What the thermometer's number shows, e.g. "37.40C".
	 */
	public static String shownReading(Activity activity) throws Exception {
		Object thermometer = field(activity.findViewById(R.id.idThermometerViewer), "thermometer");
		return (String) field(field(thermometer, "currThermometer"), "theString");
	}

	/**
	 * Reads a field by name, declared on the object's class or on any superclass, whatever its
	 * access.
	 */
	static Object field(Object owner, String name) throws Exception {
		Class<?> type = owner.getClass();
		while (true) {
			try {
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return field.get(owner);
			} catch (NoSuchFieldException e) {
				// Climbs one class at a time; past Object, the last NoSuchFieldException is
				// rethrown.
				type = type.getSuperclass();
				if (type == null) {
					throw e;
				}
			}
		}
	}

	/**
	 * A thermometer as its advertisement shows it: a name and a manufacturer-specific (0xFF)
	 * record holding two company bytes and the id.
	 */
	public static BluetoothDevice thermometer(String address, String name) {
		BluetoothDevice device = bluetoothAdapter().getRemoteDevice(address);
		// Only the name is set here; the id travels in the record that scanRecord builds.
		shadowOf(device).setName(name);
		return device;
	}

	public static byte[] scanRecord(String id) {
		byte[] idBytes = id.getBytes();
		// Two AD structures: flags (length 2, type 0x01, value 0x06), then a 0xFF record whose
		// length byte counts the type, two company bytes and the id. For "20000601" that is 8 id
		// bytes, a length byte of 11 and 15 bytes in all.
		byte[] record = new byte[idBytes.length + 7];
		record[0] = 2;
		record[1] = 0x01;
		record[2] = 0x06;
		record[3] = (byte) (idBytes.length + 3);
		record[4] = (byte) 0xFF;
		// The id starts after the type byte at index 4 and the two company bytes at 5 and 6.
		System.arraycopy(idBytes, 0, record, 7, idBytes.length);
		return record;
	}

	public static void advertise(BluetoothDevice device, byte[] record) {
		// Delivers one advertisement with RSSI -60 to the app's LE scan; getSingleLeScanCallback
		// requires exactly one registered callback, so the app must be scanning.
		shadowOf(bluetoothAdapter()).getSingleLeScanCallback().onLeScan(device, -60, record);
		idle();
	}

	public static void clickDeviceButton(Activity activity) {
		activity.findViewById(R.id.idButtonOperatorDevice).performClick();
		idle();
	}

	public static ListView deviceList(Activity activity) {
		return (ListView) activity.findViewById(R.id.idDevicesList);
	}

	public static void tapRow(ListView list, int position) {
		// Measured and laid out at 320×400 first, so the list has a size before the click.
		list.measure(0, 0);
		list.layout(0, 0, 320, 400);
		// The row is made fresh by the adapter instead of being taken from the list's children.
		View row = list.getAdapter().getView(position, null, list);
		list.performItemClick(row, position, list.getAdapter().getItemId(position));
		idle();
	}

	/**
	 * The device's side of a connection: its services become discoverable and it answers.
	 */
	public static BluetoothGatt acceptConnection(BluetoothDevice device, boolean withTemperature) {
		// The newest GATT object, the one from the latest connectGatt on this device.
		BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(shadowOf(device).getBluetoothGatts().size() - 1);
		// Health Thermometer service 0x1809. With withTemperature false it is offered empty, which
		// a test uses to see the app reject the device.
		BluetoothGattService health = new BluetoothGattService(UUID.fromString("00001809-0000-1000-8000-00805f9b34fb"),
				BluetoothGattService.SERVICE_TYPE_PRIMARY);
		if (withTemperature) {
			health.addCharacteristic(characteristic(TEMPERATURE, BluetoothGattCharacteristic.PROPERTY_INDICATE, gatt));
		}
		// Battery service 0x180F, whose level can be read and notified.
		BluetoothGattService battery = new BluetoothGattService(UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb"),
				BluetoothGattService.SERVICE_TYPE_PRIMARY);
		battery.addCharacteristic(characteristic(BATTERY,
				BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY, gatt));
		shadowOf(gatt).addDiscoverableService(health);
		shadowOf(gatt).addDiscoverableService(battery);
		// Reports the connection to the app's callback; the services above are what its discovery
		// then finds.
		shadowOf(gatt).notifyConnection(device.getAddress());
		idle();
		return gatt;
	}

	private static BluetoothGattCharacteristic characteristic(UUID uuid, int properties, BluetoothGatt gatt) {
		BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid, properties,
				BluetoothGattCharacteristic.PERMISSION_READ);
		// Each characteristic gets a CCC descriptor, so the app has something to write when it
		// enables updates.
		characteristic.addDescriptor(new BluetoothGattDescriptor(CCC,
				BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
		// Lets the shadow accept setCharacteristicNotification for this characteristic.
		shadowOf(gatt).allowCharacteristicNotification(characteristic);
		return characteristic;
	}

	/**
	 * Scans, lists the device and taps it; the device accepts.
	 */
	public static BluetoothGatt connect(Activity activity, BluetoothDevice device, String id) {
		// Order matters: the button starts the scan that advertise needs, and tapRow takes row 0,
		// so this device must be the first one listed.
		clickDeviceButton(activity);
		advertise(device, scanRecord(id));
		tapRow(deviceList(activity), 0);
		return acceptConnection(device, true);
	}

	public static BluetoothGattCharacteristic characteristicOf(BluetoothGatt gatt, UUID uuid) {
		// The first service holding the UUID wins. None gives null, and indicate then fails with
		// NullPointerException.
		for (BluetoothGattService service : gatt.getServices()) {
			if (service.getCharacteristic(uuid) != null) {
				return service.getCharacteristic(uuid);
			}
		}
		return null;
	}

	/**
	 * A Temperature Measurement value (0x2A1C) arrives by indication.
	 */
	public static void indicate(BluetoothGatt gatt, int... bytes) {
		byte[] value = new byte[bytes.length];
		for (int i = 0; i < bytes.length; i++) {
			// Each int is cut to its low byte, so 0xFF becomes -1, the same byte on the wire.
			value[i] = (byte) bytes[i];
		}
		indicate(gatt, value);
	}

	public static void indicate(BluetoothGatt gatt, byte[] value) {
		BluetoothGattCharacteristic characteristic = characteristicOf(gatt, TEMPERATURE);
		characteristic.setValue(value);
		// Calls the app's registered callback directly, as the stack would on an indication, then
		// runs what it posted.
		shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, characteristic);
		idle();
	}

	/**
	 * Flags (bit 0 set for °F) and an IEEE-11073 FLOAT of tenths: mantissa, exponent -1.
	 */
	public static byte[] reading(int flags, int tenths) {
		// Flags, a 24-bit little-endian mantissa and the exponent byte 0xFF (-1). reading(0x00,
		// 380) gives {0x00, 0x7C, 0x01, 0x00, 0xFF}, 380 × 10^-1 = 38.0 °C, and reading(0x01,
		// 1004) is 100.4 °F.
		return new byte[] {(byte) flags, (byte) tenths, (byte) (tenths >> 8), (byte) (tenths >> 16), (byte) 0xFF};
	}
}
