/*
 * Lets the user pick a shot position on a drawn court, either by dragging the ball button or by
 * tapping one of three TextView choices, and records the resulting distance in GlobalConfig and
 * the shot type in Common.SHOOTTYPE. Touch and click handlers only update toX/toY and post
 * numbered messages to MyHandler. messageHandler then does the work on the main loop: message 1
 * derives the distance from toX/toY, while messages 2, 3 and 4 write fixed values. Because
 * messages run in the order they were posted, a fixed value sent after message 1 replaces the
 * computed one. The start button passes the incoming CompetitionUI flag on to CompetitonStart and
 * closes this screen.
 */
package cn.obbevel.app.ui.competiton;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.obbevel.app.ui.base.BaseActivity;
import cn.obbevel.app.utils.Common;
import cn.obbevel.app.utils.ScreenUtils;
import cn.obbevel.main.R;
import cn.obbevel.widgets.BasketballCourtView;
import cn.obbevel.widgets.DashedView;

import com.bellaza.basketball.utils.configuration.GlobalConfig;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

public class CompetitionChoose extends BaseActivity implements View.OnTouchListener, View.OnClickListener {
    private int lastX;
    private int lastY;
    private int ballH;
    private Context mContext;
    private String pageName = "CompetitionChoose";
    private int screenW, screenH, screenS;
    private TextView juli, zixuan, faqiu, sanfen, title, leftbtn;
    private DashedView line;
    private Button ball, startbtn;
    private BasketballCourtView mBasketballCourtView;
    private float proportion; //像素比例

