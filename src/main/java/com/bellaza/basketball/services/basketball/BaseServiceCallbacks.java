package com.bellaza.basketball.services.basketball;

import com.bellaza.basketball.services.basketball.basketballevent.StatsUpdateEvent;

/**
 * BaseServiceCallbacks is the common callback interface shared by the
 * service callback interfaces of the app.
 * 
 */
public interface BaseServiceCallbacks {

	/**
	 * Reports whether the heart beat of the device is alive.
	 * 
	 * @param heartBeating
	 *            true if the heart beat is detected, false otherwise.
	 */
	public void onHeartBeating(final boolean heartBeating);

	/**
	 * To report that the device has been disconnected even though the device is
	 * still on.
	 */
	public void onDisconnectedWhenDeviceStill();

	/**
	 * BasketballServiceCallbacks and BasketNetServiceCallbacks both inherit every method declared
	 * here. Anything added here must be implemented by listeners of both services.
	 */
	public void onDeviceDisconnectedMistakenly(final int level);

	/**
	 * Provide the current stats.
	 * 
	 * @param event
	 *            The stats update event to report.
	 */
	public void onStatsUpdate(StatsUpdateEvent event);
	
	/**
	 * Forward the finished processing test file event to the activity.
	 */
	public void onProcessingTestFileFinish();

}
