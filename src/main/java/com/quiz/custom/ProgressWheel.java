/*
 * Draws a circular gauge: a filled disc, a full rim ring, a progress arc, centred text and, while
 * spinning, a short arc that travels round the ring. spin posts a runnable that advances the
 * offset by spinSpeed every delayMillis and redraws, reposting itself until stopSpinning clears
 * the flag and removes it. setProgress, incrementProgress and setText redraw at once.
 */
package com.quiz.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ProgressWheel extends View {
	/**
	 * Sweep angle of the progress arc in degrees, measured from the top, so 360 closes the ring.
	 */
	int progress = 0;
	int spinSpeed = 4;
	int delayMillis = 20;
	int spinOffset = 0;
	boolean isSpinning = false;
	String text = "";
	Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint spinPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	RectF circleBounds = new RectF();

	Runnable spinner = new Runnable() {
		public void run() {
			if (isSpinning) {
				// The modulo keeps the offset in 0..359; at speed 4, 356 becomes 360 % 360 = 0.
				spinOffset = (spinOffset + spinSpeed) % 360;
				invalidate();
				// The runnable reposts itself only while the flag is set, so clearing the flag
				// alone ends the loop after at most one more frame.
				postDelayed(this, delayMillis);
			}
		}
	};

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		circlePaint.setColor(0xFFFFFFFF);
		rimPaint.setStyle(Paint.Style.STROKE);
		rimPaint.setColor(0xFFCCCCCC);
		barPaint.setStyle(Paint.Style.STROKE);
		barPaint.setColor(0xFF2F8FD8);
		spinPaint.setStyle(Paint.Style.STROKE);
		spinPaint.setColor(0xFFFF8C00);
		textPaint.setColor(0xFF333333);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The smaller side keeps the ring round, and the rim is a tenth of it. For a 200 by 300
		// view: size 200, rim 20, left 10, top 60, bounds 10..190 by 60..240. The half-rim inset
		// keeps the stroke inside the view.
		float size = Math.min(getWidth(), getHeight());
		float rim = size / 10;
		float left = (getWidth() - size) / 2 + rim / 2;
		float top = (getHeight() - size) / 2 + rim / 2;
		circleBounds.set(left, top, left + size - rim, top + size - rim);
		rimPaint.setStrokeWidth(rim);
		barPaint.setStrokeWidth(rim);
		spinPaint.setStrokeWidth(rim);
		canvas.drawCircle(circleBounds.centerX(), circleBounds.centerY(), circleBounds.width() / 2, circlePaint);
		canvas.drawArc(circleBounds, 0, 360, false, rimPaint);
		// Angles run clockwise from three o'clock, so -90 starts the arc at twelve.
		canvas.drawArc(circleBounds, -90, progress, false, barPaint);
		if (isSpinning)
			canvas.drawArc(circleBounds, spinOffset - 90, 30, false, spinPaint);
		textPaint.setTextSize(size / 3);
		// Ascent is negative, so subtracting half of descent plus ascent moves the baseline down
		// to centre the glyphs on the ring's middle.
		canvas.drawText(text, circleBounds.centerX(), circleBounds.centerY() - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
	}

	public void spin() {
		// The guard stops a second runnable chain from being posted, which would double the spin
		// rate.
		if (!isSpinning) {
			isSpinning = true;
			post(spinner);
		}
	}

	public void stopSpinning() {
		isSpinning = false;
		// Removing the callback also drops a run already queued, so no frame is drawn with the
		// spin arc after this.
		removeCallbacks(spinner);
		invalidate();
	}

	public boolean isSpinning() {
		return isSpinning;
	}

	public int getSpinSpeed() {
		return spinSpeed;
	}

	public void resetCount() {
		progress = 0;
	}

	public void setProgress(int i) {
		progress = i;
		invalidate();
	}

	public void incrementProgress(int i) {
		progress += i;
		invalidate();
	}

	public void incrementProgressScore(int i) {
		incrementProgress(i);
	}

	public void incrementProgressTotalScore(int i) {
		incrementProgress(i);
	}

	public void setText(String text) {
		this.text = text;
		invalidate();
	}
}
