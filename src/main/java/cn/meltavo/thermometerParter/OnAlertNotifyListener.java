package cn.meltavo.thermometerParter;

/**
 * isCMode tells the listener which scale the temperature values are in.
 */
public interface OnAlertNotifyListener {
	/**
	 * 预警状态改变
	 * @param isCMode
	 * @param alertThermometer
	 */
	void alertChange(boolean isCMode, double alertThermometer);
	
	/**
	 * 手动调节预警状态开始
	 */
	void alertChangeStart();
	
	/**
	 * 手动调节预警结束
	 */
	void alertChangeStop();
	
	/**
	 * 现在温度超过预警状态，处于报警状态,报警温度可以暂时改变，当前没有调整预警温度，只是刚好在这个时候
	 * 遇到了报警状态
	 * @param isCMode
	 * @param currentThermometer
	 * @param alertThermometer
	 */
	void alerting(boolean isCMode, double currentThermometer, double alertThermometer);
}
