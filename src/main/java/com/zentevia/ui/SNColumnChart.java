/*
 * Draws a stacked column chart as a custom View: each SNChartData gives one bar whose value array
 * is stacked in colors for indices 0 to 3, with a white number inside each positive segment.
 * addData and removeData change the shared Vector and call postInvalidate, and onDraw rebuilds the
 * layout from the current size and data. The scale is the largest stack total rounded up to a
 * multiple of 50. onDraw writes the unrounded total into every entry's target, so the red target
 * line runs flat at the tallest stack. In the layout editor sample entries are added and the font
 * asset is not loaded.
 */
package com.zentevia.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.util.Vector;

public class SNColumnChart extends View {
	/**
	 * Computed after the superclass constructor has run, so getContext() is available; 10dp in
	 * pixels.
	 */
	float MARGIN = pxFromDp(10);
	/**
	 * Entries in left-to-right draw order; note onDraw overwrites each entry's target.
	 */
	private Vector<SNChartData> chartData;
	private Paint paint;
	private Paint paintLabel;

	public SNColumnChart(Context context) {
		super(context);
		init();
	}

	public SNColumnChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SNColumnChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Runs from every constructor so the list exists before addData; sample data and the skipped
	 * typeface apply only in edit mode.
	 */
	private void init() {
		chartData = new Vector<SNChartData>();

		if (isInEditMode()) {
			chartData.add(new SNChartData("Sep\n2014", new float[] { 30 }, 50, 4));
			chartData.add(new SNChartData("Oct\n2014", new float[] { 60 }, 100, 4));
			chartData.add(new SNChartData("Nov\n2014", new float[] { 90 }, 150, 4));
			chartData.add(new SNChartData("Nov\n2014", new float[] { 120 }, 30, 4));
			chartData.add(new SNChartData("Nov\n2014", new float[] { 150 }, 170, 4));
			chartData.add(new SNChartData("Nov\n2014", new float[] { 180 }, 110, 4));
			chartData.add(new SNChartData("Nov\n2014", new float[] { 190 }, 200, 2));
		}

		paintLabel = new Paint();
		paintLabel.setColor(0xFF222222);
		paintLabel.setAntiAlias(true);
		paintLabel.setTextSize(pxFromDp(12));
		if (!isInEditMode()) {
			Typeface tf = Typeface.createFromAsset(getContext().getAssets(),
					"font/OpenSans-Light.ttf");
			paintLabel.setTypeface(tf);
		}
		paint = new Paint();

		invalidate();
	}

	public void addData(SNChartData data) {
		chartData.add(data);
		postInvalidate();
	}

