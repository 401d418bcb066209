/*
 * Reads its colours, ring width, text size, maximum and text switch from XML attributes once, in
 * the constructor, and then redraws from the stored progress. setProgress clamps the value and
 * posts an invalidate, so it may be called from a worker thread. onDraw paints the track, the arc
 * and the percentage with one shared Paint, whose style it changes between steps.
 */
package com.evbevan.lightapp.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.evbevan.lightapp.R;

/**
 * Round progress: a ring in roundColor with the progress drawn over it from the top as an arc,
 * and the percentage in the middle.
 */
public class RoundProgressBar extends View {

	private Paint paint = new Paint();
	private RectF oval = new RectF();

	private int roundColor;
	private int roundProgressColor;
	private float roundWidth;
	private int textColor;
	private float textSize;
	private int max;
	private boolean textIsDisplayable;

	private int progress;

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
		roundColor = a.getColor(R.styleable.RoundProgressBar_roundColor, Color.LTGRAY);
		roundProgressColor = a.getColor(R.styleable.RoundProgressBar_roundProgressColor, Color.BLUE);
		roundWidth = a.getDimension(R.styleable.RoundProgressBar_roundWidth, 5);
		textColor = a.getColor(R.styleable.RoundProgressBar_textColor, Color.BLUE);
		textSize = a.getDimension(R.styleable.RoundProgressBar_textSize, 15);
		max = a.getInteger(R.styleable.RoundProgressBar_max, 100);
		textIsDisplayable = a.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, true);
		// The TypedArray must be recycled after the last read and not used again.
		a.recycle();
		paint.setAntiAlias(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float centreX = getWidth() / 2f;
		float centreY = getHeight() / 2f;
		// Subtracting half the stroke keeps the whole ring inside the view. In a 100x100 view with
		// width 10, the radius is 45, so the stroke spans 40 to 50 from the centre.
		float radius = Math.min(centreX, centreY) - roundWidth / 2;

		paint.setColor(roundColor);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(roundWidth);
		canvas.drawCircle(centreX, centreY, radius, paint);

		oval.set(centreX - radius, centreY - radius, centreX + radius, centreY + radius);
		paint.setColor(roundProgressColor);
		// Starting at -90 puts zero at twelve o'clock. The sweep is proportional and runs
		// clockwise: progress 25 of 100 sweeps 90 degrees.
		canvas.drawArc(oval, -90, 360f * progress / max, false, paint);

		if (textIsDisplayable) {
			// Stroke width and style are reset because the ring steps left the paint in STROKE
			// mode, which would outline the text instead of filling it.
			paint.setStrokeWidth(0);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(textColor);
			paint.setTextSize(textSize);
			// The percentage is truncated, so 2 of 3 shows 66%, not 67%.
			String percent = (int) (100f * progress / max) + "%";
			float textWidth = paint.measureText(percent);
			// Subtracting half the measured width centres the text horizontally. Adding half the
			// text size to y places the baseline so the digits sit roughly in the vertical middle.
			canvas.drawText(percent, centreX - textWidth / 2, centreY + textSize / 2, paint);
		}
	}

	/**
	 * Values outside 0..max are clamped; callers may overshoot the maximum.
	 */
	public void setProgress(int progress) {
		if (progress < 0) {
			progress = 0;
		}
		if (progress > max) {
			progress = max;
		}
		this.progress = progress;
		postInvalidate();
	}
}
