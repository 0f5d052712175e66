/*
 * Works like CircleView but with smaller boxes: setProgress stores a value, and onDraw turns it
 * into an arc of up to 288 degrees from 126 degrees with a gradient stroke.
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

public class CircleViewResult extends View {
	
	int value = 100;
	RectF area;
	int width;
	Paint paint,textpaint;
	LinearGradient shader;
		
	public CircleViewResult(Context context) {
		super(context);
		width = ScreenUtils.getScreenWidth(context);
		init();
	}

	public CircleViewResult(Context context, AttributeSet attrs) {
		super(context, attrs);width = ScreenUtils.getScreenWidth(context);
		init();
	}

	public CircleViewResult(Context context, AttributeSet attrs,int defStyle) {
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
		// A 720 px screen gets a fixed 300 by 280 oval from x 210 to 510; other widths get a 500
		// px square centred horizontally, starting 150 px from the top.
		if(width == 720)
		{
			left = 210;
			right = 510;
			top = 100;
			bottom = 380;
		}
		else
		{
			top = 150;
			bottom = 650;
			left = (width-500)/2;
			right = left+500;
		}
			
		area = new RectF(left,top, right, bottom);
		// The gradient spans x 0 to 400 in canvas pixels; on the wider layout, the part of the
		// ring past x 400 takes the end colour through CLAMP.
		shader = new LinearGradient(0, 0, 400,0,
		new int[] {getResources().getColor(R.color.qita), getResources().getColor(R.color.yellow) },
		null, Shader.TileMode.CLAMP);
		paint.setShader(shader);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.TRANSPARENT);
		Log.i(getClass().getSimpleName(), "value:"+value);
		// Each unit is 2.88 degrees, so 100 gives 288 and 25 gives 72. The value is not clamped,
		// so anything above 125 reaches 360 and the whole oval is drawn.
		int sweepAngle = (int)(360.0*value*0.8/100);
		canvas.drawArc(area, 126, sweepAngle, false, paint);
		canvas.drawText("", 180, 290, textpaint);
	}

}
