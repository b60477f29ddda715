/*
 * A RelativeLayout whose background and children are clipped to a rounded rectangle. The corner
 * radius comes from the cornerRadius XML attribute. onSizeChanged rebuilds the clip path to the
 * current size, and draw clips the canvas to that path around the normal drawing.
 */
package cysarel.com.sgbauction.uihelpers;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import cysarel.com.sgbauction.R;

public class RoundedRelativeLayout extends RelativeLayout {

    private Path path = new Path();
    private float cornerRadius = 0;

    /**
     * Reads no attributes, so the radius stays 0 and the clip is a plain rectangle.
     */
    public RoundedRelativeLayout (Context context) {
        super(context);
        // A ViewGroup normally skips its own draw step; clearing this flag makes the overridden
        // draw run so the clip applies.
        setWillNotDraw(false);
    }

    public RoundedRelativeLayout (Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        TypedArray styledAttrs = context.obtainStyledAttributes(
                attrs, R.styleable.RoundedRelativeLayout);

        try {
            // If cornerRadius is absent, the radius is 0 and the corners are square.
            cornerRadius = styledAttrs.getDimension(R.styleable.RoundedRelativeLayout_cornerRadius,0);
        } finally {
            styledAttrs.recycle();
        }

    }

    public RoundedRelativeLayout (Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);

        setWillNotDraw(false);

        TypedArray styledAttrs = context.obtainStyledAttributes(
                attrs, R.styleable.RoundedRelativeLayout);

        try {
            cornerRadius = styledAttrs.getDimension(R.styleable.RoundedRelativeLayout_cornerRadius,0);
        } finally {
            styledAttrs.recycle();
        }

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        path = new Path();
        // Example: at 200 by 100 pixels with a radius of 16, each corner is rounded by 16 pixels.
        // getDimension has already converted the attribute to pixels.
        path.addRoundRect(new RectF(0, 0, w,h), cornerRadius, cornerRadius, Path.Direction.CW);
        path.close();
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        // Clipping before super.draw confines the background, content and children to the path;
        // restore then removes the clip for the parent's later drawing.
        canvas.clipPath(path);

        super.draw(canvas);
        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
    }
}
