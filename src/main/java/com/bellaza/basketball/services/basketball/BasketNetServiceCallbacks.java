package com.bellaza.basketball.services.basketball;

import com.bellaza.basketball.services.basketball.basketballevent.BallServiceStateChangeEvent;

/**
 * BasketNetServiceCallbacks is a class to include all the callback methods for
 * BasketNetService.
 * 
 */
public interface BasketNetServiceCallbacks extends BaseServiceCallbacks {

	/**
	 * Report back the verification of a score.
	 */
	public void onScoreVerified();
	
	/**
	 * This has the same signature as in BasketballServiceCallbacks, so a class implementing both
	 * interfaces has one shared method.
	 */
	public void onBallServiceStateChange(BallServiceStateChangeEvent event);

}
