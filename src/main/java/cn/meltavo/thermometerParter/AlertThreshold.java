/*
 * Alert marker for the thermometer: an image button covers the whole area and switches between
 * normal and focus images, while the alert temperature is drawn as bold text over its left half.
 * Focus is passed to the button, offsets move the sprite and both children together, and draw
 * paints the button first so the text lands on top.
 */
package cn.meltavo.thermometerParter;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import cn.meltavo.base.ImageButtonSprite;
import cn.meltavo.base.Sprite;
import cn.meltavo.base.TextSprite;
import cn.meltavo.thermometer.R;

public class AlertThreshold extends Sprite {
	private ImageButtonSprite alert = null;
	private TextSprite thermometer = null;
	public AlertThreshold(RectF area) {
		super(area);
		alert = new ImageButtonSprite(area);
		RectF rc = new RectF(area);
		// The right edge moves to the centre, e.g. area 40..200 gives text 40..120.
		rc.right = rc.centerX();
		thermometer = new TextSprite(rc);
		thermometer.setFakeBoldText(true);
		thermometer.setScaleRate(1/4f);

	}

	public void initImage(Resources res) {
		int idNormalImg = R.drawable.shezhiwenduhuadonganniu1;
		int idFocusImg = R.drawable.shezhiwenduhuadonganniu2;
		alert.initImage(res, idNormalImg, idFocusImg);
	}
	@Override
	public void setFocus(boolean isFocus) {
		isFocused = isFocus;
		alert.setFocus(isFocused);
	}
	public void setThermometer(String thermometerString, String colorString) {
		thermometer.setText(thermometerString, colorString);
	}
	@Override
	public void offset(float dx, float dy) {
		super.offset(dx, dy);
		alert.offset(dx, dy);
		thermometer.offset(dx, dy);
	}
	@Override
	public void draw(Canvas canvas, Paint paint) {
		alert.draw(canvas, paint);
		thermometer.draw(canvas, paint);
	}
}
