/*
 * Draws a two-series line chart on the same plan as the single-series view. onLayout sets the plot
 * rect and grid spacing, and onDraw paints the grid, then the series from points, then the series
 * from points2 over it. Both series share the value range and the dot paints, but each spreads its
 * own points across the full width. Both sit 15dp higher than the plain value mapping. Setters
 * store new state and call invalidate(); points2 is set only by the list constructor.
 */
package cn.obbevel.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import cn.obbevel.main.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Two-series chart: the same grid as LineView, 15dp higher, plus a second polyline in its own colour drawn from
 * points2.
 */
public class LineView_Main extends View {
	private float density;
	// 表格横线画笔
	private Paint backgroundPaint;
	// 量表折线画笔
	private Paint linePaint;

	/**
	 * Stroke for the second series, the same width as linePaint but with its colour from a
	 * separate colour resource.
	 */
	private Paint linePaint2;
	// 分数、评估文字画笔
	private Paint textPaint;
	// 量表背景线横向偏移量
	private int lineLeft;
	// 量表背景线右向偏移量
	private int lineRight;
	// 量表背景表格 偏移量
	private float lineSpaceHeight;
	// 量表背景线粗细
	private float lineStrokeWidth;
	// 量表背景线最外部粗细
	private float lineBgStrokeWidth;
	// 量表折线线条粗细
	private float chartLineStrokeWidth;
	// 量表折点画笔
	private Paint pointPaint;
	// 折点半径
	private float pointRadius;
	// 折点背景半径
	private float pointRadius2;
	// 折点背景线条粗细
	private float pointStrokeWidth;
	private Paint pointPaint2;
	// 分数、评估的文字大小
	private float textSize;

	// 量表背景线条数默认5
	int lineNums = 5;

	/**
	 * Read only by initDefaultLabels, which makes this many empty x labels; the list constructor
	 * sets it to the point count.
	 */
	int lineXnums = 9;
	// 量表折点分数
	List<Float> points = new ArrayList<Float>();

	/**
	 * Second series. It must not be null whenever points holds a value, because drawChartLine
	 * reads its size after drawing the first series.
	 */
	List<Float> points2 = new ArrayList<Float>();

	private float maxNum = 10;
	private float minNum = 0;

	private boolean isShowText = true;

	private Rect lineRect = new Rect();

	/**
	 * textY labels the grid lines above the bottom one; textX labels the first series' points, one
	 * entry per point index.
	 */
	private List<String> textY;
	private List<String> textX;

	private boolean isShowTextX = true;

	public LineView_Main(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
		initDefaultLabels();
	}

