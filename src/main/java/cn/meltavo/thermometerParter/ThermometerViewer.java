/*
 * Custom Android view that draws a thermometer and lets the user drag an alert marker and tap a
 * Celsius/Fahrenheit switcher. Construction first scales the static UIParams layout from dimension
 * resources. It then builds a Thermometer drawing object and a ThermometerModel, and wires the
 * model's callbacks so that mode, alert and current-value changes update the drawing and reach the
 * listeners registered on this view. Public setters convert incoming values into the model's
 * current unit and request a redraw, while onTouch turns drags and taps into model changes.
 * UIParams is static, so each new instance rescales the layout values that all instances read.
 */
package cn.meltavo.thermometerParter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import cn.meltavo.thermometer.LocalHelper;
import cn.meltavo.thermometer.R;

public class ThermometerViewer extends View implements View.OnTouchListener{

	private Paint paint = null;
	
	private Thermometer thermometer = null;
	private ThermometerModel thermometerModel = null;
	private OnAlertNotifyListener alertListener = null;
	private OnCFSwitchListener cfModeSwitchListener = null;
	private Context context;

	private float kScale;

	/**
	 * Set on ACTION_DOWN inside the alert handle and cleared on ACTION_UP; while it is true,
	 * ACTION_MOVE drags the alert threshold.
	 */
	private boolean isChooseAlert;
	/**
	 * Last touch y during an alert drag; each move applies only the difference from this value.
	 */
	private int yLastMovedPos;
	/**
	 * Armed by ACTION_DOWN on the switcher. The mode toggles on ACTION_UP only if it is still
	 * armed and the touch is released inside the switcher; moving off the switcher disarms it.
	 */
	private boolean isChooseCFSwitcher;
	/**
	 * Stays false until init completes, so requestFreshView skips invalidate calls made while the
	 * view is still being set up.
	 */
	private boolean initFinished;
	private boolean isExternSetData;	
	/**
	 * Cleared by setCFMode around the model's mode change, so any alert callback raised then is
	 * logged and dropped rather than forwarded.
	 */
	private boolean isAlertingLive;
	
