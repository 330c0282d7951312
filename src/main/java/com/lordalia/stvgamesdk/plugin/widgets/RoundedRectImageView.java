/*
 * Draws its image clipped to a rounded rectangle and, when selected or focused, a stroke border on
 * top. The corner radius is set in design pixels and scaled through DisplayHelper. The border
 * width is set in plain pixels.
 */
package com.lordalia.stvgamesdk.plugin.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lordalia.stvgamesdk.plugin.utils.DisplayHelper;

/**
 * 圆角图片；选中或获得焦点时画描边。
 */
public class RoundedRectImageView extends ImageView {
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clipPath = new Path();
    private final RectF rect = new RectF();
    /**
     * Screen pixels, already scaled. It is 0 until setCornerRadiusDesignPx is called, which gives
     * square corners.
     */
    private float cornerRadius;
    /**
     * 0 means no border is drawn in any state.
     */
    private int borderWidth;

    public RoundedRectImageView(Context context) {
        this(context, null);
    }

    public RoundedRectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.parseColor("#FFE600"));
    }

    /** 设计稿尺寸的圆角，按屏幕换算 */
    public void setCornerRadiusDesignPx(int designPx) {
        cornerRadius = DisplayHelper.getInstance(getContext()).getSizeByMinWidth(designPx);
        invalidate();
    }

    public void setBorderWidthPx(int px) {
        borderWidth = px;
        borderPaint.setStrokeWidth(px);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        rect.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        // Rebuilt on every draw, so size changes need no extra handling.
        clipPath.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
        canvas.save();
        // The clip trims the image drawn by super to the rounded shape.
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        // Restoring before drawing the border keeps the clip from affecting the stroke.
        canvas.restore();
        if (borderWidth > 0 && (isSelected() || isFocused())) {
            // The stroke is centred on its path, so insetting by half its width keeps it inside
            // the view. A width of 4 gives an inset of 2 on each side.
            float half = borderWidth / 2f;
            rect.inset(half, half);
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, borderPaint);
        }
    }
}
