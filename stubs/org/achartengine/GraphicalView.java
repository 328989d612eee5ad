/*
 * Stand-in for the chart library's chart view (the chart library is not served here).
 * It draws a pie: one slice a category, sized by its share of the total and coloured by the
 * series renderer of the same index, with a legend of the category labels beneath.
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;

/**
 * Draws the pie in its own onDraw: one slice per category sized by its share of the total, with a
 * legend beneath. Unlike the library's view, it has no zoom or pan handling, and it fills the
 * background white rather than with the renderer's colour.
 */
public class GraphicalView extends View {
    private final CategorySeries series;
    private final DefaultRenderer renderer;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public GraphicalView(Context context, CategorySeries series, DefaultRenderer renderer) {
        super(context);
        this.series = series;
        this.renderer = renderer;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int[] m = renderer.getMargins();
        int count = series.getItemCount();
        float legendSize = renderer.getLegendTextSize();
        float legendHeight = count * legendSize * 1.4f;
        if (renderer.isApplyBackgroundColor()) {
            canvas.drawColor(Color.WHITE);
        }
        float width = getWidth() - m[1] - m[3];
        float height = getHeight() - m[0] - m[2] - legendHeight;
        float diameter = Math.max(0, Math.min(width, height));
        float left = m[1] + (width - diameter) / 2;
        RectF oval = new RectF(left, m[0], left + diameter, m[0] + diameter);

        double total = 0;
        for (int i = 0; i < count; i++) {
            total += series.getValue(i);
        }
        float angle = renderer.getStartAngle();
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < count && total > 0; i++) {
            float sweep = (float) (series.getValue(i) * 360 / total);
            paint.setColor(renderer.getSeriesRendererAt(i).getColor());
            canvas.drawArc(oval, angle, sweep, true, paint);
            angle += sweep;
        }

        paint.setTextSize(legendSize);
        float y = m[0] + diameter + legendSize * 1.2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(renderer.getSeriesRendererAt(i).getColor());
            canvas.drawRect(m[1], y - legendSize * 0.8f, m[1] + legendSize * 0.8f, y, paint);
            paint.setColor(Color.DKGRAY);
            canvas.drawText(series.getCategory(i), m[1] + legendSize * 1.2f, y, paint);
            y += legendSize * 1.4f;
        }
    }
}
