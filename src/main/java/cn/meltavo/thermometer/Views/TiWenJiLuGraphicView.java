/*
 * Draws a scrollable temperature-over-time line chart with a draggable pointer that selects one
 * sample and reports its index. Each sample's x position is proportional to its createTime across
 * a total width of sample count × xGapWidth, shifted left by xOffsetDistance, which is clamped to
 * 0..xMoveMaxDistance. onSizeChanged derives the layout metrics, gap width, scroll limit and
 * minute tick list, so setReportDetailData reruns it once new data arrives. Touches either move
 * the pointer or scroll the background; onPointerIndexChanged then maps the pointer centre back to
 * a sample through binarySearchIndex and notifies the listener. The y mapping divides by
 * deltaThermemoter, which stays zero until setLimitThermemoter is called.
 */
package cn.meltavo.thermometer.Views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.meltavo.base.TextSprite;

import java.util.ArrayList;
import java.util.List;

public class TiWenJiLuGraphicView extends View implements View.OnTouchListener{
	
	private Paint paint;
	private boolean isFullWidthMode = true;
	
	private float drawWidth;
	private float drawHeight;
	private float reticleHeight;
	private float reticleTimeHeight;
	private float reticleTimeWidth;
	private float currTimeHeight;
	private float graphicHeight;
	
	private List<SamplingData> samplingData; 
	private List<MinuteData> listMinuteData;
	private PointerSprite itemPointerSprite;
	
	/**
	 * Horizontal space per sample; the whole data width is samplingData.size() × xGapWidth.
	 */
	private float xGapWidth;
	/**
	 * Fixed 7 px shift, set in onSizeChanged, added to every minute tick position.
	 */
	private float xHalfPointerWidht;
	/**
	 * Current scroll amount, subtracted from every data x; getOffsetDistance keeps it within
	 * 0..xMoveMaxDistance.
	 */
	private float xOffsetDistance;
	private float xMoveMaxDistance;
	
	/**
	 * Bounds widened by 0.01 in setLimitThermemoter; the y mapping is linear between them.
	 */
	private float maxThermemoter;
	private float minThermemoter;
	private float deltaThermemoter;
	
	private int lineColor;
	private int bkgColor;
	
	private Context context; 
	private TextSprite timeDisplaySprite;
	
	private float yGraphicTop;		/*文图记录曲线围绕点的上边y */
	private float yGraphicBottom;	/*文图记录曲线围绕点的下边y */
	private boolean isChosePointer;
	private boolean isChoseBackground;			/*是否点击了背景 */
	private boolean isChoseBackgroundMoved;	/*是否点击了背景拖动了  */
	private String timeSectionString;	/*时间段--显示在X轴上的文字*/
	
	private OnIndexChangedLinsener indexChangedLintener;
	private int xBackgroundLastPosition;		/*记录点击后的位置  */
	public TiWenJiLuGraphicView(Context context) {
		this(context, null, 0);
	}
	
