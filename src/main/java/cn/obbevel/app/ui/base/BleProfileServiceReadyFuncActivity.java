/*
 * Abstract activity base that binds to BasketballService and filters devices by the basketball
 * service UUID. It implements the service callbacks mostly as empty hooks for subclasses to
 * override. Loading class state starts a one-time background thread that loads saved shot prints
 * and then balances the temporary log. Saved prints are written back through NativeSupport when
 * the activity stops while finishing. The only event state kept is the last verified shot;
 * ball-service state changes are ignored and cannot be overridden.
 */
package cn.obbevel.app.ui.base;

import android.os.Bundle;
import android.util.Log;

import com.bellaza.basketball.services.basketball.BaseManager;
import com.bellaza.basketball.services.basketball.BasketballService;
import com.bellaza.basketball.services.basketball.BasketballServiceCallbacks;
import com.bellaza.basketball.services.basketball.LogService;
import com.bellaza.basketball.services.basketball.NativeSupport;
import com.bellaza.basketball.services.basketball.basketballevent.BallInAirEndEvent;
import com.bellaza.basketball.services.basketball.basketballevent.BallServiceStateChangeEvent;
import com.bellaza.basketball.services.basketball.basketballevent.CatchBallEvent;
import com.bellaza.basketball.services.basketball.basketballevent.DiscreteDribbleEvent;
import com.bellaza.basketball.services.basketball.basketballevent.HandsOffEvent;
import com.bellaza.basketball.services.basketball.basketballevent.ShotEvent;
import com.bellaza.basketball.services.ble.BleProfileService;

import java.util.UUID;

public abstract class BleProfileServiceReadyFuncActivity extends BleProfileServiceReadyNewActivity<BasketballService.BasketballBinder>
		implements BasketballServiceCallbacks{
	
	
	//=================================================================
	// 静态启动
	static{
		// A static block runs once per class load, not once per activity instance.
		Log.i("BleFuncActivity", "static-loading Shot Prints");
		// The work runs on its own thread and is never joined, so an activity may start before the
		// shot prints have finished loading.
		new Thread(new Runnable() {
			@Override
			public void run() {
				//加载原先保存的文件
				LogService.loadShotPrints();
				
				// Runs only after loadShotPrints returns, on the same thread, so the balancing
				// sees the loaded data.
				LogService.balanceTempLog();
			}
		}).start();
	}
	
	
	/**
	 * Most recent verified shot. It is null until the first onShotVerified call, is replaced on
	 * each call, and is not read in this class.
	 */
	private ShotEvent shotEvent;
	
	/**
	 * 由子类进行覆写
	 */
	@Override
	protected void onCreateView(Bundle savedInstanceState) {

	}
	
	@Override
    protected void onStop() {

        // The superclass stop handling runs first; the save happens afterwards.
        super.onStop();
        // isFinishing is true only when the activity is closing for good. A stop caused by going
        // to the background therefore skips the save.
        if(isFinishing()){
        	NativeSupport.saveShotPrints();
        }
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
		// Only the reference is kept; the earlier event is dropped.
		this.shotEvent = shotEvent;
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
	 * Declared final, so no subclass can react to ball-service state changes through this
	 * callback.
	 */
	@Override
	public final void onBallServiceStateChange(BallServiceStateChangeEvent ballServiceStateChangeEventCore) {
		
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
	 * @param ballInAirEndEvent
	 */
	@Override
	public void onHandsOffFinish(BallInAirEndEvent ballInAirEndEvent){
		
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