	/**
	 * points must not be null, as its size is read at once. The label lists stay null, so no
	 * labels are drawn until setTextY or setTextX is called.
	 */
	public LineView_Main(Context context, List<Float> points, List<Float> points2) {
		super(context);
		init(context);
		this.points = points;
		this.points2 = points2;
		lineXnums = points.size();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Same insets as the single-series view: 75dp left, 25dp right and top, with the bottom at
		// two thirds of the width.
		lineRect.left = getPaddingLeft() + lineLeft;
		lineRect.right = right - left - getPaddingRight() - lineRight;
		lineRect.top = getPaddingTop() + lineRight;
		lineRect.bottom = (lineRect.right - lineRect.left) * 2 / 3;
		lineSpaceHeight = lineNums > 1 ? lineRect.height() / lineNums
				: lineSpaceHeight;
		System.out.println("top====>" + top);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	private void initDefaultLabels() {
		textX = new ArrayList<String>();
		for (int i = 0; i < lineXnums; i++) {
			textX.add("");
		}
		textY = new ArrayList<String>();
		for (int i = 0; i < lineNums - 1; i++) {
			textY.add((i + 1) + "");
		}

	}

	private void init(Context context) {
		density = getResources().getDisplayMetrics().density;
		lineLeft = (int) (75 * density);
		lineRight = (int) (25 * density);
		lineSpaceHeight = 40 * density;
		lineStrokeWidth = 0.5f * density;
		lineBgStrokeWidth = 1.5f * density;
		chartLineStrokeWidth = 2.5f * density;
		pointRadius = 3.0f * density;
		pointRadius2 = pointRadius + 1.0f * density;
		pointStrokeWidth = 1.5f * density;
		textSize = 13f * density;

		int lineColor = Color.rgb(232, 57, 40);

		linePaint = new Paint();
		linePaint.setColor(getResources().getColor(R.color.yellow));
		linePaint.setAntiAlias(true);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(chartLineStrokeWidth);

		linePaint2 = new Paint();
		linePaint2.setColor(getResources().getColor(R.color.qita));
		linePaint2.setAntiAlias(true);
		linePaint2.setStyle(Paint.Style.STROKE);
		linePaint2.setStrokeWidth(chartLineStrokeWidth);

		// 边距、背景绘制
		backgroundPaint = new Paint();
		backgroundPaint.setColor(Color.rgb(255, 238, 0));
		backgroundPaint.setAntiAlias(true);
		backgroundPaint.setStyle(Paint.Style.STROKE);
		backgroundPaint.setStrokeWidth(lineStrokeWidth);

		// 文本绘制
		textPaint = new Paint();
		textPaint.setColor(Color.rgb(255, 255, 255));
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(textSize);
		// Centre alignment puts each x label directly under its point, and centres each y label
		// 28dp left of the rect.
		textPaint.setTextAlign(Paint.Align.CENTER);

		// 绘制
		pointPaint = new Paint();
		pointPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		pointPaint.setAntiAlias(true);
		pointPaint.setStrokeWidth(lineStrokeWidth);
		pointPaint.setColor(lineColor);

		pointPaint2 = new Paint();
		pointPaint2.setStyle(Paint.Style.STROKE);
		pointPaint2.setAntiAlias(true);
		pointPaint2.setStrokeWidth(pointStrokeWidth);
		pointPaint2.setColor(Color.WHITE);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.TRANSPARENT);
		drawLine(canvas);
		super.onDraw(canvas);
	}

	private void drawBackgroundLine(Canvas canvas) {
		// The grid is drawn bottom up. The first line is thicker and unlabelled; lines past the
		// end of textY stay unlabelled.
		int startY = (int) (10 * density) + lineRect.height();
		// With no top padding the rect top is 25dp, so this bottom line lands at 10dp + bottom -
		// 25dp = bottom - 15dp. That is the same height the 15dp shift gives a value of 0.
		for (int i = 0; i < lineNums; i++) {
			if (i == 0) {
				backgroundPaint.setStrokeWidth(lineBgStrokeWidth);
			} else {
				backgroundPaint.setStrokeWidth(lineStrokeWidth);
			}
			canvas.drawLine(lineRect.left, startY, lineRect.right, startY,
					backgroundPaint);
			if (isShowText && textY != null) {
				if (i > 0 && i <= textY.size())
					canvas.drawText(textY.get(i - 1), lineRect.left - 28
							* density, startY + textSize / 8 * density,
							textPaint);
			}
			startY = (int) (startY - lineSpaceHeight);

		}
	}

