/*
 * Draws a fixed gray arc, always 288 degrees starting at 126 degrees, in a constant 300 by 280 box
 * regardless of screen width or constructor arguments.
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
import android.view.View;

import cn.obbevel.app.utils.ScreenUtils;

public class CircleViewGResult extends View {
	
	int value = 100;
	RectF area;
	int width;
	Paint paint,textpaint;
	LinearGradient shader;
	int cgtop,cgbottom;
		
	public CircleViewGResult(Context context,int top,int bottom) {
		super(context);
		cgbottom = bottom;
		cgtop = top;
		width = ScreenUtils.getScreenWidth(context);
		init();
	}
	
	public CircleViewGResult(Context context, AttributeSet attrs) {
		super(context, attrs);width = ScreenUtils.getScreenWidth(context);
		init();
	}

	public CircleViewGResult(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
		width = ScreenUtils.getScreenWidth(context);
		init();
	}
	
	/**设置进度
	 * @param value
	 */
	public void setProgress(int value){
		// Stores value and redraws, but the sweep in onDraw does not depend on it.
		this.value = value;
		invalidate();
	}
	
	public void init(){
		paint = new Paint();
		paint.setStrokeWidth(55.0f);
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);
		// Alpha 200 keeps the arc partly see-through, and both shader colours are gray, so the
		// stroke is a flat gray.
		paint.setAlpha(200);
		
		textpaint = new Paint();
		textpaint.setTextSize(100f);
		textpaint.setColor(Color.WHITE);
		
		int left,right,top,bottom;
		left = 210;
		right = 510;
		top = 100;
		bottom = 380;
		area = new RectF(left,top, right, bottom);
		shader = new LinearGradient(0, 0, 400,0,
		new int[] {Color.GRAY, Color.GRAY },
		null, Shader.TileMode.CLAMP);
		paint.setShader(shader);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.TRANSPARENT);
		// 288 degrees matches the sweep CircleView reaches at value 100, leaving a 72 degree gap
		// at the bottom.
		int sweepAngle = 288;
		canvas.drawArc(area, 126, sweepAngle, false, paint);
		canvas.drawText("", 180, 290, textpaint);
	}

}
