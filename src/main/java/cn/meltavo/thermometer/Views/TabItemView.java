/*
 * TextView used as a tab. It switches between white text on a pink fill when it is the current tab
 * and pink text on white otherwise. It also draws pink one-pixel lines on its left and right
 * edges.
 */
package cn.meltavo.thermometer.Views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

public class TabItemView extends TextView {
	private boolean isCurrent;

	public TabItemView(Context context) {
		this(context, null);
	}

	public TabItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCurrent(boolean isCurrent) {
		this.isCurrent = isCurrent;
		if (this.isCurrent) {
			setTextColor(Color.WHITE);
			setBackgroundColor(Color.rgb(237, 129, 165));
		} else {
			setTextColor(Color.rgb(237, 129, 165));
			setBackgroundColor(Color.WHITE);
		}
		// Forces a redraw so the new colors and edge lines appear at once.
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		TextPaint tp = getPaint();
		int width = getWidth();
		int height = getHeight();
		// The paint also draws the text, so its color is saved here and restored after the edge
		// lines. Otherwise the next text draw would use pink.
		int curColor = tp.getColor();
		tp.setColor(Color.rgb(237, 129, 165));
		tp.setStrokeWidth(1.0f);
		// The lines stop 2 pixels short of the top and bottom, for example from y 2 to 46 on a
		// 48-pixel-tall tab.
		canvas.drawLine(0, 2, 0, height - 2, tp);
		canvas.drawLine(width, 2, width, height - 2, tp);
		tp.setColor(curColor);
	}
}