	public TiWenJiLuGraphicView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public TiWenJiLuGraphicView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (!isInEditMode()) {
			init(context);
		}
	}
	
	/**
	 * Rebuilds listMinuteData with one entry for each change of MinuteData.getUpBoundMinute across
	 * the samples, positioned proportionally in time over totalWidth − xGapWidth. It also sets
	 * timeSectionString to the first and last sample times. Example: xGapWidth 100 and 3 samples
	 * give totalWidth 300 and timeWidth 200; if the samples span 120000 time units, an entry whose
	 * getTime() is 60000 after the first sample lands at x = 100.
	 */
	private void calcMinuteDataList(){
		listMinuteData.clear();
		
		if (isSamplingDataValid()) {
			SamplingData smlData = samplingData.get(0);
			SamplingData bglData = samplingData.get(samplingData.size() - 1);
			timeSectionString = smlData.getCreateTimeString() + " -- " + bglData.getCreateTimeString();
			
			long miniTime = smlData.getCreateTime();
			MinuteData minute = new MinuteData(miniTime);//小时分钟 上边界
			minute.setPosition(0);					//本小时分钟数据的起始点x值
			this.listMinuteData.add(minute);
			// With one sample only the first entry exists, and the time span would be zero, so
			// stop before dividing.
			if (samplingData.size() ==  1) {
				return;
			}
			long lastMinute = MinuteData.getUpBoundMinute(miniTime);
			long maxTime = samplingData.get(samplingData.size() - 1).getCreateTime();
			float totalWidth = getTotalWidth();	//轴长
			float timeWidth = totalWidth - xGapWidth; //时间轴长度比位移轴短一个间隔
			float unitMinuteWidth = timeWidth / (maxTime - miniTime);
			// The first entry's getTime() can differ from the first sample's time, so it is
			// repositioned once the unit width is known.
			listMinuteData.get(0).setPosition((minute.getTime() - miniTime) * unitMinuteWidth);
			
			for (SamplingData sampling : samplingData) {
				long tempTime = sampling.getCreateTime();
				long tempMinute = MinuteData.getUpBoundMinute(tempTime);
				// Only the previous bucket is compared, so a bucket is skipped while consecutive
				// samples stay in it and added each time the sequence moves into a different one.
				if (tempMinute == lastMinute) {
					continue;
				}
				minute = new MinuteData(tempTime);
				minute.setPosition((minute.getTime() - miniTime) * unitMinuteWidth);	/*计算本小时分钟边界点x位置-对应时间与起始时间点的差再乘以单位时间位移来计算*/
				listMinuteData.add(minute);
				lastMinute = tempMinute;
			}
			
		}
	}
	
	/**
	 * Draws short ticks, reticleHeight tall, just above the baseline at each minute entry, shifted
	 * by the scroll offset, then centres the session time range under the chart.
	 */
	private void drawMinuteAndMinuteLine(Canvas canvas){
	    if (listMinuteData != null && paint != null) {
	    	float yReticle = yGraphicBottom - this.reticleHeight;
	    	// Starting far to the left guarantees that the first tick passes the spacing test.
	    	float lastMinutePosition = -1000;
	    	float position = 0;
	    	int count = listMinuteData.size();
	    	for (int i = 0; i < count; i++) {
	    		MinuteData minuteData = listMinuteData.get(i);
	    		position = minuteData.getPosition() - xOffsetDistance + xHalfPointerWidht;
	    		if (position >= drawWidth) {
	    			break;
	    		}
	    		// A tick is drawn only if it lies more than one label width past the last drawn
	    		// tick. Example with width 240: ticks at 10, 200 and 300 draw 10, skip 200 (250 is
	    		// not below 200), then draw 300.
	    		if (timeDisplaySprite.getAreaCopy().width() + lastMinutePosition < position) {
	    			canvas.drawLine(position, yReticle, position, yGraphicBottom, paint);
					lastMinutePosition = position;
				}
			}
	    	
	    	//显示本次开机时间段
	    	timeDisplaySprite.setText(timeSectionString, lineColor);
	    	// The offset is the gap between the view centre and the sprite's current centre, so
	    	// repeated draws keep the label centred instead of drifting.
	    	timeDisplaySprite.offset(drawWidth/2.0f-timeDisplaySprite.getAreaCopy().centerX(), 0);
	    	timeDisplaySprite.draw(canvas, paint);
		}
	}

	/**
	 * Creates the paint, the pointer sprite and its images, the empty tick list and the label
	 * sprite, and registers this view as its own touch listener; samplingData stays null until
	 * setReportDetailData.
	 */
	private void init(Context context){
		this.context = context;
		timeSectionString = "";
		isFullWidthMode = true;
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		initColor();
		itemPointerSprite = new PointerSprite(new RectF());
		itemPointerSprite.initImage(context.getResources());

		this.listMinuteData = new ArrayList<MinuteData>();
		samplingData = null;
		
		xOffsetDistance = 0;
		xMoveMaxDistance = 0;
		this.timeDisplaySprite = new TextSprite(new RectF());
		
		setOnTouchListener(this);
	}
	
	/**
	 * Keeps the caller's list reference and reruns the size logic at the current size, so
	 * xGapWidth, the scroll limit and the sprites reflect the new sample count.
	 */
	public void setReportDetailData(List<SamplingData> samplingData){
	    this.samplingData = samplingData;
		onSizeChanged((int)drawWidth, (int)drawHeight, (int)drawWidth, (int)drawWidth);
	    xMoveMaxDistance = this.getXMoveMaxDistance();
	    // The scroll is reset after onSizeChanged has already used the old offset, so ticks and
	    // the pointer index are recomputed afterwards against offset 0.
	    xOffsetDistance = 0;
		calcMinuteDataList();
		onPointerIndexChanged();
		invalidate();
	}
	
	private boolean isSamplingDataValid(){
		return samplingData != null && samplingData.size() > 0;
	}

	private void initColor(){
		lineColor = Color.rgb(237, 129, 165);
		bkgColor  = Color.rgb(252, 236, 242);
	}
	
	/**
	 * Widening each bound by 0.01 keeps deltaThermemoter at 0.02 or more even when max equals min.
	 * Example: 38 and 36 become 38.01 and 35.99, with a delta of 2.02.
	 */
	public void setLimitThermemoter(float maxThermemoter, float minThermemoter){
		this.maxThermemoter = maxThermemoter + 0.01f;
		this.minThermemoter = minThermemoter - 0.01f;
		deltaThermemoter = this.maxThermemoter - this.minThermemoter;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) 
	{
		super.onSizeChanged(w, h, oldw, oldh);
		// Example for h = 400: yGraphicBottom = 400 − 60 − 8 = 332, pointerWidth = 332 × 88 / 314
		// ≈ 93.0, and currTimeHeight ≈ 42.3 (kept, since it is at least 40), so graphicHeight ≈
		// 289.7.
		if (!isInEditMode()) {
			drawWidth = w;
			drawHeight = h;
			
			reticleHeight = 8;
			reticleTimeHeight = 60;
			reticleTimeWidth = 80;
			
			yGraphicBottom = drawHeight - reticleTimeHeight - reticleHeight;
			float pointerWidth = yGraphicBottom * 88.0f / 314;
			currTimeHeight = yGraphicBottom * (40.0f / 314);
			if (currTimeHeight < 40) {
				currTimeHeight = 40;
			}
			yGraphicTop = currTimeHeight;
			graphicHeight = yGraphicBottom - yGraphicTop;
			xHalfPointerWidht = 7;

			// In full-width mode the data spans exactly the view width, e.g. 720 px / 240 samples
			// = 3 px each. With zero or one sample the gap is just over 1.
			if (isFullWidthMode) {
				if (samplingData != null && samplingData.size() > 1) {
					xGapWidth = drawWidth / samplingData.size();
				} else {
					xGapWidth = 1.0001f;
				}
			} else {
				// Otherwise the gap is 7/88 of the pointer width, reduced so the data spans at
				// most twice the view width, and never below 1.0001.
				xGapWidth = (14 * pointerWidth /88) / 2;
				if (samplingData != null && samplingData.size() * xGapWidth >= drawWidth * 2) {//数据多直接显示全
					xGapWidth = drawWidth * 2 / samplingData.size();
				}
				if (xGapWidth < 1) {
					xGapWidth = 1.0001f;
				}
			}
			
			itemPointerSprite.setArea(0, 0, pointerWidth, yGraphicBottom);

			xMoveMaxDistance = this.getXMoveMaxDistance();
			// The label area is the bottom reticleTimeHeight band, three reticleTimeWidth wide
			// (240 px).
			timeDisplaySprite.setArea(0, drawHeight-reticleTimeHeight, reticleTimeWidth*3, drawHeight);
			calcMinuteDataList();
			onPointerIndexChanged();
		}
	}
	
	/**
	 * Scroll limit is the data width minus the view width plus a 1/20 view-width margin, floored
	 * at 0. Example: 1000 samples × 1.5 px = 1500 on a 720 px view gives 1500 − 720 + 36 = 816; in
	 * full-width mode it is just width / 20.
	 */
	private float getXMoveMaxDistance(){
		float result = 0;
		if (isSamplingDataValid()) {
			float totalWidth = (samplingData.size() * xGapWidth);
			float temp = totalWidth - drawWidth + (drawWidth / 20);
			temp = (temp < 0) ? 0 : temp;
			result = temp;
		}
		return result;
	}
	
	/**
	 * 获取所以数据加起来的所音的长度 
	 * @return
	 */
	private float getTotalWidth() {
		if (samplingData == null || samplingData.isEmpty()) {
			return 0f;
		}
		return (samplingData.size() * xGapWidth);
	}
	
	/**
	 * 传入x轴动点距离起始位置的距离，其实是指示点中点离起始点的距离。
	 * 入参超出真实全部数据宽度返回-1.
	 * @return 返回samplingData中的index,
	 */
	public int binarySearchIndex(float xIndexPos){
		// This bound uses the unscrolled x; the scrolled value is checked against the data width
		// further down.
		if (xIndexPos > drawWidth) {
			return -1;
		}
		
		int index = 0;
		int left = 0;
		if (samplingData != null && samplingData.size() >= 1 ) {
			index = samplingData.size() - 1;
			xIndexPos = xIndexPos + xOffsetDistance; //xOffsetDistance拖动的时候，让xIndexPos以上一个位置为起始
		} else {
			return -1;
		}
		
		int right = index;
		int result = -1;
		
		index = (left + right) / 2;
		
		float totalWidth = this.getTotalWidth();
		if (xIndexPos >= totalWidth) {
			return -1;	//不能超过最大线长度
		}

		long smlTime = samplingData.get(left).getCreateTime();
		long bigTime = samplingData.get(right).getCreateTime();
		long currTime = 0;
		long indexTime = samplingData.get(index).getCreateTime();
		//应该是 ： 传入的偏移位置 与 数据长度转化为了一个系数
		float dataTimeSpan = bigTime - smlTime;
		float k = dataTimeSpan / totalWidth;
		currTime = smlTime + (long) (xIndexPos * k);
		if (currTime > bigTime) {
			return right;//超过最大时间，返回最后一个索引
		}
		
		do {
			if (indexTime >= currTime) {
				right = index;
				indexTime = samplingData.get(index).getCreateTime();
				index = (left + right) / 2;
				indexTime = samplingData.get(index).getCreateTime();
			}
			if (indexTime <= currTime) {
				left = index;
				indexTime = samplingData.get(index).getCreateTime();
				index = (left + right) / 2;
				indexTime = samplingData.get(index).getCreateTime();
			}
		} while(left + 1 < right);
		result = left;
		return result;
	}
	
	/**
	 * samplingData为空时直接返回；
	 * 
	 * @param canvas
	 */
	private void drawGraphic(Canvas canvas) {
		if (samplingData == null) {
			return;
		}
		
		int sampleCount = samplingData.size();
		if (sampleCount < 1) {
			return;
		}

		paint.setColor(lineColor);
		paint.setStrokeWidth(2.0f);
		
		int iOffset = binarySearchIndex(0);
		// A -1 from the search, for example with no scrolled data under x 0, falls back to the
		// first sample.
		iOffset = iOffset<0?0:iOffset;
		int left = 0;
		int right = samplingData.size() - 1;
		float totalWidth = this.getTotalWidth();
		long smlTime = samplingData.get(left).getCreateTime();
		long bigTime = samplingData.get(right).getCreateTime();
		
		float kValue = totalWidth / (bigTime - smlTime);
		
		float xPosition0 = (samplingData.get(iOffset).getCreateTime() - smlTime)
				* kValue - this.xOffsetDistance;
		float yPosition0 = this.getThermemoterYPosition((float) samplingData
				.get(iOffset).getTemperature());

		for (int i = iOffset; i < sampleCount - 1; i++) {
			SamplingData data = this.samplingData.get(i + 1);
			float xPosition = (samplingData.get(i + 1).getCreateTime() - smlTime)
					* kValue - this.xOffsetDistance;
			float yPosition = this.getThermemoterYPosition((float) data
					.getTemperature());// 温度
			canvas.drawLine(xPosition0, yPosition0, xPosition, yPosition,
					this.paint);
			xPosition0 = xPosition;
			yPosition0 = yPosition;
			
			if (xPosition0 > drawWidth) {
				return;
			}
		}
	}
	
	/**
	 * Maps minThermemoter to yGraphicBottom and maxThermemoter to yGraphicTop. Example: bottom
	 * 332, height 289.7, min 35.99, delta 2.02; 37.0 gives 332 − 289.7 × 1.01 / 2.02 ≈ 187.2.
	 */
	private float getThermemoterYPosition(float thermemoter){
		return yGraphicBottom - graphicHeight * (thermemoter - minThermemoter) / deltaThermemoter;
	}
	
	private void drawBottomLine(Canvas canvas){
		if (paint != null) {
			paint.setColor(lineColor);
			paint.setStrokeWidth(1f);
			float[] pierSize = new float[]{6, 3};
			// Six pixels on and three off; the effect is cleared right after drawing, so later
			// lines stay solid.
			PathEffect effects = new DashPathEffect(pierSize, 1);
			paint.setPathEffect(effects);
			canvas.drawLine(0, yGraphicBottom, drawWidth, yGraphicBottom, paint);
			paint.setPathEffect(null);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (isSamplingDataValid()) {
			if (paint != null ) {
				paint.setColor(bkgColor);
			}
			
			if (itemPointerSprite != null) {
				itemPointerSprite.draw(canvas, paint);
			}
			drawGraphic(canvas);
			drawBottomLine(canvas);
			drawMinuteAndMinuteLine(canvas);
		}
	}
	
	/**
	 * 背景拖动时 偏移处理
	 * @param deltaDistance
	 * @return
	 */
	private float getOffsetDistance(float deltaDistance){
		float nextOffsetDistance = xOffsetDistance + deltaDistance;
		if (nextOffsetDistance < 0) {
			nextOffsetDistance = 0;
		} else if (nextOffsetDistance > xMoveMaxDistance) {
			nextOffsetDistance = xMoveMaxDistance ;
		}
		return nextOffsetDistance;
	}
	
	private void movePointerCenterToHere(float xDstPointerCenter){
		// Moves the sprite so its centre lands half a gap left of the target. Example: centre 100,
		// target 200 and gap 4 give an offset of 98, so the new centre is 198.
		itemPointerSprite.offset(xDstPointerCenter - itemPointerSprite.getAreaCopy().centerX() - this.xGapWidth/2, 0);
	}

	/**
	 * Looks up the sample under the pointer centre, clamps the index into range or marks it
	 * invalid, shows that sample's time on the pointer, and notifies the listener even when the
	 * index is invalid.
	 */
	private void onPointerIndexChanged(){
		int index = binarySearchIndex(itemPointerSprite.getAreaCopy().centerX());
		if (isSamplingDataValid() ) {
				if (index > samplingData.size()) {
					index = OnIndexChangedLinsener.INVALID_INDEX;	//超出数据个数
				} else if(index == samplingData.size()) {
					index = samplingData.size() - 1;
				}
		} else {
			index = OnIndexChangedLinsener.INVALID_INDEX;
		}
		String time = "";
		if (OnIndexChangedLinsener.INVALID_INDEX != index) {
			time = (samplingData.get(index)).getCreateTimeString();	//index的数据
		}
		
		itemPointerSprite.setTime(time, lineColor);
		if (this.indexChangedLintener != null) {
			this.indexChangedLintener.indexChangeTo(index);
		}
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		int x = (int)event.getX();
		int y = (int)event.getY();
		boolean isChanged = false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:	
			if (itemPointerSprite.isPointIn(x, y)) {	//按下指针光圈
				this.isChosePointer = true;
			} else {
				this.isChoseBackground = true;			//按下非指针光圈
				this.isChoseBackgroundMoved = false;
				xBackgroundLastPosition = x;			//记下按下时的位置
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (isChosePointer) {
				this.movePointerCenterToHere(x);
				isChanged = true;
			}
			if (isChoseBackground) {//拖动背景
				isChoseBackgroundMoved = true;
				// The delta is last − current, so moving the finger left by 20 px raises the
				// offset by 20 and shifts the content left.
				xOffsetDistance = this
						.getOffsetDistance(xBackgroundLastPosition - x);
				xBackgroundLastPosition = x;
				isChanged = true;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (isChoseBackground && !isChoseBackgroundMoved) { //在非指针区下按下背景且没有移动，移动到该点
				this.movePointerCenterToHere(x);
				isChanged = true;
			}
			// ACTION_UP and ACTION_CANCEL clear the pointer and background flags.
			isChosePointer = false;
			isChoseBackground = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			isChosePointer = false;
			isChoseBackground = false;
			break;
		default:
			break;
		}
		System.out.println("-------------------isChanged = " + isChanged);
		// Only a pointer move or scroll recomputes the index and redraws.
		if (isChanged) {
			onPointerIndexChanged();//指标发生了改变
			this.invalidate();
		}
		
		return true;
	}
	
	/**
	 * indexChangeTo receives INVALID_INDEX (-1) when no sample lies under the pointer.
	 */
	public interface OnIndexChangedLinsener{
		public static int INVALID_INDEX = -1;
		public void indexChangeTo(int index);
	}
	
	public void setIndexChangedLintener(OnIndexChangedLinsener l){
		this.indexChangedLintener = l;
	}
}
