package com.zendanor.Cocoon.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.zendanor.Cocoon.R;
import com.zendanor.Cocoon.skindb.SkinOperation;
import com.zendanor.Cocoon.util.FontUtil;
import com.zendanor.Cocoon.util.LogUtil;

public class MarqueeTextView extends View implements SkinOperation.OnSkinChangedListener {

/*#################################
	Public interfaces
#################################*/

	/**
	 * Callback notified when the marquee operation finishes.
	 */
	private MarqueeViewCallback mCallback = null;
	/**
	 * Define loop count of marquee operation.
	 */
	private int mMarqueeRepeatLimit = -1;

/*#################################
	Variables
#################################*/

	/**
	 * Paint for Text
	 */
	private Paint mTextPaint = new TextPaint();
	/**
	 * Text Size.
	 */
	private float mTextSize = mDefaultTextSize;
	/**
	 * Typeface(font) type.
	 */
	private int mTypeface = 0;
	/**
	 * バックグランドイメージ
	 */
	private String mBgImgName;
	/**
	 * バックグランドイメージ押下
	 */
	private String mBgImgPressedName;
	/**
	 * バックグランドカラー
	 */
	private String mBgColorName;
	/**
	 * テキストカラー
	 */
	private String mTextColor;
	/**
	 * テキスト
	 */
	private String mText;
	/**
	 * 現在のX座標
	 */
	private float mCurrentXpos = 0;
	/**
	 * 移動速度
	 */
	private float mTextMoveSpeed = 1;
	/**
	 * frame速度(ms)
	 */
	private long mFrameTime;
	/**
	 * Marquee(流れる)変数
	 */
	private boolean isMarqueeing = false;
	/**
	 * 実際に流れるtext
	 */
	private String mMarqueeText;
	/**
	 * 開始（空き）スペース
	 */
	private String mMarqueeingSpace;
	/**
	 * Asynctask
	 */
	private MarqueeAsyncTask mTask = null;
	/**
	 * Skin module
	 */
	private SkinOperation mOperation;

/*#################################
	Constant
#################################*/

	/**
	 * デフォルトのフォントサイズ
	 */
	static final private float mDefaultTextSize = 14;
	/**
	 * Font ascent, which is negative. It is refreshed in setTextSize and on every measure, and
	 * onDraw reads it for the baseline.
	 */
	private float mAscent;


	/*
	 *----------------------------------------------------------------
	 * [Class Functions]
	 */

/*#################################
	Constructor
#################################*/

	/**
	 * Initialize a new Text View.
	 * 
	 * @param context
	 *            The Context the view is running in, through which it can
	 *            access the current theme, resources, etc.
	 */
	public MarqueeTextView(Context context) {
		super(context);
		// Without attributes the text size stays at the raw default of 14 px, with no density
		// scaling.
		initMarqueeTextView();
	}

	/**
	 * Initialize a new Text View.
	 * 
	 * @param context
	 *            The Context the view is running in, through which it can
	 *            access the current theme, resources, etc.
	 * @param attrs
	 *            The attributes of the XML tag that is inflating the view.
	 */
	public MarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Reads the XML attributes first. It then calls initMarqueeTextView, which needs mTextSize
		// and mTypeface already set.
		getCustomProperty(context, attrs);
	}

	/**
	 * Initialize a new Text View.
	 * 
	 * @param context
	 *            The Context the view is running in, through which it can
	 *            access the current theme, resources, etc.
	 * @param attrs
	 *            The attributes of the XML tag that is inflating the view.
	 * @param defStyle
	 *            An attribute in the current theme that contains a reference to
	 *            a style resource that supplies default values for the view,
	 *            can be 0 to not look for defaults.
	 */
	public MarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		getCustomProperty(context, attrs);
	}

