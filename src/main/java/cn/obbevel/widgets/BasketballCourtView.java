/*
 * Draws half a basketball court scaled to the screen width, with the baseline band at the top and
 * the half-court line at the bottom. The constructor converts millimetre measurements into a
 * pixels-per-millimetre factor and precomputes the rim centre and two default shot points in view
 * pixels. init builds the paints that onDraw reuses and restyles on each draw. isPointLessThanN_M
 * measures a view point against the rim centre using the same factor.
 */
package cn.obbevel.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.RectF;
import android.view.View;

public class BasketballCourtView extends View{
	
	private float mStartX;
	private float mStartY;
	private int mColor = Color.rgb(25, 25, 25);
	private Paint mPaint;
	private Paint mPaintFill;
	private RectF mRectF;
	private PathEffect mDottedEffect;
	
	private final float BASELINE_WIDTH_MM = 100;
	private final float COURT_WIDTH_MM = 15100;
	private final float STROKE_SIZE_MM = 50;
	private final float FREE_THROW_START_X_MM = 5100;//罚球区的起始x坐标
	private final float FREE_THROW_START_Y_MM = 5850;//罚球线的y坐标
	
	/**3分线R=6.75m*/
	private final float THREE_POINT_R_MM = 6750;
	private float mPPmm;//pixel per milimeter
	private float mRimCenterX;
	private float mRimCenterY;
	private float mDefaultFreeThrowX;
	private float mDefaultFreeThrowY;
	private float mDefault3PointX;
	private float mDefault3PointY;
	
	/**
	 * 根据屏幕的宽设置球场的比例，球场宽为屏幕宽减去左右起始边距
	 * @param context
	 * @param screenWidth
	 * @param startX
	 * @param startY
	 */
	public BasketballCourtView(Context context,int screenWidth,int startX,int startY){
		super(context);
		setStartX(startX);
		setStartY(startY);
		// The court width fills the screen minus equal side margins: a 1080 px screen with startX
		// 30 gives 1020 / 15100 ≈ 0.0675 px per mm.
		mPPmm = (screenWidth - mStartX*2)/COURT_WIDTH_MM;
		//篮筐中心坐标
		mRimCenterX = mStartX + (COURT_WIDTH_MM/2)*mPPmm;
		// The rim centre is 1625 mm below the 100 mm baseline band; at 0.0675 px per mm that is
		// about 116 px below mStartY.
		mRimCenterY = mStartY + BASELINE_WIDTH_MM*mPPmm + 1625*mPPmm;
		//罚球默认位置
		mDefaultFreeThrowX = mRimCenterX;
		// This point is 6000 mm below mStartY, and onDraw also centres the free-throw semicircle
		// on it.
		mDefaultFreeThrowY = mStartY + (5900+BASELINE_WIDTH_MM)*mPPmm;
		//3分默认位置
		mDefault3PointX = mRimCenterX;
		// This point is 6800 mm below the rim, just outside the 6750 mm three-point arc.
		mDefault3PointY = mRimCenterY + 6800*mPPmm;
		init();
	}
	
	public float getRimCenterX(){
		return mRimCenterX;
	}
	
	public float getRimCenterY(){
		return mRimCenterY;
	}
	
	public float getPPmm(){
		return mPPmm;
	}
	
	public float getDefaultFreeThrowX(){
		return mDefaultFreeThrowX;
	}
	
	public float getDefaultFreeThrowY(){
		return mDefaultFreeThrowY;
	}
	
	public float getDefault3PointX(){
		return mDefault3PointX;
	}
	
	public float getDefault3PointY(){
		return mDefault3PointY;
	}
	
