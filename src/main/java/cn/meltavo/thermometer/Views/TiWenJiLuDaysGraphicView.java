/*
 * Plots a list of temperature samples against time as a line chart that can be zoomed and panned
 * sideways, with a temperature scale on the left, tick marks and labels along the bottom and a
 * date hint below them. setLimitThermemoter sets the vertical range and the tick type,
 * setReportDetailData supplies the samples, and onSizeChanged lays out the bands and sprites from
 * the view size. Touches go through onTouch to a scale detector and a move detector, which call
 * onScaling and onMoving. Those update the shared zoom (currentScreenCount), pixels-per-time
 * factor (xTimeFactor) and scroll offset (xOffsetDistance) that every draw step reads.
 */
package cn.meltavo.thermometer.Views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import cn.meltavo.base.TextSprite;

import com.almeros.android.multitouch.MoveGestureDetector;

import java.util.List;

public class TiWenJiLuDaysGraphicView extends View implements View.OnTouchListener{
	static final int TimeMode   =  24;
	static final int HourInDay  = 24; 
	/**
	 * timeMax is how many bottom ticks to try and timeGap is how many ticks apart the tall,
	 * labelled ticks are; both are set by initTimeGap from dataType.
	 */
	int timeMax;
	int timeGap;
	
	private Paint paint;
	private Context context;
	
	
	private TextSprite timeDisplaySprite;
	private TextSprite dateDisplaySprite;
	private TextSprite thermometerDisplaySprite;
	
	
	private List<SamplingData> samplingData;
	
	private float minThermemoter;
	private float maxThermemoter;
	private float deltaThermemoter;
	private String unit;
	
	private float currTimeHeight;
	private float drawWidth;
	private float drawHeight;
	private float resvdGapWidth;
	private float reticleTimeWidth;   //刻度尺的宽度
	private float reticleTimeHeight;  //刻度尺的高度
	private float reticleHeight;      //刻度线的高度
	/**
	 * Zoom level as a count of graphic widths the whole time span covers, kept between
	 * SCREEN_COUNT_MIN and SCREEN_COUNT_MAX.
	 */
	private float currentScreenCount;
	/**
	 * Horizontal scroll in pixels, subtracted from every sample's x; judgeOffsetDistance keeps it
	 * between 0 and one graphic width less than the total width.
	 */
	private float xOffsetDistance; 
	private float xTimeFactor; 
	private float yGraphicTop;
	private float yGraphicBottom;
	private float xMoveMaxDistance;
	private float graphicHeight;
	private float xHalfPointerWidht; //半宽长度
	
	static int SCREEN_COUNT_MAX = 5;
	static int SCREEN_COUNT_MIN = 1;
	
	private boolean isFullWidthMode;  //是否 充屏模式
	private String dateSectionHint;
	
	private int dataType;
	
	private MoveGestureDetector mMoveDetector;
	private ScaleGestureDetector mScaleDetector;
	private OnIndexChangedLinsener indexChangedLintener;
	
	
	private int bkgColor;
	private int lineColor;
	
	/***********************************************************画图基础功能************************************************************************/
	/**
	 * 获取 控件的绘图宽度。（排除旁边的温度标尺）
	 * */
	float getGraphicWidth(){
		// The left strip, half of reticleTimeWidth (60 px), holds the temperature labels, so
		// curves start to the right of it.
		float xOffThermometer = getDrawThermometerWidth();
		float graphicWidth = drawWidth - xOffThermometer;
		return graphicWidth;
	}
	
