/*
 * Lets the user pick a shooting spot on a drawn basketball court and turns it into a shot distance
 * in metres. The ball button is either dragged (onTouch) or snapped to a preset free-throw or
 * three-point spot (setFreeThrow, setSanfenxian). Each path stores the target centre in toX/toY
 * and posts numbered messages to MyHandler. Its messageHandler redraws the dashed line from the
 * rim, writes the distance to GlobalConfig and shows it in juli. Common.SHOOTTYPE records whether
 * the custom, free-throw or three-point spot was chosen, and the "shoot_sell" extra sets the title
 * and which screen the start button opens.
 */
package cn.obbevel.app.ui.trainingshoot;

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
import cn.obbevel.app.ui.trainingrelease.ReleaseTimeTipsUI;
import cn.obbevel.app.utils.Common;
import cn.obbevel.app.utils.ScreenUtils;
import cn.obbevel.main.R;
import cn.obbevel.widgets.BasketballCourtView;
import cn.obbevel.widgets.DashedView;

import com.bellaza.basketball.utils.configuration.GlobalConfig;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

public class ShootBallStartUI extends BaseActivity implements View.OnTouchListener, View.OnClickListener {
    private String pageName = "ShootBallStartUI";
    private Context mContext;
    private DashedView line;
    private TextView title, leftbtn, faqiu, juli;
    private TextView sanfen;
    /**
     * Raw screen coordinates of the last accepted touch point; each drag step moves the ball by
     * the difference from these.
     */
    private int lastX, lastY;
    /**
     * Screen height, width and status-bar height in pixels, read once in initViews.
     */
    private int screenH, screenW, screenS;
    /**
     * Lowest bottom edge the ball may reach while dragging, e.g. (1920 - 60) / 2 = 930 on a 1920
     * px screen with a 60 px status bar.
     */
    private int ballH;
    private Button ball, startbtn;
    private TextView zixuan;
    private FrameLayout layout;
    /**
     * Pixel centre of the chosen shot spot. It is written by onTouch, setFreeThrow and
     * setSanfenxian, and read by messageHandler to measure the distance and by onResume to place
     * the ball again.
     */
    private float toX, toY;
    private float distance, proportion;
    private String flag;

    private BasketballCourtView mBasketballCourtView;

    /**
     * Distances in metres: the nearest allowed distance from the rim and the two preset spots.
     */
    private final double _3_METERS_RESTRICT_M = 3;
    private final double FREE_THROW_LINE_M = 4.3;
    private final double THREE_POINTLINE_M = 6.8;

    /**
     * Shot count passed on to ShootBallTipsUI; stays 20 unless carnival mode supplies
     * "attempt_count".
     */
    private int mAttemptCount = 20;

    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        super.onCreateView(savedInstanceState);
        setContentView(R.layout.training_shootball_ui);
        mContext = this;
        initViews();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the analytics page tracking begun in onResume.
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

        // Starts as free throw, matching the default 4.3 m distance set below.
        Common.SHOOTTYPE = "1";

        Intent intent = getIntent();
        flag = intent.getStringExtra("shoot_sell");

        // A null or unknown flag leaves the title text from the layout.
        if (flag != null) {
            if (flag.equals("shoot")) {
                title.setText(getResources().getString(R.string.shootballtrainint));
            } else if (flag.equals("sell")) {
                title.setText(getResources().getString(R.string.selltime));
            } else if (flag.equals("dekaron")) {
                title.setText(getResources().getString(R.string.juesha));
            } else if (flag.equals("carnival")) {
                //下面根据练习或比赛来决定是否需要加上传递的次数
                mAttemptCount = intent.getIntExtra("attempt_count", 20);
                title.setText(R.string.carnival_title);
                // The carnival start button shows the attempt count through the format placeholder
                // in the string resource.
                startbtn.setText(String.format(getResources().getString(R.string.carnival_start_btn), mAttemptCount));
            }
        }

        screenH = ScreenUtils.getScreenHeight(getApplicationContext());
        screenW = ScreenUtils.getScreenWidth(getApplicationContext());
        screenS = ScreenUtils.getStatusHeight(getApplicationContext());

        /* Training default is freethrow */
        GlobalConfig.getGlobalConfig().setShotDistance_M(FREE_THROW_LINE_M);
        juli.setText(String.valueOf(FREE_THROW_LINE_M));

