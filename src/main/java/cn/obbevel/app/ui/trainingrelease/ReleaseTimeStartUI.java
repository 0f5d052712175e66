/*
 * Runs one release-time shooting session of 20 accepted shots and records it. Creating the screen
 * switches detection to shots only, builds the views and starts two one-second counting threads
 * through the handler. Each verified shot goes through collectResult, which fills the per-shot
 * arrays at the next free slot. A posted UI task then draws the progress bar, speaks the release
 * time and a form rating, and after the last shot opens ReleaseTimeEndUI with the arrays. On
 * destroy the counts are added to the balltotal and todaygrand tables before the database is
 * closed.
 */
package cn.obbevel.app.ui.trainingrelease;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obbevel.app.ui.base.BleProfileServiceReadyFuncActivity;
import cn.obbevel.app.utils.BallDB;
import cn.obbevel.app.utils.Common;
import cn.obbevel.app.utils.ScreenUtils;
import cn.obbevel.main.R;
import cn.obbevel.widgets.CustomDialog;
import cn.obbevel.widgets.RelaseTimeView;
import cn.obbevel.widgets.WiperSwitch;

import com.bellaza.basketball.services.basketball.BasketballService;
import com.bellaza.basketball.services.basketball.NativeSupport;
import com.bellaza.basketball.services.basketball.basketballevent.DiscreteDribbleEvent;
import com.bellaza.basketball.services.basketball.basketballevent.LogEvent;
import com.bellaza.basketball.services.basketball.basketballevent.ShotEvent;
import com.bellaza.basketball.stats.basictraining.ShotDataStandard;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;

/**
 * 出手时间界面
 */
public class ReleaseTimeStartUI extends BleProfileServiceReadyFuncActivity {
    /* 常量部分 */
    private static final int SHOT_COUNT_MAX = 20;

    /* 变量部分 */
    private Context mContext;
    /**
     * Passed to both onPageStart and onPageEnd so the analytics page start and end are paired
     * under one name.
     */
    private String pageName = "ReleaseTimeStartUI";
    private TextView title, leftbtn, times, nums, mTvShotReleaseTime;
    private LinearLayout toplayout;

    /**
     * Spoken rating words, read at index ranking minus one by speakStandards.
     */
    private String[] mStandardsToSpeak;

    /**
     * Shots still to record, counting down from 20; SHOT_COUNT_MAX - shootTotalNum is both the
     * number accepted so far and the next slot in the per-shot arrays.
     */
    private int shootTotalNum = SHOT_COUNT_MAX;
    private float[] mReleaseTimes = new float[SHOT_COUNT_MAX];
    private int num = 0;
    private WiperSwitch cancelbtn;
    /**
     * Seconds counted by the setTimes thread; sent to the end screen and added to todaygrand on
     * destroy.
     */
    private int elapsedSeconds = 0;
    private String strTime;
    private String sendTime;
    private String timeStr = "";
    private BallDB DB;
    private RelaseTimeView timeView;
    private CustomDialog dialog;
    private int ScreenW;
    private Timer timer;
    /*出手角度*/
    protected int jiaodu[] = new int[SHOT_COUNT_MAX];
    /*后旋*/
    protected int houxuan[] = new int[SHOT_COUNT_MAX];
    /*旋转轴角度*/
    protected int xuanzhuan[] = new int[SHOT_COUNT_MAX];

    private ArrayList<Integer> mEventVctr = new ArrayList<>();
    /**
     * shootballs counts every verified shot, including ones collectResult rejects, while the
     * accepted count comes from shootTotalNum.
     */
    private int shootballs = 0, dribbles = 0, mShotDurance;
    private String putinnum = "0";
    private long[] mEventTypes;
    private int[] mTimeElapsings;
    /**
     * Holds the activity through a WeakReference so a queued message does not keep a finished
     * activity alive.
     */
    private MyHandler handler = new MyHandler(this);

    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        // 引入布局
        setContentView(R.layout.training_selltime_start);

