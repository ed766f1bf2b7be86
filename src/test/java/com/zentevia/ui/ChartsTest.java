/*
 * Robolectric tests of the chart views. Most tests lay a chart out at a fixed size and draw it
 * onto a Canvas subclass that records the strings passed to drawText, or the lines passed to
 * drawLine, instead of painting them. They then compare the recorded axis and data labels with
 * expected lists. The sample-screen test instead renders each chart into a real bitmap and counts
 * pixels of two colours.
 */
package com.zentevia.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.Menu;
import android.view.View;

import com.zentevia.ui.simplelinechart.MainActivity;
import com.zentevia.ui.simplelinechart.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ChartsTest {

	/** Lays the view out at w x h and returns the texts its drawing writes, in order. */
	public static List<String> drawnTexts(View v, int w, int h) {
		final List<String> texts = new ArrayList<String>();
		// EXACTLY specs force the measured size to w x h whatever the view asks for. Measure and
		// layout must come before draw so the view has a width and height to draw into.
		v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, w, h);
		v.draw(new Canvas(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.add(text);
			}
		});
		return texts;
	}

	static List<String> axis(List<String> texts) {
		// Returns the last three drawn texts, which the tests treat as the axis labels. With fewer
		// than three texts, subList gets a negative start and throws IndexOutOfBoundsException.
		return texts.subList(texts.size() - 3, texts.size());
	}

	static int count(Bitmap b, int color) {
		int n = 0;
		for (int x = 0; x < b.getWidth(); x++) {
			for (int y = 0; y < b.getHeight(); y++) {
				// Counts only pixels whose ARGB value matches exactly, alpha included.
				n += b.getPixel(x, y) == color ? 1 : 0;
			}
		}
		return n;
	}

	/**
	 * NATIVE graphics mode makes the bitmap hold really rendered pixels, which the colour counts
	 * need. Each chart's size comes from the activity's layout after setup().
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void sampleScreenDrawsThreeChartsWithMenu() {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		for (int id : new int[] { R.id.slc1, R.id.slc2, R.id.slc3 }) {
			View chart = a.findViewById(id);
			assertTrue(chart instanceof ProductColumnChart);
			Bitmap b = Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888);
			chart.draw(new Canvas(b));
			assertTrue(count(b, 0xFFACACAC) > 0);
			assertTrue(count(b, 0xFF83B81A) > 0);
		}
		Menu menu = new RoboMenu(a);
		assertTrue(a.onCreateOptionsMenu(menu));
		assertEquals("Pengaturan", menu.findItem(R.id.action_settings).getTitle().toString());
	}

	@Test
	public void productChartScaleRoundsPeakWithHeadroom() {
		ProductColumnChart chart = new ProductColumnChart(RuntimeEnvironment.getApplication());
		// An empty chart still draws the axis 0, 50, 100. A peak of 120 moves it to 0, 100, 200.
		assertEquals(Arrays.asList("0", "50", "100"), axis(drawnTexts(chart, 480, 300)));
		chart.addData(new ChartData("Jan", 120, 30, 4));
		List<String> texts = drawnTexts(chart, 480, 300);
		assertEquals(Arrays.asList("0", "100", "200"), axis(texts));
		assertTrue(texts.containsAll(Arrays.asList("Jan", "120", "unit", "30")));
		// After removeData the axis follows the Feb entry, whose values 30 and 160 give 0, 125,
		// 250.
		chart.removeData();
		chart.addData(new ChartData("Feb", 30, 160, 2));
		assertEquals(Arrays.asList("0", "125", "250"), axis(drawnTexts(chart, 480, 300)));
	}

	@Test
	public void snChartScaleIsLargestStackRoundedUp() {
		SNColumnChart chart = new SNColumnChart(RuntimeEnvironment.getApplication());
		// The Oct stack 10+20+30+40 sums to 100, giving a top of 100. The Nov stack 150+40 sums to
		// 190 and lifts the top to 200.
		chart.addData(new SNChartData("Oct", new float[] { 10, 20, 30, 40 }, 0, 1));
		List<String> texts = drawnTexts(chart, 480, 300);
		assertEquals(Arrays.asList("0", "50", "100"), axis(texts));
		assertTrue(texts.containsAll(Arrays.asList("Oct", "10", "20", "30", "40")));
		chart.addData(new SNChartData("Nov", new float[] { 150, 40, 0, 0 }, 0, 1));
		texts = drawnTexts(chart, 480, 300);
		assertEquals(Arrays.asList("0", "100", "200"), axis(texts));
	}

	@Test
	public void lineChartLabelsSpanTheLastFiveValues() {
		SimpleLineChart chart = new SimpleLineChart(RuntimeEnvironment.getApplication());
		String[] ys = { "1", "9", "7", "5", "6", "7" };
		for (int i = 0; i < ys.length; i++) {
			chart.add("x" + i, ys[i]);
		}
		// Six points are added, but only the last five x labels (x1 to x5) are drawn, followed by
		// the y labels in exactly this order.
		assertEquals(Arrays.asList("x1", "x2", "x3", "x4", "x5", "9.0", "5.0", "6.0", "7.0", "8.0"), drawnTexts(chart, 550, 300));

		chart = new SimpleLineChart(RuntimeEnvironment.getApplication());
		chart.add("a", "3");
		chart.add("b", "3");
		// Two equal values produce a single y label.
		assertEquals(Arrays.asList("a", "b", "3.0"), drawnTexts(chart, 550, 300));
		final List<String> lines = new ArrayList<String>();
		// Draws again without a new measure or layout, reusing the 550 x 300 size set by
		// drawnTexts. drawLine is recorded instead of painted.
		chart.draw(new Canvas(Bitmap.createBitmap(550, 300, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawLine(float x0, float y0, float x1, float y1, Paint paint) {
				lines.add(x0 + "," + y0 + "," + x1 + "," + y1);
			}
		});
		// The last line drawn is horizontal at y 50, running from x 50 to x 300.
		assertEquals("50.0,50.0,300.0,50.0", lines.get(lines.size() - 1));
	}
}
