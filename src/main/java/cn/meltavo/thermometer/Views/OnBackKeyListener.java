/*
 * Callback for a back press, whose result says whether the press was fully handled.
 */
package cn.meltavo.thermometer.Views;

public interface OnBackKeyListener {

	/**
	 * 点击返回按钮后触发此事件
	 * @return 表述该次返回的结果，true表示该次返回已经被相应，外部无需做额外动作；false表示该次返回未被完全相应，外面可以继续进行相应动作。
	 */
	boolean back();
}
