/*
 * Draws one line of text centered in its area. The font is sized on each draw so the text takes a
 * fixed share of the area height, one third unless setScaleRate changes it.
 */
package cn.meltavo.base;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

public class TextSprite extends Sprite
{
	private Rect textRect=new Rect();//为了优化，这里使用全局变量，减少垃圾回收的次数
	private String text;
	private int color;
	private boolean isFackBold;
	private float scale;

	public TextSprite(RectF area)
	{
		super(area);
		text="";
		color=0;
		isFackBold=false;
		scale=0.33333334f;
	}

	public void setScaleRate(float kScale)
	{
		this.scale=kScale;
	}

	/**
	 * 设置要显示的文字
	 * @param strText 字串
	 * @param colorString 颜色字串，由Color.parseColor解析
	 */
	public void setText(String strText, String colorString)
	{
		this.text=strText;
		color=Color.parseColor(colorString);
	}
	public void setText(String strText, int color)
	{
		this.text=strText;
		this.color=color;
	}
	public void setText(String strText)
	{
		text=strText;
	}
	
	public void setFakeBoldText(boolean fakeBold)
	{
		isFackBold=fakeBold;
	}

	@SuppressLint("NewApi")
	@Override
	public void draw(Canvas canvas, Paint paint)
	{
		if (isItVisible() && text!=null && !text.isEmpty())
		{
			float sizeOrg=paint.getTextSize();
			// The whole text is measured to fit the size.
			paint.getTextBounds(text, 0, text.length(), textRect);
			// Example: area height 90, paint size 30, measured text height 20 and scale 1/3 give
			// 90*30*(1/3)/20 = 45, so the text is about 30 pixels tall.
			float size=area.height()*sizeOrg*scale/textRect.height();//按区域高度调整字号
			paint.setTextSize(size);
			paint.setFakeBoldText(isFackBold);
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setStrokeWidth(1);
			paint.setColor(color);
			
			Paint.FontMetricsInt fontMetrics=paint.getFontMetricsInt();
			// FontMetrics top is negative and bottom is positive, so subtracting their midpoint
			// from centerY centers the glyph box vertically.
			int baseline=(int) (area.centerY()-(fontMetrics.bottom+fontMetrics.top)/2);
			canvas.drawText(text, area.centerX(), baseline, paint);
			// Only the text size is restored; the other settings stay on the shared paint.
			paint.setTextSize(sizeOrg);
		}
	}
}
