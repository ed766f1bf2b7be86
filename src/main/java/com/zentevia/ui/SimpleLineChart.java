package com.zentevia.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Simple line chart view.
 *
 * Example for DATA:
 * SimpleLineChart mSimpleLineChart = (SimpleLineChart)findViewById(R.id.simpleLinechart);
 * mSimpleLineChart.add("0.1", "5");
 * mSimpleLineChart.add("0.2", "7");
 *
 * */

public class SimpleLineChart extends View{
	
	ArrayList<Data> datas;
	
	Paint paint = new Paint();
	
	Paint dashedPaint = new Paint();
	
	int MARGIN = 50;
	
	
	public SimpleLineChart(Context context){
		super(context);
		
		init();
	}
	
	public SimpleLineChart(Context context, AttributeSet attrs){
		super(context, attrs);	
		
		init();
	}
	
	public SimpleLineChart(Context context, AttributeSet attrs,int defStyle){
		super(context, attrs, defStyle);		
		
		init();
	}
	
	/**
	 * Values are kept as text and parsed at draw time. Nothing triggers a redraw here.
	 */
	public void add(String x, String y){
		datas.add(new Data(x, y));
	}
	
	private class Data{	
		
		Data(double x, double y){
			this.x = x + "";
			this.y = y + "";
		}
		
		Data(String x, String y){
			this.x = x;
			this.y = y;
		}
		
		String x;
		String y;
	}
	
	private void init(){		
		datas = new ArrayList<Data>();			
		
		paint.setColor(Color.BLACK);
		paint.setAntiAlias(true);
		
		dashedPaint.setColor(Color.BLACK);
		dashedPaint.setStyle(Paint.Style.STROKE);
		dashedPaint.setPathEffect(new DashPathEffect(new float[]{10,20}, 0));
	}
	
	@Override
	public void onDraw(Canvas canvas){	
		
		//draw axis
		//vertical line
		canvas.drawLine(MARGIN +0f, 0f, MARGIN +0f, getHeight() - MARGIN, paint);
		//horizontal line		
		canvas.drawLine(MARGIN +0f, getHeight() - MARGIN, getWidth(), getHeight() - MARGIN, paint);
		
		drawData(canvas);
	}
	
	void drawData(Canvas canvas){		
				
		ArrayList<Double> y_values = new ArrayList<Double>();
		
		ArrayList<Data> latestDatas = new ArrayList<Data>();
		
		//Resize Data: keep only the last 5 entries
		if(datas.size() < 5){
			latestDatas = datas;
		}
		else{
			for(int j=datas.size() - 5; j<datas.size(); j++){
				latestDatas.add(datas.get(j));
			}
		}
		
		if(latestDatas.size() > 0){
			// Integer division, so the x gap rounds down. With width 550 and 5 entries, each step
			// is 100 pixels.
			int GAP_X = (getWidth() - MARGIN) / latestDatas.size();
			int GAP_Y = (getHeight()- MARGIN) / 5;
			
			//x values			
			for(int i=0; i<latestDatas.size(); i++){						
				canvas.drawText(latestDatas.get(i).x, i*GAP_X + MARGIN, getHeight(), paint);	
				
				// The y strings must parse as numbers, or drawing throws NumberFormatException.
				y_values.add(Double.parseDouble(latestDatas.get(i).y));		
			}		
			
			//sort
			Collections.sort(y_values, new Comparator<Double>() {
			    @Override
			    public int compare(Double p1, Double p2) {
			        return p1.compareTo(p2);
			    }
			});
			
			//y max min
			Double Y_MIN = y_values.get(0);
			Double Y_MAX = y_values.get( y_values.size()-1);
			
			// The range is split into four equal steps. With min 5 and max 7, k is 0.5 and the
			// labels read 5.5, 6.0 and 6.5.
			double k = (Y_MAX-Y_MIN)/4.0; 
			Double Y1 = Y_MIN + 1.0 * k;
			Double Y2 = Y_MIN + 2.0 * k;
			Double Y3 = Y_MIN + 3.0 * k;
			
			// y values
			
			//max
			canvas.drawText(Y_MAX+"", 0, getHeight() - (GAP_Y*4 + MARGIN), paint);
			
			// When k is 0 all values are equal, so only the top label is drawn.
			if(k!=0){
				//min
				canvas.drawText(Y_MIN+"", 0, getHeight() - (GAP_Y*0 + MARGIN), paint);				
				
				canvas.drawText(Y1+"", 0, getHeight() - (GAP_Y*1 + MARGIN), paint);
				canvas.drawText(Y2+"", 0, getHeight() - (GAP_Y*2 + MARGIN), paint);
				canvas.drawText(Y3+"", 0, getHeight() - (GAP_Y*3 + MARGIN), paint);
			}		
			
			//grid lines
			for(int i=0; i<5; i++){		
				
				if(k!=0){
					//horizontal
					canvas.drawLine(0f+MARGIN, getHeight() - (i*GAP_Y + MARGIN), getWidth(), getHeight() - (i*GAP_Y + MARGIN), dashedPaint);
				}
				
				//vertical
				canvas.drawLine(i*GAP_X + MARGIN, 0f, i*GAP_X + MARGIN, getHeight()-MARGIN, dashedPaint);		
			}		
			
			if(k == 0){
				//horizontal
				canvas.drawLine(0f+MARGIN, getHeight() - (GAP_Y*4 + MARGIN), getWidth(), getHeight() - (GAP_Y*4 + MARGIN), dashedPaint);			
			}
			
			//data plot
			for(int i=0; i<latestDatas.size()-1; i++){
				float x = i*GAP_X + MARGIN;
				float x1 = (i+1)*GAP_X + MARGIN;
				
				// Each point maps to height - MARGIN - (value - min)/(max - min) * 4 * GAP_Y, so
				// min sits on the axis and max on the top grid line. With min 5, max 7 and value
				// 6, the point is 2 grid rows up. When all values are equal the points sit on the
				// top line, beside the max label.
				float y = getHeight() - (float)((Float.parseFloat(latestDatas.get(i).y) - Y_MIN)/ (Y_MAX-Y_MIN)) * 4 * GAP_Y - MARGIN;
				float y1 = getHeight() - (float)((Float.parseFloat(latestDatas.get(i+1).y) - Y_MIN)/ (Y_MAX-Y_MIN)) * 4 * GAP_Y - MARGIN;
				if(k == 0){
					y = y1 = getHeight() - (GAP_Y*4 + MARGIN);
				}
				
				canvas.drawLine(x, y, x1, y1, paint);
			}
		}
	}
	

}
