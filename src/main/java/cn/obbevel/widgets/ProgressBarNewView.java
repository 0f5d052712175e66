/*
 * Draws a horizontal timeline bar for one possession from a flat vector of event codes and
 * timestamps set through setEventVctr. On each draw, filterEvents rebuilds the parallel lists
 * mEvents and mTimeElapsings from that vector, keeping events from the first CATCH_IN code up to
 * mMaxProgress milliseconds after it. onDraw then paints a full-length bar coloured by the last
 * event and walks the lists backwards, drawing ever shorter bars on top so each segment keeps its
 * own event's colour. Labels alternate below and above the bar, and durations sit inside each
 * segment.
 */
package cn.obbevel.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;

public class ProgressBarNewView extends View {

	/**
	 * Bar thickness in pixels; it also sets the text size ((100 - 10) / 3 = 30) and the label
	 * offsets.
	 */
	private int mStrokeWidth = 100;

	/**
	 * Rebuilt by filterEvents on every draw: event codes, and at the same index the time that
	 * event ends, in ms after the first CATCH_IN.
	 */
	ArrayList<Integer> mEvents = new ArrayList<Integer>();
	ArrayList<Integer> mTimeElapsings = new ArrayList<Integer>();
	private Paint mPaint;
	private RectF mDribleOval;

	private static final int STROKE_WIDTH = 2;

	private TextPaint mTextPaint;
	private boolean mDrawRangeNum = true;
	/**
	 * Length of the shown window in milliseconds; it maps onto the bar width and caps which events
	 * filterEvents keeps.
	 */
	private int mMaxProgress = 0;
	/**
	 * Left inset of the bar and its vertical centre, in view pixels.
	 */
	private int mStartX = 80;
	private int mStartY = 1000;
	/**
	 * Alternating code and timestamp entries; while null, only the backdrop and range numbers are
	 * drawn.
	 */
	private ArrayList<Integer> mEventVctr;

	public ProgressBarNewView(Context context) {
		super(context);

		mTextPaint = new TextPaint();
		mTextPaint.setAntiAlias(true);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextPaint.setTextSize((mStrokeWidth - 10) / 3);

		mPaint = new Paint();
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setAntiAlias(true);
		mPaint.setStrokeWidth(STROKE_WIDTH);

		mDribleOval = new RectF(0, 0, 0, 0);
	}

	public void setDrawRangeNum(boolean drawNum) {
		mDrawRangeNum = drawNum;
	}

	public void setMaxProgress(int max_ms) {
		mMaxProgress = max_ms;
	}

	public int getStartX() {
		return mStartX;
	}

	public void setStartX(int startX) {
		this.mStartX = startX;
	}

	public int getStartY() {
		return mStartY;
	}

	public void setStartY(int startY) {
		this.mStartY = startY;
	}

	public void setEventVctr(ArrayList<Integer> vctr) {
		mEventVctr = vctr;
	}

	/**
	 * Labels drawn on the timeline, one per event kind, under the same names as the Milestone
	 * codes.
	 */
	private static class MilestoneStr {
		private static String PASS_IN = "发球";
		private static String CATCH_IN = "接发球";

		private static String PASS = "传球";
		private static String CATCH = "接球";
		private static String DRIBBLE = "运球";

		private static String FIRE = "投篮";
		private static String HIT_RIM = "触筐";
		private static String WHISTLE = "哨响";
	}

	/**
	 * Negative codes found in the even slots of the event vector; an Integer entry is unboxed and
	 * compared numerically with these longs.
	 */
	private static class Milestone {
		private static long PASS_IN = -1;
		private static long CATCH_IN = -2;
		private static long PASS = -3;
		private static long CATCH = -4;
		private static long DRIBBLE = -5;

		private static long FIRE = -6;
		private static long HIT_RIM = -7;
		private static long WHISTLE = -8;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		float startX = mStartX;
		// widthRate converts ms to pixels, e.g. a 1080 px view with startX 80 and a 24000 ms
		// window gives 920 / 24000 ≈ 0.038 px per ms; this is float division, so a zero window
		// gives an infinite rate rather than an exception.
		float width = (this.getWidth() - startX * 2);
		float widthRate = width / mMaxProgress;
		float millisecond_height = 0.2f;

