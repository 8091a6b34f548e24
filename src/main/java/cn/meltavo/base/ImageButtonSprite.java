/*
 * A button sprite that draws one of two images over the same area: the focus image while focused,
 * and the normal image otherwise.
 */
package cn.meltavo.base;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class ImageButtonSprite extends Sprite
{
	private ImageSprite normal;
	private ImageSprite focus;

	public ImageButtonSprite(RectF area)
	{
		super(area);
		normal=new ImageSprite(area);
		focus=new ImageSprite(area);
	}

	public void initImage(Resources res, int idNormalImg, int idFocusImg)
	{
		normal.initImage(res, idNormalImg);
		focus.initImage(res, idFocusImg);
	}
	@Override
	public void offset(float dx, float dy)
	{
		super.offset(dx, dy);
		// The child images hold their own copies of the area, so they must move along with the
		// button's own area.
		normal.offset(dx, dy);
		focus.offset(dx, dy);
	}
	@Override
	public void draw(Canvas canvas, Paint paint)
	{
		if (isItVisible())
		{
			if (isFocus())
			{
				focus.draw(canvas, paint);
			}
			else
			{
				normal.draw(canvas, paint);
			}
		}
	}

	@Override
	public void setFocus(boolean isFocus)
	{
		isFocused=isFocus;
		normal.setVisible(!isFocus);
		focus.setVisible(isFocus);
	}
}
