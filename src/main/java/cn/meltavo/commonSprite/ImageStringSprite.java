/*
 * Draws a string with glyphs cut from a template image instead of a font. A character's position
 * in the template string is the cell index chosen in the template ImageSprite. That sprite moves
 * one character width per character, and characters listed in halfWideString advance only half
 * that width. The total width, worked out by the same rule, sets the starting x for left, center
 * or right alignment.
 */
package cn.meltavo.commonSprite;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import cn.meltavo.base.ImageSprite;
import cn.meltavo.base.Sprite;

public class ImageStringSprite extends Sprite
{
	public static final int	ALIGIN_LEFT=0;
	public static final int	ALIGIN_CENTER=1;
	public static final int	ALIGIN_RIGHT=2;

	private String theString=null;
	private String templateString=null;
	private String halfWideString=null;
	private int aligin=ALIGIN_CENTER;
	private ImageSprite imgTemplate=null;
	private float aCharWidth=0;
	private float aCharHeight=0;
	
	public ImageStringSprite(RectF area)
	{
		super(area);
	}
	
	public void setString(String s)
	{
		this.theString=s;
	}
	
	public void setAligin(int aligin)
	{
		this.aligin=aligin;
	}
	
	//模板字符串，要与模板图片一致
	public void setTemplateStringMap(String template, Resources res, int idImage, int row, int col, float charWidth, float charHeight)
	{
		this.aCharWidth=charWidth;
		this.aCharHeight=charHeight;
		this.templateString=template;
		// The template image starts with this sprite's current area, and its top is kept for every
		// glyph drawn later.
		imgTemplate=new ImageSprite(area);
		imgTemplate.initImage(res, idImage, row, col);
	}

	public void setHalfWideString(String halfWideString)
	{
		this.halfWideString=halfWideString;
	}

	@Override
	public void draw(Canvas canvas, Paint paint)
	{
		if (isItVisible() && (templateString!=null && templateString.length()!=0) && imgTemplate!=null && (theString!=null && theString.length()!=0))
		{
			float left=getLeftPositon();
			for (int i=0; i<theString.length(); i++)
			{
				char c=theString.charAt(i);
				int index=templateString.indexOf(c);
				if (index>=0)
				{
					float top=imgTemplate.getAreaCopy().top;
					float right=left+aCharWidth;
					float bottom=top+aCharHeight;
					imgTemplate.setArea(left, top, right, bottom);
					imgTemplate.chooseSubSprite(index);
					imgTemplate.draw(canvas, paint);
					if (halfWideString!=null && halfWideString.indexOf(c)>=0)
					{
						left-=aCharWidth/2;
					}
				}
				// A character missing from the template draws nothing but still takes a full
				// width.
				left+=aCharWidth;
			}
		}
	}
	
	private int getHalfCharCount()
	{
		int halfCharCount=0;
		if (halfWideString!=null)
		{
			for (int i=0; i<theString.length(); i++)
			{
				char c=theString.charAt(i);
				if (halfWideString.indexOf(c)>=0)
				{
					halfCharCount++;
				}
			}
		}
		return halfCharCount;
	}
	
	private float calcStringWidth()
	{
		assert(theString!=null);
		int halfCharCount=getHalfCharCount();
		// Example: "12.5" with width 20 and "." half wide gives 20*4 - 10*1 = 70; centered on x
		// 100 the string starts at 65, and the last digit starts at 115.
		return aCharWidth*theString.length()-aCharWidth/2*halfCharCount;
	}
	
	private float getLeftPositon()
	{
		float left=0;
		float stringWidth=calcStringWidth();
		switch (aligin)
		{
			case ALIGIN_CENTER:
			// Any unknown alignment value falls back to centering.
			default:
				left=area.centerX()-stringWidth/2;
				break;
			case ALIGIN_LEFT:
				left=area.left;
				break;
			case ALIGIN_RIGHT:
				left=area.right-stringWidth;
				break;
		}
		return left;
	}
}
