// Stand-in for the snowdon graph library's LineGraphView, which no registry here serves: draws each
// data set as a line in its colour scaled to the given ranges, with axes, ticks, labels and axis
// labels in light grey for a dark background.
package uk.ac.cam.cl.dtg.snowdon;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class LineGraphView extends View {
    private static final float MARGIN = 40f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // each data set is {x values, y values}
    private float[][][] dataSets = new float[0][][];
    private float xMin, xMax, yMin, yMax;
    private int[] colours = new int[0];
    private float[] xLabelPositions = new float[0], xTickPositions = new float[0];
    private float[] yLabelPositions = new float[0], yTickPositions = new float[0];
    private String[] xLabels = new String[0], yLabels = new String[0];
    private String xAxisLabel = "", yAxisLabel = "";

    public LineGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(16f);
        paint.setStrokeWidth(2f);
    }

    public void setData(float[][][] dataSets, float xMin, float xMax, float yMin, float yMax) {
        this.dataSets = dataSets;
        this.xMin = xMin;
        this.xMax = xMax;
        this.yMin = yMin;
        this.yMax = yMax;
        invalidate();
    }

    public void setDataSetColours(int[] colours) {
        this.colours = colours;
        invalidate();
    }

    public void setXLabelPositions(float[] positions) {
        xLabelPositions = positions;
        invalidate();
    }

    public void setXTickPositions(float[] positions) {
        xTickPositions = positions;
        invalidate();
    }

    public void setYLabelPositions(float[] positions) {
        yLabelPositions = positions;
        invalidate();
    }

    public void setYTickPositions(float[] positions) {
        yTickPositions = positions;
        invalidate();
    }

    public void setXLabels(String[] labels) {
        xLabels = labels;
        invalidate();
    }

    public void setYLabels(String[] labels) {
        yLabels = labels;
        invalidate();
    }

    public void setXAxisLabel(String label) {
        xAxisLabel = label;
        invalidate();
    }

    public void setYAxisLabel(String label) {
        yAxisLabel = label;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = 2 * MARGIN, bottom = getHeight() - 2 * MARGIN;
        float width = getWidth() - 3 * MARGIN, height = bottom - MARGIN;
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(left, MARGIN, left, bottom, paint);
        canvas.drawLine(left, bottom, left + width, bottom, paint);
        for (float p : xTickPositions) {
            canvas.drawLine(left + p * width, bottom, left + p * width, bottom + 6, paint);
        }
        for (float p : yTickPositions) {
            canvas.drawLine(left - 6, bottom - p * height, left, bottom - p * height, paint);
        }
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < xLabels.length && i < xLabelPositions.length; i++) {
            canvas.drawText(xLabels[i], left + xLabelPositions[i] * width, bottom + 24, paint);
        }
        canvas.drawText(xAxisLabel, left + width / 2, bottom + 2 * MARGIN - 8, paint);
        canvas.save();
        canvas.rotate(-90, MARGIN / 2, bottom - height / 2);
        canvas.drawText(yAxisLabel, MARGIN / 2, bottom - height / 2, paint);
        canvas.restore();
        paint.setTextAlign(Paint.Align.RIGHT);
        for (int i = 0; i < yLabels.length && i < yLabelPositions.length; i++) {
            canvas.drawText(yLabels[i], left - 8, bottom - yLabelPositions[i] * height + 6, paint);
        }
        // a flat range is drawn along the bottom of the axis
        float xSpan = xMax > xMin ? xMax - xMin : 1, ySpan = yMax > yMin ? yMax - yMin : 1;
        for (int s = 0; s < dataSets.length; s++) {
            paint.setColor(s < colours.length ? colours[s] : Color.WHITE);
            float[] xs = dataSets[s][0], ys = dataSets[s][1];
            for (int i = 1; i < xs.length && i < ys.length; i++) {
                canvas.drawLine(left + (xs[i - 1] - xMin) / xSpan * width, bottom - (ys[i - 1] - yMin) / ySpan * height,
                        left + (xs[i] - xMin) / xSpan * width, bottom - (ys[i] - yMin) / ySpan * height, paint);
            }
        }
    }
}
