/*
 * ThermometerModel.setCurrentThermometer calls change on each reading and calls statusChange only
 * when the computed status differs.
 */
package cn.meltavo.thermometerParter;

public interface OnCurrentThermometerListener {
	/**
	 * temperature change
	 */
	void change(boolean isCMode, double oldThermometer, double currentThermometer);
	
	/**
	 * status change
	 */
	void statusChange(int oldStatus, int currentStatus);
}
