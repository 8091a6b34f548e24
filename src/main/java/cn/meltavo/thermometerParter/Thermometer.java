/*
 * Builds the on-screen thermometer from child sprites placed at fixed UIParams rectangles:
 * background, Celsius and Fahrenheit scales, mercury column, unit switcher, alert marker, status
 * badge and digit readout. calcMercuryColumnPos turns a temperature into a y coordinate. Both the
 * column top and the alert marker are placed with it, so they line up on the same scale.
 * needDrawCurrent controls whether the column, the status badge and the readout's value are shown.
 * Callers drive the widget with setMode, setCurrThermometer, setAlertThermometer and setStatus,
 * and hit-test touches with isPointInAlertRange and isPointInCFSwitcher.
 */
package cn.meltavo.thermometerParter;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import cn.meltavo.base.ColorSprite;
import cn.meltavo.base.ImageSprite;
import cn.meltavo.commonSprite.ImageStringSprite;
import cn.meltavo.thermometer.R;

public class Thermometer extends ImageSprite {
	private ImageSprite bkgThermometer = new ImageSprite(new RectF(0, 0,
			UIParams.MAX_WIDTH, UIParams.MAX_HEIGHT));
	private ImageSprite cThermometer = new ImageSprite(new RectF(0, 0,
			UIParams.MAX_WIDTH, UIParams.MAX_HEIGHT));
	private ImageSprite fThermometer = new ImageSprite(new RectF(0, 0,
			UIParams.MAX_WIDTH, UIParams.MAX_HEIGHT));
	private CFSwitcher cfSwitcher = new CFSwitcher(new RectF(
			UIParams.SWITCHER_X, UIParams.SWITCHER_Y, UIParams.SWITCHER_X
					+ UIParams.SWITCHER_W, UIParams.SWITCHER_Y
					+ UIParams.SWITCHER_H));
	private AlertThreshold alert = new AlertThreshold(new RectF(
			UIParams.ALERT_X, UIParams.ALERT_Y, UIParams.ALERT_X
					+ UIParams.ALERT_W, UIParams.ALERT_Y + UIParams.ALERT_H));
	private ColorSprite mercuryColumn = new ColorSprite(new RectF(
			UIParams.MERCURY_COLUMN_X, UIParams.MERCURY_COLUMN_Y,
			UIParams.MERCURY_COLUMN_X + UIParams.MERCURY_COLUMN_W,
			UIParams.MERCURY_COLUMN_Y + UIParams.MERCURY_COLUMN_H));
	private StatusSprite status = new StatusSprite(new RectF(
			UIParams.STATUS_X, UIParams.STATUS_Y, UIParams.STATUS_X
					+ UIParams.STATUS_W, UIParams.STATUS_Y + UIParams.STATUS_H));
	private ImageStringSprite currThermometer = new ImageStringSprite(new RectF(
			UIParams.CURR_NUM_X, UIParams.CURR_NUM_Y, UIParams.CURR_NUM_X
					+ UIParams.CURR_NUM_W, UIParams.CURR_NUM_Y
					+ UIParams.CURR_NUM_H));

	public Thermometer(Resources res, RectF area) {
		super(area);
		initImage(res);
		cfSwitcher.setMode(CFSwitcher.FC_C_MODE);
		mercuryColumn.setColor("#FF6BC1EA");
	}

	private void initImage(Resources res) {
		bkgThermometer.initImage(res, R.drawable.wendubiaodi);
		cThermometer.initImage(res, R.drawable.wendubiaosheshi);
		fThermometer.initImage(res, R.drawable.wendubiaohuashi);
		cfSwitcher.initImage(res);
		alert.initImage(res);
		status.initImage(res);
		// Digits are cut from one image of the glyphs "1234567890.CF", so readout strings may use
		// only those characters.
		currThermometer.setTemplateStringMap("1234567890.CF", res,
				R.drawable.imgwendustring, 1, 13, UIParams.CURR_NUM_W,
				UIParams.CURR_NUM_H);
		currThermometer.setAligin(ImageStringSprite.ALIGIN_CENTER);
		currThermometer.setHalfWideString(".");
		currThermometerDisplayDefault();
	}