	public void removeData() {
		chartData.clear();
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.setAntiAlias(true);

		int frameHeight = getHeight();
		int frameWidth = getWidth();
		float labelMargin = pxFromDp(30);
		// chartBottom equals frameHeight - MARGIN - labelMargin, the baseline y, and spaceY equals
		// chartVSpace, so axis labels match stack heights.
		float chartVSpace = frameHeight - 3 * MARGIN - labelMargin;
		float chartHSpace = frameWidth - MARGIN * 2;
		float chartLeft = MARGIN * 2;
		float chartRight = frameWidth;
		float chartTop = MARGIN * 2;
		float chartBottom = chartTop + chartVSpace;
		// Bar centers sit at chartLeft + (i + 1) * gap; e.g. 600px of width and 2 entries give gap
		// 200 and bars about 140px wide.
		float gap = chartHSpace / (chartData.size() + 1);
		float thickness = (int) (gap * 0.7);

		float spaceY = frameHeight - MARGIN * 2 - labelMargin - MARGIN;

		// Largest sum of segments over all entries; e.g. stacks {30, 60} and {100, 130} give 230,
		// rounded to ceil(230 / 50) * 50 = 250. An exact multiple of 50 is kept, and with no
		// entries max stays 0, so all axis labels read 0.
		float max = 0f;
		for (SNChartData data : chartData) {
			System.out.println("data.value = " + data.value);
			float total = 0;
			for(float segment:data.value){
				total = total + segment;
			}   
			if (total > max) {
				max = total;
			}
		}
		// Unrounded largest total, used below as every entry's target.
		float maxTotal = max;
		max = ((int) Math.ceil(max / 50f)) * 50;

		// Layout editor only: translucent green marks the plot area.
		if (isInEditMode()) {
			paint.setColor(0x2000FF00);
			canvas.drawRect(chartLeft, chartTop, chartRight, chartBottom, paint);
		}

		paint.setColor(0xFF444444);

		canvas.drawLine(MARGIN * 2, frameHeight - MARGIN - labelMargin,
				frameWidth, frameHeight - MARGIN - labelMargin, paint);

		for (int i = 0; i < chartData.size(); i++) {
			SNChartData data = chartData.get(i);

			float middle = chartLeft + (i + 1) * gap;

			// Label text is capped at 9dp and half the bar width, and centered on its widest line
			// below the axis.
			paintLabel.setTextSize(Math.min(pxFromDp(9), thickness / 2));
			drawText(canvas, data.label,
					middle - getTextWidth(data.label, paintLabel) / 2f,
					chartBottom + pxFromDp(5) + paintLabel.getTextSize(),
					paintLabel);

			if (i < chartData.size() - 1) {
				paint.setColor(0xFFACACAC);
			} else {
				paint.setColor(0xFF83B81A);
			}

			// Starts at the stack total so the first rectangle reaches the top of the whole stack.
			float remaining = 0;
			for(int x=0;x<data.value.length;x++){
				remaining += data.value[x];
			}
			System.out.println("Max Value:" + remaining);
			// stacked segments: each one is drawn from the remaining height down to the bottom
			for(int x=0;x<data.value.length;x++){
				// Every rectangle runs from the current top down to the axis and later ones paint
				// over its lower part, leaving segment 0 on top; e.g. {30, 60}, max 100,
				// chartVSpace 400 give tops 360px then 240px above the axis, so segment 0 shows a
				// 120px band.
				if(data.value[x]==0)continue;
				switch(x){
				case 0:
					paint.setColor(0xFFFFB400);
					break;
				case 1:
					paint.setColor(0xFFFF7E00);
					break;
				case 2:
					paint.setColor(0xFF94C920);
					break;
				case 3:
					paint.setColor(0xFFE11111);
					break;
				}
				
				canvas.drawRect(
						middle - thickness / 2f,
						chartTop + chartVSpace - chartVSpace * remaining / max,
						middle + thickness / 2f, chartBottom, paint);
				remaining -= data.value[x];
			}
			// Changes the caller's object: all targets become the largest total, so the marks and
			// connectors form one flat line labeled with that total.
			data.target =maxTotal;
			paint.setColor(0x88FF0000);

			paint.setStrokeWidth(2);

			float prevTargetX = 0;
			float prevTargetY = 0;

			float targetY = chartTop + chartVSpace - chartVSpace * data.target
					/ max;

			canvas.drawLine(middle - thickness / 2f, targetY, middle
					+ thickness / 2f, targetY, paint);
			

			// prevTargetX is the previous bar's center; the connector joins that bar's right edge
			// to this bar's left edge.
			if (i > 0) {
				prevTargetY = chartTop + chartVSpace
						- chartVSpace * chartData.get(i - 1).target / max;
				prevTargetX = chartLeft + ((i + 1) - 1) * gap;

				canvas.drawLine(prevTargetX + thickness / 2f, prevTargetY,
						middle - thickness / 2f, targetY, paint);
			}

			paint.setColor(0x44FF0000);
			paint.setStrokeWidth(1);

			paint.setColor(0x88FF0000);

			// Right-aligned 3dp inside the edge; adding half the negative ascent lifts the number
			// above the line.
			paint.setTextSize(pxFromDp(6));
			paint.setTextAlign(Paint.Align.RIGHT);

			// line from the bar to the target value at the right edge

			canvas.drawLine(MARGIN + middle - thickness / 2f, targetY, // start
																		// line
					chartRight - pxFromDp(3), targetY, // end line
					paint);
			canvas.drawText(
					String.format("%.0f", data.target), // target value
					chartRight - pxFromDp(3), // at the right edge
					targetY + paint.ascent() / 2, // on Y
					paint);

			paint.setTextSize(Math.min(pxFromDp(9), thickness / 2));
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setColor(0xFFFFFFFF);
			// Walks the stack again from its total so each label lands one text height below the
			// top of its own band, in white over the fill.
			remaining = 0;
			for(int x=0;x<data.value.length;x++){
				remaining += data.value[x];
			}
			for(int x=0;x<data.value.length;x++){
				// Segments of zero or less get no label and leave remaining unchanged.
				if(data.value[x] <=0 )continue;
				drawText(
						canvas,
						((int) data.value[x]) + "",
						middle,
						chartTop + chartVSpace * (1 - remaining / max) + paint.getTextSize(),
						paint);
				remaining -= data.value[x];
				Log.d("Chart Value", data.value[x] + "");
			}
			
			paint.setColor(0xFFFF0000);

			// The baseline equals chartBottom, so this red tick rises 5dp from the axis at the bar
			// center.
			canvas.drawLine(middle, chartBottom, middle, frameHeight - MARGIN
					- labelMargin - pxFromDp(5), paint);
		}

		paint.setColor(0xFF777777);
		paint.setTextAlign(Paint.Align.RIGHT);
		paint.setTextSize(pxFromDp(9));

		// Labels at 0, half and full max; (int) max / 2 is integer division, exact since max is a
		// multiple of 50.
		drawMajorIndicator(canvas, paint, "0",
				MARGIN * 2, frameHeight - MARGIN - labelMargin, paint);

		drawMajorIndicator(
				canvas,
				paint,
				"" + (int) max/2,
				MARGIN * 2,
				frameHeight - MARGIN - labelMargin
				- spaceY/2,
						paint);
		
		drawMajorIndicator(
				canvas,
				paint,
				"" + (int) max,
				MARGIN * 2,
				frameHeight - MARGIN - labelMargin
				- spaceY,
						paint);

		// Twenty evenly spaced minor ticks; the last one meets the max label.
		float minorGap = spaceY / 20;
		for (int i = 1; i <= 20; i++) {
			canvas.drawLine(MARGIN*2,
					frameHeight - MARGIN - labelMargin - i * minorGap,
					MARGIN*2 + pxFromDp(5),
					frameHeight - MARGIN - labelMargin - i * minorGap,
					paint);
		}
	}

