package cn.meltavo.thermometerParter;

/**
 * Layout coordinates in px, starting at the 271x598 design values. They are mutable and shared by
 * all viewers.
 */
public class UIParams {
	public static float SCREEN_WIDTH = 480;
	public static float SCREEN_HEIGHT = 800;
			
	public static float MAX_WIDTH = 271;
	public static float MAX_HEIGHT = 598;
	public static float SWITCHER_X = 86;
	public static float SWITCHER_Y = 10;
	public static float SWITCHER_W = 92;
	public static float SWITCHER_H = 48;
	public static float ALERT_X = 23;
	public static float ALERT_Y = 150;
	public static float ALERT_W = 94;
	public static float ALERT_H = 42;
	public static float STATUS_X = 110;
	public static float STATUS_Y = 502;
	public static float STATUS_W = 50;
	public static float STATUS_H = 26;
	public static float MERCURY_COLUMN_X = 110;
	public static float MERCURY_COLUMN_Y = 170;
	public static float MERCURY_COLUMN_W = 50;
	public static float MERCURY_COLUMN_H = 347;
	public static float CURR_NUM_X = 125;
	public static float CURR_NUM_Y = 466;
	public static float CURR_NUM_W = 16;								;
	public static float CURR_NUM_H = 22;
	public static float ALERT_TOP = 70;
	public static float ALERT_BOTTOM = 418;
	public static float MARK_LINE_TOP = 88;
	public static float MARK_LINE_BOTTOM = 399;
	/**
	 * Derived at class load. setParams must recompute it after scaling.
	 */
	public static float MARK_LINE_DELTA = MARK_LINE_BOTTOM - MARK_LINE_TOP;
	
	
	/**
	 * X and width values scale by widthRatio, Y and height values by heightRatio. For example,
	 * heightRatio 1.5 turns MARK_LINE_BOTTOM 399 into 598.5. The base numbers repeat
	 * UITemplateParams and must match it.
	 */
	public static void setParams(float widthRatio,float heightRatio)
	{
		MAX_WIDTH = 271f * widthRatio;
		MAX_HEIGHT = 598f * heightRatio;
		SWITCHER_X = 86f * widthRatio;
		SWITCHER_Y = 10f * heightRatio;
		SWITCHER_W = 92f * widthRatio;
		SWITCHER_H = 48f * heightRatio;
		ALERT_X = 23f * widthRatio;
		ALERT_Y = 150f * heightRatio;
		ALERT_W = 94f * widthRatio;
		ALERT_H = 42f * heightRatio;
		STATUS_X = 110f * widthRatio;
		STATUS_Y = 502f * heightRatio;
		STATUS_W = 50f * widthRatio;
		STATUS_H = 26f * heightRatio;
		MERCURY_COLUMN_X = 110f * widthRatio;
		MERCURY_COLUMN_Y = 170f * heightRatio;
		MERCURY_COLUMN_W = 50f * widthRatio;
		MERCURY_COLUMN_H = 347f * heightRatio;
		CURR_NUM_X = 125f * widthRatio;
		CURR_NUM_Y = 466f * heightRatio;
		CURR_NUM_W = 16f * widthRatio;								;
		CURR_NUM_H = 22f * heightRatio;		
		ALERT_TOP = 70f * heightRatio;
		ALERT_BOTTOM = 418f *heightRatio;
		MARK_LINE_TOP = 88f * heightRatio;
		MARK_LINE_BOTTOM = 399f *heightRatio;
		MARK_LINE_DELTA = MARK_LINE_BOTTOM - MARK_LINE_TOP;
	}
}
