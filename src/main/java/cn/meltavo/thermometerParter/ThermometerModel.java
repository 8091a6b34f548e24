/*
 * Holds the state behind the thermometer screen and reports changes to three optional listeners.
 * The current reading is held in the units of the current mode. The alert threshold keeps the
 * units it was entered in and is converted each time it is read. setMode converts the reading,
 * then replays it through setCurrentThermometer, which fires the temperature, status and alert
 * callbacks.
 */
package cn.meltavo.thermometerParter;

public class ThermometerModel {
	/**
	 * 默认预警体温，这个默认值
	 */
	public static final double DEFAULT_ALERT_THERMOMETER = 38.5;
	//这个就是表示当前模式，摄氏模式或者华氏模式
	private boolean isCMode = true;
	// 预警温度以什么模式存储：摄氏还是华氏。
	// true表示摄氏；false表示华氏；主要记录警报温度成的以什么模式存在的，是摄氏还是华氏
	private boolean 	alertThermometerDataMode = true;
	// 警报温度，这里存的是警报温度的摄氏或则华氏值
	private double alertThermometer = DEFAULT_ALERT_THERMOMETER;
	// 现在温度
	private double currentThermometer = 37;
	
	private OnCFSwitchListener cfListener = null;
	private OnAlertThresholdListener alertListener = null;
	private OnCurrentThermometerListener thermometerListener = null;
	
	public void setModeListener(OnCFSwitchListener listener) {
		cfListener = listener;
	}
	public void setCurrentThermometerListener(OnCurrentThermometerListener listener) {
		thermometerListener = listener;
	}
	public void setAlertListener(OnAlertThresholdListener listener) {
		alertListener = listener;
	}
	
	//获取当前模式，摄氏模式或者华氏模式
	public boolean getMode() {
		return isCMode;
	}
	//设置当前模式，摄氏或者华氏
	public void setMode(boolean isCMode) {
		//在这里先判断一下新设置的标识和以前的标识是否一致，因为可能在点击摄氏，华氏按钮的时候，这个标志没有发生变化。
		if (this.isCMode != isCMode) {
			//原始模式吧，如果是摄氏的话，前测量到的是摄氏温度，改变了一下模式， 这就应该得出currentThermometer这个温度值（摄氏的意义）所对应的华氏值。
			if (this.isCMode) {//原来是摄氏
				//摄氏转换成华氏
				currentThermometer = Util.convertC2F(currentThermometer);
			} else {
				//华氏转换成摄氏
				currentThermometer = Util.convertF2C(currentThermometer);
			}
		}
		// Assigned only after the conversion, because the conversion branch reads the old mode.
		this.isCMode = isCMode;
		//模式改变以后，通知界面更新
		if (cfListener != null) {
			cfListener.onSwitching(isCMode);
		}
		//设置Thermometer,这里设置当前温度，肯定还要去往当前温度的显示窗口显示提示
		//这里显示的是转换后的值，只需要调用这个方法，就会显示到界面上的
		setCurrentThermometer(currentThermometer);
		// setCurrentThermometer has already sent this same change. The alert callback cannot fire
		// on a mode switch, because the old and new readings are equal.
		if (alertListener != null) {
			alertListener.change(isCMode, getAlertThermometerByCurrentMode());
		}
	}
	/**
	 * 这里的意思就是通过以前设置的，警报温度值，并且以现在这个isCModel的模式，转换成现在
	 * 应该显示的温度值。注意是显示温度。
	 */
	public double getAlertThermometerByCurrentMode() {
		return convertToCurrentModeThermometer(alertThermometerDataMode, alertThermometer);
	}
	/**
	 * 这个方法是对于当前操作环境的华氏摄氏转换。首先传进去的是对应的模式，和一个这个模式
	 * 对应的温度，这个方法会根据这个方法中设置好的，对应的模式进行转化。将当前模式下的温度转化成
	 * 目标环境中应该显示的温度，是我现在所处的这个环境。
	 * @param isCMode
	 * @param thermometer
	 */
	public double convertToCurrentModeThermometer(boolean isCMode, double thermometer) {
		double ret = thermometer;
		// Matching units skip conversion, so the stored threshold comes back exactly, with no
		// round-trip drift between modes.
		if (isCMode != this.isCMode) {
			if (isCMode) {
				//摄氏转换成华氏
				ret = Util.convertC2F(thermometer);
			} else {
				//华氏转换成摄氏
				ret = Util.convertF2C(thermometer);
			}
		}
		return ret;
	}
	public void setCurrentThermometer(double thermometer) {
		double oldThermoemter = currentThermometer;
		//现在温度是当前模式下的温度
		currentThermometer = thermometer;
		if (thermometerListener != null) {
			thermometerListener.change(isCMode, oldThermoemter, thermometer);
			//之前状态只是用来和现在状态比较是否需要发送消息才用到的
			int oldStatus = UtilThermometerStatus.getStatus(isCMode, oldThermoemter); 
			int newStatus = UtilThermometerStatus.getStatus(isCMode, thermometer); 
			if (oldStatus != newStatus) {
				//现在温度和以前的温度，根据当前模式，获取到的所处状态是变化了
				thermometerListener.statusChange(oldStatus, newStatus);
			}
		}
		// change is sent on every reading, even when nothing moved.
		if (alertListener != null) {//只要有警报设置监听器，就会有这个步骤：
			//这里返回的值已经是当前模式下的警报温度了
			double currModeAlertThermometer = getAlertThermometerByCurrentMode();
			//that is to say,alertChange now
			alertListener.change(isCMode, currModeAlertThermometer);
			//如果现在温度超过了警报温度，并且这个温度刚刚超过警报温度值，触发警报
			if (thermometer >= currModeAlertThermometer && oldThermoemter < currModeAlertThermometer) {
				// Fires only on an upward crossing. With threshold 38.5, 38.2 → 38.6 alerts and
				// 38.6 → 38.9 does not; after the reading drops back below, the next crossing
				// alerts again.
				alertListener.alert(isCMode, thermometer, currModeAlertThermometer);
			}
		}
	}
	/**
	 * 设置了警报温度之后，肯定就会回分别调用所有的这个警报温度值，警报温度改变监听的方法
	 * @param thermometer
	 */
	public void setAlertThermometer(double thermometer) {
		//alertThermometerDataMode警报数据的类型标记，以前设置的是摄氏还是华氏
		alertThermometerDataMode = isCMode;
		// The threshold is stored in the current mode's units and stays in them until it is set
		// again.
		alertThermometer = thermometer;
		//这里的监听里面应该统一了温度，都是摄氏或则华氏系统下面的。要保持一至。
		if (alertListener != null) {
			alertListener.change(alertThermometerDataMode, thermometer);
		}
	}
}