        // 获取上下文
        mContext = this;

        // 只检测投篮
        NativeSupport.detectShotOnly();

        // 初始化界面
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(pageName); // 统计页面
        MobclickAgent.onResume(mContext); // 统计时长
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName); // 保证 onPageStart 与onPageEnd 在同一个页面中调用
        MobclickAgent.onPause(mContext); // 手动统计时长
    }

    /**
     * 销毁
     */
    @Override
    protected void onDestroy() {
        // 派发父类执行销毁操作
        super.onDestroy();

        // 插入本次训练的数据到总训练表
        insertTotal();

        // 更新训练数据
        DB.execToday("update todaygrand set relshot = relshot + " + (SHOT_COUNT_MAX - shootTotalNum) +
                ",reldur = reldur+" + elapsedSeconds + ",totalshot = totalshot+" + (SHOT_COUNT_MAX - shootTotalNum) +
                ",totaldur = totaldur+" + elapsedSeconds + " where uid='" + Common.ID + "' and savedate = '" +
                Common.getDateStr() + "'");

        // The live log and timer are stopped only after both totals are written, and the database
        // is closed last because insertTotal and the todaygrand update both need it open.
        LogEvent.stopLiveLog();
        timer.cancel();

        // 关闭数据库
        Common.closeDB(DB);
    }

    /**
     * 插入总次数
     */
    private void insertTotal() {
        // sql语句
        String dbsql = "select * from balltotal " + "where uid = '" + Common.ID + "' and savedate = '" + Common.getDateStr() + "'";

        // 查询数据库
        Cursor cursor = DB.selectSQL(dbsql);
        // At most one balltotal row per user and date is updated in place; when none exists a new
        // row is inserted instead.
        if (cursor.getCount() > 0) {
            // 更新数据库
            cursor.moveToFirst();
            // Columns are read by position: 4 and 5 are the stored shot and dribble counts, 7 the
            // made count and 0 the row id; the counts are stored as text, so they are parsed
            // before this session is added.
            int tableSnum = Integer.valueOf(cursor.getString(4)) + shootballs;
            int tableDnum = Integer.valueOf(cursor.getString(5)) + dribbles;
            String tablePnum = cursor.getString(7);
            // An empty made-count column is read as 0 so the sum below does not fail to parse.
            if (!Common.hasContent(tablePnum)) {
                tablePnum = "0";
            }
            // 计算进球数
            int tableputin = Integer.valueOf(tablePnum) + Integer.valueOf(putinnum);
            // isupload is reset to false because the row now holds new totals.
            DB.ExecSQL("update balltotal set shootballnum ='" + tableSnum + "', dirrblenum = '" + tableDnum + "',endtime = '" + Common.getDateTime() + "',putinnum = '" + tableputin + "',isupload='false' where id = '" + cursor.getString(0) + "'");
        } else {
            // 插入总数
            DB.insertTotalNums(String.valueOf(shootballs), String.valueOf(dribbles), putinnum);
        }

        // 关闭cursor
        Common.closeCursor(cursor);
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        title = (TextView) findViewById(R.id.ntt_center);
        leftbtn = (TextView) findViewById(R.id.ntt_left);
        times = (TextView) findViewById(R.id.shootball_time);
        nums = (TextView) findViewById(R.id.shootball_nums);
        toplayout = (LinearLayout) findViewById(R.id.releasetimetop);
        cancelbtn = (WiperSwitch) findViewById(R.id.selltime_cancel);
        mTvShotReleaseTime = (TextView) findViewById(R.id.tv_shotnum_release_time);
        // Global mode flags shared through Common; SHOOTTYPE is set a few lines below.
        Common.TYPE = Common.TYPE_RELEASE;
        // The label shows the shots still to go, 20 at this point, and onShotVerified refreshes
        // it.
        mTvShotReleaseTime.setText(String.format(getResources().getString(R.string.canceltraining), shootTotalNum));

        title.setText(getResources().getString(R.string.selltime));

        // 设置log相关
        mDataPath = "ReleaseTimeTraining/";
        // These inherited logging fields set the folder and file suffix for this mode's log data,
        // and tapping the title runs the inherited test-data listener.
        mLogSuffix = "ReleaseTTrng";
        mLogData = true;
        title.setOnClickListener(mSendTestDataListener);

        // 初始化标准
        mStandardsToSpeak = getResources().getStringArray(R.array.standardstospeakarry);
        // 设置投篮类型
        Common.SHOOTTYPE = "1";
        //打开数据库
        DB = new BallDB(getApplicationContext());
        // 创建定时器
        timer = new Timer();

        // Screen width in pixels, used to scale the release-time bar in onShotVerified.
        ScreenW = ScreenUtils.getScreenWidth(this);
        // 添加切换事件
        cancelbtn.setOnChangedListener(new WiperSwitch.OnChangedListener() {

            @Override
            public void OnChanged(WiperSwitch wiperSwitch, boolean checkState) {
                // Only turning the switch on opens the dialog, so the No button can switch it back
                // off without reopening it.
                if (checkState) {
                    showDialog();
                }
            }
        });

        leftbtn.setBackgroundResource(R.drawable.backbtnbg);
        leftbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 关闭定时器
                timer.cancel();
                finish();
            }
        });

        // Drawn bar whose length and colour are set after each accepted shot.
        timeView = new RelaseTimeView(getApplicationContext());
        toplayout.addView(timeView);

        // 启动语音播报提示
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 停止播报
                mTTSService.ttsStop();
                // Runs 500 ms after setup, before the whistle.
                mTTSService.ttsPlay("训练开始!");
                // 播放口哨
                playWhistle();
            }
        }, 500);

        // Timing starts as soon as the screen opens, not at the first shot.
        threadStart();
    }

    // 对话框
    private void showDialog() {
        dialog = new CustomDialog(this, "训练提示", "现在退出数据无法保存!\n\n您确定要退出吗？", false);
        // 设置是按钮事件
        dialog.setShiBtn(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing isstart makes both counting threads leave their loops after their
                // current sleep.
                isstart = false;
                finish();
                dialog.dismiss();
            }
        });
        // 设置否按钮事件
        dialog.setFouBtn(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isstart = true;
                // Resets the switch; the listener ignores an unchecked state, so no new dialog
                // appears.
                cancelbtn.setChecked(false);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * 继承Handler的方式执行耗时操作, 防止内存泄漏
     */
    static class MyHandler extends Handler {
        WeakReference<ReleaseTimeStartUI> mActivity;

        MyHandler(ReleaseTimeStartUI activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Forwards each message to the activity's messageHandler.
            ReleaseTimeStartUI theActivity = mActivity.get();
            super.handleMessage(msg);
            // 处理消息
            theActivity.messageHandler(msg);
        }
    }

    // 消息处理
    private void messageHandler(Message msg) {
        switch (msg.what) {
            // What 3 is the only message, sent by threadStart; it sets isstart before starting the
            // threads, since both loop only while it is true.
            case 3:
                // 置位
                isstart = true;
                // 设置时间
                setTimes();
                // 一分钟暂停
                oneMinutePause();
                break;

            default:
                break;
        }
    }

    // 记录一轮训练时间
    private void setTimes() {
        // Adds one to elapsedSeconds per second; the loop checks isstart only after each sleep, so a
        // stop takes effect up to one second late.
        Thread th = new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    // 循环判断,调用一次+秒计数
                    while (isstart) {
                        // 线程睡一秒
                        Thread.sleep(1000);
                        // 秒计数
                        elapsedSeconds++;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        };
        // 线程启动
        th.start();
    }

    //60秒计时，到时停止
    private int oneMinute = 0;

    /**
     * After 60 ticks this clears isstart, which also stops the elapsedSeconds counter, so one start
     * counts at most about 60 seconds.
     */
    private void oneMinutePause() {
        Thread th = new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    while (isstart) {
                        Thread.sleep(1000);
                        oneMinute++;
                        // oneMinute is reset only in threadStart, so this limit counts from the
                        // last start.
                        if (oneMinute == 60) {
                            isstart = false;
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
        th.start();
    }

    // 开启线程
    private void threadStart() {
        // The isstart check keeps a second pair of counting threads from starting while the first
        // pair runs.
        oneMinute = 0;
        if (!isstart) {
            Message msg = new Message();
            msg.what = 3;
            handler.sendMessage(msg);
        }
    }

    // 计时运行标记
    private boolean isstart = false;

    @Override
    public void onDribble(DiscreteDribbleEvent dribbleEvent) {
        super.onDribble(dribbleEvent);
        dribbles++;
        Log.i("TAG", "------------onDribble");
    }

    @Override
    public void onShotVerified(ShotEvent shotEvent) {
        super.onShotVerified(shotEvent);
        // Counted before validation, so rejected shots are still added to the totals in
        // insertTotal.
        shootballs++;

        Log.i("TAG", "---------------onShotVerified");

        // A false result means the 20 shots are already recorded or the release was shorter than
        // 0.25 s.
        if (!collectResult(shotEvent)) {
            // 这次投球无效, 不计入
            return;
        }

        final float releaseSec = shotEvent.getReleaseTime_Sec();
        final float flyingSec = (float) shotEvent.getFlyingTime_Sec();

        // 出手时间占总时间的比例换算为进度
        final int maxProgress = releaseSec + flyingSec > 0
                ? (int) (releaseSec * 7 * ScreenW / ((releaseSec + flyingSec) * 9)) : 0;
        // maxProgress, computed just above, maps the release share of release plus flying time
        // onto 7/9 of the screen width: release 0.5 s, flying 1.0 s and width 1080 give
        // 0.5*7*1080/(1.5*9) = 280; a total of zero gives 0.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // 停止播报
                mTTSService.ttsStop();

                timeView.setIsred(true);
                mTvShotReleaseTime.setText(String.format(getResources().getString(R.string.canceltraining), shootTotalNum));

                // Index SHOT_COUNT_MAX - shootTotalNum - 1 is the slot just filled, because
                // collectResult has already decremented the count; times above 10 s are spoken as
                // more than 10 and shown as 10.
                if (mReleaseTimes[SHOT_COUNT_MAX - shootTotalNum - 1] <= 10) {
                    mTTSService.ttsPlay("出手时间:" + String.valueOf(mReleaseTimes[SHOT_COUNT_MAX - shootTotalNum - 1]) + "秒");
                } else {
                    timeStr = "10";
                    mTTSService.ttsPlay("出手时间: 大于10秒");
                }
                times.setText(timeStr);
                timeView.setDisleft(maxProgress, timeStr);

                // 展示技术评价, 并播报
                speakStandards(houxuan[SHOT_COUNT_MAX - shootTotalNum - 1], xuanzhuan[SHOT_COUNT_MAX - shootTotalNum - 1]);

                // 每5组提示一次
                if (shootTotalNum % 5 == 0 && shootTotalNum != 0) {
                    // Reminds the player at 15, 10 and 5 shots left; 20 never occurs here because
                    // a shot has already been taken.
                    mTTSService.ttsPlay("还剩:" + shootTotalNum + "次投球");
                }

                // 训练完成
                if (shootTotalNum == 0) {
                    // 播报
                    mTTSService.ttsPlay("训练结束!");
                    // 播放蜂鸣
                    playBuzzer();
                    // After a 2 s delay the end screen gets all four 20-slot arrays and the
                    // elapsed seconds as text, and this screen finishes.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(ReleaseTimeStartUI.this, ReleaseTimeEndUI.class);
                            intent.putExtra("ReleaseTimes", mReleaseTimes);
                            intent.putExtra("ShotAngles",jiaodu);
                            intent.putExtra("BackSpins",houxuan);
                            intent.putExtra("SpinAxes",xuanzhuan);
                            intent.putExtra("whenlong", "" + elapsedSeconds);
                            startActivity(intent);
                            ReleaseTimeStartUI.this.finish();
                            // 停止播报
                            mTTSService.ttsStop();
                        }
                    }, 2000);
                }
            }
        });
    }

    private void speakStandards(int revpm, int axis) {
        String strToSpeak = "";

        Log.i(getClass().getSimpleName(), "rev|axis:" + revpm + "|" + axis);
        // Either of the two good rankings gives a single praise phrase; otherwise backspin and
        // axis are judged separately, and if neither is flagged an empty string is passed to
        // ttsPlay.
        switch (ShotDataStandard.getSingleShotRanking(revpm, axis)) {
            case ShotDataStandard.Ranking.GOOD_L:
                strToSpeak += "手型正确！";
                break;
            case ShotDataStandard.Ranking.PERFECT:
                strToSpeak += "手型完美！";
                break;
            default:
                if (ShotDataStandard.isRevNoGood(revpm)) {
                    // The rankings are 1-based, hence the minus one when indexing the word array.
                    strToSpeak += "后旋" + mStandardsToSpeak[ShotDataStandard.getRevRanking(revpm) - 1] + ";";
                }
                if (ShotDataStandard.isSpinAxisNoGood(axis)) {
                    strToSpeak += "偏角" + mStandardsToSpeak[ShotDataStandard.getSpinAxisRanking(axis) - 1] + ";";
                }
                break;
        }
        mTTSService.ttsPlay(strToSpeak);
    }

    // 收集投篮数据
    private boolean collectResult(ShotEvent shotEvent) {
        // 已投满, 不再记录
        if (shootTotalNum <= 0) {
            // Once all 20 slots are filled, further shots are ignored.
            return false;
        }

        // 出手角度
        jiaodu[SHOT_COUNT_MAX - shootTotalNum] = (int) (shotEvent.getShotAngle_FPTS());

        // 计算后旋数据
        houxuan[SHOT_COUNT_MAX - shootTotalNum] = (int) (shotEvent.getRev_RPM());

        // 轴的旋转角
        xuanzhuan[SHOT_COUNT_MAX - shootTotalNum] = (int) (shotEvent.getBackSpinAxisAngle());

        // 出手时间
        float releaseSec = shotEvent.getReleaseTime_Sec();

        // The angle, spin and axis are written before this check, so a rejected release such as
        // 0.2 s leaves them in the current slot without advancing it, and the next accepted shot
        // overwrites them.
        if (releaseSec < 0.25) { // 出手时间过短
            return false;
        }

        // 得到训练数据
        mShotDurance = (int) shotEvent.getBallInAirEndDeviceTime();
        // The text shown and passed to timeView for this shot.
        timeStr = String.valueOf(releaseSec);

        // 记录投篮数据
        mReleaseTimes[SHOT_COUNT_MAX - shootTotalNum] = releaseSec;
        strTime += releaseSec + "_";
        sendTime = "出手时间" + String.valueOf(releaseSec) + "秒";
        // Moving to the next slot; after 20 accepted shots this reaches 0 and onShotVerified ends
        // the session.
        shootTotalNum--;

        // 返回
        return true;
    }

    @Override
    protected void onServiceBinded(BasketballService.BasketballBinder binder) {
        // The callback is registered before the engine starts so that the first events reach this
        // activity.
        binder.setServiceCallback_(this);
        binder.startProcessingEngine();
        Log.i(getClass().getSimpleName(), "onServiceBinded()");
    }

    // 返回键事件
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity and is still passed to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);

    }

}
