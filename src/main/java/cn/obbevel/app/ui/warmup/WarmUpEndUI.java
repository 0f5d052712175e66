/*
 * Runs a free warm-up session. The basketball service reports shots, scores and dribbles; these
 * update counters and post numbered messages to a handler that refreshes the screen. Two
 * background threads tick a clock and stop it after 60 idle seconds. On opening, the screen also
 * uploads locally queued warm-up rows one at a time. The end button uploads the session and opens
 * the result screen with a text summary. When the activity is destroyed, onDestroy adds the
 * session to the local tables.
 */
package cn.obbevel.app.ui.warmup;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.obbevel.app.bean.JsonDataBean;
import cn.obbevel.app.ui.base.BleProfileServiceReadyFuncActivity;
import cn.obbevel.app.utils.BallDB;
import cn.obbevel.app.utils.BallURL;
import cn.obbevel.app.utils.Common;
import cn.obbevel.main.R;
import cn.obbevel.widgets.CustomDialog;

import com.alibaba.fastjson.JSONObject;
import com.bellaza.basketball.services.basketball.BasketballService;
import com.bellaza.basketball.services.basketball.NativeSupport;
import com.bellaza.basketball.services.basketball.basketballevent.CatchBallEvent;
import com.bellaza.basketball.services.basketball.basketballevent.DiscreteDribbleEvent;
import com.bellaza.basketball.services.basketball.basketballevent.ShotEvent;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

/**
 * 热身完毕显示热身内容
 *
 */
public class WarmUpEndUI extends BleProfileServiceReadyFuncActivity{
    private TextView shootNum,dribbleNum,title,leftbtn,rightbtn,tvh,tvm,tvs,mPutinIcom,mPutinNum;
    private Button endbtn;
    private BallDB DB;
    private Context mContext;
    private CustomDialog dialog;
    //数据库
    private Cursor cursor;
    /**
     * count and position walk the cursor of not-yet-uploaded warm-up rows: position is the row
     * being sent, and the queue is done once it reaches count.
     */
    private int count,position,shootballs=0,dribbles=0;
    private String durtime,endtime,starttime;
    private String pageName = "WarmUpEndUI";
    /**
     * Clock parts, carried by message 3 so that minutes and seconds show as 0 to 59; totalSeconds
     * counts on without any carry.
     */
    private int hours = 0,minutes = 0,seconds = 0;
    private int totalSeconds = 0;
    /**
     * isstart keeps both timer threads looping; isPutin is set by a score and cleared once that
     * score is shown.
     */
    private boolean isstart = false,isPutin;

    //记录用
    private boolean isnewest = true;
    private int mPassBallCount = 0;
    /**
     * Marks an upload started by the end button, so the upload callback finishes the screen
     * instead of advancing the queue.
     */
    private boolean isDialog = false;

    private int mScored = 0;  // 页面计数
    //处理没投篮超过一分钟，停止线程
    private int oneMinute = 0;

