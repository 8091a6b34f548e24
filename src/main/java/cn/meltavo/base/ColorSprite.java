/*
 * Fills its area with a solid color, parsing the color string with Color.parseColor on every
 * visible draw.
 */
package cn.meltavo.base;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

public class ColorSprite extends Sprite
{
	private String colorString;

	public ColorSprite(RectF area)
	{
		super(area);
	}

	public void setColor(String colorString)
	{
		this.colorString=colorString;
	}
	public void setArea(RectF area)
	{
		// Copies the values, so later changes to the caller's rectangle do not move this sprite.
		this.area.set(area.left, area.top, area.right, area.bottom);
	}

	@Override
	public void draw(Canvas canvas, Paint paint)
	{
		if (isItVisible())
		{
			paint.setColor(Color.parseColor(colorString));
			canvas.drawRect(area, paint);
		}
	}
}
