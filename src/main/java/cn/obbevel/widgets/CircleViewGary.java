/*
 * Draws a fixed gray 288 degree arc whose vertical extent comes from the constructor and whose
 * horizontal placement follows the screen width, as in CircleView.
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

public class CircleViewGary extends View {
	
	int value = 100;
	RectF area;
	int width;
	Paint paint,textpaint;
	LinearGradient shader;
	int cgtop,cgbottom;
		
	/**
	 * Only this constructor sets cgtop and cgbottom; the XML constructors leave both at 0, which
	 * gives an oval of zero height.
	 */
	public CircleViewGary(Context context,int top,int bottom) {
		super(context);
		cgbottom = bottom;
		cgtop = top;
		width = ScreenUtils.getScreenWidth(context);
		init();
	}
	
	public CircleViewGary(Context context, AttributeSet attrs) {
		super(context, attrs);width = ScreenUtils.getScreenWidth(context);
		init();
	}

	public CircleViewGary(Context context, AttributeSet attrs,int defStyle) {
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
		paint.setAlpha(200);
		
		textpaint = new Paint();
		textpaint.setTextSize(100f);
		textpaint.setColor(Color.WHITE);
		
		int left,right,top,bottom;
		// A 720 px width gets a 400 px wide oval from x 162; other widths get 500 px centred, for
		// example 290 to 790 at 1080 px.
		if(width == 720)
		{
			left = width/5+18;
			right = left+400;
			top = cgtop;
			bottom = cgbottom;
		}
		else
		{
			top = cgtop;
			bottom = cgbottom;
			left = (width-500)/2;
			right = left+500;
		}
			
		area = new RectF(left,top, right, bottom);
		shader = new LinearGradient(0, 0, 400,0,
		new int[] {Color.GRAY, Color.GRAY },
		null, Shader.TileMode.CLAMP);
		paint.setShader(shader);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.TRANSPARENT);
		// The sweep is fixed, so setProgress only triggers a redraw of the same arc.
		int sweepAngle = 288;
		canvas.drawArc(area, 126, sweepAngle, false, paint);
		canvas.drawText("", 180, 290, textpaint);
	}

}
