/*
 * Shows the Celsius or Fahrenheit badge. Two image sprites share one area, and setMode makes
 * visible only the one that matches the mode. Both get draw calls each frame, and the constructor
 * starts in Celsius mode.
 */
package cn.meltavo.thermometerParter;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import cn.meltavo.base.ImageSprite;
import cn.meltavo.base.Sprite;
import cn.meltavo.thermometer.R;

public class CFSwitcher extends Sprite {
	public static final int FC_C_MODE = 0;
	public static final int FC_F_MODE = 1;

	private ImageSprite cModeSprite = null;
	private ImageSprite fModeSprite = null;

	public CFSwitcher(RectF area) {
		super(area);
		cModeSprite = new ImageSprite(area);
		fModeSprite = new ImageSprite(area);
		setMode(FC_C_MODE);
	}

	public void initImage(Resources res) {
		cModeSprite.initImage(res, R.drawable.sheshiwendu);
		fModeSprite.initImage(res, R.drawable.huashiwendu);
	}

	public void setMode(int currMode) {
		// A value other than FC_C_MODE or FC_F_MODE hides both.
		cModeSprite.setVisible(currMode == FC_C_MODE);
		fModeSprite.setVisible(currMode == FC_F_MODE);
	}

	@Override
	public void draw(Canvas canvas, Paint paint) {
		cModeSprite.draw(canvas, paint);
		fModeSprite.draw(canvas, paint);
	}
}
