/*
 * Lets the user pinch to zoom the image. The touch handler passes every event to a
 * ScaleGestureDetector. Its listener multiplies and clamps a shared scale factor, then asks for a
 * redraw. onDraw scales the canvas by that factor before the normal image drawing.
 */
package cysarel.com.sgbauction.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

public class ScaleImageView extends AppCompatImageView {

    private ScaleGestureDetector mScaleGestureDetector;
    /**
     * Current zoom, where 1 means unscaled; the listener keeps it between 0.1 and 5.
     */
    private float mScaleFactor = 1.f;

    public ScaleImageView(Context context) {
        this(context, null);
    }

    public ScaleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScaleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mScaleGestureDetector = new ScaleGestureDetector(context, new ScaleListener());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleGestureDetector.onTouchEvent(event);
        // Returning true claims every touch stream, so the detector keeps receiving the moves that
        // follow.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // Scaling is about the canvas origin, the view's top-left corner, not the pinch point.
        canvas.scale(mScaleFactor, mScaleFactor);
        Log.d("Debug:", "scale");
        super.onDraw(canvas);
        canvas.restore();
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            mScaleFactor *= detector.getScaleFactor();
            // Example: at 4.0, a gesture step of 1.5 gives 6.0, which is clamped to 5.0.
            mScaleFactor = Math.max(0.1f, Math.min(mScaleFactor, 5.0f));

            invalidate();
            return true;
        }
    }
}