	public ThermometerViewer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context,attrs);
	}	
	
	public ThermometerViewer(Context context) {
		this(context, null);
	}
	
	public ThermometerViewer(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Each ratio is the resource dimension divided by the template size. For example, a width
	 * resolving to 542 px gives 542 / 271 = 2.0, so every X and width value in UIParams is
	 * doubled.
	 */
	private void calcScale(Context context,AttributeSet attrs)
	{
		float dWXmlWidth = getDimension(context,attrs,"layout_width");
		float dWXmlHeight =  getDimension(context,attrs,"layout_height");
    	float widthRatio = dWXmlWidth / UITemplateParams.MAX_WIDTH;
    	float heightRatio = dWXmlHeight / UITemplateParams.MAX_HEIGHT;
    	UIParams.setParams(widthRatio, heightRatio);		
	}
	
	/**
	 * Adds 0.5 before truncating so the result rounds to nearest: 10.3 dp at density 2.0 gives
	 * 20.6 + 0.5 = 21.1, so 21 px.
	 */
	public static int dip2px(Context context,float dpValue){
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int)(dpValue * scale + 0.5f);
	}
	
    /**
     * layout_width and layout_height always come from dimension resources, whatever attrs holds.
     * Any other name is read from the android namespace of attrs and must carry a dp or dip unit,
     * or an IllegalArgumentException is thrown.
     */
    private float getDimension(Context context,AttributeSet attrs,String attrName)
    {
    	float retValue;
    	if(attrName.equalsIgnoreCase("layout_width"))
    	{
    		retValue = this.getResources().getDimension(R.dimen.view_thermometer_width);
    	}
    	else if(attrName.equalsIgnoreCase("layout_height"))
    	{
    		retValue = this.getResources().getDimension(R.dimen.view_thermometer_height);
    	}
    	else
    	{
    		if(attrs == null)
    		{
    			throw new IllegalArgumentException("ThermometerViewer attrs");
    		}
    		
    		String csValue = attrs.getAttributeValue("http://schemas.android.com/apk/res/android",attrName);
    		if(csValue == null)
    		{
    			throw new IllegalArgumentException("ThermometerViewer layout_height is null");
    		}
    		
    		csValue = csValue.toLowerCase();
    		if(!(csValue.indexOf("dp") >=0 || csValue.indexOf("dip")>=0))
    		{
    			throw new IllegalArgumentException("ThermometerViewer "+attrName+" must use dp or dip unit.but now :"+csValue);
    		}
    		
    		// The number ends at the first 'd', so both "120dp" and "120dip" parse to 120 before
    		// conversion to pixels.
    		int iDPos =csValue.indexOf('d'); 
    		String csDpHeight = csValue.substring(0,iDPos);
    		float dpHeight = Float.parseFloat(csDpHeight);
    		retValue = dip2px(context,dpHeight);
    	}
    	return retValue;
    }
    
	/**
	 * Returns at once in the layout editor. calcScale must run before the Thermometer is built,
	 * because its bounds come from the scaled UIParams.MAX_WIDTH and MAX_HEIGHT.
	 */
	private void init(Context context,AttributeSet attrs){
		if (isInEditMode()) {
            return ;
        }

		initFinished = false;
		isAlertingLive = true;
		this.context = context;
		
		calcScale(context,attrs);
		isChooseAlert = false;
		isChooseCFSwitcher = false;
		yLastMovedPos = 0;
		
		
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setAntiAlias(true);

		thermometer = new Thermometer(context.getResources(),
				new RectF(0, 0, UIParams.MAX_WIDTH, UIParams.MAX_HEIGHT));
		thermometerModel = new ThermometerModel();
		// Mode changes in the model, whether from setCFMode, a switcher tap or initThermometer,
		// all pass through onCFModeSwitching.
		thermometerModel.setModeListener(new OnCFSwitchListener() {

			@Override
			public void onSwitching(boolean isCMode) {
				onCFModeSwitching(isCMode);
			}
		});
		thermometerModel.setAlertListener(new OnAlertThresholdListener() {

			@Override
			public void alert(boolean isCMode, double currentThermometer,
					double alertThermometer) {
				if(!isAlertingLive)
				{
					Log.i("--ThermometerViewer--", "ThermometerViewer alert isAlertLive is "+isAlertingLive);
					return;
				}
				
				if (alertListener != null) {
					alertListener.alerting(isCMode, currentThermometer,
							alertThermometer);
				}
			}

			// Updates the drawing, then stores the threshold in Celsius through LocalHelper,
			// converting it first if it is in Fahrenheit, so initThermometer can read it back;
			// finally notifies the listener.
			@Override
			public void change(boolean isCMode, double alertThermometer) {
				thermometer.setAlertThermometer(isCMode, alertThermometer);
				
				double dAlertThermometerC = alertThermometer;
				if(!isCMode){
					dAlertThermometerC = Util.convertF2C(dAlertThermometerC);
				}
				LocalHelper helper = new LocalHelper(getContext());
				helper.setAlertCeilsThermometer(dAlertThermometerC);
				
				if (alertListener != null) {
					alertListener.alertChange(isCMode, alertThermometer);
				}
			}
		});
		// Keeps the drawing's status and current reading in step with the model.
		thermometerModel.setCurrentThermometerListener(new OnCurrentThermometerListener() 
		{
			
			@Override
			public void statusChange(int oldStatus, int newStatus) 
			{
				thermometer.setStatus(newStatus);
			}
			
			@Override
			public void change(boolean isCMode, double oldThermometer, double currThermometer) 
			{
				thermometer.setCurrThermometer(isCMode, currThermometer);
			}
		});
		
		// Runs before initFinished is set, so its setAlertThermometer call does not invalidate.
		initThermometer();
		
		initFinished = true;
		setOnTouchListener(this);
	}

	/**
	 * Starts in Celsius at 37.0 and restores the stored Celsius alert threshold, falling back to
	 * ThermometerModel.DEFAULT_ALERT_THERMOMETER.
	 */
	public void initThermometer()
	{
		thermometerModel.setMode(true); // default is C mode
		thermometerModel.setCurrentThermometer(37.0);
		
		LocalHelper helper = new LocalHelper(context);
		double dCAlertThermometer = helper.getCeilsAlertThermometer(ThermometerModel.DEFAULT_ALERT_THERMOMETER);
		
		if(!thermometerModel.getMode()){
			dCAlertThermometer = Util.convertC2F(dCAlertThermometer);
		}
		setAlertThermometer(true, dCAlertThermometer);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		paint.setDither(true);
		
		if (thermometer != null) {
			thermometer.draw(canvas, paint);
		}

	}

	public void setCfModeSwitchListener(OnCFSwitchListener cfModeSwitchListener) {
		this.cfModeSwitchListener = cfModeSwitchListener;
	}

	private void onCFModeSwitching(boolean isCMode) {
		thermometer.setMode(isCMode);
		if (cfModeSwitchListener != null) {
			cfModeSwitchListener.onSwitching(isCMode);
		}
	}

	public void setAlertNotifyListener(OnAlertNotifyListener listener) {
		alertListener = listener;
	}

	/**
	 * The value arrives in the unit given by isCMode, and the model converts it into its current
	 * unit before storing it.
	 */
	public void setThermometer(boolean isCMode, float thermometer) {
		double dCurrentThermometer = thermometerModel
				.convertToCurrentModeThermometer(isCMode, thermometer);
		thermometerModel.setCurrentThermometer(dCurrentThermometer);
		requestFreshView();
	}

	/**
	 * Sets the draw-current flag first, so the redraw requested by setThermometer already reflects
	 * it.
	 */
	public void setThermometer(boolean isCMode, float thermometer,
			boolean isExternSetData) {
		setExternSetData(isExternSetData);
		setThermometer(isCMode, thermometer);
	}

	public void setAlertThermometer(boolean isCMode, double thermometer) {
		double dAlertThermometer = thermometerModel
				.convertToCurrentModeThermometer(isCMode, thermometer);
		thermometerModel.setAlertThermometer(dAlertThermometer);
		requestFreshView();
	}

	/**
	 * Unlike setExternSeted, this does not redraw; its caller redraws afterwards.
	 */
	private void setExternSetData(boolean isExternSetData) {
		this.isExternSetData = isExternSetData;
		thermometer.setNeedDrawCurrent(isExternSetData);
	}
	
	public void setExternSeted(boolean isExternSetData){
		this.isExternSetData = isExternSetData;
		thermometer.setNeedDrawCurrent(isExternSetData);
		requestFreshView();
	}
	
	public boolean isExternSetedData()
	{
		return isExternSetData;
	}
	
	private void requestFreshView() {
		if (initFinished) {
			invalidate();
		}
	}

	public void setCFMode(boolean isCMode)
	{
		isAlertingLive = false;
		thermometerModel.setMode(isCMode);
		isAlertingLive = true;
		requestFreshView();
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		boolean isNeedReCalThermometer = false;

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (thermometer.isPointInAlertRange(x, y)) {
				isChooseAlert = true;
				yLastMovedPos = y;
				if (alertListener != null) {
					alertListener.alertChangeStart();
				}
			}
			if (thermometer.isPointInCFSwitcher(x, y)) {
				isChooseCFSwitcher = true;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (isChooseAlert) {
				if (alertListener != null) {
					alertListener.alertChangeStop();
				}
			}
			isChooseAlert = false;

			// A tap toggles the mode only when it both started and ended inside the switcher.
			if (isChooseCFSwitcher && thermometer.isPointInCFSwitcher(x, y)) {
				thermometerModel.setMode(!thermometerModel.getMode());
				isNeedReCalThermometer = true;
			}
			isChooseCFSwitcher = false;

			break;
		case MotionEvent.ACTION_MOVE:
			if (isChooseAlert) {
				// Moves with y outside the ALERT_TOP to ALERT_BOTTOM band leave the threshold
				// unchanged, but they still update yLastMovedPos.
				if (y >= UIParams.ALERT_TOP && y < UIParams.ALERT_BOTTOM) {
					double alertThermometer;
					boolean isCMode = thermometerModel.getMode();

					RectF rectAlert = thermometer.getAlertArea();
					// Maps the handle's new centre to a fraction of the mark line, then maps that
					// fraction linearly onto the unit's range. Unscaled, a centre at 243.5 gives
					// (399 − 243.5) / 311 = 0.5, which is 35 + 7 × 0.5 = 38.5 °C or 96 + 14 × 0.5
					// = 103 °F.
					float toMovedY = rectAlert.centerY() + y - yLastMovedPos;
					double toMarkGap = UIParams.MARK_LINE_BOTTOM - toMovedY; // 向上位移增加
					double percentToBottom = 1d * toMarkGap
							/ (UIParams.MARK_LINE_BOTTOM - UIParams.MARK_LINE_TOP); // 向上位移百分比增加
					if (isCMode) {
						alertThermometer = Util.C_LOW + Util.C_DELTA * percentToBottom;
					} else {
						alertThermometer = Util.F_LOW + Util.F_DELTA * percentToBottom;
					}
					thermometerModel.setAlertThermometer(alertThermometer);					
					isNeedReCalThermometer = true;
				}
				yLastMovedPos = y;
			}
			if (!thermometer.isPointInCFSwitcher(x, y)) {
				isChooseCFSwitcher = false;
			}
			break;
		}
		
		// Only alert drags and switcher toggles request a redraw here.
		if(isNeedReCalThermometer)
		{
			requestFreshView();
		}
		return true;
	}

}
