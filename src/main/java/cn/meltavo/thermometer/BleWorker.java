/*
 * Drives one GATT connection to a thermometer device and reports what it reads through
 * OnBleNotifyListener. connectGatt opens the link. Once connected, services are discovered, the
 * temperature and battery characteristics are located, and their descriptors are written one at a
 * time through pendingDescriptors, with each completed write starting the next. Temperature
 * changes are parsed into BleThermometerData and battery reads into BleBatteryData. On disconnect
 * the gatt is closed and, unless the user chose to disconnect, an auto-search by MAC is requested
 * one second later.
 */
package cn.meltavo.thermometer;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import cn.meltavo.thermometer.util.ToolsUtil;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class BleWorker extends BluetoothGattCallback{

	public static final String LAST_RECEIVE_TEMP_TIME = "LASH_RECIVE_TEMP_TIME";
	
	/**
	 * The open connection. It is set by connectGatt and the callbacks and cleared by close, so
	 * every use checks it for null.
	 */
	private BluetoothGatt gatt;
	
	/**
	 * Set from outside before a deliberate disconnect. It decides whether a disconnect is reported
	 * to the listener or triggers an automatic search.
	 */
	private boolean isUserChooseDisConnected = false;
	/**
	 * True until a discovery completes. The first discovery reports through
	 * onBleConnectdStatusMayChange, and every later one through onBleReConnectdSuccess.
	 */
	private boolean isFirstConnect = true;
	
	private Context context;
	private BluetoothDevice currDevice = null;
	private BluetoothAdapter currBluetoothAdapter;
	
	/**
	 * Both characteristics stay null until a successful discovery finds them. Each new discovery
	 * resets them.
	 */
	private BluetoothGattCharacteristic thermometerCharacteristic;
	private static final String ThermometerUUID = "00002a1c-0000-1000-8000-00805f9b34fb";
	
	private BluetoothGattCharacteristic batteryCharacteristic;
	private static final String BatteryUUID = "00002a19-0000-1000-8000-00805f9b34fb";
	
	/**
	 * The stack takes one descriptor write at a time, so each waits here until the last is done.
	 */
	private List<BluetoothGattDescriptor> pendingDescriptors = new ArrayList<BluetoothGattDescriptor>();
	
	private OnBleNotifyListener onBleNotifyListener;
	
	public void connectGatt(Context context,BluetoothAdapter mBluetoothAdapter,BluetoothDevice currDevice) {
		// A null device returns before anything is stored, so the context and device from an
		// earlier call remain.
		if(null==currDevice){
			return;
		}
		this.context = context;
		this.currDevice = currDevice;
		this.currBluetoothAdapter = mBluetoothAdapter;
		
		// The context and device are already saved at this point, so logging and the auto-search
		// still have them even when the adapter is missing.
		if (mBluetoothAdapter == null ) {
			return;
		}
		
		String bleMac = currDevice.getAddress();
		// The adapter lookup serves only as a check. The connection itself is opened on
		// currDevice.
		BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(bleMac);
		if (device == null) {
			Log.w("BleWorker", "Device not found.  Unable to connect.");
			return ;
		}
		
		ToolsUtil.appendLogInfoToFile(context, "-----connect to ble address = " + bleMac);
		// autoConnect is false, so this is a direct connection attempt. Recovery after a drop goes
		// through the auto-search in onConnectionStateChange.
		this.gatt = currDevice.connectGatt(context, false, this);
	}
	
	public void close()
	{
		ToolsUtil.appendLogInfoToFile(context, "-----ble close ");
		// Nulling gatt means a second close only logs.
		if(null!=gatt)
		{
			gatt.close();
			gatt = null;
		}
	}
	
	public void toReadingBatteryLevel()
	{
		// Works only when discovery found the battery characteristic and a connection is open. The
		// value arrives later in onCharacteristicRead.
		if(batteryCharacteristic!=null && gatt!=null)
		{
			gatt.readCharacteristic(batteryCharacteristic);
		}
	}
	
	public void setOnBleNotifyListener(OnBleNotifyListener onBleNotifyListener)
	{
		this.onBleNotifyListener = onBleNotifyListener;
	}
	
	/**
	 * Replaces any current listener with one whose callbacks ignore every event.
	 */
	public void setOnDefaultNotifyListener()
	{
		this.setOnBleNotifyListener(new OnBleNotifyListener() {
			
			@Override
			public void onThermometerUpdate(BleThermometerData thermometer) {
			}
			
			@Override
			public void onBatteryLevelUpdate(BleBatteryData battery) {
			}
			
			@Override
			public void onBleConnectdStatusMayChange(boolean isConnectOK) {
			}
			
			@Override
			public void onBleAutoSearchConnectdByMac(String ble_mac) {
				
			}
			@Override
			public void onBleReConnectdSuccess() {
				
			}
		});
	}
	
	public void setIsUserChooseDisConnected(boolean isUserChooseDisConnected)
	{
		this.isUserChooseDisConnected = isUserChooseDisConnected;
	}
	
	public void setIsFirstConnect(boolean isFirstConnect)
	{
		this.isFirstConnect = isFirstConnect;
	}
	
	@Override
	public void onConnectionStateChange(BluetoothGatt gatt, int status,
			int newState) {
		if (newState == BluetoothGatt.STATE_CONNECTED) {
			this.gatt = gatt;
			Log.i("wdj", "stateChange,connect:true");
			// Characteristics can only be used after discovery, whose result arrives in
			// onServicesDiscovered.
			gatt.discoverServices();
			
			ToolsUtil.appendLogInfoToFile(context, "-----ble CONNECTED ");
		}
		else if (newState == BluetoothGatt.STATE_DISCONNECTED) {
			Log.i("wdj", "stateChange,connect:false");
			
			
			ToolsUtil.appendLogInfoToFile(context, "-----ble DISCONNECTED "
					+ " isUserChooseDisConnected = " + isUserChooseDisConnected
					+ " , status = " + status + " , newState=" + newState);
			// A user-chosen disconnect is reported as a lost connection. Any other drop is not
			// reported here and instead schedules a search for the same MAC.
			if(isUserChooseDisConnected)
			{
				if(null!=onBleNotifyListener)
				{
					onBleNotifyListener.onBleConnectdStatusMayChange(false);
				}
			}
			else
			{
				//不是用户手动断开的，需要自动再搜索连接蓝牙
				(new Handler(context.getMainLooper())).postDelayed(new Runnable() {
					@Override
					public void run() {
						onBleAutoSearchConnectdByMac();
					}
				}, 1000);
			}
			
			// Runs on every disconnect, whichever branch ran. A fresh connectGatt or an
			// auto-search connection is needed afterwards.
			close();
		}
	}
	private void onBleAutoSearchConnectdByMac() {
		if(null!=onBleNotifyListener)
		{
			// Uses the device saved by connectGatt, so this relies on connectGatt having run with
			// a non-null device.
			String bleMac = currDevice.getAddress();
			onBleNotifyListener.onBleAutoSearchConnectdByMac(bleMac);
		}
	}

	@Override
	public  void onServicesDiscovered(BluetoothGatt gatt, int status) {
		// A failed discovery returns without changing any state or notifying the listener.
		if(status!=BluetoothGatt.GATT_SUCCESS) return ;
		
		this.gatt = gatt;
		// Characteristics found on an earlier connection don't count for this one.
		thermometerCharacteristic = null;
		batteryCharacteristic = null;
		// Dropping descriptors still queued from an earlier discovery keeps them from being
		// written on this gatt.
		pendingDescriptors.clear();
		List<BluetoothGattService> list = gatt.getServices();
		for(BluetoothGattService s: list)
		{
			List<BluetoothGattCharacteristic> lbs = s.getCharacteristics();
			for(BluetoothGattCharacteristic b:lbs)
			{
				String rs = b.getUuid().toString();
				if(ThermometerUUID.equalsIgnoreCase(rs))
				{
					thermometerCharacteristic = b;
					// Temperature uses indications and battery uses notifications. The value is
					// written to every descriptor of the characteristic, one write after another.
					gatt.setCharacteristicNotification(b, true);
					for(BluetoothGattDescriptor d:b.getDescriptors()){
						d.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
					    pendingDescriptors.add(d);
					}
				}
				else if(BatteryUUID.equalsIgnoreCase(rs))
				{
					batteryCharacteristic = b;
					gatt.setCharacteristicNotification(b, true);
					for(BluetoothGattDescriptor d:b.getDescriptors()){
						d.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
					    pendingDescriptors.add(d);
					}					
				}
			}
		}
		// Only the first write is issued here. Each onDescriptorWrite issues the next one until
		// the queue is empty, and with no descriptors found nothing is written.
		writeNextDescriptor(gatt);

		// The link counts as usable only when the temperature characteristic was found. A missing
		// battery characteristic does not affect this result.
		boolean isConnected = thermometerCharacteristic!=null;

		if(!isConnected)
		{
			// Without a temperature characteristic the connection is closed, and false is reported
			// below on a first connection.
			close();
		}
		
		Log.i("wdj", "disCover,connect:"+isConnected);
		// isFirstConnect is cleared only here. The reconnect callback carries no result and is
		// called whether or not the temperature characteristic was found.
		if(isFirstConnect)
		{
			ToolsUtil.appendLogInfoToFile(context, "-----ble onBleConnectdStatusMayChange isConnected = " + isConnected);
			isFirstConnect = false;
			if(null!=onBleNotifyListener)
			{
				onBleNotifyListener.onBleConnectdStatusMayChange(isConnected);
			}
		}
		else
		{
			ToolsUtil.appendLogInfoToFile(context, "-----ble onBleConnectdStatusMayChange reconnect isConnected = " + isConnected);
			if(null!=onBleNotifyListener)
			{
				onBleNotifyListener.onBleReConnectdSuccess();
			}
		}
	}
	
	private void writeNextDescriptor(BluetoothGatt gatt) {
		if(!pendingDescriptors.isEmpty()) {
			// Taking from the front writes descriptors in discovery order, following the order in
			// which services and characteristics were listed.
			gatt.writeDescriptor(pendingDescriptors.remove(0));
		}
	}
	
	@Override
	public  void onCharacteristicWrite(BluetoothGatt gatt,
			BluetoothGattCharacteristic c, int status) {
		Log.i("BleItem", "onCharacteristicWrite+++++++++++++");
	}
	
	private boolean isBitZero(int flag, int pos)
	{
		// Example: flag 5 (binary 101) at pos 1 gives (5>>1)&1 = 0, so bit 1 counts as zero, while
		// pos 0 and pos 2 are set.
		return ((flag>>pos&1)==0);
	}
	
	private void onThermometerUpdate(BluetoothGatt gatt,
			BluetoothGattCharacteristic c) {
		
		BleThermometerData thermometer = new BleThermometerData();
		
		try
		{
			int flag, year,month, day,hour, minute, second;
			float thermo;
			
			// Layout read below: byte 0 holds the flags and bytes 1 to 4 a float. If flag bit 1 is
			// set, a 7-byte timestamp follows (2-byte year, then month, day, hour, minute and
			// second). If bit 2 is set, one part byte follows. offset advances past each field it
			// reads.
			int offset = 0;
			flag = c.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset++);
			boolean bit0IsZero = isBitZero(flag, 0);
			boolean bit1IsZero = isBitZero(flag, 1);
			boolean bit2IsZero = isBitZero(flag, 2);
					
			thermo = c.getFloatValue(BluetoothGattCharacteristic.FORMAT_FLOAT, offset);
			offset += 4;
			
			// A clear bit 0 marks the reading as C mode.
			thermometer.setThermometer(bit0IsZero, thermo);
			
			
			if(!bit1IsZero)
			{
				year = c.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, offset);
				offset += 2;
				
				month=c.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset++);
				day=c.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset++);
				hour=c.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset++);
				minute=c.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset++);
				second=c.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset++);
				
				// The month byte is passed minus one, so a byte of 3 becomes 2, matching
				// Calendar's zero-based months.
				thermometer.setDate(year, month - 1, day, hour, minute, second);
			}
			if(!bit2IsZero)
			{
				// The part byte sits at offset 12 after a timestamp, or at offset 5 when bit 1 is
				// clear.
				int part = c.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset++);
				thermometer.setPart(part);
			}
			
			updateThermometer(thermometer);
			
		}catch(Exception e)
		{
			Log.i("BleItem", "onThermometerUpdate+++++++++++++"+e.getMessage());
			e.printStackTrace();
		}
	}

	public void updateThermometer(BleThermometerData thermometer) {
		ToolsUtil.appendLogInfoToFile(context, "-----ble updateThermometer  = " + thermometer.getThermometer());
		if(null!=onBleNotifyListener){
			onBleNotifyListener.onThermometerUpdate(thermometer);
		}
	}
	
	
	/**
	 * Builds a reading from a bare value, always in C mode with no date and no part.
	 */
	public void updateThermometer(float currentThermometer) {
		BleThermometerData thermometer = new BleThermometerData();
		thermometer.setThermometer(true, currentThermometer);

		ToolsUtil.appendLogInfoToFile(context, "-----ble updateThermometer 1 ");
		if(null!=onBleNotifyListener){
			onBleNotifyListener.onThermometerUpdate(thermometer);
		}
	}
	
	private void onBatteryUpdate(BluetoothGatt gatt,
			BluetoothGattCharacteristic c, int status) {
		try
		{
			ToolsUtil.appendLogInfoToFile(context, "-----ble onBatteryUpdate ");
			// The level is the first byte read as unsigned, 0 to 255. Values above 100 are passed
			// on but fail isBatteryLevelValid.
			int battery = c.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
			BleBatteryData batteryData = new BleBatteryData();
			batteryData.setBatteryLevel(battery);
			if(null!=onBleNotifyListener){
				onBleNotifyListener.onBatteryLevelUpdate(batteryData);
			}
			
		}catch(Exception e)
		{
			Log.i("BleItem", "onBatteryUpdate+++++++++++++"+e.getMessage());
			e.printStackTrace();
		}
	}

	@Override
	public  void onCharacteristicChanged(BluetoothGatt gatt,
			BluetoothGattCharacteristic c) {
		Log.i("BleItem", "onCharacteristicChanged+++++++++++++");
		String cUUID = c.getUuid().toString();
		// Only the temperature characteristic is handled on change. Battery values reach the
		// listener only through reads started by toReadingBatteryLevel.
		if(ThermometerUUID.equalsIgnoreCase(cUUID))
		{
			onThermometerUpdate(gatt, c);
		}
	}

	@Override
	public  void onReadRemoteRssi(BluetoothGatt gatt, int rssi,
			int status) {
		Log.i("BleItem", "onReadRemoteRssi+++++++++++++");
	}
	@Override
	public  void onDescriptorRead(BluetoothGatt gatt,
			BluetoothGattDescriptor c, int status) {
		Log.i("BleItem", "onDescriptorRead+++++++++++++");
	}
	
	@Override
	public  void onReliableWriteCompleted(BluetoothGatt gatt,
			int status) {
		Log.i("BleItem", "onReliableWriteCompleted+++++++++++++");
	}

	@Override
	public  void onDescriptorWrite(BluetoothGatt gatt,
			BluetoothGattDescriptor descriptor, int status) {
		Log.i("BleItem", "onDescriptorWrite+++++++++++++"+descriptor.getUuid());
		// The status is not checked, so a failed write still moves the queue on to the next
		// descriptor.
		writeNextDescriptor(gatt);
	}
	
	@Override
	public  void onCharacteristicRead(BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic, int status) {
		Log.i("BleItem", "onCharacteristicRead+++++++++++++");
		
		String cUUID = characteristic.getUuid().toString();
		// Only battery reads are forwarded, and the read status goes along to onBatteryUpdate.
		if(BatteryUUID.equalsIgnoreCase(cUUID))
		{
			onBatteryUpdate(gatt, characteristic,status);
		}

	}

}