	/**
	 * Right-aligned text 3dp left of the tick, centered on labelY via half the negative ascent,
	 * then a 10dp tick to the right.
	 */
	private void drawMajorIndicator(Canvas canvas, Paint paintText,
			String labelText, float labelX, float labelY, Paint paint) {
		canvas.drawText(labelText, labelX - pxFromDp(3), labelY
				- paintText.ascent() / 2, paintText);
		canvas.drawLine(labelX, labelY, labelX + pxFromDp(10), labelY, paint);
	}

	/**
	 * Draws lines at one x, moving y by 1.3 times ascent plus descent per line, which normally
	 * steps downward.
	 */
	private void drawText(Canvas c, String text, float x, float y, Paint paint) {

		for (String line : text.split("\n")) {
			c.drawText(line, x, y, paint);
			y -= 1.3 * (paint.ascent() + paint.descent());
		}

	}

	/**
	 * Widest line's width, for centering multi-line labels; an empty string gives 0.
	 */
	private float getTextWidth(String text, Paint paint) {
		float width = 0;

		for (String line : text.split("\n")) {
			float textWidth = paint.measureText(line);

			if (width < textWidth) {
				width = textWidth;
			}
		}

		return width;
	}

	/**
	 * y is the bottom edge; the rectangle grows height pixels upward.
	 */
	private void drawRect(Canvas c, float x, float y, float width,
			float height, Paint paint) {
		c.drawRect(x, y - height, x + width, y, paint);
	}

	/**
	 * Inverse of pxFromDp.
	 */
	private float dpFromPx(float px) {
		return px / getContext().getResources().getDisplayMetrics().density;
	}

	/**
	 * Multiplies dp by display density, e.g. 10dp at density 2 is 20px.
	 */
	private float pxFromDp(float dp) {
		return dp * getContext().getResources().getDisplayMetrics().density;
	}
}
