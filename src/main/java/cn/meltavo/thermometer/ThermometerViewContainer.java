/*
 * RelativeLayout that sends every touch event to exactly one child. The alert box gets it if
 * visible, else the overlay if visible, else the main board. Normal dispatch is used only when
 * none of these is found. Because the chosen child's result is returned directly, other children
 * never see touches.
 */
package cn.meltavo.thermometer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

public class ThermometerViewContainer extends RelativeLayout {


    public ThermometerViewContainer(Context context) {
        this(context, null);
    }

    public ThermometerViewContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ThermometerViewContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private View alertView;
    private View overlaperView;
    private View mainBoardView;
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The children are looked up on the first event and cached. A lookup that returned null is
        // tried again on later events.
        if(alertView == null){
            alertView = findViewById(R.id.idAlertNotifyMainBox);
        }
        if(overlaperView == null){
            overlaperView = findViewById(R.id.idOverlaper);
        }
        if(mainBoardView == null){
            mainBoardView = findViewById(R.id.idViewMainBoard);
        }
        if(alertView != null && alertView.getVisibility()==View.VISIBLE){
            return alertView.dispatchTouchEvent(ev);
        }else if(overlaperView != null && overlaperView.getVisibility()==View.VISIBLE){
            return overlaperView.dispatchTouchEvent(ev);
        }else if(mainBoardView != null){
            return mainBoardView.dispatchTouchEvent(ev);
        }else {
            return super.dispatchTouchEvent(ev);
        }
    }
}
