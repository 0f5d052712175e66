/*
 * Draws a possession timeline from two parallel arrays, event type codes and timestamps in ms,
 * mapping each timestamp to an x position along a bar that is mMaxProgress ms long. onDraw first
 * drops events later than mMaxProgress after the first one and can paint a full-length buzzer bar.
 * It then walks from the last kept event down to index 1, drawing each event as a bar from the
 * left edge (each shorter bar on top of the one before) or, for dribbles, as a dot; index 0 gets a
 * fixed start marker. taken_time_ms holds the time of the latest pass or fire seen so far, which
 * ends the duration shown for each catch or shot before it.
 */
package cn.obbevel.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.view.View;

import com.bellaza.basketball.services.basketball.basketballevent.CatchBallEvent;
import com.bellaza.basketball.services.basketball.basketballevent.DiscreteDribbleEvent;
import com.bellaza.basketball.services.basketball.basketballevent.DribbleEvent;
import com.bellaza.basketball.services.basketball.basketballevent.HandsOffEvent;
import com.bellaza.basketball.services.basketball.basketballevent.LogEvent;
import com.bellaza.basketball.services.basketball.basketballevent.ShotEvent;

public class ProgressBarView extends View {

	private int mStrokeWidth = 100;

	/**
	 * Set by callers; nothing is drawn from them unless both are non-null, non-empty and the same
	 * length.
	 */
	private int mTimeElapsings[];
	private long mEventTypes[];

	private Paint mPaint;
	private RectF mDribleOval;

	private static final int STROKE_WIDTH = 2;

	private TextPaint mTextPaint;
	private boolean mDrawRangeNum = true;
	/**
	 * Window length in ms, mapped onto the bar width.
	 */
	private int mMaxProgress = 0;
	private int mStartX = 80;
	private int mStartY = 1000;

	/**
	 * Toggles for the full-length buzzer bar, its label, and whether index 0 is labelled CATCH_IN
	 * or CATCH.
	 */
	private boolean mDrawBuzzerBar = false;
	private boolean mDrawBuzzerText = true;
	private boolean mStartWithServeText = true;

