/*
 * Sprite for the chart pointer: an image filling the whole area, plus a time label in a strip
 * along its top that is one tenth of the area's height. setArea and offset move both child sprites
 * together with the shared area so the three stay aligned. draw paints the image and then the
 * label, and only while the sprite is visible.
 */
package cn.meltavo.thermometer.Views;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import cn.meltavo.base.ImageSprite;
import cn.meltavo.base.Sprite;
import cn.meltavo.base.TextSprite;
import cn.meltavo.thermometer.R;

public class PointerSprite extends Sprite {
	/**
	 * Fraction of the height given to the label strip. A 200-pixel-tall area gets a 20-pixel
	 * strip.
	 */
	private static final float kFactor = 0.1f;
	private ImageSprite itemPointerSprite;
	private TextSprite timeSprite;	//时间文字
	
	public PointerSprite(RectF area) {
		super(area);
		itemPointerSprite = new ImageSprite(area);
		
		RectF rc = new RectF(area);
		rc.bottom = rc.top + rc.height()*kFactor;
		timeSprite = new TextSprite(rc);

	}

	@Override
	public void setArea(float left, float top, float right, float bottom) {
		area.set(left, top, right, bottom);
		itemPointerSprite.setArea(left, top, right, bottom);
		// The strip height uses the area that was just reset, so it follows the new size.
		timeSprite.setArea(left, top, right, top+area.height()*kFactor);
	}

	/**
	 * Loads the pointer drawable into the image child; the constructor does not load it.
	 */
	void initImage(Resources res) {
		itemPointerSprite.initImage(res, R.drawable.quxianxianshi);
	}

	void setTime(String timeString, int color) {
		timeSprite.setText(timeString, color);
	}
	
	@Override
	public void offset(float dx, float dy) {
		area.offset(dx, dy);
		itemPointerSprite.offset(dx, dy);
		timeSprite.offset(dx, dy);
	}
	
	@Override
	public void draw(Canvas canvas, Paint paint) {
		if (isVisible) {
			itemPointerSprite.draw(canvas, paint);
			timeSprite.draw(canvas, paint);
		}
	}

}
