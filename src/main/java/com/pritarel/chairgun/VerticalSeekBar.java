package com.pritarel.chairgun;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar turned on its side: 0 at the bottom, max at the top. The SeekBar itself is laid out
 * and drawn horizontally with width and height swapped, and the canvas is rotated to match.
 */
public class VerticalSeekBar extends SeekBar {

	public VerticalSeekBar(Context context) {
		super(context);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected void onDraw(Canvas c) {
		// The horizontal bar's left end goes to the bottom.
		c.rotate(-90);
		c.translate(-getHeight(), 0);
		super.onDraw(c);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			// The top of the view is max and the bottom 0. setProgress clamps to 0..max.
			setProgressAndThumb(getMax() - (int) (getMax() * event.getY() / getHeight()));
			break;
		}
		return true;
	}

	/**
	 * SeekBar places the thumb for its own, unswapped width when the progress changes, so the
	 * thumb is placed again for the swapped size. Plain setProgress calls (MDRFActivity) get this
	 * too.
	 */
	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
		onSizeChanged(getWidth(), getHeight(), 0, 0);
	}

	/**
	 * Moves the progress and the thumb together. SeekBar tells the listener when the progress
	 * changes.
	 */
	public synchronized void setProgressAndThumb(int progress) {
		setProgress(progress);
	}
}
