/*
 * A ring progress gauge: init sizes an oval from the screen width and builds a gradient stroke,
 * setProgress stores a value and redraws, and onDraw turns that value into an arc.
 */
package cn.obbevel.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import cn.obbevel.app.utils.ScreenUtils;
import cn.obbevel.main.R;

public class CircleView extends View {
	
	int value = 100;
	RectF area;
	int width;
	Paint paint,textpaint;
	LinearGradient shader;
	
	public CircleView(Context context) {
		super(context);
		width = ScreenUtils.getScreenWidth(context);
		init();
	}

	public CircleView(Context context, AttributeSet attrs) {
		super(context, attrs);width = ScreenUtils.getScreenWidth(context);
		init();
	}

	public CircleView(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
		width = ScreenUtils.getScreenWidth(context);
		init();
	}
	
	/**设置进度
	 * @param value
	 */
	public void setProgress(int value){
		this.value = value;
		invalidate();
	}
	
	public void init(){
		paint = new Paint();
		paint.setStrokeWidth(55.0f);
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);
		
		textpaint = new Paint();
		textpaint.setTextSize(100f);
		textpaint.setColor(Color.WHITE);
		
		int left,right,top,bottom;
		// A 720 px width gets a fixed 400 by 600 oval starting at x 162; other widths get a 500 px
		// square centred horizontally, for example x 290 to 790 at 1080 px.
		if(width == 720)
		{
			left = width/5+18;
			right = left+400;
			top = 150;
			bottom = 750;
		}
		else
		{
			top = 230;
			bottom = 730;
			left = (width-500)/2;
			right = left+500;
		}
			
		area = new RectF(left,top, right, bottom);
		shader = new LinearGradient(0, 0, 400,0,
		new int[] {getResources().getColor(R.color.qita), getResources().getColor(R.color.yellow) },
		null, Shader.TileMode.CLAMP);
		paint.setShader(shader);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.TRANSPARENT);
		Log.i(getClass().getSimpleName(), "value:"+value);
		// Each unit is 2.88 degrees: 100 gives 288, running from 126 to 414 (that is, 54), which
		// leaves a 72 degree gap centred on the bottom. 50 gives 144, and values are not clamped.
		int sweepAngle = (int)(360.0*value*0.8/100);
		canvas.drawArc(area, 126, sweepAngle, false, paint);
		canvas.drawText("", 180, 290, textpaint);
	}

}
