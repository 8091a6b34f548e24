/*
 * Draws a bitmap, or one cell of it when the bitmap is cut into a grid, scaled into the sprite's
 * area. initImage decodes the bitmap, stores the grid size and selects cell 0. chooseSubSprite
 * then sets imgRect, the source rectangle that draw copies from.
 */
package cn.meltavo.base;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

/**<br>
 * 图像，可把一张图片切成多块，选择其中一块绘制<br>
 */
public class ImageSprite extends Sprite
{
	private int	row=1;//把图片纵切块 数量
	private int col=1;//把图片横切块 数量
	private int currRow=0;//当前选择 的 第几块
	private int currCol=0;//当前选择 的 第几块
	private Rect imgRect;
	private Bitmap bitmap;
	
	public ImageSprite(RectF area)
	{
		super(area);
		imgRect=new Rect(0, 0, (int)area.width(), (int)area.height());
		bitmap=null;
	}

	/**
	 * 选择子精灵区<br>
	 * @param index	index/row列，index%row行
	 */
	public void chooseSubSprite(int index) 
	{
		// Example with row=1, col=4 and a bitmap 400 pixels wide: the cell width is 100, so index
		// 2 gives iRow=2 and iCol=0, and imgRect spans x 200 to 300 at y 0.
		int iRow=index/row;
		int iCol=index%row;
		if (iRow>=col)
		{
			throw new IllegalArgumentException();
		}
		currRow=iRow;
		currCol=iCol;
		int w=getImageWidth();
		int h=getImageHeight();
		int x=w*currRow;
		int y=h*currCol;
		imgRect.set(x, y, x+w, y+h);
	}
	
	public int getImageWidth()
	{
		// With no bitmap both sizes are 0, so the selected rectangle is empty.
		return bitmap!=null ? bitmap.getWidth()/col : 0;
	}
	
	public int getImageHeight()
	{
		return bitmap!=null ? bitmap.getHeight()/row : 0;
	}

	@Override
	public void draw(Canvas canvas, Paint paint) 
	{
		if (isItVisible() && bitmap!=null)
		{
			canvas.drawBitmap(bitmap, imgRect, area, paint);
		}
	}

	public void recycle()
	{
		if (bitmap!=null && !bitmap.isRecycled())
		{
			bitmap.recycle();
			bitmap=null;
		}
	}

	public void initImage(Resources res, int imageID)
	{
		initImage(res, imageID, 1, 1);
	}
	public void initImage(Resources res, int imageID, int row, int col)
	{
		recycle();
		bitmap=BitmapFactory.decodeResource(res, imageID);
		this.row=row;
		this.col=col;
		chooseSubSprite(0);
	}

	public void destroy()
	{
		recycle();
	}
}
