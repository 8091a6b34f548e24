/*
 * Stand-in for the outside multitouch gesture library, which no registry serves: a small working
 * replacement with only the members this app calls. It follows the focus point (the mean of the
 * pointers that stay down) and reports how far it moved since the last event.
 */
package com.almeros.android.multitouch;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;

public class MoveGestureDetector {

	public static class SimpleOnMoveGestureListener {
		public boolean onMove(MoveGestureDetector detector) {
			return false;
		}
	}

	private final SimpleOnMoveGestureListener listener;
	private final PointF focusDelta = new PointF();
	private PointF lastFocus;

	public MoveGestureDetector(Context context, SimpleOnMoveGestureListener listener) {
		this.listener = listener;
	}

	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_UP:
			// The pointer set changes, so the focus jumps: start measuring again from here.
			lastFocus = focusOf(event);
			focusDelta.set(0, 0);
			return true;
		case MotionEvent.ACTION_MOVE:
			if (lastFocus == null) {
				lastFocus = focusOf(event);
				return true;
			}
			PointF focus = focusOf(event);
			focusDelta.set(focus.x - lastFocus.x, focus.y - lastFocus.y);
			lastFocus = focus;
			return listener.onMove(this);
		default:
			lastFocus = null;
			focusDelta.set(0, 0);
			return false;
		}
	}

	public PointF getFocusDelta() {
		return focusDelta;
	}

	/**
	 * A pointer that is going up is left out.
	 */
	private static PointF focusOf(MotionEvent event) {
		int leaving = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
		float x = 0;
		float y = 0;
		int count = 0;
		for (int i = 0; i < event.getPointerCount(); i++) {
			if (i != leaving) {
				x += event.getX(i);
				y += event.getY(i);
				count++;
			}
		}
		return count == 0 ? new PointF() : new PointF(x / count, y / count);
	}
}
