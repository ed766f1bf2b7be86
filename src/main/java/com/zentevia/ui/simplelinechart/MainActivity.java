/*
 * Inflates the main layout, looks up three column chart views by id and gives each a fixed series
 * of labelled ChartData entries; the third chart gets both series, six entries in all.
 */
package com.zentevia.ui.simplelinechart;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

import com.zentevia.ui.ChartData;
import com.zentevia.ui.ProductColumnChart;

public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before findViewById, or the lookups below return null and addData throws.
		setContentView(R.layout.activity_main);
		
		ProductColumnChart slc1 = (ProductColumnChart)findViewById(R.id.slc1);		
		slc1.addData(new ChartData("Jan\n2014",80f, 1f,4));
		slc1.addData(new ChartData("Feb\n2014",110f,2f,4));
		slc1.addData(new ChartData("Mar\n2014",90f,1f,2));
		
		ProductColumnChart slc2 = (ProductColumnChart)findViewById(R.id.slc2);		
		slc2.addData(new ChartData("Sep\n2014",180f, 1f,4));
		slc2.addData(new ChartData("Oct\n2014",210f,1f,4));
		slc2.addData(new ChartData("Nov\n2014",90f,1f,2));
		
		ProductColumnChart slc3 = (ProductColumnChart)findViewById(R.id.slc3);		
		slc3.addData(new ChartData("Jan\n2014",80f, 1f,4));
		slc3.addData(new ChartData("Feb\n2014",110f,1f,4));
		slc3.addData(new ChartData("Mar\n2014",90f,1f,2));
		
		// These repeat the second chart's entries, appended after the first chart's three.
		slc3.addData(new ChartData("Sep\n2014",180f, 1f,4));
		slc3.addData(new ChartData("Oct\n2014",210f,1f,4));
		slc3.addData(new ChartData("Nov\n2014",90f,1f,2));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		// Returning true lets the inflated menu be shown.
		return true;
	}

}