	/**
	 * 缩放操作处理函数。
	 * */
	private void onScaling(float xFocus, float yFocus, float scaleFactor){
		if(!isSamplingDataValid()){
			return;
		}
		float preScreenCount = currentScreenCount;
		float nextScreenCount = currentScreenCount * scaleFactor;
		if(nextScreenCount > SCREEN_COUNT_MAX){
			nextScreenCount = SCREEN_COUNT_MAX;
		}
		if(nextScreenCount < SCREEN_COUNT_MIN){
			nextScreenCount = SCREEN_COUNT_MIN;
		}
		currentScreenCount = nextScreenCount;
		// After this, the full time span is exactly graphicWidth * currentScreenCount pixels wide,
		// e.g. 600 px at 3 screens gives 1800 px.
		xTimeFactor = (getGraphicWidth() * currentScreenCount) / getMaxTimeDelta();
		// Example: going from 1 to 2 screens with offset 0 and focus 100 shifts the offset by (100
		// / 1) * 1 = 100 before clamping, which keeps the focus over the same time.
		float offsetDelta = ((xOffsetDistance + xFocus) / preScreenCount) * (currentScreenCount - preScreenCount);
		xOffsetDistance += offsetDelta;
		judgeOffsetDistance();
		invalidate();
	}
	/**
	 * 判断 时间偏移是否超限。
	 * */
	private void judgeOffsetDistance(){
		// Total width is graphicWidth * count, so the largest offset that still fills the view is
		// one graphic width less, e.g. 600 * (3 - 1) = 1200.
		float OffsetDistanceBound = getGraphicWidth() * (currentScreenCount - 1);
		if(xOffsetDistance > OffsetDistanceBound){
			xOffsetDistance = OffsetDistanceBound;
		}
		if(xOffsetDistance < 0){
			xOffsetDistance = 0;
		}
	}
	/**
	 * 对移动处理函数。
	 * */
	
