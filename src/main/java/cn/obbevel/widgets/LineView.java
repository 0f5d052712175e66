/*
 * Draws a single-series line chart. onLayout fixes the plot rectangle and the grid spacing from
 * the view size. Each onDraw then paints a grid of horizontal lines with optional value labels,
 * and then a polyline through the point values with a filled, ringed dot at its first and last
 * points. A value's height is its share of maxNum - minNum, and the points are spread evenly
 * across the rectangle width. The setters swap state and call invalidate(), so each draw reads
 * whatever lists and bounds are current.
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

import java.util.ArrayList;
import java.util.List;

public class LineView extends View {
	/**
	 * Screen density scale; every dp size set in init() is multiplied by it to get pixels.
	 */
	private float density;
	// 表格横线画笔
	private Paint backgroundPaint;
	// 量表折线画笔
	private Paint linePaint;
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
	/**
	 * White ring stroked around the first and last dots, so each end shows a filled dot inside a
	 * ring.
	 */
	private Paint pointPaint2;
	// 分数、评估的文字大小
	private float textSize;

	// 量表背景线条数默认5
	int lineNums = 5;

	/**
	 * Only read by initDefaultLabels(), which builds this many empty x labels.
	 */
	int lineXnums = 8;
	// 量表折点分数
	List<Float> points = new ArrayList<Float>();

	/**
	 * Value range for the y mapping: a point's height is num / (maxNum - minNum) of the rect
	 * height, measured up from its bottom.
	 */
	private float maxNum = 10;
	private float minNum = 0;

	private boolean isShowText = true;

	private Rect lineRect = new Rect();

	/**
	 * texts labels the grid lines from the second one upward, and textX labels the points; both
	 * stay null after the list constructor.
	 */
	private List<String> texts;
	private List<String> textX;

	private boolean isShowTextX = true;

	public LineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
		initDefaultLabels();
	}

	/**
	 * points must not be null, as its size is read at once. It skips initDefaultLabels, so no
	 * labels are drawn until setTexts or setTextX is called.
	 */
	public LineView(Context context, List<Float> points) {
		super(context);
		init(context);
		this.points = points;
		lineXnums = points.size();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Example with a 1080 px wide view at density 3 and no padding: left 225, right 1080 - 75
		// = 1005, top 75, bottom 780 * 2 / 3 = 520, height 445, and spacing 445 / 5 = 89 by int
		// division.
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

	/**
	 * Defaults: lineXnums empty x labels, and lineNums - 1 y labels "1", "2" and so on, one for
	 * each grid line above the bottom one.
	 */
	private void initDefaultLabels() {
		textX = new ArrayList<String>();
		for (int i = 0; i < lineXnums; i++) {
			textX.add("");
		}
		texts = new ArrayList<String>();
		for (int i = 0; i < lineNums - 1; i++) {
			texts.add((i + 1) + "");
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
		linePaint.setColor(lineColor);
		linePaint.setAntiAlias(true);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(chartLineStrokeWidth);

		backgroundPaint = new Paint();
		backgroundPaint.setColor(Color.rgb(255, 238, 0));
		backgroundPaint.setAntiAlias(true);
		backgroundPaint.setStyle(Paint.Style.STROKE);
		backgroundPaint.setStrokeWidth(lineStrokeWidth);

		textPaint = new Paint();
		textPaint.setColor(Color.YELLOW);
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(textSize);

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
		// Lines are drawn bottom up, starting at the rect bottom where a value of 0 maps, each one
		// lineSpaceHeight above the last.
		int startY = lineRect.bottom;
		for (int i = 0; i < lineNums; i++) {
			if (i == 0) {
				// The bottom line is the thick axis line. The shared paint's width is reset on
				// each pass, so the later lines go back to the thin stroke.
				backgroundPaint.setStrokeWidth(lineBgStrokeWidth);
			} else {
				backgroundPaint.setStrokeWidth(lineStrokeWidth);
			}
			canvas.drawLine(lineRect.left, startY, lineRect.right, startY,
					backgroundPaint);
			// Labels sit 20dp left of the rect and are nudged down by textSize / 8 * density px,
			// about 14.6 px at density 3.
			if (isShowText && texts != null) {
				// The bottom line has no label; lines past the end of texts stay unlabelled.
				if (i > 0 && i <= texts.size())
					canvas.drawText(texts.get(i - 1), lineRect.left - 20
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
		// Spreads the points so the outer rings fit inside the rect. Example: width 880, ring
		// radius 8 and six points give (880 - 16) / 5 = 172.8. A single point sits at the left.
		float lineWidth = (lineRect.width() - pointRadius2 * 2)
				/ Math.max(points.size() - 1, 1);

		Path mLinePath = new Path();
		Path pointPath = new Path();
		Path pointPath2 = new Path();
		int xNum = 35;
		for (int i = 0; i < points.size(); i++) {
			num = points.get(i);
			// Example with max 10, min 0 and the 445 px rect ending at 520: a value of 5 gives 520
			// - 222.5 = 297.5, and a value of 10 reaches the top at 75.
			y = lineRect.bottom - lineRect.height() * num / (maxNum - minNum);
			// x counts from lineLeft, not lineRect.left, plus one ring radius so that the first
			// ring clears the left edge.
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
			// All x labels share one baseline, lineSpaceHeight * (lineNums + 1): 534 px in the
			// layout example, just below the rect bottom at 520.
			if (isShowTextX && textX != null && i <= textX.size()) {
				// After the first point, point i reads textX.get(i - 1); points past the end of
				// textX stay unlabelled.
				if (i == 0)
					canvas.drawText(textX.get(i),
							lineRect.left - xNum * density + lineWidth,
							lineSpaceHeight * (lineNums + 1), textPaint);
				else
					canvas.drawText(textX.get(i - 1), lineRect.left - xNum
							* density + i * lineWidth,
							lineSpaceHeight * (lineNums + 1), textPaint);
			}

			x += lineWidth;

		}
		// The polyline is stroked first, so the end dots and then their white rings are painted
		// over it.
		canvas.drawPath(mLinePath, linePaint);
		canvas.drawPath(pointPath, pointPaint);
		canvas.drawPath(pointPath2, pointPaint2);
	}

	private void drawLine(Canvas canvas) {
		drawBackgroundLine(canvas);
		drawChartLine(canvas);
	}

	public void setTexts(List<String> texts) {
		this.texts = texts;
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
	 * lineSpaceHeight is recomputed only in onLayout, so until the next layout the grid keeps the
	 * old spacing with the new line count.
	 */
	public void setLineNumbers(int lineNums) {
		this.lineNums = lineNums;
		invalidate();
	}

	public void setXlineNums(int lineXnums) {
		this.lineXnums = lineXnums;
		invalidate();
	}

	public void setPointValue(List<Float> points) {
		this.points = points;
		invalidate();
	}

	public void setIsShowXT(boolean isShowTextX) {
		this.isShowTextX = isShowTextX;
		invalidate();
	}

}