		// Flips after each label so neighbouring labels alternate: with stroke 100, +1 puts a
		// label 25 + 90 = 115 px below centre and -1 puts it 65 px above.
		int signFactor = 1;

		mPaint.setColor(Color.DKGRAY);
		// The 150 alpha applies only to this backdrop; the later setColor calls replace the whole
		// ARGB value, so event bars are opaque.
		mPaint.setAlpha(150);
		canvas.drawRect(startX - 15, // left
				mStartY - mStrokeWidth / 2 - 15, // top
				startX + width + 15, // right
				mStartY + mStrokeWidth / 2 + 15, // bottom
				mPaint);

		mTextPaint.setColor(Color.YELLOW);
		if (mMaxProgress > 0 && mDrawRangeNum) {
			canvas.drawText("0", startX - 45, mStartY + mStrokeWidth / 4, mTextPaint);
			// Whole seconds by integer division, e.g. 24000 ms shows 24.
			canvas.drawText(String.valueOf(mMaxProgress / 1000), startX + width + 45, mStartY + mStrokeWidth / 4, mTextPaint);
		}

		if (mEventVctr != null) {
			// Runs before every draw, so the lists follow the current vector and mMaxProgress.
			filterEvents();

			if (!mEvents.isEmpty() && !mTimeElapsings.isEmpty()) {
				// The last kept event ends at mMaxProgress because filterEvents appends that
				// value.
				int it_index = mEvents.size() - 1;

				Log.i(getClass().getSimpleName(), "it_index:" + it_index);

				String nextText2Draw = "";
				// A code matching none of these branches keeps the current paint colour and an
				// empty label.
				if (mEvents.get(it_index) == Milestone.HIT_RIM) {
					mPaint.setColor(Color.GREEN);
					nextText2Draw = MilestoneStr.HIT_RIM;
				} else if (mEvents.get(it_index) == Milestone.FIRE) {
					mPaint.setColor(Color.YELLOW);
					nextText2Draw = MilestoneStr.FIRE;
				} else if (mEvents.get(it_index) == Milestone.CATCH) {
					mPaint.setColor(Color.LTGRAY);
					nextText2Draw = MilestoneStr.CATCH;
				} else if (mEvents.get(it_index) == Milestone.PASS) {
					mPaint.setColor(Color.LTGRAY);
					nextText2Draw = MilestoneStr.PASS;
				}

				// Full-window bar in the last event's colour; the earlier events paint shorter
				// bars over its left part.
				canvas.drawRect(mStartX,
						mStartY - mStrokeWidth / 2, // Y axis
						mStartX + mMaxProgress * widthRate, // timeout
						mStartY + mStrokeWidth / 2,
						mPaint);	
				canvas.drawText(MilestoneStr.WHISTLE, 
						mStartX + mMaxProgress * widthRate, 
						mStartY + mStrokeWidth / 4 + mStrokeWidth * signFactor * (3.0f/4) * (1 + millisecond_height), 
						mTextPaint);
				// Duration of the last event, from the end of the one before it to the window end,
				// e.g. 1600 and 3000 give 1.4s.
				if (it_index > 0) {
					String timeElapse = String
							.valueOf((mTimeElapsings.get(it_index) - mTimeElapsings.get(it_index - 1)) / 1000.0) + "s";
					
					canvas.drawText(timeElapse,
							startX + 
							(mTimeElapsings.get(it_index - 1) * widthRate + mMaxProgress * widthRate) / 2,
							mStartY + (mStrokeWidth / 6), mTextPaint);
				}
				signFactor *= -1;

				// Each pass draws the label chosen on the previous pass, which belongs to the
				// later event, at stopX, where that later event starts; it then picks the colour
				// and label for the current event.
				for (it_index--; it_index >= 0; it_index--) {
					String text2Draw = nextText2Draw;
					
					if (mEvents.get(it_index) == Milestone.HIT_RIM) {
						mPaint.setColor(Color.GREEN);
						nextText2Draw = MilestoneStr.HIT_RIM;
					} else if (mEvents.get(it_index) == Milestone.FIRE) {
						mPaint.setColor(Color.YELLOW);
						nextText2Draw = MilestoneStr.FIRE;
					} else if (mEvents.get(it_index) == Milestone.CATCH || mEvents.get(it_index) == Milestone.CATCH_IN ) {
						mPaint.setColor(Color.RED);
						nextText2Draw = MilestoneStr.CATCH;
					} else if (mEvents.get(it_index) == Milestone.PASS) {
						mPaint.setColor(Color.GRAY);
						nextText2Draw = MilestoneStr.PASS;
					}

					Log.i(getClass().getSimpleName(), "mTimeElapsings.get(it_index):"
							+ String.valueOf(mTimeElapsings.get(it_index)));
					
					float stopX = mStartX + mTimeElapsings.get(it_index) * widthRate;
					canvas.drawText(text2Draw, stopX, mStartY + mStrokeWidth / 4 + mStrokeWidth * signFactor * (3.0f/4) * (1 + millisecond_height), mTextPaint);
					// Drawn from the left edge; since indices fall, each shorter bar covers the
					// earlier part of the last one, leaving one visible segment per event.
					canvas.drawRect(mStartX,
									mStartY - mStrokeWidth / 2, // Y axis
									stopX, // timeout
									mStartY + mStrokeWidth / 2, 
									mPaint);
					if (it_index > 0) {
						String timeElapse = String
								.valueOf((mTimeElapsings.get(it_index) - mTimeElapsings.get(it_index - 1)) / 1000.0) + "s";
						canvas.drawText(timeElapse,
								(mTimeElapsings.get(it_index - 1) * widthRate + startX + stopX) / 2,
								mStartY + (mStrokeWidth / 6), mTextPaint);
					}
					// The first event has no predecessor, so its duration runs from the bar start;
					// the CATCH_IN label and a 10 px marker then go at the left edge, always below
					// the bar.
					if (it_index == 0) {
						String timeElapse = String
								.valueOf(mTimeElapsings.get(it_index) / 1000.0) + "s";
						canvas.drawText(timeElapse,
								(startX + stopX) / 2,
								mStartY + (mStrokeWidth / 6), mTextPaint);
						
						mPaint.setColor(Color.rgb(231, 101, 100));
						String text = MilestoneStr.CATCH_IN;
						canvas.drawText(text, startX, 
								mStartY + mStrokeWidth / 4 + mStrokeWidth * (3.0f/4) * (1 + millisecond_height), mTextPaint);
						canvas.drawRect(startX, mStartY - mStrokeWidth / 2,
								startX + 10, // stop
								mStartY + mStrokeWidth / 2, mPaint);
					}

					signFactor *= -1;
				}
			}

		}
	}

