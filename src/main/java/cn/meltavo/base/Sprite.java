package cn.meltavo.base;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**<br>
 * 精灵类，抽象类<br>
 * 有子子类，ImageSprite专门处理图像<br>
 * 为了降低对象耗用，减少引用计数器（执行时间也与之相关），全部用float类型，不用对象<br>
 * @see ImageSprite
 */
public abstract class Sprite 
{
	/**
	 * The sprite's own copy; callers' rectangles are never kept.
	 */
	protected RectF area;
	protected RectF tempArea;
	protected boolean isVisible;
	protected boolean isFocused;

	public Sprite(RectF area)
	{
		// A copy, so the caller can reuse or change its rectangle without moving the sprite.
		this.area=new RectF(area.left, area.top, area.right, area.bottom);
		tempArea=new RectF(this.area);
		isVisible=true;
		isFocused=false;
	}

	public void offset(float dx, float dy) 
	{
		area.offset(dx, dy);
	}
	
	/** 
	 * 因为设计时，只考虑画图时用，所以，使用内部的全局变量，减少引用计数器<br>
	 * 返回的是内部的引用，所以，不要保存它
	 * @return 返回内部矩形的副本
	 */ 
	public RectF getAreaCopy()
	{
		// Writing to the returned rectangle changes only tempArea, never area.
		tempArea.set(area.left, area.top, area.right, area.bottom);
		return tempArea;
	}
	
	/**
	 * 判断点是否在这个精灵区内 
	 * @param x	x坐标
	 * @param y	y坐标
	 * @return	是 否
	 */
	public boolean isPointIn(float x, float y)
	{
		// RectF.contains counts the left and top edges but not the right and bottom ones.
		return area.contains(x, y);
	}

	/**
	 * 设置精灵区 
	 * @param l 左
	 * @param t 上
	 * @param r 右
	 * @param b 下
	 */
	public void setArea(float l, float t, float r, float b)
	{
		area.set(l, t, r, b);
	}
	
	public void setVisible(boolean isVisible)
	{
		this.isVisible=isVisible;
	}
	
	public boolean isItVisible()
	{
		return this.isVisible;
	}

	public void setFocus(boolean isFocus)
	{
		this.isFocused=isFocus;
	}
	public boolean isFocus()
	{
		return isFocused;
	}

	/**
	 * Draws nothing; subclasses override it.
	 */
	public void draw(Canvas canvas, Paint paint)
	{
	}
}
