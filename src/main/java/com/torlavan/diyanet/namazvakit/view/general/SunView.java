/*
 * Draws a half-disc filled with a yellow-to-black gradient, whose centre sits on the bottom edge,
 * with a solid base line, a dashed outline and a dashed vertical marker. setLineTop turns three
 * HH:mm:ss times into the marker's x position, cabah, which onDraw uses for the marker and the
 * gradient's end point. The circle's centre lies on the bottom edge, so only its upper half falls
 * inside the view.
 */
package com.torlavan.diyanet.namazvakit.view.general;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.torlavan.diyanet.namazvakit.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SunView extends View {
    private Paint mPaint, mStrokePaint;

    private Paint mDashedPaint;

    /**
     * radius, width and top are recomputed from the canvas on every draw, but setLineTop also
     * fills them from a 200dp width if no draw has happened yet.
     */
    private float radius;

    private float width;
    private float cabah = 0, top = 0;

    public SunView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint();
        mPaint.setColor(context.getResources().getColor(R.color.sun_yellow));
        mStrokePaint = new Paint();
        mStrokePaint.setColor(context.getResources().getColor(R.color.white));
        mStrokePaint.setStyle(Paint.Style.STROKE);
        mStrokePaint.setStrokeWidth(5);
        mDashedPaint = new Paint();
        mDashedPaint.setColor(context.getResources().getColor(R.color.white));
        mDashedPaint.setStyle(Paint.Style.STROKE);
        mDashedPaint.setPathEffect(new DashPathEffect(new float[]{5, 10}, 0));
        mDashedPaint.setStrokeWidth(4);
    }

    @Override
    protected void onSizeChanged(int xNew, int yNew, int xOld, int yOld) {
    }

    private float convertDpToPixel(Context context, int dp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float px = dp * (metrics.xdpi / DisplayMetrics.DENSITY_DEFAULT);
        return px;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Integer division, so an odd width loses half a pixel: a 201px canvas gives radius 100.
        radius = canvas.getWidth() / 2;
        width = canvas.getWidth();
        // The marker reaches the circle's edge above x = cabah, at this canvas's radius.
        top = getHeight() - (float) Math.sqrt(radius * radius - (radius - cabah) * (radius - cabah));

        // The gradient runs from the bottom-left corner to (cabah + 50, 0), and CLAMP keeps the
        // end colours beyond that span.
        mPaint.setShader(new LinearGradient(0, getHeight(), cabah + 50, 0, getContext().getResources().getColor(R.color.sun_yellow), getContext().getResources().getColor(R.color.shadow_black), Shader.TileMode.CLAMP));
        canvas.drawCircle(radius, getHeight(), radius, mPaint);
        canvas.drawLine(0, getHeight(), getWidth(), getHeight(), mStrokePaint);

        canvas.drawCircle(radius, getHeight(), radius, mDashedPaint);
        // The marker runs from the base line at x = cabah up to y = top.
        canvas.drawLine(cabah, getHeight(), cabah, top, mDashedPaint);
    }

    public void setLineTop(String start, String end, String cabah) {
        // A width of 0 means onDraw has not yet run, so a 200dp default width stands in for the
        // canvas.
        if (width == 0) {
            width = convertDpToPixel(getContext(), 200);
            radius = width/2;
            top = getHeight() - radius;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        Date startDate = null;
        try {
            startDate = sdf.parse(start);
            Date endDate = sdf.parse(end);
            Date cabahDate = sdf.parse(cabah);

            // The marker's x is width times the time from start to cabah divided by the span from
            // start to end.
            this.cabah = width*(((float) (cabahDate.getTime() - startDate.getTime()) / (endDate.getTime() - startDate.getTime())));
            // Height of the circle at the line position: sqrt(r^2 - (r - x)^2)
            this.top = (float) Math.sqrt(((int) radius * (int) radius) - ((int) (radius - this.cabah) * (int) (radius - this.cabah)));
        } catch (ParseException e) {
            // On a parse failure, cabah and top keep their previous values.
            e.printStackTrace();
        }
    }
}
