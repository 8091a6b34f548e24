/*
 * Receives ThermometerModel.setMode's Celsius flag on every call, even when the mode is unchanged.
 */
package cn.meltavo.thermometerParter;

public interface OnCFSwitchListener {
	void onSwitching(boolean isCMode);
}