	public ProgressBarView(Context context) {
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

	public void setDrawBuzzerBar(boolean mDrawBuzzer) {
		this.mDrawBuzzerBar = mDrawBuzzer;
	}

	public void setStartWithServeText(boolean mStartWithServe) {
		this.mStartWithServeText = mStartWithServe;
	}

	public void setDrawBuzzerText(boolean mDrawBuzzerText) {
		this.mDrawBuzzerText = mDrawBuzzerText;
	}

	public void setEventTypes(long[] typeArray) {
		this.mEventTypes = typeArray;
	}

	public void setTimeElapsings(int[] timeArray) {
		this.mTimeElapsings = timeArray;
	}

	private static class Milestone {
		private static String PASS_IN = "发球";
		private static String CATCH_IN = "接发球";

		private static String PASS = "传球";
		private static String CATCH = "接球";
		private static String DRIBBLE = "运球";

		private static String FIRE = "投篮";
		private static String HIT_RIM = "触筐";
		private static String WHISTLE = "哨响";
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float startX = mStartX;
		float width = this.getWidth() - startX * 2;
		// ms-to-pixel factor; float division, so a zero window gives an infinite rate rather than
		// an exception.
		float widthRate = width / mMaxProgress;

		int signFactor = 1;

		mPaint.setColor(Color.DKGRAY);
		mPaint.setAlpha(150);
		canvas.drawRect(startX - 15, // left
				mStartY - mStrokeWidth / 2 - 15, // top
				startX + width + 15, // right
				mStartY + mStrokeWidth / 2 + 15, // bottom
				mPaint);

		mTextPaint.setColor(Color.YELLOW);
		if (mMaxProgress > 0 && mDrawRangeNum) {
			canvas.drawText("0", startX - 45, mStartY + mStrokeWidth / 4, mTextPaint);
			canvas.drawText(String.valueOf(mMaxProgress / 1000), startX + width + 45, mStartY + mStrokeWidth / 4,
					mTextPaint);
		}

		if (mTimeElapsings == null || mEventTypes == null || mTimeElapsings.length != mEventTypes.length
				|| mTimeElapsings.length == 0) {
			return;
		}

		// end becomes the last index within mMaxProgress of the first time; e.g. times 0, 5000 and
		// 26000 with a 24000 ms window give end = 1.
		int end = mTimeElapsings.length - 1;
		while (end >= 0 && isEventTimeOut(end)) {
			end--;
		}
		int it_index = end;

		long taken_time_ms = 0;
		// The full-width buzzer bar takes its colour from the last non-dribble event: green for a
		// shot, yellow for a fire event, light grey otherwise. taken_time_ms then becomes mMaxProgress,
		// so durations run to the buzzer.
		if (mDrawBuzzerBar) {
			// Skips trailing dribbles; if every event is a dribble, it_index ends at -1 and the
			// bar keeps the translucent dark grey of the backdrop.
			while(it_index >= 0 && (mEventTypes[it_index] == DribbleEvent.TYPE || mEventTypes[it_index] == DiscreteDribbleEvent.TYPE) ) {
				it_index--;		
			}
			
			if(it_index >= 0) {
				if (mEventTypes[it_index] == ShotEvent.TYPE) {
					mPaint.setColor(Color.GREEN);
				} else if (mEventTypes[it_index] == LogEvent.VirtualEventType.FIRE_EVENT_TYPE) {
					mPaint.setColor(Color.YELLOW);
				} else {
					mPaint.setColor(Color.LTGRAY);
				}
			}

			mTextPaint.setColor(Color.LTGRAY);
			canvas.drawRect(mStartX, mStartY - mStrokeWidth / 2, // Y axis
					mStartX + mMaxProgress * widthRate, // timeout
					mStartY + mStrokeWidth / 2, mPaint);

			if (mDrawBuzzerText) {
				canvas.drawText(Milestone.WHISTLE, mStartX + mMaxProgress * widthRate,
						mStartY + mStrokeWidth / 4 + mStrokeWidth * signFactor * (3.0f / 4) * (1 + 0.2f), mTextPaint);
				signFactor *= -1;
			}
	
			// Durations of events with no later pass or fire then run to the buzzer.
			taken_time_ms = mMaxProgress;
		}
		
		// Only a shot found above keeps the walk starting before the trailing dribbles; otherwise,
		// including when the buzzer bar is off, it starts at end.
		if(it_index < 0 || mEventTypes[it_index] != ShotEvent.TYPE) {
			it_index = end;
		}
	
		// Stops at index 1; index 0 is drawn after the loop.
		for (; it_index > 0 && !isEventTimeOut(it_index); it_index--) {
			long timeElapse = mTimeElapsings[it_index];
			
			String milestone = "";
			
			long type = mEventTypes[it_index];
			// Types matching no branch keep the current colours and an empty label.
			if (type == CatchBallEvent.TYPE) {
				mPaint.setColor(Color.GRAY);
				mTextPaint.setColor(Color.rgb(231, 101, 26));
				milestone = Milestone.CATCH;

			} else if (type == HandsOffEvent.TYPE) {
				mPaint.setColor(Color.rgb(231, 101, 26));
				mTextPaint.setColor(Color.YELLOW);
				taken_time_ms = mTimeElapsings[it_index];
				milestone = Milestone.PASS;
				
			} else if (type == LogEvent.VirtualEventType.FIRE_EVENT_TYPE) {
				mPaint.setColor(Color.rgb(231, 101, 26));
				mTextPaint.setColor(Color.YELLOW);
				taken_time_ms = mTimeElapsings[it_index];
				milestone = Milestone.FIRE;

			} else if (type == ShotEvent.TYPE) {
				mPaint.setColor(Color.YELLOW);
				mTextPaint.setColor(Color.GREEN);
				milestone = Milestone.HIT_RIM;
			}

			float stopX = mStartX + timeElapse * widthRate;
			
			// Only dribbles with a non-negative time get a dot; anything else falls through to a
			// label and a bar.
			if ((mEventTypes[it_index] == DribbleEvent.TYPE || mEventTypes[it_index] == DiscreteDribbleEvent.TYPE)
					&& mTimeElapsings[it_index] >= 0) {
				// dribbles are marked by a small dot instead of a bar
				float dribble_radius = 12;
				// Orange when no pass or fire has been seen later in the walk, grey otherwise.
				if (taken_time_ms == mMaxProgress) {
					mPaint.setColor(Color.rgb(231, 101, 26));
				} else {
					mPaint.setColor(Color.LTGRAY);
				}
				// A dot of diameter 24 resting on the bottom edge of the bar.
				mDribleOval.set(stopX - dribble_radius, // left
						mStartY + mStrokeWidth / 2 - dribble_radius * 2, // top
						stopX + dribble_radius, // right
						mStartY + mStrokeWidth / 2);// bottom
				canvas.drawOval(mDribleOval, mPaint);
			} else {
				canvas.drawText(milestone, stopX, mStartY + mStrokeWidth / 4 + mStrokeWidth * signFactor * (3.0f / 4)
						* (1 + 0.2f), mTextPaint);
				canvas.drawRect(mStartX, mStartY - mStrokeWidth / 2, // Y axis
						stopX, // timeout
						mStartY + mStrokeWidth / 2, mPaint);
			}

			// A catch or shot shows the time until the next pass or fire, or the buzzer, centred
			// between them; e.g. a catch at 2000 and a pass at 3500 give 1.5s.
			if ((milestone.startsWith(Milestone.CATCH) || milestone.startsWith(Milestone.HIT_RIM)) && taken_time_ms > timeElapse) {
				String timeElapse_str = String.valueOf((taken_time_ms - timeElapse) / 1000.0) + "s";
				if (taken_time_ms == mMaxProgress) {
					mTextPaint.setColor(Color.rgb(231, 101, 26));
				} else {
					mTextPaint.setColor(Color.WHITE);
				}
				canvas.drawText(timeElapse_str,
						(mStartX + taken_time_ms * widthRate + stopX) / 2,
						mStartY + (mStrokeWidth / 6), mTextPaint);
			}

			signFactor *= -1;
		}

		// Index 0 marks the start: a 10 px marker and a label at the left edge, always below the
		// bar.
		if (it_index == 0) {
			mPaint.setColor(Color.rgb(231, 101, 100));
			mTextPaint.setColor(Color.rgb(231, 101, 26));
			String text = Milestone.CATCH_IN;
			if(!mStartWithServeText) 
				text = Milestone.CATCH;
			canvas.drawText(text, startX, mStartY + mStrokeWidth / 4 + mStrokeWidth * (3.0f / 4) * (1 + 0.2f),
					mTextPaint);
			canvas.drawRect(startX, mStartY - mStrokeWidth / 2, startX + 10, // stop
					mStartY + mStrokeWidth / 2, mPaint);

			mTextPaint.setColor(Color.WHITE);
			// Duration from the first event to taken_time_ms, placed at the midpoint of the two
			// times.
			if (taken_time_ms - mTimeElapsings[it_index] > 0) {
				String timeElapse_str = String.valueOf((taken_time_ms - mTimeElapsings[it_index]) / 1000.0) + "s";
				canvas.drawText(timeElapse_str,
						(mStartX + (mTimeElapsings[it_index] + taken_time_ms) * widthRate / 2),
						mStartY + (mStrokeWidth / 6), mTextPaint);
			}
		}
	}

	/**
	 * True when the value i itself, not a stored time, lies more than mMaxProgress past the first
	 * timestamp.
	 */
	private boolean isTimeOut(int i) {
		return mTimeElapsings != null && mTimeElapsings.length != 0
				&& i > (mTimeElapsings[0] + mMaxProgress);
	}
	
	/**
	 * True when the event at index is more than mMaxProgress ms after the first; e.g. a first
	 * event at 1000 and a 24000 ms window put 25500 out. A null array counts as not timed out.
	 */
	private boolean isEventTimeOut(int index) {
		return mTimeElapsings != null && mTimeElapsings.length >= index
				&& mTimeElapsings[index] > (mTimeElapsings[0] + mMaxProgress);
	}
}
