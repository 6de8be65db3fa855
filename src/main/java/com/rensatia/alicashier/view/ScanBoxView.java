package com.rensatia.alicashier.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * The frame drawn over the camera preview that shows where to hold the code; the area around it is
 * dimmed.
 */
public class ScanBoxView extends View {

    private final Paint maskPaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Rect box;

    public ScanBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Alpha 0x60 is about 38% black, for the dimmed area.
        maskPaint.setColor(0x60000000);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(4f);
    }

    /** The scan box, a centred square of 60% of the shorter side of a parent of that size. */
    public Rect getScanBoxAreaRect(int parentHeight, int parentWidth) {
        // Multiplying before dividing keeps integer precision, e.g. a 1080x1920 parent gives side
        // 648, left 216, top 636.
        int side = Math.min(parentHeight, parentWidth) * 3 / 5;
        int left = (parentWidth - side) / 2;
        int top = (parentHeight - side) / 2;
        return new Rect(left, top, left + side, top + side);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The box is recomputed on every draw, so a size change moves it.
        box = getScanBoxAreaRect(getHeight(), getWidth());
        // Four rectangles cover above, below, left and right of the box, so the box itself stays
        // clear.
        canvas.drawRect(0, 0, getWidth(), box.top, maskPaint);
        canvas.drawRect(0, box.bottom, getWidth(), getHeight(), maskPaint);
        canvas.drawRect(0, box.top, box.left, box.bottom, maskPaint);
        canvas.drawRect(box.right, box.top, getWidth(), box.bottom, maskPaint);
        canvas.drawRect(box, framePaint);
    }
}
