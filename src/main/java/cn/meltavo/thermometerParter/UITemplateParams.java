/*
 * Fixed design-space positions and sizes, laid out inside the 271 by 598 template area, for the
 * switcher, the alert handle, the status badge, the mercury column and the current-number digits.
 */
package cn.meltavo.thermometerParter;

/**
 * Unscaled design values: UIParams starts from these, and setParams multiplies them.
 */
public class UITemplateParams {
	public static final float SCREEN_WIDTH = 480;
	public static final float SCREEN_HEIGHT = 800;
	
	public static final float MAX_WIDTH = 271;
	public static final float MAX_HEIGHT = 598;
	
	public static final float SWITCHER_X = 86;
	public static final float SWITCHER_Y = 10;
	public static final float SWITCHER_W = 92;
	public static final float SWITCHER_H = 48;
	
	public static final float ALERT_X = 23;
	public static final float ALERT_Y = 150;
	public static final float ALERT_W = 94;
	public static final float ALERT_H = 42;
	
	
	public static final float STATUS_X = 110;
	public static final float STATUS_Y = 502;
	public static final float STATUS_W = 50;
	public static final float STATUS_H = 26;
	
	public static final float MERCURY_COLUMN_X = 110;
	public static final float MERCURY_COLUMN_Y = 170;
	public static final float MERCURY_COLUMN_W = 50;
	public static final float MERCURY_COLUMN_H = 347;
	
	public static final float CURR_NUM_X = 125;
	public static final float CURR_NUM_Y = 466;
	public static final float CURR_NUM_W = 16;
	public static final float CURR_NUM_H = 22;
	
	/**
	 * The alert drag band runs from 70 to 418, while the mark line that maps to temperatures spans
	 * 88 to 399, which is 311 units.
	 */
	public static final float ALERT_TOP = 70;
	public static final float ALERT_BOTTOM = 418;
	public static final float MARK_LINE_TOP = 88;
	public static final float MARK_LINE_BOTTOM = 399;
	public static final float MARK_LINE_DELTA = MARK_LINE_BOTTOM - MARK_LINE_TOP;
}
