/*
 * Draws one dashed black line from a fixed start point to an end point that setToXY can move, all
 * in this view's pixel coordinates.
 */
package cn.obbevel.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.view.View;

public class DashedView extends View {

	private Paint paint;   
	private Path path;
	private int startX ;
	private int startY ;
	private float toX ;
	private float toY ;

	public DashedView(Context context, int x,int y,int to_x,int  to_y) {
		super(context);
		startX = x;
		startY = y;
		toX = to_x;
		toY = to_y;		
		paint = new Paint();
		path = new Path();
		//设置paint的  style 为STROKE：空心
		paint.setStyle(Paint.Style.STROKE);
		//设置paint的外框宽度
		paint.setStrokeWidth(5);
		//设置paint的颜色
		paint.setColor(Color.BLACK);	
		init();
	}
	
	void init(){
		path.reset();
		path.moveTo(startX, startY);
		path.lineTo(toX, toY);
			
		// This gives 5 px dashes and 5 px gaps, drawn with the 5 px stroke.
		PathEffect effects = new DashPathEffect(new float[]{5,5,5,5},1);   
		paint.setPathEffect(effects);
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawPath(path, paint);
	}
	
	public void setToXY(float x,float y)
	{
		toX = x;
		toY = y;
		// The path is rebuilt from the fixed start before invalidating, because onDraw only draws
		// the stored path.
		init();
		invalidate();
	}
	
}
