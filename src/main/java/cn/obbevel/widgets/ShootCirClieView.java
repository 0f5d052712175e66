/*
 * Draws a stroked gradient arc whose length follows a 0–100 progress value, leaving a gap centred
 * at the bottom. The vertical bounds come only from the (Context, int, int) constructor and the
 * horizontal ones from the screen width. init() rebuilds the paints, bounds and shader on each
 * onDraw, and setProgress stores the value and redraws.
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
import cn.obbevel.main.R;

public class ShootCirClieView extends View{

	Paint paint, textpaint;
	RectF area;
	LinearGradient shader;
	int value = 100;
	int cgbottom,cgtop,width;

	public ShootCirClieView(Context context,int top,int bottom) {
		super(context);
		this.cgbottom = bottom;
		this.cgtop = top;
		width = ScreenUtils.getScreenWidth(context);
	}
	
	public ShootCirClieView(Context context, AttributeSet attrs) {
		super(context, attrs);
		width = ScreenUtils.getScreenWidth(context);
	}

	public ShootCirClieView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		width = ScreenUtils.getScreenWidth(context);
	}
	
	public void setProgress(int value){
		this.value = value;
		this.invalidate();
	}
	
	public void init(){
		paint = new Paint();
		paint.setStrokeWidth(55);
		paint.setColor(0xffffffff);
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);
		paint.setAlpha(200);
		
		textpaint = new Paint();
		textpaint.setTextSize(100);
		textpaint.setColor(0xffffffff);
		
		int size = 400;
		int left,right;
		// At 720 px the arc is 400 wide starting at left=162. Otherwise it is 500 wide and centred,
		// e.g. a width of 1080 gives 290..790.
		if(width==720){
			left = width/5+18;
			right = left+size;
		}else{
			left = (width-500)/2;
			right = left+500;
		}
		area = new RectF(left, cgtop, right,cgbottom);
		
		// The gradient spans x 0 to 400 in canvas coordinates; CLAMP keeps the second colour
		// everywhere right of 400.
		shader = new LinearGradient(0, 0, 400, 0, 
				new int[]{getResources().getColor(R.color.qita),getResources().getColor(R.color.yellow)}, 
				null, Shader.TileMode.CLAMP);
		paint.setShader(shader);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		init();
		canvas.drawColor(Color.TRANSPARENT);
		// 100 gives 288 degrees, from 126 round to 54, leaving a 72 degree gap centred at 90 (the
		// bottom). 50 gives 144, and the int cast drops fractions, so 1 gives 2.
		double sweepAngle = 360.0*this.value*0.8/100;
		canvas.drawArc(area, 126, (int)sweepAngle, false, paint);
		canvas.drawText("", 180, 110+180, textpaint);
	}

}
