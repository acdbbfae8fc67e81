/*
 * Drives the ImageView through one Matrix. fitToView resets it to a centred fit whenever the
 * drawable or the view size changes, and sets zoom back to 1. Pinches scale the matrix about the
 * fingers' focus, clamped so the total zoom stays between 1 and 4. Single-finger moves translate
 * it only while zoomed in. After each change keepInView shifts the matrix so the picture stays
 * centred or covers the view.
 */
package com.evvezo.telex_landmark.util;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that fits its picture to the view, zooms it between 1x and 4x with two fingers and
 * drags it with one finger while zoomed in. The picture never leaves the view's edges.
 */
public class TouchImageView extends ImageView {
    private static final float MAX_ZOOM = 4f;

    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    /**
     * Zoom relative to the fitted size, not the matrix's own scale.
     */
    private float zoom = 1f;
    /**
     * Position of the tracked pointer at the previous event, used to turn each move into a
     * distance.
     */
    private float lastX, lastY;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With the MATRIX scale type the view draws through setImageMatrix; other scale types
        // ignore the matrix.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the step so that zoom times factor stays between 1 and MAX_ZOOM. Example:
                // at zoom 3, a factor of 1.5 would reach 4.5, so it becomes 4/3 and zoom ends at
                // 4. At zoom 1, a factor of 0.8 becomes 1.
                float factor = Math.max(1f / zoom, Math.min(detector.getScaleFactor(), MAX_ZOOM / zoom));
                zoom *= factor;
                // Scaling about the focus keeps the point between the fingers in place on the
                // screen.
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                keepInView();
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitToView();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitToView();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first, so isInProgress below can tell a pinch from a drag.
        scaleDetector.onTouchEvent(event);
        // Tracks the pointer with the highest index.
        int last = event.getPointerCount() - 1;
        if (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
            // When the tracked pointer lifts, the one below it is tracked instead, so the next
            // drag does not jump to the lifted finger's spot. Example: with two fingers down,
            // index 1 lifts and tracking moves to index 0.
            last = event.getActionIndex() == last ? last - 1 : last;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !scaleDetector.isInProgress() && zoom > 1f) {
            // Moves by the distance since the previous event. At zoom 1 this is skipped, since the
            // fitted picture has nothing to scroll.
            matrix.postTranslate(event.getX(last) - lastX, event.getY(last) - lastY);
            keepInView();
        }
        // Updated on every event, including down and pinch moves, so the next drag starts from
        // where the finger is now.
        lastX = event.getX(last);
        lastY = event.getY(last);
        // Always true, so the view keeps receiving the rest of each gesture.
        return true;
    }

    private void fitToView() {
        Drawable drawable = getDrawable();
        // ImageView's constructor can set a drawable from XML before this class's fields are
        // initialised, so matrix may still be null here. A view not yet laid out has width 0 and
        // is fitted later in onSizeChanged.
        if (matrix == null || drawable == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // CENTER keeps the aspect ratio and centres the picture. Example: a 200×100 picture in a
        // 400×400 view is scaled by 2 and sits from y 100 to y 300.
        matrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        zoom = 1f;
        setImageMatrix(matrix);
    }

    /** Centres the picture where it is smaller than the view, else keeps its edges outside. */
    private void keepInView() {
        Drawable drawable = getDrawable();
        if (drawable != null) {
            RectF bounds = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            // bounds becomes the picture's rectangle on screen under the current matrix.
            matrix.mapRect(bounds);
            matrix.postTranslate(shift(bounds.left, bounds.right, getWidth()), shift(bounds.top, bounds.bottom, getHeight()));
        }
        setImageMatrix(matrix);
    }

    private static float shift(float start, float end, int size) {
        if (end - start <= size) {
            // Smaller than the view: the shift that centres it. Example: start 50, end 250, size
            // 400 gives (400 - 250 - 50) / 2 = 50, which moves the picture to 100..300.
            return (size - end - start) / 2;
        }
        // Larger than the view: a gap at the start is closed by moving back by start, and a gap at
        // the end by moving forward by size - end; otherwise there is no shift. Example: start 30,
        // end 830, size 400 gives -30.
        return start > 0 ? -start : end < size ? size - end : 0;
    }
}
