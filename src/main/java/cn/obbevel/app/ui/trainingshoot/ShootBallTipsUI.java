/*
 * Shows the shooting tips: five release-angle standards from ShotDataStandard above fixed position
 * labels, plus a spoken hint with the best shot angle. The "Type" and "attempt_count" extras from
 * the start screen are carried on to ShootBallUI. That screen opens either when the start text is
 * tapped or on the first dribble event. Carnival mode changes only the button text and one word of
 * the speech.
 */
package cn.obbevel.app.ui.trainingshoot;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import cn.obbevel.app.ui.base.BaseActivity;
import cn.obbevel.main.R;

import com.bellaza.basketball.services.basketball.basketballevent.DiscreteDribbleEvent;
import com.bellaza.basketball.services.basketball.basketballevent.DribbleEvent;
import com.bellaza.basketball.services.basketball.basketballevent.LogEvent;
import com.bellaza.basketball.stats.basictraining.ShotDataStandard;
import com.umeng.analytics.MobclickAgent;

public class ShootBallTipsUI extends BaseActivity {
    private TextView title, leftbtn, shootstart;
    private TextView[] toptv, centertv;
    private TextView bottomtv1, bottomtv2;
    private Context mContext;
    private String pageName = "ShootBallTipsUI";
    /**
     * Value of the "Type" extra, assigned in initViews.
     */
    private String flag;

    private int mAttemptCount = 20;

    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        super.onCreateView(savedInstanceState);
        setContentView(R.layout.training_shootball_tips_ui);
        mContext = this;
        // The speech runs 800 ms later, and it reads flag inside the runnable, after initViews has
        // assigned it.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String msg;

                if (flag != null && flag.equals("carnival")) {
                    msg = "比赛";
                }else {
                    msg = "训练";
                }
                // Speaks the perfect shot angle and the carnival or the training wording,
                // depending on flag.
                mTTSService.ttsPlay("您的最佳投球角度:"
                + String.valueOf(ShotDataStandard.getPerfectShotAngle())
                + "度！;连续运球5次开始" + msg + "！");

                Log.i("TAG", "handler ==================== ");
            }
        }, 800);
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(pageName);
        MobclickAgent.onResume(mContext);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
        MobclickAgent.onPause(mContext);
    }

    private void initViews() {
        title = (TextView) findViewById(R.id.ntt_center);
        leftbtn = (TextView) findViewById(R.id.ntt_left);
        leftbtn.setBackgroundResource(R.drawable.backbtnbg);
        shootstart = (TextView) findViewById(R.id.dirbbletrain);

        int[] topids = {R.id.traintips_toptv1, R.id.traintips_toptv2, R.id.traintips_toptv3, R.id.traintips_toptv4,
                R.id.traintips_toptv5};
        int[] centerids = {R.id.traintips_centertv1, R.id.traintips_centertv2, R.id.traintips_centertv3,
                R.id.traintips_centertv4, R.id.traintips_centertv5};
        toptv = new TextView[5];
        centertv = new TextView[5];
        // Pairs each top and centre label; both id arrays hold five entries.
        for (int i = 0; i < centerids.length; i++) {
            toptv[i] = (TextView) findViewById(topids[i]);
            centertv[i] = (TextView) findViewById(centerids[i]);
        }
        bottomtv1 = (TextView) findViewById(R.id.traintips_bottomtv1);
        bottomtv2 = (TextView) findViewById(R.id.traintips_bottomtv2);

        title.setText(getResources().getString(R.string.shootballtrainint));

        // Each top label shows one angle standard with a degree sign.
        int[] angleStandards = ShotDataStandard.getAngleStandards_5();
        for (int i = 0; i < angleStandards.length; i++) {
            toptv[i].setText(String.valueOf(angleStandards[i]) + "°"); /* Set ideal releasing angles */
        }

        String[] centerTexts = {"90", "120", "135", "150", "180"}; /* upright position in degree*/
        for (int i = 0; i < centerTexts.length; i++) {
            centertv[i].setText(centerTexts[i]);
        }

        leftbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Starting by hand and starting by dribbling launch ShootBallUI with the same extras;
        // speech stops as the screen closes.
        shootstart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(ShootBallTipsUI.this, ShootBallUI.class);
                it.putExtra("Type", flag);
                it.putExtra("attempt_count", mAttemptCount);
                startActivity(it);
                finish();
                mTTSService.ttsStop();
            }
        });

        Intent intent = getIntent();
        flag = intent.getStringExtra("Type");

        // Defaults to 20 when the extra is missing.
        mAttemptCount = intent.getIntExtra("attempt_count", 20);

        if (flag.equals("carnival")) {
            /* Change button text due to carnival game */
            shootstart.setText(R.string.dribblegame);
        }
    }

    /**
     * Builds 20 random integers joined by "_". Each is center plus a random fraction of range,
     * truncated, e.g. center 40 and range 10 give values from 40 to 49.
     */
    private String constuctTestStr(int center, int range) {
        String res = "" + (int) (center + Math.random() * range);
        for (int i = 0; i < 19; i++) {
            res += "_" + (int) (center + Math.random() * range);
        }

        return res;
    }

    @Override
    public void onDribble(DiscreteDribbleEvent event) {
        super.onDribble(event);
        // After finish() isFinishing is true, so a burst of dribbles opens ShootBallUI only once.
        if (isFinishing())
            return;
        // Only DribbleEvent instances start the session; other events get only the base handling.
        if (event instanceof DribbleEvent) {
            LogEvent.stopLiveLog();
            Intent intent = new Intent(ShootBallTipsUI.this, ShootBallUI.class);
            intent.putExtra("Type", flag);
            intent.putExtra("attempt_count", mAttemptCount);
            startActivity(intent);
            finish();
            mTTSService.ttsStop();
        }
    }
}
