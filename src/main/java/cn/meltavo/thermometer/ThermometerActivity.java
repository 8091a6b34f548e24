/*
 * Runs the main thermometer screen: it scans for BLE thermometers, connects to a chosen or
 * remembered one through the shared static BleWorker, shows readings on the ThermometerViewer and
 * uploads Celsius readings to the remote "report" call through ThermometerFilter. Worker callbacks
 * are passed to mHandler as messages while the page is showing. While it is hidden, readings are
 * reported directly and an alert broadcast is sent when a reading rises past the threshold.
 * ShareDataLocal holds the auto-reconnect flag, the last MAC and the auto-connect result. The
 * polling broadcast, onNewIntent, onActivityLoaded and the scan timeout read these to restart an
 * auto search until a reconnect succeeds. In shared mode a self-rescheduling runnable fetches the
 * latest reading for another code from the server every minute.
 */
package cn.meltavo.thermometer;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.meltavo.thermometer.Views.OverLaperView;
import cn.meltavo.thermometer.service.PollingService;
import cn.meltavo.thermometer.util.PollingUtils;
import cn.meltavo.thermometer.util.ToolsUtil;
import cn.meltavo.thermometerParter.OnAlertNotifyListener;
import cn.meltavo.thermometerParter.OnCFSwitchListener;
import cn.meltavo.thermometerParter.ThermometerModel;
import cn.meltavo.thermometerParter.ThermometerViewer;
import cn.meltavo.wall.local.ShareDataLocal;
import cn.meltavo.wall.remote.ParamMap;
import cn.meltavo.wall.remote.RemoteAsyncTask;

import java.io.UnsupportedEncodingException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Map;

/**
 * Static fields (isCurrentPageShowing, lastUpdatedThermometer, mBleWorker, isOnAlerting) outlive
 * any one instance and are read by the static report and alert paths, so state can carry over
 * between instances.
 */
@SuppressLint("NewApi")
public class ThermometerActivity extends CommonActivity {

	/**
	 * ShareDataLocal key: tryToAutoSearchConnect writes false and onBleReConnectdSuccess writes
	 * true, and the auto-scan timeout reads it to decide whether to search again.
	 */
	private static final String key_auto_connect_result = "key_auto_connect_result";
	/**
	 * Decides where worker callbacks go. While true, readings go through mHandler to the UI. While
	 * false they are reported directly, and battery and connect-change callbacks are dropped.
	 */
	private static boolean isCurrentPageShowing = true;
	/**
	 * Set by tryToAutoSearchConnect, by the worker's search request and by onDestroy while still
	 * connected. Cleared by the manual search button and by a user disconnect. When true,
	 * bleConnectDevice marks the connection as not first, and the connect-change handler leaves
	 * the overlay alone.
	 */
	private final static String key_isNeedConnect = "is_need_auto_connect"; //是否需要自动搜索标志
	/**
	 * Written when a device with a non-empty identifier is chosen or an auto search starts. An
	 * empty or missing value means no automatic reconnect is attempted.
	 */
	private final static String key_isNeedConnect_last_blemac = "is_need_auto_connect_last_ble_mac"; //自动搜索MAC

	/**
	 * Loaded from resources in initActivityOnCreate and applied to the mapped battery percentage
	 * in updateBatteryLevel.
	 */
	private String batteryLevelFormat;
	/**
	 * Empty until the first battery reading and reset on every connect-change message.
	 * displayDeviceConnected picks its hint text by whether this is empty.
	 */
	private String batteryLevelText;

	private MyReceiver myReceiver;
	private IntentFilter intentFilter;

	protected ListView mLeDeviceList;
	private LeDeviceListAdapter mLeDeviceListAdapter;
	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothAdapter.LeScanCallback mLeScanCallback;
	private boolean mScanning;
	private OverLaperView overlaper;

	private static final int REQUEST_ENABLE_BT = 1;
	// Stops scanning after 20 seconds.
	private static final int SCAN_PERIOD = 20000;
	/**
	 * 2 * 60 * 1000 = 120000 ms. postFreshBatteryLevel asks the worker for a battery read at most
	 * this often.
	 */
	private static final int BATTERY_UPDATE_TIMESPAN = 2 * 60 * 1000;
	/**
	 * 1 * 60 * 1000 = 60000 ms between shared-mode server polls by syncThermometerAble.
	 */
	private static final int SYNC_THERMOMETER_TIMESPAN = 1 * 60 * 1000;

	/**
	 * Message codes used to move worker callbacks onto mHandler; removeHandleMessage clears all
	 * three.
	 */
	private static final int MSG_THERMOMETER = 9000;
	private static final int MSG_BATTERY = 9001;
	private static final int MSG_BLE_CONNECT_CHANGE = 9002;

	/**
	 * Previous reading, kept static so the background path can compare it with the new one. It
	 * stays null until the first reading, so the first reading never triggers the crossing alert.
	 */
	private static Float lastUpdatedThermometer;
	/**
	 * Time in ms of the last battery read request. Zero makes the next reading request the battery
	 * at once; disConnected resets it to zero.
	 */
	private long lastFreshBatteryLevel;
	/**
	 * Set true by thermometer updates and reconnect success and set from connect-change messages.
	 * It chooses the operator label and what the operator button does.
	 */
	private boolean isConnectedDevice;
	/**
	 * True between alertChangeStart and alertChangeStop. While it is true, setHint only records
	 * lastHint, so the alert hint being edited stays on screen.
	 */
	private boolean isAlertChanging;
	private LocalHelper localHelper;
	/**
	 * Last hint passed to setHint. rollBackHint shows it again when alert editing stops.
	 */
	private String lastHint;

	/**
	 * Lets syncThermometerAble fetch from the server. The runnable keeps rescheduling itself while
	 * the shared code is in use even when this is false.
	 */
	private boolean syncThermometerTimerStarted;
	/**
	 * Also passed to the worker. While it is true, a disconnect message only clears the
	 * auto-search flag, with no sound, hint or label change.
	 */
	private boolean isUserChooseDisConnected; //是否是正在主动断开蓝牙标志，只是主动点断开设失效

	/**
	 * One worker per process, created in onActivityLoaded only when BLE is usable. Each instance
	 * re-attaches its own listener through initBleWorkerListener.
	 */
	static BleWorker mBleWorker;
	/**
	 * Set true when the background path sends an alert. While it stays true, later background
	 * crossings send no further alert.
	 */
	static boolean isOnAlerting;

	/**
	 * Plays connect and disconnect sounds; released in onDestroy.
	 */
	private LocalSoundHelper localSoundPlayer = new LocalSoundHelper();

	/**
	 * Pairs a scanned device with the identifier taken from its scan record. connectDeviceEx
	 * stores that identifier as the self encode.
	 */
	private static class BluetoothDeviceEx {
		public BluetoothDeviceEx(BluetoothDevice device, String identify) {
			super();
			this.device = device;
			this.identify = identify;
		}

		public BluetoothDevice device;
		public String identify;

		public String getName() {
			return getName(device, identify);
		}

