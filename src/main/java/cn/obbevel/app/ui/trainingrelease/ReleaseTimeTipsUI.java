/*
 * Shows the intro screen for either release-time training or the challenge mode, chosen by the
 * "Tips" extra, and speaks a start prompt after 500 ms. Pressing the start label or receiving a
 * dribble event of type DribbleEvent calls launchNextActivity. That method opens
 * ReleaseTimeStartUI for "sell" or DekaronCountDownUI for "dekaron", passing on the chosen time,
 * and finishes this screen.
 */
package cn.obbevel.app.ui.trainingrelease;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.obbevel.app.ui.base.BaseActivity;
import cn.obbevel.app.ui.dekaron.DekaronCountDownUI;
import cn.obbevel.main.R;

import com.bellaza.basketball.services.basketball.basketballevent.DiscreteDribbleEvent;
import com.bellaza.basketball.services.basketball.basketballevent.DribbleEvent;
import com.bellaza.basketball.services.basketball.basketballevent.LogEvent;
import com.umeng.analytics.MobclickAgent;

/**
 * 出手时间/挑战提示界面
 */
public class ReleaseTimeTipsUI extends BaseActivity {
    private Context mContext;
    /**
     * Same name for onPageStart and onPageEnd so the analytics calls pair up.
     */
    private String pageName = "ReleaseTimeTipsUI";
    private TextView title, leftbtn, bottomtv, selltime_start;
    /**
     * Mode read from the "Tips" extra; only "sell" and "dekaron" are handled.
     */
    private String flag;
    /**
     * Challenge length forwarded to DekaronCountDownUI.
     */
    private int mDekaronTimeSelected;

    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        super.onCreateView(savedInstanceState);
        // 引入布局
        setContentView(R.layout.training_selltime_tips_ui);

        // 获取上下文
        mContext = this;

        // 初始化界面
        initViews();
    }

    /**
     * 进入界面
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(pageName); // 统计页面
        MobclickAgent.onResume(mContext); // 统计时长
    }

    /**
     * 退出界面
     */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName); // 保证 onPageStart 与onPageEnd 在同一个页面中调用
        MobclickAgent.onPause(mContext); // 手动统计时长
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        title = (TextView) findViewById(R.id.ntt_center);
        leftbtn = (TextView) findViewById(R.id.ntt_left);
        leftbtn.setBackgroundResource(R.drawable.backbtnbg);
        bottomtv = (TextView) findViewById(R.id.selltime_infotips);
        selltime_start = (TextView) findViewById(R.id.selltime_start);

        Intent intent = getIntent();
        // The "Tips" extra must be present, since flag is compared without a null check.
        flag = intent.getStringExtra("Tips");

        if (flag.equals("sell")) {// 出手时间
            title.setText(getResources().getString(R.string.selltime));
            selltime_start.setText(R.string.dribbletrain);
            bottomtv.setText(R.string.sellinfo);
            // 延时启动语音播报
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Spoken 500 ms after setup.
                    mTTSService.ttsPlay("连续运球5次开始训练！");
                }
            }, 500);
        } else if (flag.equals("dekaron")) {// 挑战
            // Defaults to 5 when the extra is absent.
            mDekaronTimeSelected = intent.getIntExtra("TimeSelected", 5);
            title.setText(getResources().getString(R.string.juesha));
            selltime_start.setText(R.string.dekarontips);
            bottomtv.setText(R.string.jueshainfo);
            // 延时启动语音播报
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mTTSService.ttsPlay("连续运球5次开始挑战！");
                }
            }, 500);
        }

        selltime_start.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same exit as the dribble path in onDribble.
                launchNextActivity();
            }
        });

        leftbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 跳转到下一界面
     */
    private void launchNextActivity() {
        Intent intent = new Intent();

        // The target screen depends on the mode; only the challenge needs the time extra.
        if (flag.equals("sell")) { // 出手时间
            // 跳转到出手时间界面
            intent.setClass(ReleaseTimeTipsUI.this, ReleaseTimeStartUI.class);
        } else if (flag.equals("dekaron")) { // 挑战
            intent.putExtra("TimeSelected", mDekaronTimeSelected);
            // 跳转到挑战倒计时界面
            intent.setClass(ReleaseTimeTipsUI.this, DekaronCountDownUI.class);
        }
        startActivity(intent);
        // Finishing here keeps this intro screen out of the back stack.
        finish();
    }

    /**
     * 运球回调方法
     */
    @Override
    public void onDribble(DiscreteDribbleEvent dribbleEventCore) {
        // 派发父类执行运球回调
        super.onDribble(dribbleEventCore);

        // The isFinishing check stops a later dribble from launching the next screen a second time
        // after finish has been called.
        if (!isFinishing()) {
            // Only DribbleEvent instances trigger the launch; other DiscreteDribbleEvent kinds
            // pass through the superclass alone.
            if (dribbleEventCore instanceof DribbleEvent) {
                // The live log is stopped before leaving.
                LogEvent.stopLiveLog();

                // 启动下次Activity
                launchNextActivity();

                // 结束当前Activity
                finish();
            }
        }
    }
}
