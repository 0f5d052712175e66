package com.bellaza.basketball.services.basketball;

import com.bellaza.basketball.services.basketball.basketballevent.BallInAirEndEvent;
import com.bellaza.basketball.services.basketball.basketballevent.BallServiceStateChangeEvent;
import com.bellaza.basketball.services.basketball.basketballevent.CatchBallEvent;
import com.bellaza.basketball.services.basketball.basketballevent.DiscreteDribbleEvent;
import com.bellaza.basketball.services.basketball.basketballevent.HandsOffEvent;
import com.bellaza.basketball.services.basketball.basketballevent.ShotEvent;

/**
 * BasketballServiceCallbacks is a class to include all the callback methods for
 * BasketballService.
 * 
 */
public interface BasketballServiceCallbacks extends BaseServiceCallbacks {

	/**
	 * Reports that the ball has been caught.
	 * 
	 * @param catchBallEvent
	 *            The received event.
	 */
	public void onCatchBall(CatchBallEvent catchBallEvent);

	/**
	 * Reports that the hand has left the ball.
	 * 
	 * @param handsOffEvent
	 *            The received event.
	 */
	public void onHandsOff(HandsOffEvent handsOffEvent);

	public void onHandsOffFinish(BallInAirEndEvent ballInAirEndEvent);
	
	/**
	 * Unlike onDribble, this callback carries no event data.
	 */
	public void onNonFingerDribble();

	/**
	 * Reports a verified shot.
	 * 
	 * @param shotEvent
	 *            The shot event.
	 */
	public void onShotVerified(ShotEvent shotEvent);

	public void onDribble(DiscreteDribbleEvent discreteDribbleEvent);

	/**
	 * Report that a score has been detected.
	 */
	public void onScored();
	
	/**
	 * This has the same signature as in BasketNetServiceCallbacks. A listener implementing both
	 * cannot tell from the call which service sent the event.
	 */
	public void onBallServiceStateChange(BallServiceStateChangeEvent event);

}