		/**
		 * A null device gives "". Otherwise the device name is returned, plus a space and the
		 * identifier when one is present: a device named "X" with identifier "123" gives "X 123",
		 * and a null identifier gives just "X".
		 */
		public static String getName(BluetoothDevice device, String identify) {
			String name;
			if (device == null) {
				name = "";
			} else {
				String identifyString;
				if (identify == null) {
					identifyString = "";
				} else {
					identifyString = identify;
				}

				if (identifyString.length() < 1) {
					name = "" + device.getName();
				} else {
					name = String.format("%s %s", device.getName(), identifyString);
				}
			}

			return name;
		}
	}

	// Adapter for holding devices found through scanning.
	private class LeDeviceListAdapter extends BaseAdapter {
		/**
		 * Devices in the order they were found. addDevice rejects a device already present, so
		 * each device appears at most once.
		 */
		private ArrayList<BluetoothDeviceEx> mLeDevices;
		private LayoutInflater mInflator;

		public LeDeviceListAdapter() {
			super();
			mLeDevices = new ArrayList<BluetoothDeviceEx>();
			mInflator = ThermometerActivity.this.getLayoutInflater();
		}
		/**
		 * Checks every entry with equals on the BluetoothDevice. For a duplicate the first
		 * identifier is kept and no refresh is triggered, and only a real addition notifies the
		 * list.
		 */
		public void addDevice(BluetoothDevice device, String identify) {
			boolean add = true;

			for (BluetoothDeviceEx dev : mLeDevices) {
				if (dev.device.equals(device)) {
					add = false;
				}
			}

			if (add) {
				mLeDevices.add(new BluetoothDeviceEx(device, identify));
				notifyDataSetChanged();
			}
			
		}
		/**
		 * The list position is used directly as the index into mLeDevices.
		 */
		public BluetoothDeviceEx getDevice(int position) {
			return mLeDevices.get(position);
		}
		@Override
		public int getCount() {
			return mLeDevices.size();
		}
		@Override
		public Object getItem(int i) {
			return mLeDevices.get(i);
		}
		@Override
		public long getItemId(int i) {
			// The row id is just its position.
			return i;
		}
		@Override
		@SuppressLint("ViewHolder")
		public View getView(int i, View view, ViewGroup viewGroup) {
			// Inflates a new row on every call and ignores the recycled view, so the tagged holder
			// is never read back.
			view = mInflator.inflate(R.layout.item_device, null);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.deviceName = (TextView) view.findViewById(R.id.idDevice);
			view.setTag(viewHolder);

			BluetoothDeviceEx device = mLeDevices.get(i);
			final String deviceName = device.getName();

			// A null device yields an empty name, which shows the unknown_device string instead.
			if (deviceName != null && deviceName.length() > 0) {
				viewHolder.deviceName.setText(deviceName);
			} else {
				viewHolder.deviceName.setText(R.string.unknown_device);
			}
			
			return view;
		}
	}
	