    private MyHandler handler = new MyHandler(this);
    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        setContentView(R.layout.hotbody_endui);
        mContext = this;
        //开启传感器
        NativeSupport.detectShotAndDribble();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isstart = false;
        insertTotal();
        // Each session adds one warmup row; endtime and durtime come from the end button or the
        // dialog's confirm, whichever closed the screen.
        DB.insertWarmup(String.valueOf(shootballs), String.valueOf(dribbles), String.valueOf(mScored), starttime, endtime, durtime);
        // Duration in seconds. For example, 1 h 2 min 3 s gives 3600 + 120 + 3 = 3723, which is
        // added to both the warm-up and the overall duration columns of today's row.
        int warmdur = hours*3600 + minutes*60 + seconds;
        DB.execToday("update todaygrand set warmshot = warmshot+" + shootballs + ",warmdri = warmdri +"+ dribbles
                + ", warmdur = warmdur + "+warmdur+",totalshot = totalshot+"+shootballs+",totaldri=totaldri+"+ dribbles
                + ",totaldur = totaldur+"+warmdur+" where uid='"
                + Common.ID + "' and savedate = '" + Common.getDateStr() + "'");
        // The database is closed only after all three writes above.
        Common.closeDB(DB);
    }
    /**
     * 大综合数据修改
     */
    private void insertTotal(){
        // Looks up today's balltotal row for the user. If it exists, columns 4, 5 and 7 are raised
        // by this session's shots, dribbles and scores and written back, with an empty score
        // column read as 0. Otherwise a new row is inserted.
        Cursor cursor = DB.selectSQL("select * from balltotal where uid = '"+Common.ID+"' "
                +"and savedate = '"+ Common.getDateStr()+"'");
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            // 存在数据
            int tableSnum = Integer.valueOf(cursor.getString(4)) + shootballs;
            int tableDnum = Integer.valueOf(cursor.getString(5)) + dribbles;
            String tablePnum = cursor.getString(7);
            if (!Common.hasContent(tablePnum)) {
                tablePnum = "0";
            }
            int tableputin = Integer.valueOf(tablePnum) + mScored;
            DB.ExecSQL("update balltotal set shootballnum ='" + tableSnum + "', dirrblenum = '" + tableDnum
                    +"',endtime = '"+Common.getDateTime()+"',putinnum = '"+tableputin
                    +"',isupload='false' where id = '"+cursor.getString(0)+"'");
        }else
        {
            DB.insertTotalNums(String.valueOf(shootballs), String.valueOf(dribbles), String.valueOf(mScored));
        }
        Common.closeCursor(cursor);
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

    private void initViews(){
        shootNum = (TextView) findViewById(R.id.shootball_nums);
        dribbleNum = (TextView) findViewById(R.id.dirball_nums);
        endbtn  = (Button) findViewById(R.id.hotbody_endbtn);

        title = (TextView) findViewById(R.id.ntt_center);
        leftbtn = (TextView) findViewById(R.id.ntt_left);
        rightbtn = (TextView) findViewById(R.id.ntt_right);

        tvh = (TextView) findViewById(R.id.hot_h);
        tvm = (TextView) findViewById(R.id.hot_m);
        tvs = (TextView) findViewById(R.id.hot_s);

        mPutinIcom = (TextView) findViewById(R.id.putinicom);
        mPutinNum = (TextView) findViewById(R.id.putinnum);
        title.setText(getResources().getString(R.string.hotbody));
        Common.TYPE = Common.TYPE_HOTBODY;
        // The session start is taken while the views are set up, before the clock message is sent.
        starttime = Common.getDateTime();
        rightbtn.setVisibility(View.VISIBLE);
        leftbtn.setBackgroundResource(R.drawable.backbtnbg);

        DB = new BallDB(getApplicationContext());

        // This cursor stays open as the upload queue that checkUnLoad reads; it holds only the
        // current user's rows still marked isupload='false'.
        cursor = DB.selectSQL("select * from warmup where uid='"+Common.ID+"' and isupload='false';");
        count = cursor.getCount();
        position = 0;
        //判断是上传数据
        if(count>0)
        {

            // Uploading starts only when a network is present; otherwise the rows remain for a
            // later visit.
            if(Common.isConnectNet(getApplicationContext()))
            {
                checkUnLoad();
            }
        }

        leftbtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                backDialog(getString(R.string.warmupbacktitle),
                        getString(R.string.warmupbackinfo));
            }
        });

        endbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                endtime = Common.getDateTime();
                // Duration text built from the clock fields, for example 0时25分30秒.
                durtime = String.valueOf(hours) + "时" + String.valueOf(minutes) + "分" + String.valueOf(seconds) + "秒";
                if (Common.isConnectNet(getApplicationContext())) {
                    isDialog = true;
                    sendData(String.valueOf(shootballs), String.valueOf(dribbles), starttime, durtime, endtime);
                }

                // 计算热身强度
                double warmUpTime_10m = hours * 6 + minutes / 10.0 + seconds / 600.0;

                // 不足一节自动转成一节
                if (hours <= 0 && minutes < 10)
                    warmUpTime_10m = 1;
                // Rates are truncated to whole numbers. For example, 0 h 25 min 30 s gives 2.5 +
                // 0.05 = 2.55 sections, so 51 shots give 20 per section. Under ten minutes with no
                // hours counts as one section, so 9 min 59 s with 40 shots gives 40.
                String resultString = "      自由训练耗时：     " + String.valueOf(hours) + "时" + String.valueOf(minutes) + "分"
                        + String.valueOf(seconds) + "秒" + "\n完成投篮数：               " + String.valueOf(shootballs) + "\n"
                        + "      进球数：               " + String.valueOf(mScored) + "\n"
                        + " 完成运球数：               " + String.valueOf(dribbles) + "\n\n"
                        + "训练强度（1节=10分钟）\n" + "            投篮：                " + String.valueOf((int) (shootballs / warmUpTime_10m)) + " 球/节\n"
                        + "            运球：                " + String.valueOf((int) (dribbles / warmUpTime_10m)) + " 次/节\n" + "       (热身时间小于1节以1节计)" + "\n\n";

                Intent intent = new Intent(WarmUpEndUI.this, WarmupUIResultUI.class);
                intent.putExtra("warmresult", resultString);
                startActivity(intent);

                // Closing here triggers onDestroy, which stores the session locally whether or not
                // the upload was sent.
                finish();
            }});
        //开启计时信息
        Message msg = new Message();
        msg.what = 2;
        // Message 2 sets isstart and launches the clock and idle threads.
        handler.sendMessage(msg);
        rightbtn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Log.i("tag"," test on long clicklistener");
                // 长按分享朋友圈
                shareWX(null,null,null);
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });

    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and replaced by the confirm dialog, so the key alone never closes the
        // screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backDialog(getString(R.string.warmupbacktitle),
                    getString(R.string.warmupbackinfo));
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // 使用内部类，防止内存泄露代码
    static class MyHandler extends Handler {
        /**
         * A weak reference, so messages waiting in the queue do not keep the activity reachable.
         */
        WeakReference<WarmUpEndUI> mActivity;

        MyHandler(WarmUpEndUI activity) {
            mActivity = new WeakReference<WarmUpEndUI>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            WarmUpEndUI theActivity = mActivity.get();
            super.handleMessage(msg);
            // Hands every message to messageHandler on the handler's thread; that is the main
            // thread, since the handler is built in a field initializer while the activity is
            // constructed.
            theActivity.messageHandler(msg);
        }
    }

    private void messageHandler(Message msg) {
        // Codes: 0 shot, 1 dribble, 2 start timers, 3 clock tick, 4 score.
        switch (msg.what) {
            case 0:
                // 投篮
                if (!isPutin) {
                    // A shot with no flagged score shows the miss icon. Because case 4 clears
                    // isPutin, each score marks only until the next shot is shown.
                    mPutinIcom.setBackgroundResource(R.drawable.putin_no);
                }
                shootNum.setText(String.valueOf(shootballs));
                break;
            case 1:
                dribbleNum.setText(String.valueOf(dribbles));
                break;
            case 2:
                isstart = true;
                setTimes();
                oneMinutePause();
                break;
            case 3:
                // Carries the second the timer thread just added: 60 seconds becomes 0 with one
                // more minute, and minute 60 rolls over into an hour.
                if (seconds >= 60) {
                    seconds -= 60;
                    minutes++;
                }
                if (minutes == 60) {
                    minutes = 0;
                    hours++;
                }
                tvs.setText(String.valueOf(seconds));
                tvm.setText(String.valueOf(minutes));
                tvh.setText(String.valueOf(hours));
                break;
            case 4:
                // 是否进
                mTTSService.ttsPlay("球进了！");
                isPutin = false;
                mPutinNum.setText(String.valueOf(mScored));
                mPutinIcom.setBackgroundResource(R.drawable.putin_yes);

                break;
            default:
                break;
        }
    }

    private void setTimes(){
        new Thread(){
            public void run() {
                super.run();
                try {
                    // Ticks once a second until isstart is cleared by the idle thread or
                    // onDestroy; each tick sends message 3 to carry and display.
                    while (isstart) {
                        Thread.sleep(1000);
                        seconds++;
                        totalSeconds++;
                        Message msg = new Message();
                        msg.what = 3;
                        handler.sendMessage(msg);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            };
        }.start();
    }

    // 判断是否超过一分钟没投篮动作
    private void oneMinutePause(){
        new Thread(){
            public void run() {
                super.run();
                try {
                    while (isstart) {
                        Thread.sleep(1000);
                        oneMinute++;
                        // After 60 ticks without a reset, clearing isstart ends this loop and the
                        // clock loop, which freezes the displayed time.
                        if(oneMinute==60){
                            isstart =false;
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            };
        }.start();
    }

    // 重启线程
    private void threadRestart(){
        // Any shot or dribble, or staying after the back dialog, resets the idle count. New threads
        // are requested only once isstart has been cleared, and isstart is set with the request.
        oneMinute =0;
        if(!isstart){
            isstart = true;
            Message msg = new Message();
            msg.what = 2;
            handler.sendMessage(msg);
        }
    }

    //投篮检测

    @Override
    public void onShotVerified(ShotEvent shotEvent) {
        super.onShotVerified(shotEvent);
        shootballs++;
        // Resets the idle count, and restarts the clock if it had stopped, before the display
        // message is sent.
        threadRestart();
        Message msg = new Message();
        msg.what = 0;
        handler.sendMessage(msg);
    }
    //进球
    @Override
    public void onScored() {
        super.onScored();
        // Scores do not reset the idle count; only shots and dribbles do.
        mScored++;
        isPutin = true;
        Message msg = new Message();
        msg.what = 4;
        handler.sendMessage(msg);
    }
    // 接球
    @Override
    public void onCatchBall(CatchBallEvent catchBallEvent) {
        super.onCatchBall(catchBallEvent);
        mPassBallCount++;
    }

    // 运球检测
    @Override
    public void onDribble(DiscreteDribbleEvent discreteDribbleEventCore) {
        super.onDribble(discreteDribbleEventCore);
        dribbles++;
        threadRestart();
        Message msg = new Message();
        msg.what = 1;
        handler.sendMessage(msg);
    }

    private void backDialog(String title,String info)
    {
        dialog = new CustomDialog(this, title, info, false);

        dialog.setShiBtn(new View.OnClickListener() {
            public void onClick(View v) {
                // Confirm records the end time and duration so onDestroy can save them, then
                // closes the screen.
                endtime = Common.getDateTime();
                durtime = String.valueOf(hours) + "时" + String.valueOf(minutes) + "分" + String.valueOf(seconds) + "秒";
                finish();
                dialog.dismiss();
            }
        });

        dialog.setFouBtn(new View.OnClickListener() {
            public void onClick(View v) {
                //返回热身结束页面

                threadRestart();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void sendData(String snum,String dnum,String st,String dt,String et){
        // Body fields for the warm-up upload; type is Common.TYPE, which initViews set to the
        // warm-up type.
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid",Common.ID);
        params.addBodyParameter("shotballnum", snum);
        params.addBodyParameter("dribblenum",dnum);
        params.addBodyParameter("type",Common.TYPE);
        params.addBodyParameter("durtime",dt);
        params.addBodyParameter("stime", st);
        params.addBodyParameter("endtime", et);
        params.addBodyParameter(BallURL.token,BallURL.TOKEN);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST,BallURL.WARMUP,params,new RequestCallBack<String>(){
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                    String result = String.valueOf(responseInfo.result);
                    if(result!=null)
                    {
                        JsonDataBean jbean = JSONObject.parseObject(result, JsonDataBean.class);
                        // Success means the status equals BallURL.STATUS; any other status leaves
                        // the queue where it stopped.
                        if(jbean.getStatus().equals(BallURL.STATUS))
                        {
                            Common.ISUPLOAD = true;
                            if(isDialog)
                            {
                                showToastShort(getString(R.string.upluad_suc));
                                finish();
                            }else
                            {
                                // position advances only after a successful upload. A failure
                                // ends the queue, so the remaining rows wait for the next visit.
                                if(count>0)
                                {
                                    // Marks the current cursor row as uploaded by its id in column
                                    // 0 before moving on.
                                    DB.getWritableDatabase().execSQL("update warmup set isupload='true' where id = ?", new Object[] { cursor.getString(0) });
                                    position++;
                                    checkUnLoad();
                                }
                            }
                        }

                    }
            }

            @Override
            public void onFailure(HttpException e, String msg) {
                // A failure of the end button's upload closes the screen; one of the queue leaves
                // it open, and the remaining rows wait for the next visit.
                if(isDialog)
                {
                    finish();
                }
            }
        });

    }

    private void checkUnLoad(){
        // Sends the row at position, mapping columns 5, 6, 7, 9 and 8 to shots, dribbles, start,
        // duration and end; it does nothing once position reaches count.
        if(position<count)
        {
            cursor.moveToPosition(position);
            sendData(cursor.getString(5), cursor.getString(6),
                    cursor.getString(7), cursor.getString(9), cursor.getString(8));
        }
    }

    @Override
    protected void onServiceBinded(BasketballService.BasketballBinder binder) {
        // Registers this activity for the service's callbacks, which drive the counters above,
        // then starts the engine.
        binder.setServiceCallback_(this);
        binder.startProcessingEngine();
    }
}
