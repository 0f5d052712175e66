package cn.obbevel.app.ui.base;

/**
 * Base of the plain screens: the ball connection, sounds, speech (mTTSService), mHandler, toasts
 * and sharing of BleProfileServiceReadyNonFuncActivity, with every ball event ignored until a
 * screen overrides it.
 */
public abstract class BaseActivity extends BleProfileServiceReadyNonFuncActivity {
}