	private void init(){
		mPaint = new Paint();
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(mColor);
		mPaint.setAntiAlias(true);
		mPaintFill = new Paint();
		mPaintFill.setStrokeJoin(Paint.Join.ROUND);
		mPaintFill.setStrokeCap(Paint.Cap.ROUND);
		mPaintFill.setStyle(Paint.Style.FILL_AND_STROKE);
		mPaintFill.setColor(Color.BLACK);
		mPaintFill.setAntiAlias(true);
		mRectF = new RectF();
		// The dash and gap lengths are in pixels and are not scaled by mPPmm.
		mDottedEffect = new DashPathEffect(new float[]{1, 2, 4, 8}, 1);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float[] dottedRs_mm = {3000,4000,5000,6000,7000,8000,9000};
		float startX = mStartX;
		// This is the court's top edge, below the baseline band; mStartY is the band's top edge.
		float startY = mStartY + BASELINE_WIDTH_MM*mPPmm;
		float courtWidth = COURT_WIDTH_MM*mPPmm;
		float courtLength_Half = (15100-1075)*mPPmm;
		float stroke_size = STROKE_SIZE_MM*mPPmm;
		//设置画笔
		mPaint.setPathEffect(null);
		mPaint.setStrokeWidth(stroke_size*2);
		mPaintFill.setStrokeWidth(stroke_size*2);
		
		//画底线
		mPaintFill.setColor(Color.BLACK);
		canvas.drawRect(startX, mStartY, startX+courtWidth, startY, mPaintFill);
		
		//给罚球区填充深灰色
		mPaintFill.setColor(Color.DKGRAY);
		canvas.drawRect(startX+FREE_THROW_START_X_MM*mPPmm, startY, startX + 9950*mPPmm, startY + FREE_THROW_START_Y_MM*mPPmm, mPaintFill);
		
		//恢复填充色
		mPaintFill.setColor(Color.YELLOW);
		
		//画场下边线
		canvas.drawLine(startX, startY, startX+courtWidth, startY, mPaint);
		//画场中线
		canvas.drawLine(startX, startY+courtLength_Half, startX+courtWidth, startY+courtLength_Half, mPaint);
		//画场两侧边线
		canvas.drawLine(startX, startY, startX, startY+courtLength_Half, mPaint);
		canvas.drawLine(startX+courtWidth, startY, startX+courtWidth, startY+courtLength_Half, mPaint);
		//画篮板
		canvas.drawLine(startX+6650*mPPmm, startY+1250*mPPmm, startX+8450*mPPmm, startY+1250*mPPmm, mPaint);
		//画篮筐
		canvas.drawCircle(mRimCenterX, mRimCenterY, 225*mPPmm, mPaintFill);
		canvas.drawCircle(mRimCenterX, mRimCenterY, 225*mPPmm, mPaint);
		//画篮下半径1250的弧线
		mRectF.set(mRimCenterX-1250*mPPmm, mRimCenterY-1250*mPPmm, mRimCenterX+1250*mPPmm, mRimCenterY+1250*mPPmm);
		// Angles run clockwise from three o'clock with y pointing down, so a sweep from -5 through
		// 185 covers the half facing the court plus 5 degrees past each side.
		canvas.drawArc(mRectF, -5, 190, false, mPaint);
		//画罚球区的两条边线和罚球线
		canvas.drawLine(startX+FREE_THROW_START_X_MM*mPPmm, startY, startX+FREE_THROW_START_X_MM*mPPmm, startY+5800*mPPmm, mPaint);
		canvas.drawLine(startX+9950*mPPmm, startY, startX+9950*mPPmm, startY+5800*mPPmm, mPaint);
		canvas.drawLine(startX+FREE_THROW_START_X_MM*mPPmm, startY+FREE_THROW_START_Y_MM*mPPmm, startX+9950*mPPmm, startY+FREE_THROW_START_Y_MM*mPPmm, mPaint);
		//以罚球点为圆心、1800为半径画罚球区外侧半圆
		mRectF.set(mDefaultFreeThrowX - 1800*mPPmm, mDefaultFreeThrowY - 1800*mPPmm, mDefaultFreeThrowX+1800*mPPmm, mDefaultFreeThrowY+1800*mPPmm);
		canvas.drawArc(mRectF, 0, 180,false,mPaint);
		//画左右两条短的边线
		canvas.drawLine(startX+950*mPPmm, startY, startX+950*mPPmm, startY+3040*mPPmm, mPaint);
		canvas.drawLine(startX+14150*mPPmm, startY, startX+14150*mPPmm, startY+3040*mPPmm, mPaint);
		//画3分线
		mRectF.set(mRimCenterX-THREE_POINT_R_MM*mPPmm,mRimCenterY-THREE_POINT_R_MM*mPPmm,mRimCenterX+THREE_POINT_R_MM*mPPmm,mRimCenterY+THREE_POINT_R_MM*mPPmm);
		float threeArcStart_degree = 12;
		// Sweeping from 12 to 168 degrees trims each end of the lower half. At 12 degrees the end
		// sits about 6603 mm to the side and 1403 mm below the rim centre, near the lower ends of
		// the corner lines at 950 and 14150 mm.
		canvas.drawArc(mRectF, threeArcStart_degree,180-threeArcStart_degree*2, false, mPaint);
		//开始画参考虚线
		mPaintFill.setColor(Color.GRAY);
		// This gives a faint gray; the setColor calls in the next onDraw restore full opacity.
		mPaintFill.setAlpha(60);
		mRectF.set(mRimCenterX-dottedRs_mm[0]*mPPmm, mRimCenterY-dottedRs_mm[0]*mPPmm, mRimCenterX+dottedRs_mm[0]*mPPmm, mRimCenterY+dottedRs_mm[0]*mPPmm);
		canvas.drawArc(mRectF, 0,360,true, mPaintFill);
		mPaint.setPathEffect(mDottedEffect);
		mPaint.setStrokeWidth(stroke_size/2);
		mRectF.set(mRimCenterX-dottedRs_mm[0]*mPPmm, mRimCenterY-dottedRs_mm[0]*mPPmm, mRimCenterX+dottedRs_mm[0]*mPPmm, mRimCenterY+dottedRs_mm[0]*mPPmm);
		canvas.drawArc(mRectF, 0,360,false, mPaint);
	}
	
	private void setStartX(float startX){
		mStartX = startX;
	}
	
	private void setStartY(float startY){
		mStartY = startY;
	}
	
	
	/**
	 * 计算x,y相对球筐的距离是否小于m_distance
	 * @param x
	 * @param y
	 * @param m_distance 米
	 * @return true小于，false不小于
	 */
	public boolean isPointLessThanN_M(float x,float y,double m_distance)
	{
		// The pixel distance to the rim is compared with metres times 1000 times mPPmm; for
		// example, 6.75 m at 0.0675 px per mm is about 456 px. x and y must be in this view's
		// coordinates.
		return Math.sqrt(Math.pow(x-getRimCenterX(),2)+Math.pow(y-getRimCenterY(),2)) < m_distance*1000*getPPmm();		
	}
}
