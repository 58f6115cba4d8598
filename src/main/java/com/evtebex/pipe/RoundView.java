/*
 * Draws a filled rounded rectangle. Its fill colour and corner radius can be changed while it
 * runs, and each setter invalidates the view so the next onDraw uses the new value.
 */
package com.evtebex.pipe;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.AbsoluteLayout;

public class RoundView extends View {
    Paint paint;

    float cornerRadius;

    public RoundView(Context context, int width, int height) {
        super(context);
        setLayoutParams(new AbsoluteLayout.LayoutParams(width, height, 0, 0));
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.paint.setStyle(Paint.Style.FILL);
        // Half the shorter side makes the ends fully round: 40x40 gives 20, a circle, and 80x40
        // gives 20, a pill.
        this.cornerRadius = ((float) Math.min(width, height)) / 2.0f;
    }

    public void updateCornerRadius(float radius) {
        this.cornerRadius = radius;
        invalidate();
    }

    public void changeColor(int color) {
        this.paint.setColor(color);
        invalidate();
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRoundRect(0.0f, 0.0f, (float) getWidth(), (float) getHeight(), this.cornerRadius, this.cornerRadius, this.paint);
    }
}
