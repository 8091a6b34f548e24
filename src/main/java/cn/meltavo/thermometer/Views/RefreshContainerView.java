/*
 * A SwipeRefreshLayout that adds nothing of its own; the one-argument constructor passes on with
 * no attributes.
 */
package cn.meltavo.thermometer.Views;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * Pull-to-refresh container of the records list.
 */
public class RefreshContainerView extends SwipeRefreshLayout {

	public RefreshContainerView(Context context) {
		this(context, null);
	}

	public RefreshContainerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
