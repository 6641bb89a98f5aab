/*
 * Image view that fits its drawable centred, lets the user pinch-zoom between 1x and 4x, and lets
 * them drag the enlarged image. All of this is done by editing one Matrix applied through
 * ScaleType.MATRIX. A new drawable, a size change, or a pinch back to 1x resets to the fitted
 * view.
 */
package it.cymeren.omniaapp.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView con zoom a due dita (ScaleGestureDetector + matrice dell'immagine) e spostamento dell'immagine ingrandita.
 */
public class TouchImageView extends ImageView {

	private static final float ZOOM_MAX = 4f;

	private Matrix matrice = new Matrix();
	private float zoom = 1f;
	private float ultimoX, ultimoY;
	private ScaleGestureDetector scaleDetector;

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Clamps the zoom to 1..4 and applies only the ratio actually allowed: at zoom 3 a
				// factor of 2 gives 4, so the matrix scales by 4/3 about the focus point.
				float nuovoZoom = Math.max(1f, Math.min(ZOOM_MAX, zoom * detector.getScaleFactor()));
				float fattore = nuovoZoom / zoom;
				zoom = nuovoZoom;
				if (zoom == 1f) {
					adatta();
				} else {
					matrice.postScale(fattore, fattore, detector.getFocusX(), detector.getFocusY());
					setImageMatrix(matrice);
				}
				return true;
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		adatta();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		adatta();
	}

	/** Riporta l'immagine intera e centrata nella view (zoom 1). */
	private void adatta() {
		Drawable d = getDrawable();
		// The check on matrice is needed because ImageView's constructor can call setImageDrawable
		// before this class's field initialisers run.
		if (d == null || getWidth() == 0 || getHeight() == 0 || matrice == null) return;
		zoom = 1f;
		matrice.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
				new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		setImageMatrix(matrice);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				ultimoX = event.getX();
				ultimoY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				// Pans only while zoomed in, with one finger and no pinch running. The last
				// position is updated in every case, so each drag step measures from the previous
				// event.
				if (!scaleDetector.isInProgress() && event.getPointerCount() == 1 && zoom > 1f) {
					matrice.postTranslate(event.getX() - ultimoX, event.getY() - ultimoY);
					setImageMatrix(matrice);
				}
				ultimoX = event.getX();
				ultimoY = event.getY();
				break;
		}
		return true;
	}
}