	private void onMoving(float dx, float dy){
		// Dragging right gives a positive dx, which lowers the offset and reveals earlier samples;
		// dy is not used.
		xOffsetDistance -= dx;
		judgeOffsetDistance();
		invalidate();
	}
	
	
	
	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener{

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			// getScaleFactor is the change since the previous scale event, so onScaling multiplies
			// it into the current screen count rather than replacing it.
			float scaleFactor = detector.getScaleFactor();
			float xFocus      = detector.getFocusX();
			float yFocus      = detector.getFocusY();
			onScaling(xFocus, yFocus, scaleFactor);
			return true;
		}
		
	}
	
	private class MoveListener extends MoveGestureDetector.SimpleOnMoveGestureListener{
		@Override
		public boolean onMove(MoveGestureDetector detector) {
			PointF dlt = detector.getFocusDelta();
			onMoving(dlt.x, dlt.y);
			return true;
		}
	}
	
	
	
	/***********************************************************画图基础功能 END****************************************************************/
	
    
	public TiWenJiLuDaysGraphicView(Context context){
		this(context, null, 0);
	}
	
	public TiWenJiLuDaysGraphicView(Context context, AttributeSet attrs){
		this(context, attrs, 0);
	}

    public TiWenJiLuDaysGraphicView(Context context, AttributeSet attrs, int defStyleAttr){
		super(context, attrs, defStyleAttr);
		// In the layout editor init is skipped, so paint, the sprites and the detectors stay null.
		if(!isInEditMode()){
			init(context, attrs);
		}
	}
	

	
	
	private void init(Context context, AttributeSet attrs){
		this.context = context;
		
		currentScreenCount = SCREEN_COUNT_MIN;
		isFullWidthMode    = false;
		dateSectionHint = "";
		
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		initColor();
		
		dataType = TypeChooer.type_data_list;
		
		samplingData = null;
		xOffsetDistance = 0f;
		xMoveMaxDistance = 0f;
		
		timeDisplaySprite = new TextSprite(new RectF());
		dateDisplaySprite = new TextSprite(new RectF());
		thermometerDisplaySprite = new TextSprite(new RectF());
		
		// Both detectors are fed every event by onTouch, so a pinch and a drag can act in the same
		// gesture.
		mScaleDetector = new ScaleGestureDetector(context.getApplicationContext(), new ScaleListener());
		mMoveDetector  = new MoveGestureDetector(context.getApplicationContext(), new MoveListener());
		
		this.setOnTouchListener(this);
	}
	
	
	
	
	public void setReportDetailData(String dateSectionHint, List<SamplingData> samplingData ){
		this.samplingData = samplingData;
		this.dateSectionHint = dateSectionHint;
		
		// initTimeGap reads dataType, so setLimitThermemoter should come first for the ticks to
		// match the data type.
		initTimeGap();
		xMoveMaxDistance = getXMoveMaxDistance();
		
		xOffsetDistance = 0;
		// A scale factor of 0 drives the screen count to 0, which is clamped to 1, so new data
		// always starts unzoomed at the left edge; with fewer than two samples onScaling returns
		// early and nothing is redrawn.
		onScaling(drawWidth, 0, 0);
		
	}
	
	private boolean isSamplingDataValid(){
		return samplingData != null && samplingData.size() > 1;
	}
	
	private void initColor(){
		lineColor = Color.rgb(237, 129, 165);
		bkgColor = Color.rgb(252, 236, 242);
	}
	
	public void setLimitThermemoter(String unit, int type, float maxThermemoter, float minThermemoter){
		this.unit = unit;
		dataType = type;
		
		// Example: max 37.5 and min 36.2 become 37.51 and 36.19; the span 1.32 is under 2, so they
		// widen to 38.51 and 35.19.
		this.maxThermemoter = maxThermemoter+0.01f;
		this.minThermemoter = minThermemoter-0.01f;
		deltaThermemoter = this.maxThermemoter - this.minThermemoter;
		
		if(deltaThermemoter < 2){
			this.maxThermemoter += 1;
			this.minThermemoter -= 1;
		}
		// Continuing the example, rounding outward gives 35 and 39, a span of 4.
		this.minThermemoter = (float)Math.floor(this.minThermemoter);
		this.maxThermemoter = (float)Math.ceil(this.maxThermemoter);
		deltaThermemoter = this.maxThermemoter - this.minThermemoter;
		// The span is never less than 10 degrees; the example's max rises to 45, keeping the
		// minimum.
		if(deltaThermemoter < 10){
			this.maxThermemoter = this.minThermemoter + 10;
		}
		deltaThermemoter = this.maxThermemoter - this.minThermemoter;
	}
	
	
	
	void initTimeGap(){
		// Example: a dataType of 2 gives timeGap 2 and timeMax 49, so ticks 0 to 48 are tried and
		// every second one is tall.
		timeGap = Math.max(1, dataType);
		timeMax = (HourInDay * timeGap) + 1;
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		
		super.onSizeChanged(w, h, oldw, oldh);
		if(!isInEditMode()){
			drawWidth = w;
			drawHeight = h;
			
			resvdGapWidth = 10f;
			reticleHeight = 8;
			// The bottom label band scales with the smaller side: an 1080 x 540 view gets 80 px,
			// leaving yGraphicBottom at 540 - 80 - 8 = 452.
			reticleTimeHeight = (80 * Math.min(drawWidth, drawHeight)) / 540f;
			reticleTimeWidth = 120f;
			
			yGraphicBottom = drawHeight - reticleTimeHeight - reticleHeight;
			
			
			initTimeGap();
			float pointerWidth = (88 * yGraphicBottom) / 314f;  
			// The top band is 40/314 of the height above the baseline, but at least 40 px; with a
			// baseline at 452 it is about 57.6 px and the plot height about 394.4 px.
			currTimeHeight = yGraphicBottom * (40f / 314f);  
			if(currTimeHeight < 40) currTimeHeight = 40;
			
			yGraphicTop = currTimeHeight;
			graphicHeight = yGraphicBottom - yGraphicTop;
			
			xHalfPointerWidht = 7f;
			
			
			// Once there is data, onScaling below and at each setReportDetailData replaces this
			// value with one per millisecond, the unit that drawing uses.
			if(isFullWidthMode){
				if(samplingData == null || samplingData.size() <= 1){
					xTimeFactor = 1.0001f;
				}
				else{
					xTimeFactor = drawWidth / samplingData.size();
				}
			}else{
				xTimeFactor = 14f * pointerWidth / 88f / 2f;
			
				/*
				 * 应拒绝生成 宽度大出滚动范围的视觉效果。 
				 * */
				if(samplingData != null &&  samplingData.size() * xTimeFactor >= drawWidth * 2){
					xTimeFactor = drawWidth * 2 / samplingData.size();
				}
				if(xTimeFactor < 1.0f) xTimeFactor = 1.0001f;
			}
			
			onScaling(drawWidth, 0, 1);
			xMoveMaxDistance = getXMoveMaxDistance();
			// The area below the baseline is cut into eighths: the time labels take the first
			// three, the date takes the next four, and the last one is left empty.
			float mdlReticleTimeHeight = (drawHeight - yGraphicBottom) * 1f / 8f;
			timeDisplaySprite.setArea(0, yGraphicBottom, reticleTimeWidth, yGraphicBottom + 3 * mdlReticleTimeHeight); 	
			dateDisplaySprite.setArea(0, yGraphicBottom + 3 * mdlReticleTimeHeight, getDrawDateWidth(), drawHeight - mdlReticleTimeHeight); 	   
			float tempHeight = getDrawThermometerHeight();
			float tempWidth  = getDrawThermometerWidth();
			thermometerDisplaySprite.setArea(0, 0, tempWidth, tempHeight);
			
		}
		
	}
	
	private float getDrawDateWidth(){
		return reticleTimeWidth;
	}
	private float getDrawThermometerWidth(){
		return reticleTimeWidth/2;
	}
	private float getDrawThermometerHeight(){
		return currTimeHeight * 1f/2f;
	}
	
	private float getXMoveMaxDistance(){
		return isSamplingDataValid() ?  (currentScreenCount * drawWidth) : 0;
	}
	
	private float getTotalWidth(){
		return (samplingData == null || samplingData.isEmpty()) ? 0 : (xTimeFactor * getMaxTimeDelta());
	}
	
	
	private long getMaxTimeDelta(){
		long smlTime, bigTime;
		long maxTimeDelta;
		
		// The first and last samples are taken as the earliest and latest, so the list must be in
		// ascending time order for the span, the drawing and the search to agree; -1 marks an
		// empty list.
		if(samplingData == null || samplingData.size() < 1){
			maxTimeDelta = -1;
		}else{
			
			int left  = 0;
			int right = samplingData.size() - 1;
			smlTime = samplingData.get(left).getCreateTime();
			bigTime = samplingData.get(right).getCreateTime();
			maxTimeDelta = bigTime - smlTime;
		}
	
		return maxTimeDelta;
	
	}
	
	public interface OnIndexChangedLinsener{
		static final int INVALID_INDEX = -1;
		void indexChangeTo(int index);
	}
	
	
	/**
	 * 按横坐标查找对应取样点的索引，超出绘图范围时返回 -1。
	 * */
	public int binarySearchIndex(float xIndexPos){
		int res;
		// Returns the index of the sample at or just before the time under x, or -1 when x is past
		// the view, the list is empty, or x falls past the end of the data.
		if(xIndexPos > drawWidth) {
			res = -1;
		}
		else if( samplingData == null || samplingData.size() < 1){
			res = -1;
		}
		else {
			// The view x becomes a position along the full scrolled width.
			xIndexPos += xOffsetDistance;
			int left  = 0;
			int right = samplingData.size() - 1;
			int mid   = (left + right) / 2;
			float totalWidth = getTotalWidth();
			if(xIndexPos >= totalWidth){
				res = -1;
			}else{
			
				long smlTime = samplingData.get(left).getCreateTime();
				long bigTime = samplingData.get(right).getCreateTime();
				long midTime = samplingData.get(mid).getCreateTime();
			
				// Time per pixel, used to turn the content x back into a time.
				float kFactor = (bigTime - smlTime) / totalWidth;
				long currTime = smlTime + (long)(xIndexPos * kFactor);
				// Covers a time that rounding puts past the last sample.
				if(currTime > bigTime){
					res = right;
				}
				else{
					// Bisects until left and right are neighbours. Example: times 0, 10, 20, 30
					// over 300 px and x = 150 give time 15; mid moves 1, 2, 1 and left ends at 1,
					// the sample at 10.
					do{
						if(midTime >= currTime){
							right = mid;
							mid   = (left + right) / 2;
							midTime = samplingData.get(mid).getCreateTime();
						}
						if(midTime <= currTime){
							left = mid;
							mid   = (left + right) / 2;
							midTime = samplingData.get(mid).getCreateTime();
						}
					}while(left + 1 < right);
					res = left;
				}
			}
		}
		
		return res;
	}
	
	private void drawGraphic(Canvas canvas){
		if(samplingData == null){
			return;
		}
		int dataCount = samplingData.size();
		if(dataCount < 1){
			return;
		}
		paint.setColor(lineColor);
		paint.setStrokeWidth(2);
		int  iOffset = 0;
		
		if(iOffset < 0){
			iOffset = 0;
		}
		
		int left  = 0;
		long smlTime = samplingData.get(left).getCreateTime();
		
		float xOffThermometer = getDrawThermometerWidth();
		
		// A sample's x is its time after the first sample times xTimeFactor, less the scroll,
		// shifted right past the temperature strip.
		float xPos0 = ((samplingData.get(iOffset).getCreateTime() - smlTime) * xTimeFactor  - xOffsetDistance ) +  xOffThermometer;
		
		float yPos0 = getThermemoterYPosition((float)(samplingData.get(iOffset).getTemperature()));
		
		for(int i=iOffset; i<dataCount-1; ++i){
			SamplingData current = samplingData.get(i);
			
			float xPos1 = ((samplingData.get(i+1).getCreateTime() - smlTime) * xTimeFactor - xOffsetDistance ) + xOffThermometer;
			
			float yPos1 = getThermemoterYPosition((float)(samplingData.get(i+1).getTemperature()) );
		
		
			
			// When a sample's isConntinue() is false, no segment joins it to the next one.
			if(current.isConntinue()){
				
				// Example for the clipped case: from (40, 100) to (80, 200) with the strip edge at
				// 60, the slope is 2.5 and the line starts at (60, 150).
				if(xPos0 > xOffThermometer){
					canvas.drawLine(xPos0, yPos0, xPos1, yPos1, paint);
				}
				else if(xPos1 > xOffThermometer){
					// 线段左端被温度标尺遮挡时，从标尺处截断绘制
					float factor = (yPos1 - yPos0) / (xPos1 - xPos0);
					canvas.drawLine(xOffThermometer, yPos0 + (xOffThermometer - xPos0) * factor, xPos1, yPos1, paint);
				}
			}
			xPos0 = xPos1;
			yPos0 = yPos1;
			// Samples are in time order, so once a point lies past the right edge none of the rest
			// can be seen.
			if(xPos0 > drawWidth) return;
			
		}
	}
	
	private float getThermemoterYPosition(float thermemoter){
		// Linear map with minThermemoter on the baseline and maxThermemoter at yGraphicTop; with
		// 35 to 45 over 394.4 px and a baseline at 452, 40 maps to 254.8.
		return yGraphicBottom - (graphicHeight * (thermemoter - minThermemoter)) / deltaThermemoter;
	}
	
	
	
	private void drawBottomLine(Canvas canvas){
		if(paint != null){
			paint.setColor(lineColor);
			paint.setStrokeWidth(2);
			// Dashes of 6 px on and 3 px off; the effect is cleared afterwards so the ticks and
			// the curve drawn later are solid.
			PathEffect effects = new DashPathEffect(new float[]{6,3},1);
		    paint.setPathEffect(effects);

			canvas.drawLine(0, yGraphicBottom,
			            drawWidth, yGraphicBottom, paint);
		
			paint.setPathEffect(null);
		}
	
	}
	
	private void drawVerticalLine(Canvas canvas){
		if(paint != null){
			paint.setColor(lineColor);
			paint.setStrokeWidth(2);
			PathEffect effects = new DashPathEffect(new float[]{6,3},1);
		    paint.setPathEffect(effects);

			float arrowHeight = reticleHeight + reticleHeight/2;
			
			float xOffThermometer = getDrawThermometerWidth();
			
			// Example: a 35 to 45 range gives 12 gaps and a step of 1, so every degree gets a
			// label; a 20-degree range gives 22 gaps and a step of 2, so only even degrees get
			// one.
			int gaps    = (int)(maxThermemoter - minThermemoter + 2);
			int steps   = 14;
			
			int gss     = gaps / steps;
			int step    = gaps % steps == 0 ? gss : (gss + 1);
			if(step < 1) step = 1;
			for(int i=0; i<gaps; ++i){
				float ceil = (float) Math.ceil(minThermemoter + i);
				// Stops after the degree that equals maxThermemoter, so the top of the range gets
				// a line too.
				if(ceil >= maxThermemoter + 1) break;

				
				float ypos = getThermemoterYPosition(ceil);
				int thermo = (int)(ceil + 0.5);
				// Labelled degrees get a text and a gray grid line across the plot; the others get
				// only a short tick at the edge of the strip.
				if(step == 1 || thermo % step == 0){
					thermometerDisplaySprite.setText("" + thermo, lineColor);
					// The sprite is moved by the gap between the target and its current centre, so
					// its centre lands on ypos wherever the previous draw left it.
					thermometerDisplaySprite.offset(0, ypos - thermometerDisplaySprite.getAreaCopy().centerY());
					thermometerDisplaySprite.draw(canvas, paint);
				
					paint.setColor(Color.GRAY);
					canvas.drawLine(xOffThermometer, 
						            ypos,
						            drawWidth, 
						            ypos, 
						            paint);
					
				}else{
					paint.setStrokeWidth(1f);
					paint.setColor(lineColor);
					canvas.drawLine(xOffThermometer,
									ypos, 
						            xOffThermometer + reticleHeight, 
						            ypos, paint);
				}
			}
			
			
			
			paint.setColor(lineColor);
			
			thermometerDisplaySprite.setText(unit, lineColor);
			thermometerDisplaySprite.offset(0, arrowHeight - thermometerDisplaySprite.getAreaCopy().centerY());
			thermometerDisplaySprite.draw(canvas, paint);
			
			
			// The two short lines that meet at the top of the axis make an arrowhead 12 px tall,
			// next to the unit label.
			canvas.drawLine(xOffThermometer - reticleHeight, arrowHeight, xOffThermometer, 0, paint);
			canvas.drawLine(xOffThermometer, 0, xOffThermometer, drawHeight, paint);
			canvas.drawLine(xOffThermometer + reticleHeight, arrowHeight, xOffThermometer, 0, paint);
			paint.setPathEffect(null);
			
		}
	}
	
	
	private void drawGapTimeAndGapTimeLine(Canvas canvas){
		if(paint == null || !isSamplingDataValid()){
			return;
		}
		long smlTime = samplingData.get(0).getCreateTime();
		
		float xPos0 = ((samplingData.get(0).getCreateTime() - smlTime) * xTimeFactor  - xOffsetDistance );
		
		float xOffThermometer = getDrawThermometerWidth();
	
	
		long unitTime = GapTimeData.getMilliSecondInGapTime();
		
		float halfReticle = reticleHeight/2;
		float yReticleBase = yGraphicBottom - halfReticle;
		// Ticks are unitTime apart, starting at the first sample; ticks left of the strip are
		// skipped and the loop stops at the right edge.
		for(long currTime = 0; currTime < timeMax; ++currTime){
			long currentIndexTime = smlTime + (currTime * unitTime);
			float position = xPos0 + xTimeFactor * (currentIndexTime - smlTime) + xOffThermometer;
			if(position < xOffThermometer) continue;
			if(position > drawWidth) break;
			float yReticle =  yGraphicBottom - halfReticle;
			// Every timeGap-th tick is twice as tall and gets its tick number as a label, except
			// tick 0.
			if(currTime % timeGap == 0){
				yReticle -=  halfReticle;
				if(currTime != 0){
					timeDisplaySprite.setText("" + currTime, lineColor);
					// Moving by position minus the left edge minus half the width centres the
					// label on the tick.
					timeDisplaySprite.offset(position - timeDisplaySprite.getAreaCopy().left - timeDisplaySprite.getAreaCopy().width()/2, 0);
					timeDisplaySprite.draw(canvas, paint);
								
				}
			}
			canvas.drawLine(position, yReticle, position, yGraphicBottom, paint);
		}
		
		
		// This method sets no colour or width of its own for the tick lines, so they use whatever
		// the steps before it left in paint.
		dateDisplaySprite.setText(dateSectionHint, lineColor);
		dateDisplaySprite.offset(drawWidth/2 - dateDisplaySprite.getAreaCopy().centerX(), 0);
		dateDisplaySprite.draw(canvas, paint);
		
		
		
	}
	
 	
	@Override
    protected void onDraw(Canvas canvas){
		super.onDraw(canvas);
		
		if(paint != null){
			paint.setColor(bkgColor);
		}
		
		// Axes come first so the curve is drawn over them; with fewer than two samples nothing is
		// drawn.
		if(isSamplingDataValid() ){
			drawVerticalLine(canvas);
			drawBottomLine(canvas);
			drawGapTimeAndGapTimeLine(canvas);
			drawGraphic(canvas);
		
		}
		
	}
	
	private float getOffsetDistance(float deltaDistance){
		float nextOffset = xOffsetDistance + deltaDistance;
		if(nextOffset < 0){
			nextOffset = 0;
		}
		else if(nextOffset > xMoveMaxDistance){
			nextOffset = xMoveMaxDistance;
		}
		return nextOffset;
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true claims the whole touch stream, so later move events keep reaching both
		// detectors.
		mScaleDetector.onTouchEvent(event);
		mMoveDetector.onTouchEvent(event);
		
		return true;
	}
	
	public void setIndexChangedLintener(OnIndexChangedLinsener indexChangedLintener){
		this.indexChangedLintener = indexChangedLintener;
	}
	

}