	@Override
	public void draw(Canvas canvas, Paint paint) {
		// Later draws cover earlier ones: the column sits under the scale images, and the alert
		// marker and readout sit above them.
		bkgThermometer.draw(canvas, paint);
		if (needDrawCurrent) {
			mercuryColumn.draw(canvas, paint);
		}
		cThermometer.draw(canvas, paint);
		fThermometer.draw(canvas, paint);
		cfSwitcher.draw(canvas, paint);
		alert.draw(canvas, paint);
		currThermometer.draw(canvas, paint);
		if (needDrawCurrent) {
			status.draw(canvas, paint);
		}
	}

	public void setMode(boolean isCMode) {
		fThermometer.setVisible(!isCMode);
		cThermometer.setVisible(isCMode);
		cfSwitcher.setMode(isCMode ? CFSwitcher.FC_C_MODE : CFSwitcher.FC_F_MODE);
	}
	public void setStatus(int status) {
		this.status.setStatus(status);
	}
	public void setCurrThermometer(boolean isCMode, double currentThermometer) {
		RectF area = mercuryColumn.getAreaCopy();
		// Only the top moves; the bottom stays at MERCURY_COLUMN_Y + MERCURY_COLUMN_H, so the
		// column grows upward. The column is updated even while needDrawCurrent is false.
		area.top = (float) calcMercuryColumnPos(isCMode, currentThermometer);
		mercuryColumn.setArea(area);
		// 当前体温
		String thermometerString = Util.getThermometerString(currentThermometer);
		if (needDrawCurrent) {
			currThermometer.setString(thermometerString + ((isCMode) ? "C": "F"));
		} else {
			currThermometerDisplayDefault();
		}
	}

	

	public void setAlertThermometer(boolean isCMode, double alertThermometer) {
		String alertThermometerString = Util.getThermometerString(alertThermometer);
		alert.setThermometer(alertThermometerString, "#FFFF0000");
		float top = (float) calcMercuryColumnPos(isCMode, alertThermometer);

		// 图标中间对准预警线，将图标上移半个图标
		RectF alertArea = getAlertArea();
		float halfHeight = alertArea.height() / 2;
		float topAlert = alertArea.top;
		// offset is relative, so the current top is subtracted. For example, line y 300, marker
		// height 40 and top 250 move it by 300 − 20 − 250 = 30, giving top 280 and centre 300.
		moveAlert(0, top - halfHeight - topAlert);
	}

	public void moveAlert(float x, float y) {
		alert.offset(x, y);
	}

	public RectF getAlertArea() {
		return alert.getAreaCopy();
	}

	public boolean isPointInAlertRange(int x, int y) {
		RectF alertArea = alert.getAreaCopy();
		// x is ignored, so any point in the marker's vertical band counts; the top edge is
		// excluded and the bottom included.
		return (alertArea.top < y && y <= alertArea.bottom);
	}

	public boolean isPointInCFSwitcher(int x, int y) {
		return cfSwitcher.isPointIn(x, y);
	}
	/**
	 * 计算水银柱的位置，就是在y轴向的位置
	 */
	public static double calcMercuryColumnPos(boolean isCMode, double thermometer) {
		double y;
		double delta, lowThermometer;
		if (isCMode) {
			delta = Util.C_DELTA;
			lowThermometer = Util.C_LOW;
		} else {
			delta = Util.F_DELTA;
			lowThermometer = Util.F_LOW;
		}
		// Linear map upward from MARK_LINE_BOTTOM at MARK_LINE_DELTA pixels per delta degrees,
		// with no clamping. With bottom 500, line delta 20, delta 1 and low 35, a reading of 37
		// gives 500 − 2 × 20 = 460.
		double factor = UIParams.MARK_LINE_DELTA / delta;
		y = UIParams.MARK_LINE_BOTTOM - (thermometer - lowThermometer)
				* factor;
		return y;
	}

	// 是否绘制当前体温
	private boolean needDrawCurrent;

	public void setNeedDrawCurrent(boolean needDrawCurrent) {
		this.needDrawCurrent = needDrawCurrent;
		// Turning it off blanks the readout at once; turning it on shows a value only after the
		// next setCurrThermometer.
		if (!this.needDrawCurrent) {
			currThermometerDisplayDefault();
		}
	}

	public void currThermometerDisplayDefault() {
		if (currThermometer != null) {
			currThermometer.setString("0.00");
		}
	}
}
