/*
 * Shows one status badge chosen from four image buttons that share one area, each loaded with an
 * unstressed and a stressed image from UtilThermometerStatusResource. setStatus points current at
 * the badge for a UtilThermometerStatus value, and draw paints only current, so the last status
 * set is the one that appears. It starts on zhengChang, shown and unfocused.
 */
package cn.meltavo.thermometerParter;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import cn.meltavo.base.ImageButtonSprite;
import cn.meltavo.base.Sprite;

public class StatusSprite extends Sprite {
	private ImageButtonSprite diShao = null;
	private ImageButtonSprite gaoShao = null;
	private ImageButtonSprite pianDi = null;
	private ImageButtonSprite zhengChang = null;
	private ImageButtonSprite current = null;
	public StatusSprite(RectF area) {
		super(area);
		diShao = new ImageButtonSprite(area);
		gaoShao = new ImageButtonSprite(area);
		pianDi = new ImageButtonSprite(area);
		zhengChang = new ImageButtonSprite(area);
		initShow();
		current = zhengChang;
	}
	private void initShow() {
		diShao.setVisible(false);
		gaoShao.setVisible(false);
		pianDi.setVisible(false);
		zhengChang.setVisible(true);
		zhengChang.setFocus(false);
	}
	
	private static int getStatusResource(int status, boolean needStress) {
		return UtilThermometerStatusResource.getStatusResourceID(status, needStress);
	}
	
	private static void initStatusImage(Resources res, ImageButtonSprite statusSprite, int status) {
		// needStress false gives the normal image and true gives the focus image, matching
		// initImage's normal-then-focus order as used in AlertThreshold.
		statusSprite.initImage(res, getStatusResource(status, false), getStatusResource(status, true));
	}
	
	public void initImage(Resources res) {
		initStatusImage(res, pianDi, UtilThermometerStatus.TS_PianDi);
		initStatusImage(res, zhengChang, UtilThermometerStatus.TS_ZhengChang);
		initStatusImage(res, diShao, UtilThermometerStatus.TS_DiShao);
		// TS_GaoShao supplies gaoShao's images, but setStatus shows gaoShao for any status other
		// than TS_PianDi, TS_ZhengChang or TS_DiShao, including TS_ZhongShao.
		initStatusImage(res, gaoShao, UtilThermometerStatus.TS_GaoShao);
	}
	public void setStatus(int status) {
		switch (status) {
		// Each branch makes its badge visible and records it as current; Thermometer.setStatus
		// forwards here.
		case UtilThermometerStatus.TS_PianDi:
			pianDi.setVisible(true);
			current = pianDi;
			break;
		case UtilThermometerStatus.TS_ZhengChang:
			zhengChang.setVisible(true);
			current = zhengChang;
			break;
		case UtilThermometerStatus.TS_DiShao:
			diShao.setVisible(true);
			current = diShao;
			break;
		default:
			gaoShao.setVisible(true);
			current = gaoShao;
			break;
		}
	}
	
	@Override
	public void draw(Canvas canvas, Paint paint) {
		// current is assigned in the constructor and in every setStatus branch.
		if (current != null) {
			current.draw(canvas, paint);
		}
	}
}
