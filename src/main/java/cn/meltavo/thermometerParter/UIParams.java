/*
 * Holds the live, scaled layout geometry that the thermometer view reads. Each field starts as the
 * matching UITemplateParams value, and setParams rescales every field except the screen size from
 * the template, so repeated calls never compound. The fields are static and mutable and are shared
 * across the process. ThermometerViewer calls setParams from its constructor, so the most recently
 * built viewer's ratios apply everywhere. Code that reads these values before any setParams call
 * sees the unscaled template numbers.
 */
package cn.meltavo.thermometerParter;

public class UIParams {
	/**
	 * setParams never rescales the screen size.
	 */
	public static float SCREEN_WIDTH = UITemplateParams.SCREEN_WIDTH;
	public static float SCREEN_HEIGHT = UITemplateParams.SCREEN_HEIGHT;
			
	public static float MAX_WIDTH = UITemplateParams.MAX_WIDTH;
	public static float MAX_HEIGHT = UITemplateParams.MAX_HEIGHT;
	public static float SWITCHER_X = UITemplateParams.SWITCHER_X;
	public static float SWITCHER_Y = UITemplateParams.SWITCHER_Y;
	public static float SWITCHER_W = UITemplateParams.SWITCHER_W;
	public static float SWITCHER_H = UITemplateParams.SWITCHER_H;
	public static float ALERT_X = UITemplateParams.ALERT_X;
	public static float ALERT_Y = UITemplateParams.ALERT_Y;
	public static float ALERT_W = UITemplateParams.ALERT_W;
	public static float ALERT_H = UITemplateParams.ALERT_H;
	public static float STATUS_X = UITemplateParams.STATUS_X;
	public static float STATUS_Y = UITemplateParams.STATUS_Y;
	public static float STATUS_W = UITemplateParams.STATUS_W;
	public static float STATUS_H = UITemplateParams.STATUS_H;
	public static float MERCURY_COLUMN_X = UITemplateParams.MERCURY_COLUMN_X;
	public static float MERCURY_COLUMN_Y = UITemplateParams.MERCURY_COLUMN_Y;
	public static float MERCURY_COLUMN_W = UITemplateParams.MERCURY_COLUMN_W;
	public static float MERCURY_COLUMN_H = UITemplateParams.MERCURY_COLUMN_H;
	public static float CURR_NUM_X = UITemplateParams.CURR_NUM_X;
	public static float CURR_NUM_Y = UITemplateParams.CURR_NUM_Y;
	public static float CURR_NUM_W = UITemplateParams.CURR_NUM_W;
	public static float CURR_NUM_H = UITemplateParams.CURR_NUM_H;
	/**
	 * Bounds of the vertical band in which alert drags are accepted; onTouch treats ALERT_TOP as
	 * inclusive and ALERT_BOTTOM as exclusive.
	 */
	public static float ALERT_TOP = UITemplateParams.ALERT_TOP;
	public static float ALERT_BOTTOM = UITemplateParams.ALERT_BOTTOM;
	/**
	 * In onTouch, MARK_LINE_BOTTOM maps to the low end of the temperature range and MARK_LINE_TOP
	 * to the high end.
	 */
	public static float MARK_LINE_TOP = UITemplateParams.MARK_LINE_TOP;
	public static float MARK_LINE_BOTTOM = UITemplateParams.MARK_LINE_BOTTOM;
	/**
	 * Initialised after the two fields above, in textual order, so it starts at 399 − 88 = 311.
	 */
	public static float MARK_LINE_DELTA = MARK_LINE_BOTTOM - MARK_LINE_TOP;
	
	
	/**
	 * X and width values scale by widthRatio, Y and height values by heightRatio. For example,
	 * heightRatio 1.5 turns MARK_LINE_BOTTOM 399 into 598.5.
	 */
	public static void setParams(float widthRatio,float heightRatio)
	{
		MAX_WIDTH = UITemplateParams.MAX_WIDTH * widthRatio;
		MAX_HEIGHT = UITemplateParams.MAX_HEIGHT * heightRatio;
		SWITCHER_X = UITemplateParams.SWITCHER_X * widthRatio;
		SWITCHER_Y = UITemplateParams.SWITCHER_Y * heightRatio;
		SWITCHER_W = UITemplateParams.SWITCHER_W * widthRatio;
		SWITCHER_H = UITemplateParams.SWITCHER_H * heightRatio;
		ALERT_X = UITemplateParams.ALERT_X * widthRatio;
		ALERT_Y = UITemplateParams.ALERT_Y * heightRatio;
		ALERT_W = UITemplateParams.ALERT_W * widthRatio;
		ALERT_H = UITemplateParams.ALERT_H * heightRatio;
		STATUS_X = UITemplateParams.STATUS_X * widthRatio;
		STATUS_Y = UITemplateParams.STATUS_Y * heightRatio;
		STATUS_W = UITemplateParams.STATUS_W * widthRatio;
		STATUS_H = UITemplateParams.STATUS_H * heightRatio;
		MERCURY_COLUMN_X = UITemplateParams.MERCURY_COLUMN_X * widthRatio;
		MERCURY_COLUMN_Y = UITemplateParams.MERCURY_COLUMN_Y * heightRatio;
		MERCURY_COLUMN_W = UITemplateParams.MERCURY_COLUMN_W * widthRatio;
		MERCURY_COLUMN_H = UITemplateParams.MERCURY_COLUMN_H * heightRatio;
		CURR_NUM_X = UITemplateParams.CURR_NUM_X * widthRatio;
		CURR_NUM_Y = UITemplateParams.CURR_NUM_Y * heightRatio;
		CURR_NUM_W = UITemplateParams.CURR_NUM_W * widthRatio;
		CURR_NUM_H = UITemplateParams.CURR_NUM_H * heightRatio;
		ALERT_TOP = UITemplateParams.ALERT_TOP * heightRatio;
		ALERT_BOTTOM = UITemplateParams.ALERT_BOTTOM * heightRatio;
		MARK_LINE_TOP = UITemplateParams.MARK_LINE_TOP * heightRatio;
		MARK_LINE_BOTTOM = UITemplateParams.MARK_LINE_BOTTOM * heightRatio;
		// Recomputed after both ends are scaled, so it stays equal to their difference; with
		// heightRatio 2.0 it becomes 622.
		MARK_LINE_DELTA = MARK_LINE_BOTTOM - MARK_LINE_TOP;
	}
}