        // Clears the container, then adds the court, the ball and the dashed line in that order;
        // in a FrameLayout later children draw on top.
        layout.removeAllViews();
        mBasketballCourtView = new BasketballCourtView(getApplicationContext(), screenW, 10, 0);
        layout.addView(mBasketballCourtView);

        ballH = (screenH - screenS) / 2;
        // Scale of the court drawing; messageHandler divides the pixel distance by it.
        proportion = mBasketballCourtView.getPPmm();
        Log.i("ShootBallStartUI", "proportion:" + proportion);

        // The dashed line runs from the rim centre to the default free-throw point until a drag or
        // preset moves its end.
        line = new DashedView(getApplicationContext(), (int) mBasketballCourtView.getRimCenterX(), (int) mBasketballCourtView.getRimCenterY(),
                (int) mBasketballCourtView.getDefaultFreeThrowX(), (int) mBasketballCourtView.getDefaultFreeThrowY());

        layout.addView(ball);
        layout.addView(line);

        ball.setOnTouchListener(ShootBallStartUI.this);
        leftbtn.setOnClickListener(ShootBallStartUI.this);
        startbtn.setOnClickListener(ShootBallStartUI.this);
        zixuan.setOnClickListener(ShootBallStartUI.this);
        faqiu.setOnClickListener(ShootBallStartUI.this);
        sanfen.setOnClickListener(ShootBallStartUI.this);

