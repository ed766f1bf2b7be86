/*
 * Draws a column chart as a custom View, with one bar per ChartData, a red target line linking the
 * bars, labels, four week blocks under each bar and a left axis with ticks. addData and removeData
 * change the shared Vector and call postInvalidate, and onDraw then rebuilds the whole layout from
 * the current size and data. One vertical scale, the largest value or target padded and rounded to
 * a multiple of 50, serves bars, targets and axis labels alike. In the layout editor the view
 * fills itself with sample entries and skips loading the font asset.
 */
package com.zentevia.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import java.util.Vector;

public class ProductColumnChart extends View {
	/**
	 * Field initializers run after the View superclass constructor, so getContext() is usable
	 * here; at density 2 this is 20px.
	 */
	float MARGIN = pxFromDp(10);
	/**
	 * Entries in left-to-right draw order; the last one is the highlighted bar.
	 */
	private Vector<ChartData> chartData;
	private Paint paint;
	private Paint paintLabel;

	public ProductColumnChart(Context context) {
		super(context);
		init();
	}

	public ProductColumnChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ProductColumnChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Called by every constructor, so the list exists before addData can be called; the label
	 * typeface is loaded from assets only outside edit mode.
	 */
	private void init() {
		chartData = new Vector<ChartData>();

		if (isInEditMode()) {
			chartData.add(new ChartData("Sep\n2014", 30, 50, 4));
			chartData.add(new ChartData("Oct\n2014", 60, 100, 4));
			chartData.add(new ChartData("Nov\n2014", 90, 150, 4));
			chartData.add(new ChartData("Nov\n2014", 120, 30, 4));
			chartData.add(new ChartData("Nov\n2014", 150, 170, 4));
			chartData.add(new ChartData("Nov\n2014", 180, 110, 4));
			chartData.add(new ChartData("Nov\n2014", 190, 200, 2));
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

	public void addData(ChartData data) {
		chartData.add(data);
		postInvalidate();
	}

	public void removeData() {
		chartData.clear();
		postInvalidate();
	}

	/**
	 * Recomputes all geometry from getHeight and getWidth on each draw, so size changes need no
	 * cached state.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.setAntiAlias(true);

		int frameHeight = getHeight();
		int frameWidth = getWidth();
		float labelMargin = pxFromDp(30);
		// chartBottom works out to frameHeight - MARGIN - labelMargin, the same y as the baseline,
		// so bars stand on the axis; spaceY has the same value as chartVSpace, which keeps axis
		// labels aligned with bar heights.
		float chartVSpace = frameHeight - 3 * MARGIN - labelMargin;
		float chartHSpace = frameWidth - MARGIN * 2;
		float chartLeft = MARGIN * 2;
		float chartRight = frameWidth;
		float chartTop = MARGIN * 2;
		float chartBottom = chartTop + chartVSpace;
		// n bars split the width into n + 1 gaps with centers at chartLeft + (i + 1) * gap; e.g.
		// chartHSpace 600 with 2 entries gives gap 200 and bars about 140px wide, truncated to
		// whole pixels.
		float gap = chartHSpace / (chartData.size() + 1);
		float thickness = (int) (gap * 0.7);

		float spaceY = frameHeight - MARGIN * 2 - labelMargin - MARGIN;

		float max = 0f;
		for (ChartData data : chartData) {
			System.out.println("data.value = " + data.value);
			// Whenever either number beats the running max, the larger of the two replaces it, so
			// the loop ends at the maximum over all values and targets.
			if (data.value > max || data.target > max) {
				max = Math.max(data.value, data.target);
			}
		}

		// Pads and rounds up so the tallest element sits below the top: 200 becomes 250, then
		// ceil(275 / 50) * 50 = 300; with no entries 0 ends as 100.
		max += 50;
		max = ((int) Math.ceil((max + 25) / 50f)) * 50;

		// Layout editor only: a translucent green fill shows the plot area.
		if (isInEditMode()) {
			paint.setColor(0x2000FF00);
			canvas.drawRect(chartLeft, chartTop, chartRight, chartBottom, paint);
		}

		paint.setColor(0xFF444444);

		canvas.drawLine(MARGIN * 2, frameHeight - MARGIN - labelMargin,
				frameWidth, frameHeight - MARGIN - labelMargin, paint);

		for (int i = 0; i < chartData.size(); i++) {
			ChartData data = chartData.get(i);

			float middle = chartLeft + (i + 1) * gap;

			// Text size is capped at 9dp and at half the bar width; the label is centered by its
			// widest line, with its first baseline 5dp plus one text height below the axis.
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

			// Bar height is value / max of chartVSpace above chartBottom; e.g. value 150, max 300
			// and chartVSpace 400 put the top 200px above the axis.
			canvas.drawRect(
					middle - thickness / 2f,
					chartTop + chartVSpace - chartVSpace * data.value / max,
					middle + thickness / 2f, chartBottom, paint);

			paint.setColor(0x88FF0000);

			paint.setStrokeWidth(2);

			float prevTargetX = 0;
			float prevTargetY = 0;

			// Target uses the same scale as the bars and is marked by a short segment across the
			// bar width.
			float targetY = chartTop + chartVSpace - chartVSpace * data.target
					/ max;

			canvas.drawLine(middle - thickness / 2f, targetY, middle
					+ thickness / 2f, targetY, paint);

			// prevTargetX is the previous bar's center, so the connector runs from that bar's
			// right edge at its target to this bar's left edge at this target.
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

			// Right alignment makes the number end 3dp inside the right edge; adding the negative
			// ascent / 2 raises its baseline above the line.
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

			// Value is centered over the bar, its first baseline 3dp plus one text height above
			// the bar top, with the unit line drawn after it by drawText.
			paint.setTextSize(Math.min(pxFromDp(9), thickness / 2));
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setColor(0xFF8C8C8C);
			drawText(
					canvas,
					((int) data.value) + "\nunit",
					middle,
					chartTop + chartVSpace * (1 - data.value / max) - paint.getTextSize()
					- pxFromDp(3), paint);

			// Four blocks, each a quarter of the bar wide and 5dp tall, span the bar width just
			// below the axis; block k turns a deeper green when weeks > k and grey otherwise, so
			// weeks 2 lights the first two.
			if (data.weeks > 0)
				paint.setColor(0xFFD6F168);
			else
				paint.setColor(0xFFACACAC);

			drawRect(canvas, middle - thickness / 4f * 2,
					chartBottom + pxFromDp(5) + pxFromDp(1), thickness / 4f, pxFromDp(5),
					paint);

			if (data.weeks > 1)
				paint.setColor(0xFFBBE439);
			else
				paint.setColor(0xFFACACAC);

			drawRect(canvas, middle - thickness / 4f,
					chartBottom + pxFromDp(5) + pxFromDp(1), thickness / 4f, pxFromDp(5),
					paint);

			if (data.weeks > 2)
				paint.setColor(0xFF9FCE2C);
			else
				paint.setColor(0xFFACACAC);

			drawRect(canvas, middle, chartBottom + pxFromDp(5) + pxFromDp(1),
					thickness / 4f, pxFromDp(5), paint);

			if (data.weeks > 3)
				paint.setColor(0xFF83B81A);
			else
				paint.setColor(0xFFACACAC);

			drawRect(canvas, middle + thickness / 4f,
					chartBottom + pxFromDp(5) + pxFromDp(1), thickness / 4f, pxFromDp(5),
					paint);

			paint.setColor(0xFFFF0000);

			// Because chartBottom equals the baseline y, this red tick rises 5dp from the axis at
			// the bar center.
			canvas.drawLine(middle, chartBottom, middle, frameHeight - MARGIN
					- labelMargin - pxFromDp(5), paint);
		}

		paint.setColor(0xFF777777);
		paint.setTextAlign(Paint.Align.RIGHT);
		paint.setTextSize(pxFromDp(9));

		// Labels at 0, half and full max; the int cast applies before / 2, which stays exact
		// because max is a multiple of 50, e.g. 300 gives 150.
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

		// Twenty equal steps over spaceY; the last tick lands on the max label.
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
	 * Text goes 3dp left of labelX, aligned by the caller's paint (RIGHT here), and is centered on
	 * labelY by subtracting half the negative ascent; a 10dp tick extends to the right.
	 */
	private void drawMajorIndicator(Canvas canvas, Paint paintText,
			String labelText, float labelX, float labelY, Paint paint) {
		canvas.drawText(labelText, labelX - pxFromDp(3), labelY
				- paintText.ascent() / 2, paintText);
		canvas.drawLine(labelX, labelY, labelX + pxFromDp(10), labelY, paint);
	}

	/**
	 * Each newline-separated line is drawn at the same x; y moves by 1.3 times ascent plus
	 * descent, and since ascent is negative this normally moves the next line down.
	 */
	private void drawText(Canvas c, String text, float x, float y, Paint paint) {

		for (String line : text.split("\n")) {
			c.drawText(line, x, y, paint);
			y -= 1.3 * (paint.ascent() + paint.descent());
		}

	}

	/**
	 * Width of the widest line, used to center multi-line labels; an empty string measures 0.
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
	 * y is the bottom edge; the rectangle extends height pixels upward from it.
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
	 * Scales dp by display density; at density 2, 10dp gives 20px.
	 */
	private float pxFromDp(float dp) {
		return dp * getContext().getResources().getDisplayMetrics().density;
	}
}