	/**
	 * Uses the timestamp after the first CATCH_IN as time zero and copies pairs while their
	 * timestamp is within mMaxProgress of it. For example, [-4,100,-2,500,-3,1300,-6,2100] with a
	 * 3000 ms window skips the first pair, keeps codes -2,-3,-6 with times 0,800,1600, and the
	 * final shift turns the times into 800,1600,3000.
	 */
	private void filterEvents() {
		// An empty vector leaves the lists from the previous draw unchanged.
		if (mEventVctr.isEmpty()) {
			return;
		}

		mEvents.clear();
		mTimeElapsings.clear();

		int i = 0;
		// Stops at the first CATCH_IN code or at the vector end; without a CATCH_IN both lists
		// stay empty.
		for (; i < mEventVctr.size() && (mEventVctr.get(i)) != Milestone.CATCH_IN; i++) {
		}

		Log.i(getClass().getSimpleName(), "1i:" + i);

		if (mEventVctr.size() > (i + 1)) {
			int absolute_time_block = mEventVctr.get(i + 1);
			
			// the vector holds pairs of event type and timestamp
			for (; i < mEventVctr.size() && (mEventVctr.get(i + 1)) <= (absolute_time_block + mMaxProgress); i++) {
				mEvents.add(mEventVctr.get(i));
				// This increment steps onto the timestamp; the loop's own increment then moves on
				// to the next code.
				i++;
				mTimeElapsings.add(mEventVctr.get(i) - absolute_time_block);
			}
		}

		// Dropping the leading zero and appending the window end makes each time the end of its
		// event rather than its start.
		if (mTimeElapsings.size() > 0) {
			mTimeElapsings.remove(0);
			mTimeElapsings.add(mMaxProgress);
		}
	}
}