	/**
	 * Registered for PollingService.NOTIFY_ACTION in initActivityOnCreate and unregistered in
	 * onDestroy. Each broadcast restarts the auto search to the saved MAC if one is stored.
	 */
	public class MyReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			
			ShareDataLocal sdl = ShareDataLocal.getInstance(ThermometerActivity.this);
			String autoBleMac = sdl.getStringValue(key_isNeedConnect_last_blemac, "" );
			ToolsUtil.appendLogInfoToFile(ThermometerActivity.this, "-----activity BroadcastReceiver autoBleMac= "+autoBleMac );
			if( autoBleMac == null || autoBleMac.length() == 0 ) {
				return;
			}
			tryToAutoSearchConnect(autoBleMac);
		}
	}
	
	@Override
	protected void onResume() {
		// Marks the page as visible before the rest of resume, so worker callbacks from now on go
		// through mHandler.
		isCurrentPageShowing = true;
		super.onResume();
		
		ToolsUtil.appendLogInfoToFile(ThermometerActivity.this, "-----activity onResume isConnectedDevice= "+isConnectedDevice );
		// Clearing mScanning first makes the check below true every time, so the overlay is hidden
		// on each resume.
		this.mScanning = false;
		if( !this.mScanning ) {
			this.overlaper.hide();
		}
		this.freshOperatorText();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		
		super.onNewIntent(intent);
		
		// Same retry as MyReceiver: an intent that reaches the existing instance restarts the auto
		// search to the stored MAC.
		ShareDataLocal sdl = ShareDataLocal.getInstance(ThermometerActivity.this);
		
		String autoBleMac = sdl.getStringValue(key_isNeedConnect_last_blemac, "" );
		ToolsUtil.appendLogInfoToFile(ThermometerActivity.this, "-----activity BroadcastReceiver autoBleMac= "+autoBleMac );
		if( autoBleMac != null && autoBleMac.length() != 0 ) {
			tryToAutoSearchConnect(autoBleMac);
			
		}
		// The last-reading time defaults to 0, so with no stored time the 5-minute check always
		// fires. A reading stored 301000 ms ago (more than 300000) also resets the screen to
		// not-connected.
		long last_temp_time = sdl.getLongValue(BleWorker.LAST_RECEIVE_TEMP_TIME, 0L);
		long curTime = System.currentTimeMillis();
		if ((curTime - last_temp_time) > 5 * 60 * 1000) {
			ToolsUtil.appendLogInfoToFile(ThermometerActivity.this, "-----activity BroadcastReceiver 5 minute disconnect " );
			isConnectedDevice = false;
			displayDeviceNotConnected();
			setThermometerSeted(false);
			freshOperatorText();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// From now on worker readings skip the handler and are reported directly by the background
		// path.
		isCurrentPageShowing = false;
	}

	/**
	 * Connects only when the device has a non-empty identifier. The MAC is saved for auto
	 * reconnect and the identifier becomes the self encode before connecting, so later reports are
	 * sent under that code.
	 */
	private void connectDeviceEx(BluetoothDeviceEx deviceEx) {
		
		Log.i(getName(), "choose a device named " + deviceEx.getName());
		
		if( !Util.isStringEmpty(deviceEx.identify) ) {
		
			
			ShareDataLocal.getInstance(ThermometerActivity.this).setStringValue(key_isNeedConnect_last_blemac, deviceEx.device.getAddress());
			
			EnCodeHelper.setSelfEnCode(this, deviceEx.identify);
			bleConnectDevice(deviceEx.device);
		}
	}
	/**
	 * The order matters: the receiver and polling service start first, then fields are reset, and
	 * views are looked up only after setContentView, because findViewById needs the inflated
	 * layout.
	 */
	@Override
	protected void initActivityOnCreate(Bundle savedInstanceState) {
		super.initActivityOnCreate(savedInstanceState);
		
		myReceiver = new MyReceiver();
		intentFilter = new IntentFilter(PollingService.NOTIFY_ACTION);
		this.registerReceiver(myReceiver, intentFilter);
		
		isCurrentPageShowing = true;
		// The polling service sends NOTIFY_ACTION broadcasts, which MyReceiver turns into
		// auto-search attempts.
		PollingUtils.startPollingService(ThermometerActivity.this, PollingService.POLLING_TIME_SECOND, PollingService.class, PollingService.ACTION);
		
		// Called for its side effect of updating the stored serial timestamps; the returned serial
		// is not used.
		getSerialNo();
		this.syncThermometerTimerStarted = false;
		this.lastFreshBatteryLevel = 0;
		this.isConnectedDevice = false;
		this.isAlertChanging = false;
		this.lastHint = "";
		this.batteryLevelFormat = "";
		this.batteryLevelText = "";
		batteryLevelFormat = getResources().getString(R.string.format_device_battery_level_hint);
		this.localHelper = new LocalHelper(this);

		setContentView(R.layout.activity_thermometer);
		
		overlaper = (OverLaperView) findViewById(R.id.idOverlaper);
		// Overlay callbacks: onSyncData switches to shared mode with an entered code, and
		// onDisConnected handles a user disconnect.
		overlaper.setOperatorListener(new OverLaperView.OnOverlaperListener() {

			@Override
			public void onSyncData(String enCode) {
				
				// A null or empty code is ignored, so shared mode is never entered without a code.
				if( enCode != null && enCode.length() >= 1 ) {
					syncData(enCode);
				}
				
			}

			@Override
			public void onDisConnected() {
				// The flag reaches the worker before the connection is closed, so the resulting
				// connect-change callback is treated as user-initiated.
				isUserChooseDisConnected = true;
				ToolsUtil.appendLogInfoToFile(ThermometerActivity.this, "-----onclick to DisConnected");
				mBleWorker.setIsUserChooseDisConnected(isUserChooseDisConnected);
				//断开蓝牙
				disConnected();
				// Drops queued reading, battery and connect messages so none of them repaint a
				// connected state after the disconnect.
				removeHandleMessage();
				// The disconnect sound plays only if a device was actually connected.
				if (isConnectedDevice) {
					isConnectedDevice = false;
					localSoundPlayer.playDisConnSound(getCurrentActivity());
				}
				
				freshOperatorText();
				displayDeviceNotConnected();
				setThermometerSeted(false);
				
			}
		});
		mLeDeviceList = overlaper.getDevicesList();
		
		mLeDeviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				BluetoothDeviceEx deviceEx = mLeDeviceListAdapter.getDevice(position);

				// Storing the current time as the last-reading time keeps the 5-minute check in
				// onNewIntent from marking this new connection as lost straight away.
				if (deviceEx != null ) {
					//记录正常接收时间
					ShareDataLocal.getInstance(ThermometerActivity.this).setLongValue(BleWorker.LAST_RECEIVE_TEMP_TIME, System.currentTimeMillis());
					ToolsUtil.appendLogInfoToFile(ThermometerActivity.this, "-----onclick to connect ble address = "+deviceEx.device.getAddress());
					connectDeviceEx(deviceEx);
				}
			}
		});
		// The viewer restores the saved Celsius/Fahrenheit mode, and every toggle is saved back
		// through localHelper.
		ThermometerViewer viewer = getThermometerViewer();
		viewer.setCFMode(this.localHelper.getCFMode());
		viewer.setCfModeSwitchListener(new OnCFSwitchListener() {

			@Override
			public void onSwitching(boolean isCMode) {
				localHelper.setCFMode(isCMode);
			}
		});

		viewer.setAlertNotifyListener(new OnAlertNotifyListener() {

			@Override
			public void alerting(boolean isCMode, double currentThermometer,
					double alertThermometer) {
				// An alert broadcast is sent only when the viewer reports externally set data, not
				// for values shown without a reading.
				if (getThermometerViewer().isExternSetedData()) {
					onAlear((float)currentThermometer);
				}
			}

			@Override
			public void alertChange(boolean isCMode, double alertThermometer) {
				Log.i("--alertChange--", isCMode + "/" + alertThermometer);
				displayDeviceAlertHint(isCMode, alertThermometer);
			}

			// alertChangeStart and alertChangeStop bracket alert editing; the stop callback
			// restores the normal hint that was hidden meanwhile.
			@Override
			public void alertChangeStart() {
				isAlertChanging = true;
			}

			@Override
			public void alertChangeStop() {
				isAlertChanging = false;
				rollBackHint();
			}
		});

		initBtnTiWenJiLu();
		initBtnTuiShaoGongLue();
		initBtnShare();
		displayDeviceNotConnected();
		initBtnOperatorDevice();
	}
	
	/**
	 * Returns the start time of the current reporting session as a string. The stored last-call
	 * time is updated on every call, so calls that keep coming less than 30 minutes apart keep the
	 * same serial.
	 */
	private static String getSerialNo() {
		long current = System.currentTimeMillis();
		ShareDataLocal sdLocal = ShareDataLocal.getInstance(ThermometerApplication.theApp);
		long preSerialStart =  sdLocal.getLongValue("serialNoStart", 0);
		long preSerialLast = sdLocal.getLongValue("serialNoLast", 0);

		long newSerialStart = preSerialStart;

		//preSerialStart <= 0 第一次写入
		//preSerialLast < preSerialStart 有可能被系统修改时间
		//current - preSerialLast >= 30 * 60 * 1000 超过30分钟为新序列开始
		if (preSerialStart <= 0 || preSerialLast < preSerialStart
				|| (current - preSerialLast) >= 30 * 60 * 1000) {
			// Example: with start S and last call S+10 min, a call at S+35 min (gap 25 min) keeps
			// S, while a call at S+45 min (gap 35 min) starts a new serial at the current time.
			newSerialStart = current;
			sdLocal.setLongValue("serialNoStart", current);
		}

		sdLocal.setLongValue("serialNoLast", current);
		return "" + newSerialStart;
	}

	@Override
	protected void onActivityLoaded(Bundle savedInstanceState) {
		super.onActivityLoaded(savedInstanceState);

		boolean isCanUseBLE = Util.canUseBLE();

		// Without BLE the shared code is treated as valid, so these phones work only in shared
		// mode.
		EnCodeHelper.setShareEnCodeValid(!isCanUseBLE);
		if (isCanUseBLE) {
			// The worker is created once and then reused; the listener is still re-attached to
			// this instance.
			if( mBleWorker == null ) {
				mBleWorker = new BleWorker();
			}
			
			initBleWorkerListener();
			initBluetooth();
		}
		//开机初始化完成后,判断是否需要发起自动搜索
		Bundle bundle = getIntent().getExtras();
		// The extra's value is only logged. The key being present, together with a stored MAC, is
		// what starts the auto search.
		if (bundle != null && bundle.containsKey("isNeedReconnect")) {
			boolean isNeedReconnect = bundle.getBoolean("isNeedReconnect", false);
			String autoBleMac = ShareDataLocal.getInstance(ThermometerActivity.this).getStringValue(key_isNeedConnect_last_blemac, "" );
			ToolsUtil.appendLogInfoToFile(ThermometerActivity.this, "-----activity onCreate isNeedReconnect = "+isNeedReconnect+", autoBleMac= "+autoBleMac );
			
			if( autoBleMac != null && autoBleMac.length() != 0 ) {
				tryToAutoSearchConnect(autoBleMac);
			}
		} else {
			ToolsUtil.appendLogInfoToFile(ThermometerActivity.this, "-----activity onCreate isNeedReconnect = false");
		}

		Log.i(getName(), "isCanUseBLE : " + isCanUseBLE);

		// The screen resolution is only logged.
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		String strResolution = "Resolution: " + dm.heightPixels + "*"
				+ dm.widthPixels;

		Log.i(getName(), "strResolution : " + strResolution);
	}

	
	/**
	 * Stores the entered code as the shared encode and posts syncThermometerAble with no delay.
	 * The runnable then reschedules itself every minute.
	 */
	public void syncData(String enCode) {
		Log.i(getName(), "syncData " + enCode);
		EnCodeHelper.setShareEnCodeValid(true);
		EnCodeHelper.setShareEnCode(this, enCode);
		setSyncThermometerTimerStarted(true);
		mHandler.postDelayed(syncThermometerAble, 0);
		
	}

	/**
	 * While the shared code is in use, the runnable fetches when the timer flag is set and
	 * reschedules itself. Removing pending copies before posting keeps at most one copy queued
	 * even if syncData posts again. Once shared mode ends, it stops rescheduling and clears the
	 * flag.
	 */
	Runnable syncThermometerAble = new Runnable() {

		@Override
		public void run() {
			if (EnCodeHelper.isUseShareEnCode()) {
				if (isSyncThermometerTimerStarted()) {
					doSyncThermometer();
				}

				mHandler.removeCallbacks(this);
				mHandler.postDelayed(this, SYNC_THERMOMETER_TIMESPAN);
			} else {
				setSyncThermometerTimerStarted(false);
				Log.i("sync", "not in shared mode now");
			}
		}
	};

	/**
	 * Stops scanning, puts the worker back on its default listener so this activity gets no more
	 * callbacks, and closes the connection. Zeroing the battery time makes the next connection
	 * read the battery at once.
	 */
	public void disConnected() {
		Log.i(getName(), "disConnected ");
		stopScan();
		if (mBleWorker != null) {
			mBleWorker.setOnDefaultNotifyListener();
			mBleWorker.close();
		}
		this.lastFreshBatteryLevel = 0;
	}

	private void displayDeviceDisConnected() {
		setHint(getString(R.string.device_disconnected));
	}

	private void displayDeviceNotConnected() {
		setHint(getString(R.string.device_not_connected));
	}

	/**
	 * Formats the threshold to two decimals, so 38.5 shows as "38.50". It goes through
	 * setAlertHint rather than setHint, so lastHint keeps the normal hint to restore later.
	 */
	private void displayDeviceAlertHint(boolean isCMode, double alertThermometer) {
		String lastAlertThermometerText = String.format("%.2f",
				alertThermometer);
		setAlertHint(getString(R.string.hint_alert_thermometer)
				+ lastAlertThermometerText);
	}

	/**
	 * Before any battery reading the hint is the connected text plus "," and the measuring text.
	 * Once a battery reading exists, it is the measuring text followed by the battery text.
	 */
	private void displayDeviceConnected() {
		
		String hint = getString(R.string.measuring);
		if( Util.isStringEmpty(batteryLevelText) ) {
			setHint(getString(R.string.device_connected) + ","+hint);
		} else {
			setHint(hint+batteryLevelText);
		}
		
	}

	private void displayDeviceSynced() {
		String format = getResources().getString(R.string.format_device_synced);
		// The format is filled with the current shared encode.
		setHint(String.format(format, EnCodeHelper.getShareEnCode(this)));
	}

	/**
	 * Broadcasts the reading as a string to AlertingBroadcast.Action through the application
	 * context. It is static so the background path can call it without an activity.
	 */
	private static void onAlear(float thermometer) {
		Intent intent = new Intent(AlertingBroadcast.Action);
		intent.putExtra(AlertingBroadcast.Key_Thermometer, ""+thermometer);
		ThermometerApplication.theApp.sendBroadcast(intent);
	}
	
	/**
	 * Readings, battery levels and connect changes for the visible page are turned into mHandler
	 * messages rather than handled in the callback. Reconnect success updates the screen directly.
	 */
	private void initBleWorkerListener() {
		mBleWorker
				.setOnBleNotifyListener(new OnBleNotifyListener() {

					@Override
					public void onThermometerUpdate(
							BleThermometerData data) {
						
				    	//记录正常接收时间
				    	ShareDataLocal.getInstance(ThermometerActivity.this).setLongValue(BleWorker.LAST_RECEIVE_TEMP_TIME, System.currentTimeMillis());
				    	
						
						// Keeps the previous value before it is overwritten, for the crossing
						// check below.
						Float lastUpdatedThermometerMark = lastUpdatedThermometer;

						lastUpdatedThermometer = data.getThermometer();
						isConnectedDevice = true;

						// Example: with threshold 38.0, a previous 37.8 and a new 38.2, an alert
						// is sent once. A new value equal to the threshold does not count, because
						// both comparisons are strict.
						if (!isCurrentPageShowing) {
							reportThermometer(data);
							//判断是否是从低于阀值到高于阀值
							if (lastUpdatedThermometerMark != null) {
								// The threshold is read fresh through the application context,
								// falling back to the model default.
								double alertThermometer = new LocalHelper(ThermometerApplication.theApp).getCeilsAlertThermometer(ThermometerModel.DEFAULT_ALERT_THERMOMETER);

								if (lastUpdatedThermometerMark < alertThermometer
										&& lastUpdatedThermometer > alertThermometer && !isOnAlerting) {
									isOnAlerting = true;
									onAlear(lastUpdatedThermometer);
								}
							}
						} else {
							Message msg = new Message();
							msg.what = MSG_THERMOMETER;
							msg.obj = data;
							mHandler.sendMessage(msg);
						}
					}

					@Override
					public void onBatteryLevelUpdate(BleBatteryData data) {
						// Battery and connect-change callbacks are dropped while the page is
						// hidden; they are not queued for later.
						if (isCurrentPageShowing) {
							Message msg = new Message();
							msg.what = MSG_BATTERY;
							msg.obj = data;
							mHandler.sendMessage(msg);
						}
					}

					@Override
					public void onBleConnectdStatusMayChange(boolean isConnectOK) {
						if (isCurrentPageShowing) {
							Message msg = new Message();
							msg.what = MSG_BLE_CONNECT_CHANGE;
							msg.obj = isConnectOK;
							mHandler.sendMessage(msg);
						}
					}
					
					@Override
					public void onBleAutoSearchConnectdByMac(String ble_mac) {
						// The worker asks for a search by MAC, so the auto flag is set and a new
						// auto search starts.
						ShareDataLocal.getInstance(getCurrentActivity()).setBooleanValue(key_isNeedConnect, true);
						tryToAutoSearchConnect(ble_mac);
					}
					 
					 
					@Override
					public void onBleReConnectdSuccess() {
						isConnectedDevice = true;
				    	ToolsUtil.appendLogInfoToFile(ThermometerActivity.this, "-----onBleReConnectdSuccess ----------------" );
				    	ShareDataLocal.getInstance(getCurrentActivity()).setBooleanValue(key_auto_connect_result, true);
						//放一个成功到共享数据区
						isUserChooseDisConnected = false;
						setSyncThermometerTimerStarted(false);
						mHandler.removeCallbacks(syncThermometerAble);
						EnCodeHelper.setShareEnCodeValid(false);
						stopScan();
						displayDeviceConnected();
						mScanning = false;
						if (!mScanning) {
							overlaper.hide();
							overlaper.displayEnShareView();
						}
						freshOperatorText();
					}
				});
	}
	
	/**
	 * 按MAC地址发起自动搜索连接
	 * @param ble_mac
	 */
	private void tryToAutoSearchConnect(String ble_mac) {
		// With this flag set, the scan callback connects automatically to a device whose MAC
		// matches, and bleConnectDevice treats the connection as not first.
		ShareDataLocal.getInstance(
				getCurrentActivity()).setBooleanValue(
				key_isNeedConnect, true);
		// Each search starts unsuccessful, so its timeout check retries until a reconnect succeeds.
		ShareDataLocal.getInstance(getCurrentActivity()).setBooleanValue(key_auto_connect_result, false);
		ToolsUtil.appendLogInfoToFile(ThermometerActivity.this, "-----onBleAutoSearchConnectdByMac ble_mac = "+ble_mac+" , isAutoSearchConnect ======= " + true);
		// Stops any scan in progress before storing the MAC and starting again; this also ends the
		// manual-scan progress display.
		stopScan();
		ShareDataLocal.getInstance(getCurrentActivity())
				.setStringValue(
						key_isNeedConnect_last_blemac,
						ble_mac);
		// If Bluetooth is off, nothing is scanned and no timeout is scheduled, so this attempt
		// ends without a retry.
		scanBleDeviceAuto();
	}
	

	
	/**
	 * Removes only the three message codes. Posted runnables such as the sync poll and the scan
	 * timeouts stay queued.
	 */
	void removeHandleMessage() {
		mHandler.removeMessages(MSG_THERMOMETER);
		mHandler.removeMessages(MSG_BATTERY);
		mHandler.removeMessages(MSG_BLE_CONNECT_CHANGE);
	}

	/**
	 * Created in a field initializer, so it is bound to the thread that builds the activity, and
	 * all messages are handled on that looper.
	 */
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// Reports under the self encode and the current session serial, which also refreshes
			// the serial timestamps.
			case MSG_THERMOMETER: {
				String enCode = EnCodeHelper
						.getSelfEnCode(getCurrentActivity());

				tryUpdateThermometerAndBatteryLevel(enCode,
						ThermometerActivity.getSerialNo(), (BleThermometerData) msg.obj);
				break;
			}
			case MSG_BATTERY: {

				updateBatteryLevel((BleBatteryData) msg.obj);
				break;
			}
			case MSG_BLE_CONNECT_CHANGE: {
				// Clearing the battery text makes the hint show the plain connected text until a
				// new battery reading arrives.
				batteryLevelText = "";
				Boolean isConnected = (Boolean) msg.obj;
				isConnectedDevice = isConnected;
				Log.i("wdj", "handler,connect:" + isConnected);
				ToolsUtil.appendLogInfoToFile(getCurrentActivity(), "-----MSG_BLE_CONNECT_CHANGE  isConnectedDevice= "+isConnectedDevice+" , isUserChooseDisConnected = "+isUserChooseDisConnected );
				if (isConnectedDevice) {
					
					isUserChooseDisConnected = false;
					setSyncThermometerTimerStarted(false);
					mHandler.removeCallbacks(syncThermometerAble);
					EnCodeHelper.setShareEnCodeValid(false);
					
					// During an auto search the overlay is left alone here, and
					// onBleReConnectdSuccess closes it instead.
					boolean isAutoSearchConnect= ShareDataLocal.getInstance(getCurrentActivity()).getBooleanValue(key_isNeedConnect, false);
					if (!isAutoSearchConnect) {
						stopScan();
						displayDeviceConnected();
						overlaper.hide();
						overlaper.displayEnShareView();
					}
				} else {
					// An unexpected drop shows the disconnected hint and the unconnected view.
					// After a user disconnect, only the auto-search flag is cleared so no
					// reconnect is attempted.
					if (!isUserChooseDisConnected) {
						setThermometerSeted(false);
						displayDeviceDisConnected();
						overlaper.displayUnConnectView();
					} else {
						ShareDataLocal.getInstance(getCurrentActivity()).setBooleanValue(key_isNeedConnect, false);
					}
				}
				
				Context context = getCurrentActivity();
				
				if (isConnectedDevice) {
					localSoundPlayer.playConnSound(context);
				} else {
					if (!isUserChooseDisConnected) {
						localSoundPlayer.playDisConnSound(context);
					}
				}
				
				// After a user disconnect the overlay callback refreshes the label itself, so it
				// is skipped here.
				if (!isUserChooseDisConnected) {
				    	freshOperatorText();
				}
				
				break;
			}
			default:
				super.handleMessage(msg);
			}
		}
	};

	private void updateThermometer(boolean isCMode, float thermometer) {

		// The viewer gets the value in the device's own unit, together with that unit flag.
		getThermometerViewer().setThermometer(isCMode, thermometer, true);
		displayDeviceConnected();
	}

	private void syncThermometer(boolean isCMode, float thermometer) {
		updateThermometer(isCMode, thermometer);
		displayDeviceSynced();
	}

	private void tryUpdateThermometerAndBatteryLevel(String enCode,
			String serialNo, BleThermometerData data) {

		// Shows the reading, asks for a battery read if due, then converts Fahrenheit readings to
		// Celsius so the server always receives Celsius.
		updateThermometer(data.isCMode(), data.getThermometer());
		postFreshBatteryLevel();

		float thermometer = data.getThermometer();
		if (!data.isCMode()) {
			thermometer = (float) cn.meltavo.thermometerParter.Util.convertF2C(thermometer);
		}

		reportThermometer(enCode, thermometer);
	}

	/**
	 * Asks "getLastReport" for the latest reading under the current encode. The returned
	 * "temperature" string is shown as Celsius. Missing data or a parse error is only logged and
	 * the display stays unchanged.
	 */
	private void doSyncThermometer() {
		String enCode = EnCodeHelper.getEnCode(this);

		Log.i(getName(), "doSyncThermometer: " + enCode);

		ParamMap params = new ParamMap();

		params.put("en", enCode);
		new AsyncDataHandler(this, "getLastReport",
				new RemoteAsyncTask.TaskFinishedListener() {

					@Override
					public boolean onPre() {
						return true;
					}

					@Override
					public void onFinished(ParamMap param) {
						try {
							Object data = param.get("data");
							if (data != null && data instanceof ParamMap) {
								String thermometerString = ((ParamMap) data)
										.getString("temperature").trim();
								double thermometer = Double
										.parseDouble(thermometerString);
								syncThermometer(true, (float) thermometer);
							}
						} catch (Exception e) {
							e.printStackTrace();
							Log.i(getName(), "doSyncThermometer Exception: "
									+ e.getMessage());
						}
					}

					@Override
					public void onError(String err) {
						Log.w(getName(), "doSyncThermometer error: " + err);
						// A failed request clears the timer flag. The runnable keeps rescheduling
						// while shared mode lasts but fetches nothing more until syncData sets the
						// flag again.
						setThermometerSeted(false);
						setSyncThermometerTimerStarted(false);
					}
				}).execute(params);
	}

	private void setThermometerSeted(boolean isSet) {
		getThermometerViewer().setExternSeted(isSet);
	}

	/**
	 * Takes a map with keys EN, NO, T and MODE. A missing EN falls back to the self encode, and a
	 * missing NO becomes "SN:" plus the current day in yyyy-MM-dd. Any MODE other than "C" (case
	 * ignored), including null, is treated as Fahrenheit. A missing T means nothing is shown.
	 */
	private void deviceReportThermometer(Object params) {

		@SuppressWarnings("unchecked")
		Map<String, Object> param = (Map<String, Object>) params;

		String enCode = (String) param.get("EN"); // device code
		String serialNo = (String) param.get("NO"); // serial number

		if (enCode == null) {
			enCode = EnCodeHelper.getSelfEnCode(this);
		}
		
		if (enCode != null) {
			if (serialNo == null) { // day-based serial number
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
				Date curDate = new Date(System.currentTimeMillis());
				serialNo = "SN:" + formatter.format(curDate);
			}
			
			Double thermometer = (Double) param.get("T");

			if ( thermometer != null ) {
				String mode = (String) param.get("MODE"); // "C|F"
				boolean isCMode = "C".equalsIgnoreCase(mode);

				BleThermometerData data = new BleThermometerData();
				data.setThermometer(isCMode, thermometer.floatValue());
				
				tryUpdateThermometerAndBatteryLevel(enCode, serialNo, data);
			}
		}
	}
	
	/**
	 * Static, so the background path can report without an activity. It uses the self encode and
	 * converts Fahrenheit readings to Celsius first.
	 */
	public static void reportThermometer(BleThermometerData data) {

		String enCode = EnCodeHelper.getSelfEnCode(ThermometerApplication.theApp);
		float thermometer = data.getThermometer();

		if (!data.isCMode()) {
			thermometer = (float) cn.meltavo.thermometerParter.Util.convertF2C(thermometer);
		}
		
		reportThermometer(enCode, thermometer);
	}

	/**
	 * Each call replaces the filter's listener with one bound to this call's encode and then feeds
	 * the reading in. The filter decides when to pass a value on to innerReportThermometer.
	 */
	public static void reportThermometer(String enCode, double thermometer) {

		ThermometerFilter.getInstance().setListener(
				new ThermometerFilter.IThermometerListener() {

					@Override
					public void newThermometer(float thermometer) {
						ThermometerActivity.innerReportThermometer(enCode, thermometer);
					}
				});
		ThermometerFilter.getInstance().updateNewThermometer(enCode,
				(float) thermometer);
	}

	/**
	 * Sends "report" with the encode, the Celsius value and the session serial. Any status other
	 * than 1 is passed to onError with the server's info text. Errors are only logged, and the
	 * reading is not retried.
	 */
	public static void innerReportThermometer(String enCode, double thermometer) {
		Log.i("innerReportThermometer", "reportThermometer : " + thermometer);
		
		ToolsUtil.appendLogInfoToFile(ThermometerApplication.theApp, " --------------- innerReportThermometer = "+thermometer );
		
		String serialNo = getSerialNo();

		ParamMap params = new ParamMap();
		params.put("en", enCode);
		params.put("temperature", thermometer);
		params.put("serialNo", serialNo);

		new AsyncDataHandler(ThermometerApplication.theApp, "report",
				new RemoteAsyncTask.TaskFinishedListener() {

					@Override
					public boolean onPre() {
						return true;
					}

					@Override
					public void onFinished(ParamMap param) {
						try {
							int status = param.getInt("status");
							Log.i("innerReportThermometer",
									"report finished.status = " + status);
							
							ToolsUtil.appendLogInfoToFile(ThermometerApplication.theApp, " --------------- innerReportThermometer finished status = "+status );
							if (status != 1) {
								String info = param.getString("info");
								onError(info);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onError(String err) {
						ToolsUtil.appendLogInfoToFile(ThermometerApplication.theApp, " --------------- innerReportThermometer error = "+err );
						Log.w("innerReportThermometer", "reportThermometer error: "
								+ err);
					}
				}).execute(params);
	}

	/**
	 * Example: with the last time at 0, the first reading requests the battery and stores now.
	 * Later readings request it again only once more than 120000 ms have passed.
	 */
	private void postFreshBatteryLevel() {

		long currTime = System.currentTimeMillis();
		if (this.lastFreshBatteryLevel + BATTERY_UPDATE_TIMESPAN < currTime) {
			this.lastFreshBatteryLevel = currTime;
			mBleWorker.toReadingBatteryLevel();
		}
	}

	/**
	 * Maps n linearly from the range x0..y0 onto x1..y1 using integer division. For n = 70 over
	 * 50..85 onto 50..100: 20 * 50 / 35 = 28, plus 50 = 78.
	 */
	private static int scaleNumber(int n, int x0, int y0, int x1, int y1) {
		return (n - x0) * (y1 - x1) / (y0 - x0) + x1;
	}

	/**
	 * Readings of 85 or more show as 100, and 50 to 84 are stretched onto 50 to 100. For example,
	 * 84 gives 34 * 50 / 35 = 48, plus 50 = 98. Values below 50 are shown unchanged.
	 */
	private void updateBatteryLevel(BleBatteryData data) {

		int battery;

		int realBatteryLevel = data.getBatteryLevel();

		if (realBatteryLevel >= 85) {
			battery = 100;
		} else if (realBatteryLevel >= 50) {
			battery = scaleNumber(realBatteryLevel, 50, 85, 50, 100);
		} else {
			battery = realBatteryLevel;
		}

		this.batteryLevelText = String.format(this.batteryLevelFormat, battery);
		displayDeviceConnected();
	}

	private void rollBackHint() {
		setNormalHint(this.lastHint);
	}

	/**
	 * Writes straight to the hint view without updating lastHint; setAlertHint relies on this.
	 */
	private void setNormalHint(String hintMsg) {
		TextView textHint = (TextView) findViewById(R.id.idTextHint);
		textHint.setText(hintMsg);
	}

	private void setAlertHint(String hintMsg) {
		setNormalHint(hintMsg);
	}

	/**
	 * Always remembers the hint, but while an alert is being edited it holds off showing it until
	 * rollBackHint.
	 */
	private void setHint(String hintMsg) {
		this.lastHint = hintMsg;
		if (!this.isAlertChanging) {
			setNormalHint(hintMsg);
		}
	}

	/**
	 * Clears the user-disconnect flag in the worker, marks the connection as first only for a
	 * manual choice, and connects.
	 */
	private void bleConnectDevice( BluetoothDevice device ) {
		isUserChooseDisConnected = false;
      	mBleWorker.setIsUserChooseDisConnected(isUserChooseDisConnected);
      	boolean isAutoSearchConnect= ShareDataLocal.getInstance(getCurrentActivity()).getBooleanValue(key_isNeedConnect, false);
      	
      	if (isAutoSearchConnect) {
      		mBleWorker.setIsFirstConnect(false);
      	} else {
      		mBleWorker.setIsFirstConnect(true);
      	}
		
		// Passes the application context, so the connection is not tied to this activity's
		// context.
		mBleWorker.connectGatt(getApplicationContext(), mBluetoothAdapter, device);
	}

	private ThermometerViewer getThermometerViewer() {

		return (ThermometerViewer) findViewById(R.id.idThermometerViewer);
	}

	private TextView getOperatorTextView() {
		return (TextView) findViewById(R.id.idTextOperatorDevice);
	}

	private void freshOperatorText() {
		getOperatorTextView().setText(
				!isConnectedDevice ? R.string.connect_device
						: R.string.device_connected);

	}

	private void initBtnTiWenJiLu() {
		ImageButton btn = (ImageButton) findViewById(R.id.idBtnTiWenJiLu);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				navgateTo(TiWenJiLuActivity.class, null);
			}
		});
	}

	private void initBtnTuiShaoGongLue() {
		ImageButton btn = (ImageButton) findViewById(R.id.idBtnTuiShaoGongLue);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				navgateTo(TuiShaoGongLueActivity.class, null);
			}
		});
	}

	private void initBtnShare() {
		ImageButton btn = (ImageButton) findViewById(R.id.idBtnShare);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				navgateTo(ShareActivity.class, null);
			}
		});
	}

	/**
	 * When connected, the button only shows the share view. Otherwise it cancels any auto search,
	 * asks for Bluetooth to be enabled and scans. If Bluetooth was off, the scan does nothing, and
	 * onActivityResult starts it once the user enables Bluetooth.
	 */
	private void initBtnOperatorDevice() {
		ImageButton btn = (ImageButton) findViewById(R.id.idButtonOperatorDevice);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				boolean canUseBLE = Util.canUseBLE();
				Log.i(getName(),
						"btnOperatorDevice onClick canUseBLE : " + canUseBLE);

				if (isConnectedDevice) {
					overlaper.displayEnShareView();
				} else {

					//手动搜索要停掉自动搜索
					ShareDataLocal.getInstance(getCurrentActivity()).setBooleanValue(key_isNeedConnect, false);

					ToolsUtil.appendLogInfoToFile(ThermometerActivity.this, "-----initBtnOperatorDevice canUseBLE = "+canUseBLE);
					if (canUseBLE) {
						enableBluetooth();
						scanBleDevice();
					} else {
						notifyMessage(R.string.phone_poor_hint);
						overlaper.displayUnConnectView();
					}
				}
			}
		});
	}
	
	
	// Extracts the payload of the manufacturer specific data field (type 0xFF), skipping its two leading bytes.
	private static byte[] getID(byte[] pData) {
		byte[] result = null;
		if (pData != null) {
			// Walks the advertising structures, each a length byte covering the type byte and
			// data. For a length of 5 with type 255, the length drops to 4 and then to 2, the data
			// starts three bytes after the length byte, and 2 bytes are returned.
			int i = 0;
			while (i < pData.length) {
				int i1 = i + 1;
				int len1 = pData[i] & 255;
				// A zero length byte is skipped by moving one byte on.
				if (len1 > 0) {
					if (i1 >= pData.length) {
						break;
					}
					if ((pData[i1] & 255) == GAP_ADTYPE_MANUFACTURER_SPECIFIC_DATA) {
						int index = i1 + 1;
						len1--;
						index += 2;
						len1 -= 2;

						// A field that runs past the array end, or is shorter than the two skipped
						// bytes, returns null instead of copying.
						if (len1 >= 0 && index + len1 <= pData.length) {
							result = new byte[len1];
							System.arraycopy(pData, index, result, 0,
									result.length);
						}
						return result;
					}
					// The next structure starts after the length byte plus len1 bytes.
					i = i1 + len1;
				} else {
					i = i1;
				}
			}
			return result;
		}
		return result;
	}
	
	/**
	 * Compared with the type byte read as unsigned (masked with 255), so it matches the 0xFF type.
	 */
	private final static int GAP_ADTYPE_MANUFACTURER_SPECIFIC_DATA = 255;
	/**
	 * Without the BLE feature or the Bluetooth service, mBluetoothAdapter stays null.
	 * isBluetoothEnabled then returns false and every scan path does nothing.
	 */
	private void initBluetooth() {
		// Use this check to determine whether BLE is supported on the device.
		// Then you can
		// selectively disable BLE-related features.
		if (!getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE)) {
			return;
		}

		// Initializes a Bluetooth adapter. For API level 18 and above, get a
		// reference to
		// BluetoothAdapter through BluetoothManager.
		final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);

		if (bluetoothManager != null) {
			mBluetoothAdapter = bluetoothManager.getAdapter();

			mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

				@Override
				public void onLeScan(final BluetoothDevice device, int rssi,
						final byte[] scanRecord) {
					
					// Results that arrive after the activity starts finishing are dropped.
					if (ThermometerActivity.this.isFinishing()) {
						return;
					}
					
					// The adapter, the stored flags and the connect path are handled on the UI
					// thread, in step with mHandler's work.
					ThermometerActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							
							
							// Only devices whose name equals the one fixed name (case ignored) go
							// on; all others are dropped.
							if( device == null || device.getName() == null || !device.getName().equalsIgnoreCase("@Doctor") ) {
								return;
							}
							
							String uid = null;

							try {
								// The manufacturer data is read as UTF-8 text to form the
								// identifier.
								byte[] idBytes = scanRecord != null ? getID(scanRecord) : null;
								if (idBytes != null) {
									uid = new String(idBytes, "UTF-8");
									// A numeric identifier in the inclusive range has its second
									// character replaced by 7, so "16038000" becomes "17038000". A
									// non-numeric identifier throws NumberFormatException, which
									// is caught, and the decoded text is kept as it is.
									if (Integer.valueOf(uid) >= 16037116
											&& Integer.valueOf(uid) <= 16039999) {
										StringBuffer sb = new StringBuffer(uid);
										sb.replace(1, 2, "7");
										uid = sb.toString();
									}
								}
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
							
							boolean isAutoSearchConnect= ShareDataLocal.getInstance(getCurrentActivity()).getBooleanValue(key_isNeedConnect, false);
							String autoBleMac = ShareDataLocal.getInstance(getCurrentActivity()).getStringValue(key_isNeedConnect_last_blemac, null);
							//非主动断开，发现的蓝牙MAC地址与自动登录的MAC地址一致
							if (!isUserChooseDisConnected && device != null && uid != null
									&& isAutoSearchConnect && autoBleMac != null && autoBleMac.equals(device.getAddress())) {

								//force BleWorker just connecting once
								if (ThermometerActivity.mBleWorker != null) {
									ThermometerActivity.mBleWorker.close();
								}
								
								BluetoothDeviceEx deviceEx = new BluetoothDeviceEx(device, uid);
								ToolsUtil.appendLogInfoToFile(ThermometerActivity.this, "-----isAutoSearchConnect to connect ble address = "+autoBleMac);
								connectDeviceEx(deviceEx);
							} else {
								// Devices without an identifier are never listed, since
								// connectDeviceEx would not connect them anyway.
								if (mLeDeviceListAdapter != null && device != null && uid != null) {
									mLeDeviceListAdapter.addDevice(device, uid);
								}
							}
							
						}
					});
				}
			};
		}
	}
	private boolean isBluetoothEnabled() {
		return mBluetoothAdapter != null && mBluetoothAdapter.isEnabled();
	}
	/**
	 * The enable request runs asynchronously, and its result arrives in onActivityResult.
	 */
	private void enableBluetooth() {
		if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()) {
			if (!mBluetoothAdapter.isEnabled()) {
				Intent enableBtIntent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);

				try {
					startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(this, R.string.enable_bluetooth_faiure,
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	
	/**
	 * A new adapter for each scan empties the list shown to the user. The worker listener is
	 * re-attached so the chosen device reports to this instance.
	 */
	private void scanBleDevice() {
		ToolsUtil.appendLogInfoToFile(this, "-----scanBleDevice  start ");
		if (isBluetoothEnabled()) {
			ToolsUtil.appendLogInfoToFile(this, "-----scanBleDevice  isBluetoothEnabled true ");
			mLeDeviceListAdapter = new LeDeviceListAdapter();
			mLeDeviceList.setAdapter(mLeDeviceListAdapter);

			overlaper.displayDevicesListView();
			initBleWorkerListener();
			ToolsUtil.appendLogInfoToFile(this, "-----scanBleDevice  begining ");
			scanLeDevice(true);
		}
	}
	
	/**
	 * Unlike the manual scan, this keeps the current list and overlay and shows no progress.
	 */
	private void scanBleDeviceAuto( ) {
		ToolsUtil.appendLogInfoToFile(this, "-----scanBleDeviceAuto  start ");
		if (isBluetoothEnabled()) {
			ToolsUtil.appendLogInfoToFile(this, "-----scanBleDeviceAuto  isBluetoothEnabled true ");

			initBleWorkerListener();
			ToolsUtil.appendLogInfoToFile(this, "-----scanBleDeviceAuto  begining ");
			scanLeDeviceAuto(true);
		}
	}

	/**
	 * Shows progress only for manual scans. Results for both kinds go to the same mLeScanCallback.
	 */
	public void startScan(boolean isAutoConnect) {
		if (mBluetoothAdapter != null) {
			mScanning = true;
			if( !isAutoConnect ) {
				overlaper.progressingStart();
				overlaper.setTitleHint(OverLaperView.HINT_SCANING);
			}
			
			mBluetoothAdapter.startLeScan(mLeScanCallback);
		}
	}

	/**
	 * Updates the overlay progress and title even when the scan being stopped was an auto search.
	 */
	public void stopScan() {
		if (mBluetoothAdapter != null) {
			mScanning = false;
			overlaper.progressFinish();
			overlaper.setTitleHint(OverLaperView.HINT_END_SCAN);
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
		}
	}

	/**
	 * The 20000 ms timeout is posted before the scan starts. When it runs and nothing was found
	 * while the overlay is visible, the unconnected view is shown.
	 */
	private void scanLeDevice(final boolean enable) {
		if (enable) {
			// Stops scanning after a pre-defined scan period.
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					ToolsUtil.appendLogInfoToFile(ThermometerActivity.this, "-----search ble finish");
					stopScan();
					if (mLeDeviceListAdapter.getCount() == 0 && overlaper.getVisibility() == View.VISIBLE) {
						overlaper.displayUnConnectView();
					}
				}
			}, SCAN_PERIOD);
			startScan(false);
		} else {
			stopScan();
		}
	}
	
	/**
	 * If no reconnect has succeeded by the timeout, the search starts again, and each restart
	 * posts a new timeout. This repeats every 20000 ms until a success is stored or the MAC is
	 * cleared.
	 */
	private void scanLeDeviceAuto(final boolean enable) {
		if (enable) {
			// Stops scanning after a pre-defined scan period.
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					ShareDataLocal sdl = ShareDataLocal.getInstance(getCurrentActivity());
					if (!sdl.getBooleanValue(key_auto_connect_result, false)) {
						String autoBleMac = sdl.getStringValue(key_isNeedConnect_last_blemac, null);
						ToolsUtil.appendLogInfoToFile(ThermometerActivity.this, "-----auto scanLeDeviceAuto search ble failed ");
						stopScan();
						if (autoBleMac != null && autoBleMac.length() != 0) {
							ToolsUtil.appendLogInfoToFile(ThermometerActivity.this, "-----auto search ble try agin ");
							tryToAutoSearchConnect(autoBleMac);
						}
					} else {
						ToolsUtil.appendLogInfoToFile(ThermometerActivity.this, "-----auto scanLeDeviceAuto search ble success ");
					}
				}
			}, SCAN_PERIOD);
			startScan(true);
		} else {
			stopScan();
		}
	}

	@Override
	protected void onDestroy() {

		unregisterReceiver(myReceiver);
		PollingUtils.stopPollingService(this, PollingService.class, PollingService.ACTION);
		
		ToolsUtil.appendLogInfoToFile(ThermometerActivity.this, "-----activity onDestroy isConnectedDevice = "+isConnectedDevice+" , isUserChooseDisConnected = "+isUserChooseDisConnected);
		// A connection still up that the user did not end is remembered as needing auto reconnect
		// on the next start.
		if (isConnectedDevice && !isUserChooseDisConnected) {
			ShareDataLocal.getInstance(ThermometerActivity.this).setBooleanValue(key_isNeedConnect, true);
		}
		isCurrentPageShowing = false;
		stopScan();
		disConnected();
		// Pending sync runs and auto-search checks would otherwise keep running for this page.
		mHandler.removeCallbacksAndMessages(null);
		localSoundPlayer.release();
		
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// On a granted Bluetooth enable, the manual scan the button could not start is run now.
		if (requestCode == REQUEST_ENABLE_BT) {
			Log.i(getName(), String.format("requestCode: %d, resultCode: %d",
					requestCode, resultCode));
			if (resultCode == RESULT_OK) {
				scanBleDevice();
			}
		}

		else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		this.getMenuInflater().inflate(R.menu.thermometer, menu);
		return true;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Asks the runtime for garbage collection after a configuration change; the request is
		// only a hint to the runtime.
		System.gc();
		

	}

/**
 * Read by syncThermometerAble on each run to decide whether to fetch.
 */
public boolean isSyncThermometerTimerStarted() {
		return syncThermometerTimerStarted;
	}

public void setSyncThermometerTimerStarted(boolean isSyncThermometerTimerStarted) {
		this.syncThermometerTimerStarted = isSyncThermometerTimerStarted;
	}
	
	/**
	 * Set as the row tag by getView, though getView never reads it back.
	 */
	static class ViewHolder{
		TextView deviceName;
	}
}
