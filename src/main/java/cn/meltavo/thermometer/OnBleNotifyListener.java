/*
 * Callbacks for BLE events: temperature and battery readings, possible connection status changes,
 * reconnect success, and auto-connection by MAC.
 */
package cn.meltavo.thermometer;

public interface OnBleNotifyListener {
	void onThermometerUpdate(BleThermometerData thermometerData);
	void onBatteryLevelUpdate(BleBatteryData batteryData);

	void onBleConnectdStatusMayChange(boolean connected);
	void onBleReConnectdSuccess();
	void onBleAutoSearchConnectdByMac(String mac);
}
