/*
 * Draws a QR-scanner overlay: a mask over everything outside a scan rectangle, a short bracket at
 * each of its four corners, and a scan line that moves a fixed step on each frame. Defaults come
 * from init, and XML attributes read in initAttrs override them. onSizeChanged builds mScanRect,
 * which every draw step reads. onDraw draws the mask, corners and line, then moveScanLine advances
 * the line and posts a delayed redraw of the scan rectangle, so each frame schedules the next.
 * getScanRect scales the same rectangle into the coordinates of a decode bitmap.
 */
package com.mm.android.dhqrscanner;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.mm.android.dhqrscanner.utils.QRScannerHelper;

/**
 * 二维码扫描样式
 */
public class ScannerStyleView extends View {

	/**
	 * Every constructor ends in initAttrs, which runs init first, so the defaults exist before any
	 * attribute overrides them.
	 */
	public ScannerStyleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttrs(context, attrs);
	}
	
	public ScannerStyleView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initAttrs(context,attrs);
	}
	
	/**
	 * With null attrs, the styled array holds no set attributes, so the values from init stay.
	 */
	public ScannerStyleView(Context context) {
		super(context);
		initAttrs(context, null);
	}
	
	/**
	 * The stroke sizes, corner length, move step and top margin are converted from dp to pixels
	 * here, while the rectangle width and height defaults are used as raw pixel values.
	 */
	private void init (Context context){
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mTextPaint = new TextPaint();
		mTextPaint.setAntiAlias(true);
		mMaskColor = Color.parseColor(SCAN_MASK_COLOR);
		mCornerColor = Color.parseColor(SCAN_CORNER_COLOR);
		mScanLineColor = Color.parseColor(SCAN_LINE_COLOR);
		mCornerStrokeSize = QRScannerHelper.dp2px(context, DEFAULT_CORNER_STROKE_SIZE);
		mCornerlength = QRScannerHelper.dp2px(context, DEFAULT_CORNER_LINE_LENGTH);
		mScanLineStrokeSize = QRScannerHelper.dp2px(context, DEFAULT_SCAN_LINE_STROKE_SIZE);
		mScanLineMoveStep = QRScannerHelper.dp2px(context, DEFAULT_SCAN_LINE_MOVE_STEP);
		mScanRectMarginTop = QRScannerHelper.dp2px(context, DEFAULT_SCAN_RECT_MARGIN_TOP);
		mScanRectHeight = DEFAULT_SCAN_RECT_HEIGHT;
		mScanRectWidth = DEFAULT_SCAN_RECT_WIDTH;
		mScanTime = DEFAULT_SCAN_TIME;
	}
	
	/**
	 * The attributes are read after init, because each getter falls back to the value already in
	 * the field.
	 */
	public void initAttrs(Context context, AttributeSet attrs){
		init(context);
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ScannerStyleView);
		int n = ta.getIndexCount();
		for (int i = 0; i < n; i++) {
			int index = ta.getIndex(i);
			initAttr(index, ta);
		}
		// The delay per step is taken after all attributes are read, so that the line crosses the
		// rectangle height in about mScanTime ms. For example, if dp2px gives a 6 px step,
		// 2000*6/500 = 24 ms per frame, and 500/6 ≈ 83 frames of 24 ms come to about 2000 ms.
		mScanDelayTime = (int) (1.0f*mScanTime*mScanLineMoveStep/mScanRectHeight);
		// Half the corner stroke is kept as a float because the corner lines and the scan line's
		// limits are offset by it.
		mHalfCornerStrokeSize = mCornerStrokeSize/2.0f; 
		ta.recycle();
	}

	/**
	 * Each index matches one styleable attribute. Dimensions come back in pixels, and every lookup
	 * falls back to the current field value.
	 */
	private void initAttr(int index, TypedArray ta) {
		if (index == R.styleable.ScannerStyleView_dhscanner_scanRectWidth) {
			mScanRectWidth = ta.getDimensionPixelSize(index, mScanRectWidth);
		}else if (index ==  R.styleable.ScannerStyleView_dhscanner_scanRectHeight) {
			mScanRectHeight = ta.getDimensionPixelSize(index, mScanRectHeight);
		}else if (index ==  R.styleable.ScannerStyleView_dhscanner_scanRectMarginTop) {
			mScanRectMarginTop = ta.getDimensionPixelSize(index, mScanRectMarginTop);
		}else if (index ==  R.styleable.ScannerStyleView_dhscanner_scanRectInCenter) {
			isScanRectCenter = ta.getBoolean(index, isScanRectCenter);
		}else if (index ==  R.styleable.ScannerStyleView_dhscanner_cornerColor) {
			mCornerColor = ta.getColor(index, mCornerColor);
		}else if (index ==  R.styleable.ScannerStyleView_dhscanner_cornerStrokeSize) {
			mCornerStrokeSize = ta.getDimensionPixelSize(index, mCornerStrokeSize);
		}else if (index ==  R.styleable.ScannerStyleView_dhscanner_cornerLineLength) {
			mCornerlength = ta.getDimensionPixelSize(index, mCornerlength);
		}else if (index == R.styleable.ScannerStyleView_dhscanner_scanMaskColor) {
			mMaskColor = ta.getColor(index, mMaskColor);
		}else if (index == R.styleable.ScannerStyleView_dhscanner_scanLineColor) {
			mScanLineColor = ta.getColor(index, mScanLineColor);
		}else if (index == R.styleable.ScannerStyleView_dhscanner_scanLineStrokeSize) {
			mScanLineStrokeSize = ta.getDimensionPixelSize(index, mScanLineStrokeSize);
		}else if (index == R.styleable.ScannerStyleView_dhscanner_scanLineMoveTime) {
			mScanTime =  ta.getInteger(index, mScanTime);
		}else if (index == R.styleable.ScannerStyleView_dhscanner_scanLineDrawable) {
			mScanLineDrawable = ta.getDrawable(index);
		}else if (index == R.styleable.ScannerStyleView_dhscanner_scanLineNeedReverse) {
			isScanLineNeedReverse = ta.getBoolean(index, isScanLineNeedReverse);
		}else if(index ==  R.styleable.ScannerStyleView_dhscanner_scanLineIsGrid){
			isGridScanLineMode = ta.getBoolean(index, isGridScanLineMode);
		}
		
		// Runs after every attribute once a drawable has been set, so the bitmap is built from the
		// drawable and the sizes read so far.
		if ( null != mScanLineDrawable) {
			mScanLineBitmap = toBitmap(mScanLineDrawable);
		}
	}

	/** A drawable that is no bitmap (vector, shape, colour) is drawn into one of its own size or, without one, of the scan line's. */
	private Bitmap toBitmap(Drawable drawable) {
		// A BitmapDrawable's own bitmap is used as is. Other drawables are rendered below, so a
		// 24x24 vector, for instance, becomes a 24x24 bitmap that drawScanLine later stretches
		// across the rectangle.
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : mScanRectWidth;
		int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : mScanLineStrokeSize;
		// ARGB_8888 keeps the drawable's transparency.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(new Canvas(bitmap));
		return bitmap;
	}
	
	/**
	 * The order matters: the line is drawn on top of the mask and corners, and moveScanLine then
	 * moves it and schedules the next frame, so the animation keeps running while the view is
	 * drawn.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawMask(canvas);
		drawCornerLine(canvas);
		drawScanLine(canvas);
		moveScanLine();
	}

	/**
	 * mScanRect is first built here. Changes made through setters to width, height, centering or
	 * margin only take effect on the next size change.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		drawScanRect();
	}

	/**
	 * The rectangle is always centered horizontally. For example, a 1080 px wide view and a 500 px
	 * wide rectangle give left = 290. When centering is on, a 1920 px tall view gives top = 710,
	 * and that value overwrites mScanRectMarginTop.
	 */
	private void drawScanRect(){
		int scanRectMarginLeft = (this.getWidth() - mScanRectWidth)/2;
		if (isScanRectCenter) {
			mScanRectMarginTop = (this.getHeight() - mScanRectHeight)/2;
		}
		mScanRect = new Rect(scanRectMarginLeft, mScanRectMarginTop, 
				scanRectMarginLeft + mScanRectWidth,
				mScanRectMarginTop + mScanRectHeight);
		// The line starts just below the inner half of the top corner stroke, and the extra 0.5 px
		// keeps it clear of that stroke.
		mScanLineTop = mScanRect.top + mHalfCornerStrokeSize + 0.5f;
	}
	
	/**
	 * Four bands cover the area above, left of, right of and below the rectangle. The +1 leaves
	 * the right and bottom edge pixels of the rectangle unmasked.
	 */
	private void drawMask(Canvas canvas){
		int sacnRectLeft   = mScanRect.left;
		int scanRectTop    = mScanRect.top;
		int scanRectRight  = mScanRect.right;
		int scanRectBottom = mScanRect.bottom;
		int canvasWidth = canvas.getWidth();
		int canvasHeight = canvas.getHeight();
	
		// A mask color of 0, which is fully transparent, skips all four fills.
		if (mMaskColor != 0) {
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(mMaskColor);
			canvas.drawRect(0, 0, canvasWidth, scanRectTop, mPaint); 
			canvas.drawRect(0, scanRectTop, sacnRectLeft, scanRectBottom + 1, mPaint);
			canvas.drawRect(scanRectRight + 1, scanRectTop, canvasWidth, scanRectBottom + 1, mPaint);
			canvas.drawRect(0, scanRectBottom + 1, canvasWidth, canvasHeight, mPaint);
		}
		
	}
	
	/**
	 * Each corner is two lines centered on the rectangle's edges. The horizontal line is pushed
	 * out by half the stroke, so its end covers the vertical line's thickness and the outer corner
	 * is filled square.
	 */
	private void drawCornerLine(Canvas canvas){
		int sacnRectLeft   = mScanRect.left;
		int scanRectTop    = mScanRect.top;
		int scanRectRight  = mScanRect.right;
		int scanRectBottom = mScanRect.bottom;
		
		// A zero stroke size gives a half of 0, and no corners are drawn.
		if (mHalfCornerStrokeSize > 0) {
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setColor(mCornerColor);
			mPaint.setStrokeWidth(mCornerStrokeSize);
			// left top
			canvas.drawLine(sacnRectLeft - mHalfCornerStrokeSize, scanRectTop, sacnRectLeft  - mHalfCornerStrokeSize + mCornerlength, scanRectTop, mPaint);
			canvas.drawLine(sacnRectLeft, scanRectTop - mHalfCornerStrokeSize, sacnRectLeft, scanRectTop - mHalfCornerStrokeSize + mCornerlength, mPaint);
			// right top
			canvas.drawLine( scanRectRight + mHalfCornerStrokeSize, scanRectTop, scanRectRight+  mHalfCornerStrokeSize - mCornerlength, scanRectTop, mPaint);
			canvas.drawLine(scanRectRight, scanRectTop -  mHalfCornerStrokeSize, scanRectRight, scanRectTop - mHalfCornerStrokeSize + mCornerlength, mPaint);
			// left bottom
			canvas.drawLine(sacnRectLeft - mHalfCornerStrokeSize, scanRectBottom, sacnRectLeft  - mHalfCornerStrokeSize + mCornerlength, scanRectBottom, mPaint);
			canvas.drawLine(sacnRectLeft, scanRectBottom + mHalfCornerStrokeSize, sacnRectLeft, scanRectBottom + mHalfCornerStrokeSize - mCornerlength, mPaint);
			// right bottom
			canvas.drawLine(scanRectRight + mHalfCornerStrokeSize, scanRectBottom, scanRectRight + mHalfCornerStrokeSize - mCornerlength, scanRectBottom, mPaint);
			canvas.drawLine(scanRectRight, scanRectBottom + mHalfCornerStrokeSize, scanRectRight, scanRectBottom +  mHalfCornerStrokeSize - mCornerlength, mPaint);
		}
	}
	
	private void drawScanLine(Canvas canvas){
		int sacnRectLeft   = mScanRect.left;
		int scanRectRight  = mScanRect.right;
        // A bitmap, when present, replaces the plain colored bar.
        if (null != mScanLineBitmap) {//使用扫描线图片绘制
            // Grid mode reveals the image from the inner top of the rectangle down to
            // mScanLineTop, so the visible grid grows as the line moves.
            if (isGridScanLineMode) {//网格模式
                RectF lineRect = new RectF(sacnRectLeft + mHalfCornerStrokeSize + mScanLineMargin,//左
                        mScanRect.top + mHalfCornerStrokeSize + 0.5f, scanRectRight - mHalfCornerStrokeSize - mScanLineMargin, mScanLineTop);//上,右,下
                // The bitmap's bottom slice is taken at the same height as the target. For
                // example, with a 400 px tall bitmap and a 100 px target, the source rows are 300
                // to 400.
                Rect Line = new Rect(0, (int) (mScanLineBitmap.getHeight() - lineRect.height()), mScanLineBitmap.getWidth(), mScanLineBitmap.getHeight());//取图片底部与目标区域等高的一段
                // If the target is 450 px and the bitmap is 400 px, the top becomes -50. The
                // source is then clamped to the whole bitmap, and the target top moves to bottom -
                // 400, so nothing is stretched vertically.
                if (Line.top < 0) {//目标区域比图片高时，整张图片贴在目标区域底部
                    Line.top = 0;
                    lineRect.top = lineRect.bottom - Line.height();
                }
                canvas.drawBitmap(mScanLineBitmap, Line, lineRect, mPaint);//Line内容整体绘入RectF中,width不够则做拉伸处理。
            } else {//非网格模式
                // The bitmap keeps its own height and is stretched across the rectangle's inner
                // width, inset by half the corner stroke plus mScanLineMargin.
                RectF lineRect = new RectF(sacnRectLeft + mHalfCornerStrokeSize + mScanLineMargin, mScanLineTop,
                        scanRectRight - mHalfCornerStrokeSize - mScanLineMargin, mScanLineTop + mScanLineBitmap.getHeight());
                canvas.drawBitmap(mScanLineBitmap, null, lineRect, mPaint);
            }
        } else {
            // Without a bitmap, a bar of mScanLineStrokeSize px is filled at mScanLineTop in
            // mScanLineColor.
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(mScanLineColor);
            canvas.drawRect(
                    sacnRectLeft + mHalfCornerStrokeSize + mScanLineMargin,
                    mScanLineTop,
                    scanRectRight - mHalfCornerStrokeSize - mScanLineMargin,
                    mScanLineTop + mScanLineStrokeSize,
                    mPaint);
        }
	}
	
	private void moveScanLine(){
        if (isGridScanLineMode) {//网格模式
            mScanLineTop += mScanLineMoveStep;
            // Once the grid's lower edge passes the inner bottom, the reveal restarts from the
            // top. For example, with top 710, bottom 1210 and a 1.5 px half stroke, it resets to
            // 712 once past 1208.5.
            if (mScanLineTop > mScanRect.bottom - mHalfCornerStrokeSize) {
                mScanLineTop = mScanRect.top + mHalfCornerStrokeSize + 0.5f;
            }
        } else {//非网格模式
			mScanLineTop += mScanLineMoveStep;
			// The bound checks use the line's real height, which is the bitmap height when there
			// is a bitmap and the stroke size otherwise.
			int scanLineSize = mScanLineStrokeSize;
			if (null != mScanLineBitmap) {//有扫描线图片时以图片高度为准
				scanLineSize = mScanLineBitmap.getHeight();
			}
			// The step's sign is flipped on the frame where the line has already crossed an edge,
			// and the next frame moves it back inside. Because mScanLineMoveStep itself changes
			// sign, its sign tracks the current direction.
			if (isScanLineNeedReverse) {
                if (mScanLineTop + scanLineSize > mScanRect.bottom - mHalfCornerStrokeSize//上下切换
						|| mScanLineTop < mScanRect.top + mHalfCornerStrokeSize) {
					mScanLineMoveStep = -mScanLineMoveStep;
				}
			} else {
                // Without reversal, the line jumps back to the top start once its bottom passes
                // the inner bottom.
                if (mScanLineTop + scanLineSize > mScanRect.bottom - mHalfCornerStrokeSize) {
                    mScanLineTop = mScanRect.top
                            + mHalfCornerStrokeSize + 0.5f;
				}
			}
		}
        // Only the scan rectangle is invalidated after mScanDelayTime ms, which triggers the next
        // onDraw and so the next step.
        postInvalidateDelayed(mScanDelayTime,
                mScanRect.left,
                mScanRect.top,
                mScanRect.right,
                mScanRect.bottom);
	}

	/**
	 * 获取相机返回尺寸和生成二维码bitmap时使用的尺寸不一致，需要返回bitmap参与解码的尺寸使用
	 */
	public Rect getScanRect(Point cameraResolution, Point bitmapResolution){
		// The result is a copy, so scaling it leaves mScanRect unchanged.
		Rect rect = new Rect(mScanRect);
		// The axes are swapped, with bitmap y over view width and bitmap x over view height. For
		// example, a 1080x1920 view and a bitmap with x=1280, y=720 give both ratios as 0.667, so
		// left 290 becomes 193 after the int cast truncates.
		float widthRatio = bitmapResolution.y*1.0f/this.getWidth();
		float heightRatio = bitmapResolution.x*1.0f/this.getHeight();
		rect.left = (int) (rect.left*widthRatio);
		rect.right = (int) (rect.right*widthRatio);
		rect.top = (int) (rect.top*heightRatio);
		rect.bottom = (int) (rect.bottom*heightRatio);
		return rect;
	}
	
	public int getScanRectWidth() {
		return mScanRectWidth;
	}

	/**
	 * This only stores the value. mScanRect keeps its old size until drawScanRect runs again from
	 * onSizeChanged.
	 */
	public void setScanRectWidth(int mScanRectWidth) {
		this.mScanRectWidth = mScanRectWidth;
	}

	public int getScanRectHeight() {
		return mScanRectHeight;
	}

	public void setScanRectHeight(int mScanRectHeight) {
		this.mScanRectHeight = mScanRectHeight;
	}

	public boolean isScanRectCenter() {
		return isScanRectCenter;
	}

	public void setScanRectCenter(boolean isScanRectCenter) {
		this.isScanRectCenter = isScanRectCenter;
	}

	public int getScanRectMarginTop() {
		return mScanRectMarginTop;
	}

	public void setScanRectMarginTop(int mScanRectMarginTop) {
		this.mScanRectMarginTop = mScanRectMarginTop;
	}

	public int getMaskColor() {
		return mMaskColor;
	}

	/**
	 * Passing 0 turns the mask off, because drawMask skips its fills for that value.
	 */
	public void setMaskColor(int mMaskColor) {
		this.mMaskColor = mMaskColor;
	}

	public int getScanTime() {
		return mScanTime;
	}

	/**
	 * The per-step delay is recomputed from the current step and rectangle height, so the new time
	 * applies from the next posted frame.
	 */
	public void setScanTime(int mScanTime) {
		this.mScanTime = mScanTime;
		mScanDelayTime = (int) (1.0f*mScanTime*mScanLineMoveStep/mScanRectHeight);
	}
	
	public int getCornerColor() {
		return mCornerColor;
	}

	public void setCornerColor(int mCornerColor) {
		this.mCornerColor = mCornerColor;
	}

	public int getCornerStrokeSize() {
		return mCornerStrokeSize;
	}

	public void setCornerStrokeSize(int mCornerStrokeSize) {
		this.mCornerStrokeSize = mCornerStrokeSize;
	}

	public int getCornerlength() {
		return mCornerlength;
	}

	public void setCornerlength(int mCornerlength) {
		this.mCornerlength = mCornerlength;
	}

	public Drawable getScanLineDrawable() {
		return mScanLineDrawable;
	}

	/**
	 * The bitmap is rebuilt at once, and a null drawable drops it, so drawScanLine goes back to
	 * the colored bar.
	 */
	public void setScanLineDrawable(Drawable mScanLineDrawable) {
		this.mScanLineDrawable = mScanLineDrawable;
		mScanLineBitmap = null == mScanLineDrawable ? null : toBitmap(mScanLineDrawable);
	}
	
	public int getScanLineColor() {
		return mScanLineColor;
	}

	public void setScanLineColor(int mScanLineColor) {
		this.mScanLineColor = mScanLineColor;
	}

	public int getScanLineStrokeSize() {
		return mScanLineStrokeSize;
	}

	public void setScanLineStrokeSize(int mScanLineStrokeSize) {
		this.mScanLineStrokeSize = mScanLineStrokeSize;
	}
	
	public boolean isScanLineNeedReverse() {
		return isScanLineNeedReverse;
	}

	/**
	 * This only matters outside grid mode, because moveScanLine checks the grid flag first.
	 */
	public void setScanLineNeedReverse(boolean isScanLineNeedReverse) {
		this.isScanLineNeedReverse = isScanLineNeedReverse;
	}

	public boolean isGridScanLineMode() {
		return isGridScanLineMode;
	}

	/**
	 * Grid mode ignores the reverse flag and always restarts from the top.
	 */
	public void setGridScanLineMode(boolean isGridScanLineMode) {
		this.isGridScanLineMode = isGridScanLineMode;
	}

	// 扫描线的颜色
	private static final String SCAN_LINE_COLOR = "#0000FF";
	// 四个角的颜色
	private static final String SCAN_CORNER_COLOR = "#0000FF";
	// 扫描线外区域颜色
	private static final String SCAN_MASK_COLOR = "#33FFFFFF";
	// 扫描容器的宽度
	private static final int DEFAULT_SCAN_RECT_WIDTH = 500;
	// 扫描容器的高度
	private static final int DEFAULT_SCAN_RECT_HEIGHT = 500;
	// 扫描一个来回的时间，单位ms
	private static final int DEFAULT_SCAN_TIME = 2000;
	// 扫描线的移动步伐
	private static final int DEFAULT_SCAN_LINE_MOVE_STEP = 2; // 2dp
	// 扫描线高度
	private static final int DEFAULT_SCAN_LINE_STROKE_SIZE = 1; // 1dp
	// 扫描容器距离屏幕顶部的距离
	private static final int DEFAULT_SCAN_RECT_MARGIN_TOP = 150; // 150dp
	// 扫描容器的四个角的线段的厚度
	private static final int DEFAULT_CORNER_STROKE_SIZE = 3; // 3dp
	// 扫描容器的四个角的线段的长度
	private static final int DEFAULT_CORNER_LINE_LENGTH = 20; // 20dp

	// 扫描容器的宽度
	private int mScanRectWidth;
	// 扫描容器的高度
	private int mScanRectHeight;
	// 扫描容器的中心点是否是扫描区的中心点
	private boolean isScanRectCenter = true;
	// 扫描容器的顶部Margin
	private int mScanRectMarginTop;
	// 扫描内容外背景色
	private int mMaskColor;
	// 扫描一个来回的时间，单位ms
	private int mScanTime;
	// Corner颜色
	private int mCornerColor;
	// Corner大小
	private int mCornerStrokeSize;
	// Corner长度
	private int mCornerlength;
	// 扫描容器边框颜色
	private int mScanBorderColor;
	// 扫描线的颜色
	private int mScanLineColor;
	// 扫描线的移动步伐
	private float mScanLineMoveStep;
	// 扫描线的高度
	private int mScanLineStrokeSize;
	// 扫描线图片
	private Bitmap mScanLineBitmap;
	// 扫描线是否需要上下颠倒移动，若是，移动到顶部或者底部，会再次主动调转方向再次移动
	private boolean isScanLineNeedReverse = true;
	// 扫描线是否是网格型
	private boolean isGridScanLineMode = false;
	// 扫描容器外的提示文本尺寸
	private int mTipTextSize;
	// 扫描容器外的提示文本颜色
	private int mTipTextColor;
	// 扫描容器外的提示文本是否要放在扫描容器下方
	private boolean isTipTextBelowScanRect = true;
	/**
	 * Milliseconds between animation frames, derived from mScanTime, the step and the rectangle
	 * height in initAttrs and setScanTime.
	 */
	private int mScanDelayTime;
	
	/**
	 * Horizontal inset of the scan line from each side, added on top of half the corner stroke.
	 */
	private float mScanLineMargin;

	/**
	 * One paint is shared by the mask, the corners and the scan line, and each draw step sets the
	 * style and color it needs before drawing.
	 */
	private Paint mPaint;
	private TextPaint mTextPaint;
	/**
	 * The current top of the scan line, or in grid mode the lower edge of the revealed grid, in
	 * view pixels. moveScanLine changes it on each frame.
	 */
	private float mScanLineTop;
	/**
	 * The drawable is kept together with the bitmap made from it so that the getter can return it.
	 */
	private Drawable mScanLineDrawable;
	/**
	 * Half of mCornerStrokeSize, set in initAttrs.
	 */
	private float mHalfCornerStrokeSize;
	/**
	 * Built in onSizeChanged, and read by every draw step, by moveScanLine and by getScanRect.
	 */
	private Rect mScanRect;

}
