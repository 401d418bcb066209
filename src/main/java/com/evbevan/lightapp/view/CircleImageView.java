/*
 * Shows an ImageView's bitmap clipped to the largest circle that fits the view, filled by a
 * BitmapShader scaled to cover the view. setup rebuilds the shader and invalidates whenever the
 * drawable or the view size changes. onDraw only paints one circle with that shader. Drawables
 * that are not BitmapDrawables leave mBitmap null, so nothing is drawn for them.
 */
package com.evbevan.lightapp.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView drawing its bitmap as a centre-cropped circle.
 */
public class CircleImageView extends ImageView {

	private final Matrix mShaderMatrix = new Matrix();
	private final Paint mBitmapPaint = new Paint();

	private Bitmap mBitmap;

	// The ImageView constructor may set an image before the fields above exist; setup() waits
	// for this flag.
	private boolean mReady;

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The flag is set only after super returns, so setup calls made from ImageView's
		// constructor return early, and this call does the first real build.
		mReady = true;
		setup();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mBitmap == null) {
			return;
		}
		// The radius is half the shorter side, so a 200x100 view draws a circle of radius 50
		// centred at (100, 50).
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, mBitmapPaint);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		setup();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		setup();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		setup();
	}

	private void setup() {
		if (!mReady) {
			return;
		}
		mBitmap = getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) getDrawable()).getBitmap() : null;
		// Without a bitmap, or before layout gives a size, there is nothing to scale against.
		// invalidate still forces a redraw, so a removed image disappears.
		if (mBitmap == null || getWidth() == 0 || getHeight() == 0) {
			invalidate();
			return;
		}

		BitmapShader shader = new BitmapShader(mBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		mBitmapPaint.setAntiAlias(true);
		mBitmapPaint.setShader(shader);

		// Centre crop: scale so the bitmap covers the view, then centre it.
		float scale = Math.max(getWidth() / (float) mBitmap.getWidth(), getHeight() / (float) mBitmap.getHeight());
		// For a 100x50 bitmap in a 200x200 view, scale is max(2, 4) = 4, which gives 400x200. The
		// translate is then (-100, 0), which centres it.
		mShaderMatrix.setScale(scale, scale);
		mShaderMatrix.postTranslate((getWidth() - mBitmap.getWidth() * scale) / 2, (getHeight() - mBitmap.getHeight() * scale) / 2);
		shader.setLocalMatrix(mShaderMatrix);

		invalidate();
	}
}
