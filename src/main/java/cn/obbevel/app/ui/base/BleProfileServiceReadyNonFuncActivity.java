/*
 * Abstract activity base that binds to BasketballService and filters devices by the basketball
 * service UUID. It implements every service callback as an empty, overridable hook. Unlike the
 * Func variant, it does not load or save shot prints and keeps no event state. Once the service
 * binds, it registers this activity as the service callback and starts the processing engine.
 */
package cn.obbevel.app.ui.base;

import android.os.Bundle;
import android.util.Log;

import com.bellaza.basketball.services.basketball.BaseManager;
import com.bellaza.basketball.services.basketball.BasketballService;
import com.bellaza.basketball.services.basketball.BasketballServiceCallbacks;
import com.bellaza.basketball.services.basketball.basketballevent.BallInAirEndEvent;
import com.bellaza.basketball.services.basketball.basketballevent.BallServiceStateChangeEvent;
import com.bellaza.basketball.services.basketball.basketballevent.CatchBallEvent;
import com.bellaza.basketball.services.basketball.basketballevent.DiscreteDribbleEvent;
import com.bellaza.basketball.services.basketball.basketballevent.HandsOffEvent;
import com.bellaza.basketball.services.basketball.basketballevent.ShotEvent;
import com.bellaza.basketball.services.ble.BleProfileService;

import java.util.UUID;

public abstract class BleProfileServiceReadyNonFuncActivity extends BleProfileServiceReadyNewActivity<BasketballService.BasketballBinder>
		implements BasketballServiceCallbacks{
	
	/**
	 * 由子类进行覆写
	 */
	@Override
	protected void onCreateView(Bundle savedInstanceState) {

	}
	
	@Override
	protected void onViewCreated(Bundle savedInstanceState) {
		super.onViewCreated(savedInstanceState);
		

	}
	
	@Override
    protected void onDestroy() {
        super.onDestroy();

    }
	
	/**
	 * when ball enter the hoop
	 * @param shotEvent
	 */
	@Override
	public void onShotVerified(ShotEvent shotEvent) {
	}
	@Override
	public void onScored() {
	}
	
	/**
	 * when dismiss during dribbling
	 * @param handsOffEvent
	 */
	@Override
    public void onHandsOff(HandsOffEvent handsOffEvent) {
	}
	
	/**
	 * Not final here, so subclasses may handle ball-service state changes.
	 */
	@Override
	public void onBallServiceStateChange(BallServiceStateChangeEvent ballServiceStateChangeEventCore) {
		
	}
	
	/**
	 * when hands touch the ball during ball in air
	 */
	@Override
	public void onCatchBall(CatchBallEvent catchBallEvent){
		
	}
	
	/**
	 * during dribbling
	 */
	@Override
	public void onDribble(DiscreteDribbleEvent discreteDribbleEventCore){
		
	}

	/**
	* when shaking
	*/
	@Override
	public void onNonFingerDribble() {
		
	}
	
	/**
	 * when ball in air end event
	 * @param ballInAirEndEventCore
	 */
	@Override
	public void onHandsOffFinish(BallInAirEndEvent ballInAirEndEventCore){
		
	}
	
	@Override
	protected void onServiceBinded(BasketballService.BasketballBinder binder){
		// The callback is registered before the engine starts. That way, events produced once
		// processing begins already have this activity as their receiver.
		binder.setServiceCallback_(this);
		binder.startProcessingEngine();
		// getClass() resolves to the concrete subclass, so the log tag names the actual activity.
		Log.i(this.getClass().getSimpleName() ,"onServiceBinded()");
	}
	
	@Override
	protected void onServiceUnbinded() {
		
	}
	
	@Override
	protected Class<? extends BleProfileService> getServiceClass() {
		// Tells the base class which service to bind to.
		return BasketballService.class;
	}
	
	@Override
	public void onServicesDiscovered(boolean optionalServicesFound) {
		
	}
	
	@Override
	protected void setDefaultUI() {
		
	}

	@Override
	protected int getDefaultDeviceName() {
		// Android never uses 0 as a resource id, so this supplies no name resource.
		return 0;
	}

	@Override
	protected int getAboutTextId() {
		return 0;
	}
	
	
	@Override
	protected UUID getFilterUUID() {
		// Device scanning is limited to peripherals that advertise this service UUID.
		return BaseManager.BASKETBALL_SERVICE_UUID;
	}
}