        // setFreeThrow reads ball.getWidth() and getHeight(), which are 0 before the ball has been
        // laid out, so the call is posted 50 ms later instead of made here.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setFreeThrow();
            }
        }, 50);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastX = (int) event.getRawX();
                lastY = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Offset since the last accepted point, using raw screen coordinates because the
                // ball itself moves under the finger.
                int dx = (int) event.getRawX() - lastX;
                int dy = (int) event.getRawY() - lastY;
                // Each clamp below also shifts the opposite edge, so the ball keeps its size.
                int left = v.getLeft() + dx;
                int top = v.getTop() + dy;
                int right = v.getRight() + dx;
                int bottom = v.getBottom() + dy;
                // 下面判断移动是否超出屏幕
                if (left < 0) {
                    left = 0;
                    right = left + v.getWidth();
                }
                // Clamps to the screen width, e.g. with width 1080 and a 108 px ball, right 1100
                // becomes 1080 and left becomes 972.
                if (right > screenW) {
                    right = screenW;
                    left = right - v.getWidth();
                }
                if (top < 0) {
                    top = 0;
                    bottom = top + v.getHeight();
                }
                // The lower limit is ballH, not the screen height.
                if (bottom > ballH) {
                    bottom = ballH;
                    top = bottom - v.getHeight();
                }

                int centerX = (left + right) / 2;
                int centerY = (top + bottom) / 2;
                /* 按钮中心点不得距离篮筐框中点 小于3 m */
                if (mBasketballCourtView.isPointLessThanN_M(centerX, centerY, _3_METERS_RESTRICT_M + 0.1)) {
                    // The centre would be within 3.1 m of the rim, so the minimum distance is
                    // reported and the move is skipped. lastX and lastY stay unchanged, so the
                    // next move measures from the last accepted point.
                    Message msg = new Message();
                    msg.what = 4;
                    handler.sendMessage(msg);
                    break;
                }

                // 下面对控件进行重新布局
                v.layout(left, top, right, bottom);
                // The reference point is updated only after a move is accepted.
                lastX = (int) event.getRawX();
                lastY = (int) event.getRawY();
                // Keeps the line's end on the ball centre while dragging; the distance is measured
                // only on release.
                line.setToXY(centerX, centerY);
                break;
            case MotionEvent.ACTION_UP:
                // Any release, even a plain tap, switches the selection to the custom spot
                // (SHOOTTYPE "0").
                setChooseBtnBg(zixuan);
                setUnChooseBtnBg(faqiu, sanfen);
                Common.SHOOTTYPE = "0";
                // 确定坐标并发送消息画线
                toX = v.getLeft() + v.getWidth() / 2;
                toY = v.getTop() + v.getHeight() / 2;
                Message msg = new Message();
                // Message 1 makes messageHandler measure and show the distance for toX/toY.
                msg.what = 1;
                handler.sendMessage(msg);
                break;
        }
        // Returning false leaves the event unconsumed by this listener.
        return false;
    }

    /**
     * Forwards each message to the activity's messageHandler. It holds the activity through a
     * WeakReference, so a queued message does not keep it strongly reachable.
     */
    static class MyHandler extends Handler {
        WeakReference<ShootBallStartUI> mActivity;

        MyHandler(ShootBallStartUI activity) {
            mActivity = new WeakReference<ShootBallStartUI>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ShootBallStartUI shootBallStartUI = mActivity.get();
            super.handleMessage(msg);
            shootBallStartUI.messageHandler(msg);
        }
    }

    /**
     * Created while the activity is constructed, so it is bound to the main thread's looper and
     * messageHandler runs there.
     */
    private MyHandler handler = new MyHandler(this);

    /**
     * Message codes: 1 measures toX/toY against the rim, 2 and 3 set the fixed free-throw and
     * three-point distances, and 4 sets the 3 m minimum. Each one writes GlobalConfig and the juli
     * label.
     */
    private void messageHandler(Message msg) {
        Log.i("TAG", "handler = ");
        switch (msg.what) {
            case 1:
                line.setToXY(toX, toY);
                // Squared pixel distance from the target centre to the rim centre.
                float sum = (float) (Math.pow(toX - mBasketballCourtView.getRimCenterX(), 2) + Math.pow(toY
                        - mBasketballCourtView.getRimCenterY(), 2));
                // 计算距离
                double distance = (Math.sqrt(sum) - ball.getHeight() / 2.0 / 3.0) / proportion;
                // Dividing by 1000 in total yields metres, so the value before is in thousandths
                // of a metre, e.g. 4321 / 100 = 43.21, rounded to 43, then / 10 = 4.3.
                distance = Math.round(distance / 100.0) / 10.0;
                // Spots nearer than 3 m are reported as 3.0.
                if (distance < _3_METERS_RESTRICT_M) {
                    distance = _3_METERS_RESTRICT_M;
                }

                // One decimal, so 4.3 shows as "4.3", 3 as "3.0" and 10.2 as "10.2".
                String dist = String.valueOf(distance);

                // 显示距离
                GlobalConfig.getGlobalConfig().setShotDistance_M(distance);
                juli.setText(dist);
                break;

            case 2: // 罚球线
                // Handled right after message 1 from setFreeThrow, replacing the measured value
                // with exactly 4.3.
                GlobalConfig.getGlobalConfig().setShotDistance_M(FREE_THROW_LINE_M);
                juli.setText(String.valueOf(FREE_THROW_LINE_M));
                break;

            case 3: // 三分线
                GlobalConfig.getGlobalConfig().setShotDistance_M(THREE_POINTLINE_M);
                juli.setText(String.valueOf(THREE_POINTLINE_M));
                break;

            case 4: // 最近距离 3 米
                GlobalConfig.getGlobalConfig().setShotDistance_M(_3_METERS_RESTRICT_M);
                juli.setText(String.valueOf(_3_METERS_RESTRICT_M));
                break;
            default:
                break;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ntt_left:
                this.finish();
                break;
            // The custom spot leaves the ball where it is; only the highlight and SHOOTTYPE
            // change, not the stored distance.
            case R.id.shootball_zixuandian:
                setChooseBtnBg(zixuan);
                setUnChooseBtnBg(faqiu, sanfen);
                Common.SHOOTTYPE = "0";
                break;
            case R.id.shootball_faqiuxian:
                setChooseBtnBg(faqiu);
                setUnChooseBtnBg(zixuan, sanfen);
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
                // shoot and carnival go to ShootBallTipsUI with the attempt count; sell and
                // dekaron go to ReleaseTimeTipsUI with the flag under "Tips".
                if (flag.equals("shoot")) {
                    intent.putExtra("Type", flag);
                    intent.putExtra("attempt_count", mAttemptCount);
                    intent.setClass(this, ShootBallTipsUI.class);
                    startActivity(intent);
                    finish();
                } else if (flag.equals("sell")) {
                    intent.setClass(this, ReleaseTimeTipsUI.class);
                    intent.putExtra("Tips", flag);
                    startActivity(intent);
                } else if (flag.equals("dekaron")) {
                    intent.setClass(this, ReleaseTimeTipsUI.class);
                    intent.putExtra("Tips", flag);
                    startActivity(intent);
                } else if (flag.equals("carnival")) {
                    intent.setClass(this, ShootBallTipsUI.class);
                    intent.putExtra("Type", flag);
                    intent.putExtra("attempt_count", mAttemptCount);
                    startActivity(intent);
                }
                // The activity finishes after any start tap, whatever the flag.
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * The left margin centres the ball on the default free-throw point, and the top margin puts
     * its top a third of its height above it. Its centre therefore sits height / 6 below the
     * point, which is what toY records.
     */
    private void setFreeThrow() {
        int WIDTH = ScreenUtils.getScreenWidth(getApplicationContext());
        ScreenUtils.getScreenHeight(getApplicationContext());

        // The ball is a square a tenth of the screen width, e.g. 108 px on a 1080 px screen; the
        // margins use its current size, before these params apply.
        FrameLayout.LayoutParams args = new FrameLayout.LayoutParams(WIDTH / 10, WIDTH / 10);
        args.setMargins((int) (mBasketballCourtView.getDefaultFreeThrowX() - ball.getWidth() / 2.0), (int) (mBasketballCourtView
                .getDefaultFreeThrowY() - ball.getHeight() / 3.0), 0, 0);
        ball.setLayoutParams(args);

        Common.SHOOTTYPE = "1";
        // toX/toY come from the court's default point, not from the ball's laid-out position, so
        // they do not wait for the new params to apply.
        toX = mBasketballCourtView.getDefaultFreeThrowX();
        toY = mBasketballCourtView.getDefaultFreeThrowY() + (ball.getHeight() / 6.0f);
        Log.i(this.getClass().getSimpleName(), "toX|toY:" + toX + "|" + toY);
        // Message 1 redraws the line and measures; message 2, handled after it, overwrites the
        // shown and stored distance with exactly 4.3 m.
        Message msg = new Message();
        msg.what = 1;
        handler.sendMessage(msg);

        Message msg2 = new Message();
        msg2.what = 2;
        handler.sendMessage(msg2);

    }

    /**
     * Same placement as setFreeThrow but at the default three-point spot; its caller in onClick
     * sets SHOOTTYPE "2".
     */
    private void setSanfenxian() {
        int WIDTH = ScreenUtils.getScreenWidth(getApplicationContext());
        ScreenUtils.getScreenHeight(getApplicationContext());

        FrameLayout.LayoutParams args = new FrameLayout.LayoutParams(WIDTH / 10, WIDTH / 10);
        args.setMargins((int) (mBasketballCourtView.getDefault3PointX() - ball.getWidth() / 2.0), (int) (mBasketballCourtView
                .getDefault3PointY() - ball.getHeight() / 3.0), 0, 0);
        ball.setLayoutParams(args);

        toX = mBasketballCourtView.getDefault3PointX();
        toY = mBasketballCourtView.getDefault3PointY() + (ball.getHeight() / 6.0f);
        Log.i(this.getClass().getSimpleName(), "toX|toY:" + toX + "|" + toY);
        Message msg = new Message();
        msg.what = 1;
        handler.sendMessage(msg);

        // Message 3, handled after message 1, replaces the measured value with 6.8 m.
        Message msg1 = new Message();
        msg1.what = 3;
        handler.sendMessage(msg1);
    }

    /**
     * Marks the chosen spot button with the selected background and black text.
     */
    private void setChooseBtnBg(TextView btn) {
        btn.setBackgroundResource(R.drawable.shootball_selected);
        btn.setTextColor(getResources().getColor(R.color.black));
    }

    /**
     * Resets the two other spot buttons to the unselected look.
     */
    private void setUnChooseBtnBg(TextView btn1, TextView btn2) {
        btn1.setBackgroundResource(R.drawable.shootball_selectun);
        btn1.setTextColor(getResources().getColor(R.color.white));

        btn2.setBackgroundResource(R.drawable.shootball_selectun);
        btn2.setTextColor(getResources().getColor(R.color.white));
    }

    @Override
    protected void onResume() {
        super.onResume();

        MobclickAgent.onPageStart(pageName);
        MobclickAgent.onResume(mContext);

        int WIDTH = ScreenUtils.getScreenWidth(getApplicationContext());
        FrameLayout.LayoutParams args =
                new FrameLayout.LayoutParams(WIDTH / 10, WIDTH / 10);
        // Puts the ball's centre at toX/toY, the same top position setFreeThrow uses. toX and toY
        // stay 0 until setFreeThrow or a drag sets them.
        args.setMargins((int) (toX - ball.getWidth() / 2.0), (int) (toY - ball.getHeight() / 2.0), 0, 0);
        ball.setLayoutParams(args);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