/*#################################
	Method
#################################*/

	/**
	 * Get Custom Properties
	 * 
	 * @param context
	 *            The Context the view is running in, through which it can
	 *            access the current theme, resources, etc.
	 * @param attrs
	 *            The attributes of the XML tag that is inflating the view.
	 */
	private void getCustomProperty(Context context, AttributeSet attrs) {
		if (attrs != null) {
        	final TypedArray customAttrs = this.getContext().obtainStyledAttributes(attrs, R.styleable.MarqueeTextView);

        	// The indexes are positions within R.styleable.MarqueeTextView, so they must follow
        	// that styleable's attribute order.
        	mBgImgName = customAttrs.getString(5);
        	mBgImgPressedName = customAttrs.getString(3);
            mTextColor = customAttrs.getString(6);
            mBgColorName = customAttrs.getString(2);
            mTypeface = customAttrs.getInt(7, 0);

            final String text = customAttrs.getString(1);
            if (text != null) {
            	mText = text;
            }

            final float density = getContext().getResources().getDisplayMetrics().density;
            // The default is 14 scaled by density, for example 28 px at density 2.0.
            mTextSize = customAttrs.getDimension(0, density * mDefaultTextSize);
            mMarqueeRepeatLimit = customAttrs.getInt(4, -1);
            // The TypedArray is recycled after the last read.
            customAttrs.recycle();
		}
		initMarqueeTextView();
	}
	
	/**
	 * Initialize Text View.
	 */
	private void initMarqueeTextView() {
		mTextPaint.setAntiAlias(true);
		mTextPaint.setTextSize(mTextSize);
		FontUtil.setTypeface(mTextPaint, getContext(), mTypeface);

	    Display dis = ((WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		// Any rate below 10 Hz falls back to 16 ms frames and the step the formula below gives at
		// 60 Hz.
		if (dis.getRefreshRate() < 10.0f) {
			// 10fps以下だと想定外なので60fpsで動く
			mFrameTime = 16;
			mTextMoveSpeed = 0.5555555f;
		} else {
			// 30分の1 にする
			mFrameTime = (long) (1000 / dis.getRefreshRate());
			mTextMoveSpeed = (1000 / dis.getRefreshRate()) / 30.0f;
		}

		// set skin module and register OnSkinChangedListener
		mOperation = new SkinOperation(getContext());
		mOperation.setOnSkinChangedListener(this);

		// set skin
		onSkinChangedLocal();
	}
	
	private void onSkinChangedLocal() {
		// Normal plus pressed images give a state-list background, and a normal image alone gives
		// a plain resource. Otherwise the color name is used; if it is also empty, the background
		// is left as is. The text color is reapplied every time.
		if (!TextUtils.isEmpty(mBgImgPressedName) && !TextUtils.isEmpty(mBgImgName)) {
			this.setBackgroundDrawable();
		} else if (!TextUtils.isEmpty(mBgImgName)) {
			this.setBackgroundResource(mBgImgName);
		} else {
			this.setBackgroundColor(mBgColorName);
		}
		setTextColor(mTextColor);
	}

	private void setBackgroundDrawable() {
		super.setBackgroundDrawable(mOperation.getStateListDrawable(getContext(), mBgImgName, mBgImgPressedName));
	}

	private void setBackgroundResource(String resourceName) {
		if (!TextUtils.isEmpty(resourceName)) {
			super.setBackgroundResource(mOperation.getResourceId(resourceName));
		}
	}

	private void setBackgroundColor(String colorName) {
		if (!TextUtils.isEmpty(colorName)) {
			super.setBackgroundColor(mOperation.getColor(colorName));
		}
	}
	
	/**
	 * Set text.
	 * 
	 * @param text .
	 */
	public void setText(String text) {
		// Null is stored as an empty string so that measureText and drawText always get a string.
		if (text == null) { mText = ""; } else { mText = text; }
		mMarqueeingSpace = "";

		float viewWidth = 0;
		View parentView = (View)getParent();
		// Uses the parent's layout-param width, not its measured width. With MATCH_PARENT or
		// WRAP_CONTENT that width is negative, so no spaces are added and the gap is empty. The
		// view must already have a parent when this is called.
		viewWidth = parentView.getLayoutParams().width - (parentView.getPaddingLeft() + parentView.getPaddingRight());

        // Pad with spaces until the gap covers the parent's width
        while (mTextPaint.measureText(mMarqueeingSpace) < viewWidth) {
               mMarqueeingSpace += " ";
        }

		// Text, gap, text: as the first copy leaves on the left, the second enters. getLastX stops
		// the scroll when the second copy reaches the first copy's start.
		mMarqueeText = mText + mMarqueeingSpace + mText;
        this.requestLayout();
        this.invalidate();
	}

	/**
	 * Set text.
	 * 
	 * @param resid .
	 */
	public void setText(int resid) {
		String text = getContext().getResources().getString(resid);
		setText(text);
	}

	/**
	 * Set text color.
	 * 
	 * @param colorName
	 */
	public void setTextColor(String colorName) {
		if (!TextUtils.isEmpty(colorName)) {
			ColorStateList csl = mOperation.getColorStateList(colorName);
			// Only the list's default color is used, so the text color does not follow the view
			// state.
			mTextPaint.setColor(csl.getDefaultColor());
	        this.requestLayout();
	        this.invalidate();
		}
	}
	
	/**
	 * Set text size.
	 * 
	 * @param size .
	 */
	public void setTextSize(float size) {
		// The size is scaled by density like the XML default, so 14 at density 3.0 gives 42 px.
		// mAscent is refreshed so that onDraw's baseline matches the new size.
		final float density = getContext().getResources().getDisplayMetrics().density;
		mTextPaint.setTextSize(size * density);
		mAscent = mTextPaint.ascent();
        this.requestLayout();
        this.invalidate();
	}
	
	/**
	 * Set typeface.
	 * 
	 * @param typeface .
	 */
	public void setTypeface(int typeface) {
		mTypeface = typeface;
		FontUtil.setTypeface(mTextPaint, getContext(), mTypeface);
	}

	public void setBackgroundResourceSkin(String resourceNormal) {
		mBgImgName = resourceNormal;
		setBackgroundResource(mBgImgName);
	}
	
	public void setBackgroundResourceSkin(String resourceNormal, String resourcePressed) {
		mBgImgName = resourceNormal;
		mBgImgPressedName = resourcePressed;
		// Only the normal image is applied here. The pressed image takes effect on the next skin
		// change, when both names produce a state-list background.
		setBackgroundResource(mBgImgName);
	}
	
    /**
     * Sets the view's background to the drawable, identified by its resource
     * id.
     * 
     * @param resid
     *            the identifier of the resource
     */
	public void setBackgroundResourceSkin(int resid) {
		// Converts the id to a name so that the background can be resolved again by name on a skin
		// change.
		setBackgroundResourceSkin(mOperation.findResourceName(resid));
	}
	
	/**
	 * Set the loop count of marquee operation, -1 for unlimited.
	 *
	 */
	public void setRepeatLimit(int repeatLimit) {
		// A running task reads the new limit on its next repeat.
		mMarqueeRepeatLimit = repeatLimit;
	}
	
	/**
	 * Clear marquee action, it works with asynckTask. 
	 */
	public void clearMarquee() {
		if (mTask != null) {
			mTask.cancel(true);
		}
		mTask = null;
	}

	/**
	 * Start marquee action, it works with asynctask.
	 */
	public void startMarquee() {
		if (mTask != null) {
			mTask.cancel(true);
		}

		mTask = new MarqueeAsyncTask();
		mTask.execute();
	}
	
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
	}
	
	/**
	 * Determines the width of this view.
	 * @param measureSpec A measureSpec packed into an int.
	 * @return the view's width.
	 */
	private int measureWidth(int measureSpec) {
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		
		if (specMode == MeasureSpec.EXACTLY) {
			// We were told how big to be.
		    result = specSize;
		} else {
			// Calculate the width according the views text.
			result = (int)mTextPaint.measureText(mText) + getPaddingLeft() + getPaddingRight();
		    if (specMode == MeasureSpec.AT_MOST) {
		    	// Respect AT_MOST value if that was what is called for by measureSpec.
		        result = Math.min(result, specSize);
		    }		
		}
		return result;
	}

	/**
	 * Determines the height of this view.
	 * @param measureSpec A measureSpec packed into an int.
	 * @return the view's height.
	 */
	private int measureHeight(int measureSpec) {
	    int result = 0;
	    int specMode = MeasureSpec.getMode(measureSpec);
	    int specSize = MeasureSpec.getSize(measureSpec);
	    
	    // Refreshed on every measure because onDraw uses it for the baseline.
	    mAscent = (int)mTextPaint.ascent();
	    
		if (specMode == MeasureSpec.EXACTLY) {
			// We were told how big to be
		    result = specSize;
		} else {
			// Measure the text (beware: ascent is a negative number)
		    result = (int)(-mAscent + mTextPaint.descent()) + getPaddingTop() + getPaddingBottom();
		    if (specMode == MeasureSpec.AT_MOST) {
		        // Respect AT_MOST value if that was what is called for by measureSpec.
		        result = Math.min(result, specSize);
		    }
		}
		return result;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int xPosString = getPaddingLeft() + (int)mCurrentXpos;
		// Ascent is negative, so subtracting it puts the baseline one ascent below the top
		// padding.
		int yPosString = getPaddingTop() - (int)mAscent;
		// While marqueeing, the doubled text is drawn at the scroll offset. Otherwise the plain
		// text is drawn, shortened to fit the measured width.
		if (isMarqueeing) {
			canvas.drawText(mMarqueeText, xPosString, yPosString, mTextPaint);
		} else {
			String drawText = mText;
			int measuredSize = (int)mTextPaint.measureText(drawText);
			// Shorten the text with an ellipsis until it fits
			while (this.getMeasuredWidth() < measuredSize) {
				// Each pass drops the last two characters and appends one ellipsis, so after the
				// first pass the previous ellipsis and one more character are replaced. For
				// example, "abcdef" becomes "abcd…" and then "abc…".
				drawText = drawText.substring(0, drawText.length() - 2) + "\u2026";
				measuredSize = (int)mTextPaint.measureText(drawText);
			}
			canvas.drawText(drawText, xPosString, yPosString, mTextPaint);
		}
	}
	
	/**
	 * Calculate the position where marquee operation stop.
	 * 
	 * @return the end position. 
	 */
	private int getLastX() {
		// Returns a negative x offset: the scroll loop moves left from 0 until it reaches this
		// value. Scrolling by the width of text plus gap brings the second copy of the text to
		// where the first one started, so each repeat restarts at 0 without a visible jump.
		int result = 0;
	    Display dis = ((WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int rightPadding = getPaddingRight();

	    // 表示幅が画面幅以上
	    int width = (int)mTextPaint.measureText(mText + mMarqueeingSpace);
	    int margin = this.getMeasuredWidth()  - rightPadding;
	    
	    // Text wider than the screen always scrolls its full width. Otherwise the larger of the
	    // view width minus right padding and the text-plus-gap width is used. For example, a
	    // margin of 400 and a width of 300 give -400.
	    if ( width >= dis.getWidth() ) {
	    	result = -width;
	    }
	    else {
	    	if ( margin > width ){
		    	result = - margin;
	    	} else {
	    		result = -width;
	    	}
	    }

	    return result;
	}

	/**
	 * Calculate the x start position.
	 *
	 * @return the start position.
	 */
	private int getMarqueeStartX() {
		return 0;
	}
		
	/**
	 * Define marquee operation.
	 * 
	 * When start marquee, async task will execute.
	 *
	 */
	private class MarqueeAsyncTask extends AsyncTask<Void, Integer, Boolean> {

		private int mRepeatCount;
		
		@Override
		protected Boolean doInBackground(Void... params) {
			// The end point is computed once per run, so text or size changes take effect only on
			// the next startMarquee.
			final int lastX = getLastX();
			
			// A limit of -1 repeats until cancelled. A limit of 0, or any other negative value,
			// ends at once and still reports success.
			while((mRepeatCount < mMarqueeRepeatLimit || mMarqueeRepeatLimit == -1) && !isCancelled()) {
				mCurrentXpos = getMarqueeStartX();
				long oldTime = System.currentTimeMillis();
				// Each repeat restarts at x = 0 and steps left by mTextMoveSpeed per frame until
				// it reaches lastX. mCurrentXpos is written on the background thread, and
				// postInvalidate schedules the redraw on the UI thread.
				while (mCurrentXpos > lastX) {

					// スピード調整
					mCurrentXpos = (mCurrentXpos - mTextMoveSpeed);

                    // Redraw text
					postInvalidate();
					
					// fps調整
					long sleepTime = (oldTime + mFrameTime) - System.currentTimeMillis();
					// Sleeps only for the rest of the frame. If the step and the redraw request
					// took longer than mFrameTime, the next step runs at once.
					if (sleepTime > 0) {
						try {
							// Cancelling leaves the inner loop, and the outer loop then sees
							// isCancelled and stops. cancel(true) interrupts the sleep; the
							// exception is ignored so that the same checks end the run.
							if (isCancelled())
								break;
							Thread.sleep(sleepTime);
						} catch (InterruptedException e) {
						}
					}
					oldTime = System.currentTimeMillis();
				}
				mRepeatCount++;
			}

			return true;
    	}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// After a cancel, AsyncTask calls onCancelled instead of onPostExecute, so this routes
			// through the same reset. Passing false keeps the finish callback from firing.
			this.onPostExecute(false);
		}

		/**
		 * It will execute when doInBackground finished. 
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			setMarqueeing(false);
			mCurrentXpos = getMarqueeStartX();
			postInvalidate();
			// The callback fires only when the loop ends on its own, which requires a repeat limit
			// other than -1.
			if (result == true && mCallback != null) {
				mCallback.onFinishMarquee();
			}
		}

		/**
		 * Initialize marquee status.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mRepeatCount = 0;
			// Runs on the UI thread before doInBackground, so onDraw switches to the doubled text
			// before the first step.
			setMarqueeing(true);
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}
    }
	
	/**
	 * Control marquee action.
	 * 
	 * @param value true: start marquee. false: stop marquee.
	 */
	private synchronized void setMarqueeing(boolean value) {
		isMarqueeing = value;
	}
	
	public boolean isEllipsis() {
        LogUtil.i("mText: " + mText +
				", getMeasuredWidth: " + getMeasuredWidth() +
				", mTextPaint.measureText(mText): " + mTextPaint.measureText(mText));

		// This is the same test onDraw uses to decide whether to shorten the text.
		return (this.getMeasuredWidth() < (int)mTextPaint.measureText(mText)) ? true : false;
	}

/*#################################
	OnSkinChangedListener
#################################*/

	@Override
	public void onSkinChanged() {
		onSkinChangedLocal();
	}	

/*#################################
	View Life-Cycle 
#################################*/
	/***
	 * Called when view added current window.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	/***
	 * Called when view removed current window.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Stops the background loop when the view leaves the window.
		this.clearMarquee();
	}
	
}
