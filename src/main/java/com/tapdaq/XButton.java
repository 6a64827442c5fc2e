/*
 * Close control drawn entirely in code: a white filled circle of the given diameter at the view's
 * top-left, with a black X inset from its edges. Both are painted after ImageView's own drawing,
 * so they sit on top of any image.
 */
package com.tapdaq;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.widget.ImageView;

/**
 * There is no XML-inflation constructor, so the view can only be built in code; the lint warning
 * for that is suppressed.
 */
@SuppressLint("ViewConstructor")
class XButton extends ImageView {

    /**
     * Inset of the X is diameter divided by this ratio, and the stroke width is that inset divided
     * by the next ratio.
     */
    static final float X_SYMBOL_OFFSET_FROM_CIRCLE_EDGE_RATIO = 2.9f;
    static final float X_SYMBOL_STROKE_WIDTH_RATIO = 3.7f;


    private final Paint linePaint;
    private final Paint circlePaint;
    private final float circleDiameter, xSymbolOffsetFromEdge;
    private final RectF circle;

    public XButton(Context context, float diameter) {
        super(context);
        circleDiameter = diameter;
        // The circle is drawn from (0,0); the view's own size is not set here, so anything beyond
        // its bounds is clipped.
        circle = new RectF(0, 0, circleDiameter, circleDiameter);

        // Example: a diameter of 58 gives an inset of 20 and a stroke of about 5.41, so the X
        // spans 20 to 38 on both axes.
        xSymbolOffsetFromEdge = diameter / X_SYMBOL_OFFSET_FROM_CIRCLE_EDGE_RATIO;

        linePaint = new Paint();
        linePaint.setColor(Color.BLACK);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(xSymbolOffsetFromEdge/X_SYMBOL_STROKE_WIDTH_RATIO);

        circlePaint = new Paint();
        circlePaint.setColor(Color.WHITE);
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        // The circle is drawn first so the X lands on top of it.
        canvas.drawOval(circle, circlePaint);

        //Draw the X
        canvas.drawLine(xSymbolOffsetFromEdge, xSymbolOffsetFromEdge, circleDiameter-xSymbolOffsetFromEdge , circleDiameter-xSymbolOffsetFromEdge , linePaint);
        // Second diagonal, from top-right to bottom-left, crossing the first at the circle's
        // centre.
        canvas.drawLine(circleDiameter-xSymbolOffsetFromEdge, xSymbolOffsetFromEdge, xSymbolOffsetFromEdge, circleDiameter-xSymbolOffsetFromEdge, linePaint);
    }
}