    /**
     * Fixed distances that are written to GlobalConfig and shown in juli. The first one also sets
     * the drag limit, which is tested at this value plus 0.1.
     */
    private final double _3_METERS_RESTRICT_M = 3;
    private final double FREE_THROW_LINE_M = 4.3;
    private final double THREE_POINTLINE_M = 6.8;
    private FrameLayout layout;
    private String flag;
    private int mAttemptCount = 20;
    /**
     * Ball centre in layout pixels. It is written by onTouch, setFreeThrow and setSanfenxian, and
     * read by message 1 and onResume. Both values stay 0 until one of those writers runs.
     */
    private float toX, toY;
    /**
     * Created on the activity's thread, so messages posted here are handled there, one at a time,
     * by messageHandler.
     */
    MyHandler handler = new MyHandler(this);
    private float distance;

    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        super.onCreateView(savedInstanceState);
        setContentView(R.layout.training_shootball_ui);
        this.mContext = this;
        initViews();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
        MobclickAgent.onPause(mContext);
    }

    private void initViews() {
        ball = (Button) findViewById(R.id.train_shootball);
        startbtn = (Button) findViewById(R.id.train_shoot_start);
        juli = (TextView) findViewById(R.id.startshootball);
        zixuan = (TextView) findViewById(R.id.shootball_zixuandian);
        faqiu = (TextView) findViewById(R.id.shootball_faqiuxian);
        sanfen = (TextView) findViewById(R.id.shootball_sanfenxian);
        title = (TextView) findViewById(R.id.ntt_center);
        leftbtn = (TextView) findViewById(R.id.ntt_left);
        layout = (FrameLayout) findViewById(R.id.balllayout);
        leftbtn.setBackgroundResource(R.drawable.backbtnbg);

        // Writes a global static, so any other code that reads Common.TYPE sees TYPE_COMPE from
        // here on.
        Common.TYPE = Common.TYPE_COMPE;

        // flag may be null or any string. Only "savefinger" and "startcompe" change the title, and
        // only "savefinger" relabels startbtn.
        flag = getIntent().getStringExtra("CompetitionUI");
        if (flag != null) {
            if (flag.equals("savefinger")) {
                title.setText(getResources().getString(R.string.finger));
                startbtn.setText(R.string.profinger);
            } else if (flag.equals("startcompe")) {
                title.setText(getResources().getString(R.string.startcompe));
            }
        }

        screenH = ScreenUtils.getScreenHeight(getApplicationContext());
        screenW = ScreenUtils.getScreenWidth(getApplicationContext());
        screenS = ScreenUtils.getStatusHeight(getApplicationContext());

        // Starts at the free throw distance before the ball is placed, so juli and GlobalConfig
        // agree from the start.
        GlobalConfig.getGlobalConfig().setShotDistance_M(FREE_THROW_LINE_M);
        juli.setText(String.valueOf(FREE_THROW_LINE_M));

        // Clears the container before the court, ball and line are added in this order. Later
        // children draw above earlier ones, so the court is the bottom layer.
        layout.removeAllViews();

        mBasketballCourtView = new BasketballCourtView(getApplicationContext(), screenW, 10, 0);
        layout.addView(mBasketballCourtView);
        // Lower bound for dragging: half of the screen height less the status bar. For example,
        // 1920 and 60 give 930.
        ballH = (screenH - screenS) / 2;
        proportion = mBasketballCourtView.getPPmm();
        Log.i("CompetitionChoose", "proportion:" + proportion);

        // Dashed line from the rim centre to the default free throw point. Its far end follows the
        // ball through setToXY.
        line = new DashedView(getApplicationContext(), (int) mBasketballCourtView.getRimCenterX(), (int) mBasketballCourtView.getRimCenterY(), (int) mBasketballCourtView.getDefaultFreeThrowX(), (int) mBasketballCourtView
                .getDefaultFreeThrowY());
        layout.addView(ball);
        layout.addView(line);

        ball.setOnTouchListener(this);
        leftbtn.setOnClickListener(this);
        startbtn.setOnClickListener(this);
        zixuan.setOnClickListener(this);
        faqiu.setOnClickListener(this);
        sanfen.setOnClickListener(this);

        //delay execute setFreeThrow();
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // Runs 50 ms after being posted. setFreeThrow reads ball.getWidth and getHeight,
                // which are 0 until the ball has been laid out.
                setFreeThrow();
            }
        }, 50);
    }

    /**
     * Drags the ball by raw screen deltas, clamped to the court area. It returns false so the
     * Button's own touch handling still runs.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            // Raw coordinates are screen-relative, so the deltas stay correct while the view moves
            // under the finger.
            lastX = (int) event.getRawX();
            lastY = (int) event.getRawY();
            break;

        case MotionEvent.ACTION_MOVE:
            int dx = (int) event.getRawX() - lastX;
            int dy = (int) event.getRawY() - lastY;

            int left = v.getLeft() + dx;
            int top = v.getTop() + dy;
            int right = v.getRight() + dx;
            int bottom = v.getBottom() + dy;

            // Each clamp keeps the whole ball inside x 0..screenW and y 0..ballH, shifting the
            // opposite edge so the size stays fixed. For example, with width 100, a left of -20
            // becomes 0..100.
            if (left < 0) {
                left = 0;
                right = left + v.getWidth();
            }
            if (right > screenW) {
                right = screenW;
                left = right - v.getWidth();
            }
            if (top < 0) {
                top = 0;
                bottom = top + v.getHeight();
            }
            if (bottom > ballH) {
                bottom = ballH;
                top = bottom - v.getHeight();
            }

            // Tested at the ball centre. Inside the 3.1 limit the move is dropped and lastX/lastY
            // stay unchanged, so the next delta is measured from the last accepted finger
            // position. Message 4 then shows the _3_METERS_RESTRICT_M value.
            boolean isLessThan3M = mBasketballCourtView.isPointLessThanN_M((right + left) / 2, (bottom + top) / 2, _3_METERS_RESTRICT_M + 0.1);
            if (isLessThan3M) {
                Message msg = new Message();
                msg.what = 4;
                handler.sendMessage(msg);
                break;
            }

            // v.layout moves the view without changing its layout params.
            v.layout(left, top, right, bottom);
            lastX = (int) event.getRawX();
            lastY = (int) event.getRawY();

            line.setToXY((right + left) / 2, (bottom + top) / 2);

            break;
        // Any drag counts as a free point choice, so that button is highlighted and the shot type
        // becomes free point.
        case MotionEvent.ACTION_UP:

            setChooseBtnBg(zixuan);
            setUnChooseBtnBg(faqiu, sanfen);
            Common.SHOOTTYPE = "0";

            // Centre of the ball's current bounds, which message 1 reads to compute the distance.
            toX = v.getLeft() + (v.getWidth() / 2);
            toY = v.getTop() + (v.getHeight() / 2);

            Message msg = new Message();
            msg.what = 1;
            handler.sendMessage(msg);
            break;
        }

        return false;
    }

    /**
     * Handles the posted commands. Message 1 computes the distance from toX/toY to the rim centre,
     * and messages 2 to 4 write fixed distances. Each case updates GlobalConfig and juli together.
     */
    private void messageHandler(Message msg) {
        Log.i("TAG", "handler = " + "");
        switch (msg.what) {
        case 1:
            line.setToXY(toX, toY);

            float squaredDistance = (float) (Math.pow((toX - mBasketballCourtView.getRimCenterX()), 2) + Math.pow((toY - mBasketballCourtView.getRimCenterY()), 2));

            // Subtracts a sixth of the ball height, the offset between ball centre and chosen
            // point, divides by proportion, then rounds to one decimal. For example, with 500 px
            // apart, a 60 px ball and proportion 0.1: (500 - 10) / 0.1 = 4900, /100 = 49, rounded
            // 49, /10 = 4.9.
            double m_R_distance = Math.round(((Math.sqrt(squaredDistance) - ball.getHeight() / 2.0 / 3.0) / proportion) / 100.0) / 10.0;
            // Any distance below 3.0 is shown as 3.0, which matches the drag limit.
            if (m_R_distance < 3.0) {
                m_R_distance = 3.0;
            }
            // Shows the distance in tenths, e.g. "4.9" or "10.2".
            String str = String.valueOf(m_R_distance);
            GlobalConfig.getGlobalConfig().setShotDistance_M(m_R_distance);
            juli.setText(str);
            break;
        case 2:
            GlobalConfig.getGlobalConfig().setShotDistance_M(FREE_THROW_LINE_M);
            juli.setText(String.valueOf(FREE_THROW_LINE_M));
            break;
        case 3:
            GlobalConfig.getGlobalConfig().setShotDistance_M(THREE_POINTLINE_M);
            juli.setText(String.valueOf(THREE_POINTLINE_M));
            break;
        case 4:
            GlobalConfig.getGlobalConfig().setShotDistance_M(_3_METERS_RESTRICT_M);
            juli.setText(String.valueOf(_3_METERS_RESTRICT_M));
            break;
        }

    }

    /**
     * Each shot choice highlights its own TextView and dims the other two. zixuan only sets
     * SHOOTTYPE to "0" and leaves the ball and distance as they are.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ntt_left:
            finish();
            break;
        case R.id.shootball_zixuandian:
            setChooseBtnBg(zixuan);
            setUnChooseBtnBg(faqiu, sanfen);
            Common.SHOOTTYPE = "0";
            break;
        case R.id.shootball_faqiuxian:
            setChooseBtnBg(faqiu);
            setUnChooseBtnBg(zixuan, sanfen);
            // setFreeThrow sets SHOOTTYPE to "1" itself.
            setFreeThrow();
            break;
        case R.id.shootball_sanfenxian:
            setChooseBtnBg(sanfen);
            setUnChooseBtnBg(faqiu, zixuan);
            Common.SHOOTTYPE = "2";
            setSanfenxian();
            break;
        case R.id.train_shoot_start:
            Intent intent = new Intent();
            intent.setClass(this, CompetitonStart.class);
            // Both known flags are passed on unchanged; any other flag, or none, starts the next
            // screen without the extra.
            if ("savefinger".equals(flag)) {
                intent.putExtra("CompetitionChoose", flag);
            } else if ("startcompe".equals(flag)) {
                intent.putExtra("CompetitionChoose", flag);
            }
            // Calling finish after startActivity closes this screen, so going back from the next
            // screen skips it.
            startActivity(intent);
            finish();
            break;
        }
    }

    /**
     * Moves the ball to the court's default free throw point and sets SHOOTTYPE to "1". The top
     * margin is y minus a third of the ball height, so the ball centre lands at y + h/6, the same
     * point stored in toY. For example, y 400 and h 60 give a top of 380 and a centre of 410.
     */
    private void setFreeThrow() {

        int w = ScreenUtils.getScreenWidth(getApplicationContext());
        ScreenUtils.getScreenHeight(getApplicationContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w / 10, w / 10);

        params.setMargins((int) (mBasketballCourtView.getDefaultFreeThrowX() - (ball.getWidth() / 2.0)), (int) (mBasketballCourtView.getDefaultFreeThrowY() - (ball.getHeight() / 3.0)), 0, 0);

        ball.setLayoutParams(params);

        Common.SHOOTTYPE = "1";
        toX = mBasketballCourtView.getDefaultFreeThrowX();
        toY = mBasketballCourtView.getDefaultFreeThrowY() + (ball.getHeight() / 6.0f);
        Log.i(this.getClass().getSimpleName(), "toX|toY:" + toX + "|" + toY);
        // Message 1 redraws the line and computes a distance. Message 2 is handled right after it
        // and overwrites that distance with FREE_THROW_LINE_M.
        Message msg = new Message();
        msg.what = 1;
        handler.sendMessage(msg);

        Message msg_ = new Message();
        msg_.what = 2;
        handler.sendMessage(msg_);
    }

    /**
     * Same placement as setFreeThrow, but at the default three point position. The caller sets
     * SHOOTTYPE to "2" before calling it.
     */
    private void setSanfenxian() {

        int w = ScreenUtils.getScreenWidth(getApplicationContext());
        ScreenUtils.getScreenHeight(getApplicationContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w / 10, w / 10);

        params.setMargins((int) (mBasketballCourtView.getDefault3PointX() - (ball.getWidth() / 2.0)), (int) (mBasketballCourtView.getDefault3PointY() - (ball.getHeight() / 3.0)), 0, 0);

        ball.setLayoutParams(params);

        toX = mBasketballCourtView.getDefault3PointX();
        toY = mBasketballCourtView.getDefault3PointY() + (ball.getHeight() / 6.0f);
        Log.i(this.getClass().getSimpleName(), "toX|toY:" + toX + "|" + toY);
        Message msg = new Message();
        msg.what = 1;
        handler.sendMessage(msg);

        // Message 3 follows message 1, so THREE_POINTLINE_M replaces the computed distance.
        Message msg_ = new Message();
        msg_.what = 3;
        handler.sendMessage(msg_);

    }

    /**
     * Holds the activity through a WeakReference, so queued messages do not keep it reachable, and
     * forwards each message to messageHandler.
     */
    static class MyHandler extends Handler {
        WeakReference<CompetitionChoose> mActivity;

        MyHandler(CompetitionChoose activity) {
            mActivity = new WeakReference<CompetitionChoose>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            CompetitionChoose theActivity = mActivity.get();
            super.handleMessage(msg);
            theActivity.messageHandler(msg);
        }
    }

    /**
     * Selected style: selected background with black text. setUnChooseBtnBg applies the unselected
     * style with white text to the other two.
     */
    private void setChooseBtnBg(TextView btn) {
        btn.setBackgroundResource(R.drawable.shootball_selected);
        btn.setTextColor(getResources().getColor(R.color.black));
    }

    private void setUnChooseBtnBg(TextView b1, TextView b2) {
        b1.setBackgroundResource(R.drawable.shootball_selectun);
        b1.setTextColor(getResources().getColor(R.color.white));
        b2.setBackgroundResource(R.drawable.shootball_selectun);
        b2.setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * Re-centres the ball on toX/toY using margins of half its size. On the first resume toX/toY
     * are still 0, so the ball sits at negative margins until the delayed setFreeThrow moves it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(pageName);
        MobclickAgent.onResume(mContext);

        int w = ScreenUtils.getScreenWidth(getApplicationContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w / 10, w / 10);
        params.setMargins((int) (toX - ball.getWidth() / 2.0), (int) (toY - ball.getHeight() / 2.0), 0, 0);
        ball.setLayoutParams(params);

    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
