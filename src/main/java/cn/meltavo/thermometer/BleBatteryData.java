/*
 * Holds one battery level. It starts at -1 so that a level never set fails the 0 to 100 validity
 * check.
 */
package cn.meltavo.thermometer;

public class BleBatteryData {

	private int batteryLevel;
	
	public BleBatteryData()
	{
		setBatteryLevel(-1);
	}

	public boolean isBatteryLevelValid()
	{
		// Both ends are inclusive: 0 and 100 are valid, while -1 and 101 are not.
		return batteryLevel>=0 && batteryLevel<=100;
	}
	
	public int getBatteryLevel() {
		return batteryLevel;	
	}

	public void setBatteryLevel(int batteryLevel) {
		this.batteryLevel = batteryLevel;
	}

}
