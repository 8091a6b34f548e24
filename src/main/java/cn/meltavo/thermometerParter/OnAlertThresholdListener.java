package cn.meltavo.thermometerParter;

/**
 * change fires on every current-temperature update, not only when the threshold moves.
 */
public interface OnAlertThresholdListener {
	/**
	 * 改变了预警体温
	 * @param isCMode
	 * @param alertThermometer
	 */
	void change(boolean isCMode, double alertThermometer);
	/**
	 * 现在温度超过预警状态，处于报警状态,报警温度可以暂时改变，当前没有调整预警温度，只是刚好在这个时候
	 * 遇到了报警状态
	 * @param isCMode
	 * @param currentThermometer
	 * @param alertThermometer
	 */
	void alert(boolean isCMode, double currentThermometer, double alertThermometer);
}