	private void drawChartLine(Canvas canvas) {
		if (points == null || points.size() < 1) {
			return;
		}
		float num;
		float x;
		float y;
		// A single point sits at the left.
		float lineWidth = (lineRect.width() - pointRadius2 * 2)
				/ Math.max(points.size() - 1, 1);
		Path mLinePath = new Path();
		Path pointPath = new Path();
		Path pointPath2 = new Path();

		for (int i = 0; i < points.size(); i++) {
			num = points.get(i);
			// Example with max 10, min 0 and a rect from 75 to 520 at density 3: a value of 4
			// gives 520 - 178 = 342, then 342 - 45 = 297 after the shift.
			y = lineRect.bottom - lineRect.height() * num / (maxNum - minNum);
			// Shifts every point up 15dp, so that a value of 0 sits on the bottom grid line.
			y = y - 15 * density;
			// x starts one ring radius right of lineLeft, so the first ring stays clear of the
			// left inset.
			x = i * lineWidth + lineLeft + pointRadius2;

			if (i == 0) {
				mLinePath.moveTo(x, y);
				pointPath.addCircle(x, y, pointRadius, Path.Direction.CW);
				pointPath2.addCircle(x, y, pointRadius2, Path.Direction.CW);
			} else {
				mLinePath.lineTo(x, y);
				if (i == points.size() - 1) {
					pointPath.addCircle(x, y, pointRadius, Path.Direction.CW);
					pointPath2.addCircle(x, y, pointRadius2, Path.Direction.CW);
				}
			}
			// All labels share the baseline lineSpaceHeight * (lineNums + 1); with 5 lines and
			// spacing 89 that is 534 px.
			if (isShowTextX && textX != null) {
				if (i < textX.size()) {
					// textX.get(i) is read for every point; points past the end of textX stay
					// unlabelled.
					canvas.drawText(textX.get(i), x, lineSpaceHeight
							* (lineNums + 1), textPaint);
				}
			}
			// Every point gets a filled dot here. The dots are drawn before the polyline, so the
			// line strokes over them; only the first and last points also get rings.
			canvas.drawCircle(x, y, pointRadius, pointPaint);
			x += lineWidth;
		}
		// First series: polyline, then end dots, then white rings, so the rings end up on top.
		canvas.drawPath(mLinePath, linePaint);
		canvas.drawPath(pointPath, pointPaint);
		canvas.drawPath(pointPath2, pointPaint2);

		// The second series repeats the same steps with fresh paths and is drawn after the first,
		// so it lies over it where they cross.
		Path mLinePath2 = new Path();
		Path pointPath3 = new Path();
		Path pointPath4 = new Path();
		// Recomputed from points2, so each series spans the full width whatever its length. An
		// empty points2 draws nothing, and a single point sits at the left.
		lineWidth = (lineRect.width() - pointRadius2 * 2)
				/ Math.max(points2.size() - 1, 1);

		for (int i = 0; i < points2.size(); i++) {
			num = points2.get(i);
			// Same mapping and 15dp shift as the first series, so both series are read against one
			// grid.
			y = lineRect.bottom - lineRect.height() * num / (maxNum - minNum);
			y = y - 15 * density;
			x = i * lineWidth + lineLeft + pointRadius2;
			if (i == 0) {
				mLinePath2.moveTo(x, y);
				pointPath3.addCircle(x, y, pointRadius, Path.Direction.CW);
				pointPath4.addCircle(x, y, pointRadius2, Path.Direction.CW);
			} else {
				mLinePath2.lineTo(x, y);
				if (i == points2.size() - 1) {
					pointPath3.addCircle(x, y, pointRadius, Path.Direction.CW);
					pointPath4.addCircle(x, y, pointRadius2, Path.Direction.CW);
				}
			}
			canvas.drawCircle(x, y, pointRadius, pointPaint);
			x += lineWidth;
		}
		// Only the polyline uses linePaint2; the end dots and rings reuse the first series'
		// paints.
		canvas.drawPath(mLinePath2, linePaint2);
		canvas.drawPath(pointPath3, pointPaint);
		canvas.drawPath(pointPath4, pointPaint2);
	}

	private void drawLine(Canvas canvas) {
		drawBackgroundLine(canvas);
		drawChartLine(canvas);
	}

	public void setTextY(List<String> textY) {
		this.textY = textY;
		invalidate();
	}

	public void setTextX(List<String> textX) {
		this.textX = textX;
		invalidate();
	}

	public void setMaxValue(int max) {
		this.maxNum = max;
		invalidate();
	}

	public void setMinValue(int min) {
		this.minNum = min;
		invalidate();
	}

	/**
	 * lineSpaceHeight is recomputed only in onLayout, so a new count redraws with the old spacing
	 * until the next layout.
	 */
	public void setLineNumbers(int lineNums) {
		this.lineNums = lineNums;
		invalidate();
	}

	public void setXlineNums(int lineXnums) {
		this.lineXnums = lineXnums;
		invalidate();
	}

	/**
	 * Replaces only the first series; points2 and its spread stay as they were.
	 */
	public void setPointValue(List<Float> points) {
		this.points = points;
		invalidate();
	}

	public void setIsShowXT(boolean isShowTextX) {
		this.isShowTextX = isShowTextX;
		invalidate();
	}

}
