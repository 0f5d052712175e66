/*
 * Runs a counted shooting session, in one of three modes chosen by the "CompetitionChoose" intent
 * extra: plain training (null), fingerprint capture ("savefinger", 10 attempts instead of 15) or a
 * competition ("startcompe"). A basketball service, bound through the base activity, reports shots
 * and dribbles to the callbacks here. A verified shot with an angle of at least 33 is posted to
 * mHandler and stored in jiaodu/houxuan/xuanzhuan, and the remaining count drops by one. MyHandler
 * message 0 then runs updateShotDataTile, which speaks a verdict, appends the values to
 * strJD/strHX/strXZ and recolours the top readouts; message 2 redraws the three-page gauge
 * gallery. When the count reaches zero, the collected strings go to CompetitonResult, and leaving
 * early always passes through a confirm dialog.
 */
package cn.obbevel.app.ui.competiton;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.TextView;

import cn.obbevel.app.ui.base.BleProfileServiceReadyFuncActivity;
import cn.obbevel.app.utils.BallDB;
import cn.obbevel.app.utils.Common;
import cn.obbevel.app.utils.ScreenUtils;
import cn.obbevel.main.R;
import cn.obbevel.widgets.CircleViewGary;
import cn.obbevel.widgets.CustomDialog;
import cn.obbevel.widgets.ShootCirClieView;
import cn.obbevel.widgets.WiperSwitch;

import com.baidu.android.common.logging.Log;
import com.bellaza.basketball.services.basketball.BasketballService;
import com.bellaza.basketball.services.basketball.basketballevent.DiscreteDribbleEvent;
import com.bellaza.basketball.services.basketball.basketballevent.ShotEvent;
import com.bellaza.basketball.stats.basictraining.ShotDataStandard;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

public class CompetitonStart extends BleProfileServiceReadyFuncActivity {
    private Context mContext;

    /**
     * Page name passed to MobclickAgent in onResume and onPause, so both calls must use the same
     * string.
     */
    private String pageName = "ShootBallUI";

    private TextView arrtv, arrowR, arrowL, surplus;
    private TextView title, leftbtn;
    private TextView topL;
    private TextView topC;
    private TextView topR;
    private TextView cirnum1, cirnum2, cirnum3, cirnum4;
    private CustomDialog dialog;

    private FrameLayout layout;

    /**
     * Value of the "CompetitionChoose" extra. It is null for plain training. "savefinger" and
     * "startcompe" pick the dialog texts, the attempt count and whether quitting opens
     * CompetitonResult.
     */
    private String flag;

    private WiperSwitch wiperSwitch;

    private Gallery gallery;
    private galleryAdapter adapter;

    /**
     * Three indicator dots under the gallery; setTValues marks the one matching point yellow and
     * the other two grey.
     */
    private TextView pointL, pointC, pointR;

    /** 球仪表盘 **/
    private ShootCirClieView cview;

    /**
     * Created in initViews and used in onDestroy to store the session totals before being closed.
     */
    private BallDB DB;

    /**
     * Per-shot histories, each value followed by "_"; after shots at 45 and 50 degrees strJD is
     * "45_50_". The three strings are sent together to CompetitonResult as one String array in the
     * order angle, backspin, spin axis.
     */
    private String strJD = "";
    private String strHX = "";
    private String strXZ = "";

    /**
     * Selected gauge page, kept in the range 0 to 2: 0 is angle, 1 is backspin, 2 is spin axis.
     * The arrows, the gallery selection and every progress calculation in the adapter read it.
     */
    private int point = 0;

    // 投篮角度临时数据
    protected int jiaodu;
    // 后旋临时数据
    protected int houxuan;
    // 旋转偏角临时数据
    protected int xuanzhuan;

    /**
     * Loaded from R.array.standardstospeakarry and indexed by a ranking minus one in
     * speakStandards, so a ranking of 1 reads entry 0.
     */
    private String[] mStandardsToSpeak;

    // 达到的日标等级程度Id
    private int mLevelId;

    /**
     * Shots left in the session. updateShotData lowers it once per accepted shot, and spinSpeed
     * ends the session when it reads zero.
     */
    private int mAttemptCount = 15;
    private int mAttemptCountSet = 15;

    /**
     * Text spoken 800 ms after setup, and again with a suffix when the count reaches zero;
     * initViews replaces it for the two special modes.
     */
    private String mType = "训练";

    // 全局总投球数
    private int shootballs = 0;
    // 全局总运球次数
    private int dribbles = 0;
    // 投入筐的球数
    private String putinnum = "0";

    /**
     * Takes messages from this activity: what 0 runs updateShotDataTile, and what 2 refreshes the
     * gallery adapter.
     */
    private MyHandler handler = new MyHandler(this);

    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        // The layout has to be set before initViews, because every findViewById there looks in
        // this content view.
        setContentView(R.layout.training_shootballing_ui);
        mContext = this;
        // 设置默认显示界面
        initViews();
    }

    @Override
    protected void onDestroy() {
        // The totals are written before Common.closeDB, because the insert needs the database to
        // still be open.
        super.onDestroy();
        // 将投篮粗略统计数据保存到数据库
        DB.insertTotalNums(String.valueOf(shootballs),
                String.valueOf(dribbles), putinnum);
        // 关闭数据库
        Common.closeDB(DB);

    }

    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(pageName); // 统计页面(仅有Activity的应用使用)
        MobclickAgent.onResume(mContext);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName); // 保证 onPageEnd 在onPause 之前调用,因为
        // onPause 中会保存信息
        MobclickAgent.onPause(mContext);
    }

    private void initViews() {
        // Looks up every view first, because the mode handling, setTValues and the listeners below
        // all use these fields.
        wiperSwitch = (WiperSwitch) this.findViewById(R.id.wiperbtn);
        surplus = (TextView) this.findViewById(R.id.num_surplus);
        layout = (FrameLayout) this.findViewById(R.id.dash_layout);

        surplus = (TextView) this.findViewById(R.id.num_surplus);
        title = (TextView) this.findViewById(R.id.ntt_center);
        leftbtn = (TextView) this.findViewById(R.id.ntt_left);
        mLevelId = R.string.level_name;
        topL = (TextView) this.findViewById(R.id.jiaodu);
        topC = (TextView) this.findViewById(R.id.houxuan);
        topR = (TextView) this.findViewById(R.id.xuanzhuanpj);
        pointL = (TextView) this.findViewById(R.id.point_left);
        pointC = (TextView) this.findViewById(R.id.point_center);
        pointR = (TextView) this.findViewById(R.id.point_right);
        arrowL = (TextView) this.findViewById(R.id.train_btnl);
        arrtv = (TextView) this.findViewById(R.id.train_btnc);
        arrowR = (TextView) this.findViewById(R.id.train_btnr);

        cirnum1 = (TextView) this.findViewById(R.id.dssh_tvnum1);
        cirnum2 = (TextView) this.findViewById(R.id.dssh_tvnum2);
        cirnum3 = (TextView) this.findViewById(R.id.dssh_tvnum3);
        cirnum4 = (TextView) this.findViewById(R.id.dssh_tvnum4);


        // Sets a global in Common, so any other code that reads Common.TYPE sees shot mode while
        // this screen is alive.
        Common.TYPE = Common.TYPE_SHOT;

        mStandardsToSpeak = getResources().getStringArray(
                R.array.standardstospeakarry);

        title.setText(getResources().getString(R.string.shootballtrainint));// 设置标题为投篮训练
        gallery = (Gallery) this.findViewById(R.id.gallery);
        adapter = new galleryAdapter();
        gallery.setAdapter(adapter);

        // 决定开始类型（开始新的比拼或录入指纹）
        flag = getIntent().getStringExtra("CompetitionChoose");
        // A missing extra leaves the defaults: training text, 15 attempts and the training title.
        // An unknown value changes nothing either.
        if (flag != null) {
            if (flag.equals("savefinger")) {
                mType = ("直接投篮自动开始录入指纹！");

                mAttemptCount = 10;
                mAttemptCountSet = 10;
                title.setText(getResources().getString(R.string.finger));
            } else if (flag.equals("startcompe")) {
                mType = ("直接投篮自动开始比拼！");
                title.setText(R.string.compestart);
            }
        }

        // Runs after the adapter is attached, because setTValues calls gallery.setSelection.
        setTValues();

        // 新增一个储存数据的数据库
        DB = new BallDB(this.getApplicationContext());

        // 左侧返回按钮
        leftbtn.setBackgroundResource(R.drawable.backbtnbg);
        // These fields and mSendTestDataListener below are inherited from the base activity; this
        // screen gives them its own folder, suffix and logging switch.
        mDataPath = "ShotTraining/";
        mLogSuffix = "ShootTrng";
        mLogData = true;
        title.setOnClickListener(mSendTestDataListener);
        // The left button asks the same mode-specific question as the back key and the switch, so
        // all three exits share one dialog path.
        leftbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Common.hasContent(flag)) {
                    if (flag.equals("savefinger")) {
                        showDialog(getString(R.string.probetitle),
                                getString(R.string.probeinfo));
                    } else if (flag.equals("startcompe")) {
                        showDialog(getString(R.string.comtitle),
                                getString(R.string.cominfo));
                    }
                } else {
                    showDialog(getString(R.string.shootballtrainint),
                            getString(R.string.traininfo));
                }
            }
        });

        wiperSwitch
                .setOnChangedListener(new WiperSwitch.OnChangedListener() {
                    @Override
                    public void OnChanged(WiperSwitch wiperSwitch, boolean checkState) {

                        // Turning the switch off does nothing. Turning it on opens the quit dialog
                        // only while shots remain, and that dialog's "no" button turns it off
                        // again.
                        if (!checkState) {
                        } else {

                            if (mAttemptCount != 0) {
                                if (Common.hasContent(flag)) {
                                    if (flag.equals("savefinger")) {
                                        showDialog(getString(R.string.probetitle),
                                                getString(R.string.probeinfo));

                                    } else if (flag.equals("startcompe")) {
                                        showDialog(getString(R.string.comtitle),
                                                getString(R.string.cominfo));

                                    }

                                } else {
                                    showDialog(getString(R.string.shootballtrainint),
                                            getString(R.string.traininfo));
                                }

                            }

                        }

                    }
                });

        // Steps the page backwards in a loop, 0 to 2 to 1 to 0. Any value outside 0 to 2 is left
        // as it is.
        arrowL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (point == 1) {
                    point = 0;
                } else if (point == 0) {
                    point = 2;

                } else if (point == 2) {
                    point = 1;

                }
                setTValues();
            }
        });
        // Steps the page forwards in a loop, 0 to 1 to 2 to 0, and then redraws the title and dots
        // through setTValues.
        arrowR.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (point == 1) {
                    point = 2;
                } else if (point == 0) {
                    point = 1;

                } else if (point == 2) {
                    point = 0;

                }
                setTValues();
            }
        });
        // Shows the remaining count through the canceltraining format string, for example 15 at
        // the start of training or 10 when capturing a fingerprint.
        surplus.setText(String.format(getResources().getString(
                R.string.canceltraining), mAttemptCount));

        // mHandler is inherited. The 800 ms delay runs the spoken mode text and the whistle after
        // the screen has been built.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mTTSService.ttsPlay(mType);
                playWhistle();
            }
        }, 800);

        // A swipe on the gallery sets point directly. setTValues then reselects the same position,
        // which keeps the gallery, arrows and dots in step.
        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                point = position;
                setTValues();
            }
        });
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) { // 重写返回键，防止误退出
        // Returns true so the key does not close the activity by itself; only the dialog's "yes"
        // button finishes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (Common.hasContent(flag)) {
                if (flag.equals("savefinger")) {
                    showDialog(getString(R.string.probetitle),
                            getString(R.string.probeinfo));
                } else if (flag.equals("startcompe")) {
                    showDialog(getString(R.string.comtitle),
                            getString(R.string.cominfo));
                }
            } else {
                showDialog(getString(R.string.shootballtrainint),
                        getString(R.string.traininfo));
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // 弹出窗口，询问是否退出!
    private void showDialog(String title, String info) {
        // Builds a fresh dialog on each call and keeps it in the dialog field, so the listeners
        // dismiss the dialog being shown.
        dialog = new CustomDialog(CompetitonStart.this, title, info,
                false);
        dialog.setShiBtn(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Common.hasContent(flag)) {
                    // Only competition mode opens the result screen when the user quits early.
                    // Training and fingerprint modes just finish.
                    if (flag.equals("startcompe")) {
                        Intent intent = new Intent(getApplicationContext(),
                                CompetitonResult.class);
                        intent.putExtra("CompetitionStart", flag);
                        // With no accepted shot strJD is still empty, and the extra is left out,
                        // so CompetitonResult gets only the mode flag.
                        if (Common.hasContent(strJD))
                            intent.putExtra("shootballData", new String[]{strJD, strHX, strXZ});
                        startActivity(intent);
                    }
                }
                finish();
                dialog.dismiss();
            }
        });
        dialog.setFouBtn(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choosing "no" resets the switch, so it can be turned on again to reopen the
                // dialog.
                wiperSwitch.setChecked(false);
                dialog.dismiss();
            }
        });

        dialog.show();
    }


    // 设置比拼3中类型时，选择的类型，写到textView中
    private void setTValues() {
        // Keeps the gallery on the chosen page. Each case sets the page title and marks one dot
        // yellow (0 left, 1 centre, 2 right); any other value changes only the selection.
        gallery.setSelection(point);
        switch (point) {
            case 0:
                arrtv.setText(R.string.angle);
                pointL.setBackgroundResource(R.drawable.point_yellow);
                pointC.setBackgroundResource(R.drawable.point_gary);
                pointR.setBackgroundResource(R.drawable.point_gary);
                break;
            case 1:
                arrtv.setText(R.string.afterspin);
                pointL.setBackgroundResource(R.drawable.point_gary);
                pointC.setBackgroundResource(R.drawable.point_yellow);
                pointR.setBackgroundResource(R.drawable.point_gary);
                break;
            case 2:
                pointL.setBackgroundResource(R.drawable.point_gary);
                pointC.setBackgroundResource(R.drawable.point_gary);
                pointR.setBackgroundResource(R.drawable.point_yellow);
                arrtv.setText(R.string.angletota);
                break;
        }
    }

    /**
     * Runs on MyHandler for message 0, after updateShotData has stored the new values and lowered
     * the count. The verdict is spoken first, then the histories grow, then spinSpeed updates the
     * readouts.
     */
    public void updateShotDataTile() {

        speakStandards();

        strJD += jiaodu + "_";
        strHX += houxuan + "_";
        strXZ += xuanzhuan + "_";

        // Keeps the text id for the angle's ranking, worked out by getShotAngleLevelTextId.
        mLevelId = getShotAngleLevelTextId();

        spinSpeed(jiaodu, houxuan, xuanzhuan);
    }

    /**
     * Maps the angle ranking to a text id: 1 not enough, 2 enough, 4 perfect, 6 much, 7 too much.
     * Rankings 3 and 5 keep R.string.you, and any other value gives R.string.qita.
     */
    private int getShotAngleLevelTextId() {
        int id = R.string.you;
        switch (ShotDataStandard.getAngleRanking(jiaodu)) {
            case 1:
                id = R.string.level_not_enough;
                break;

            case 2:
                id = R.string.level_enough;
                break;

            case 3:
                break;

            case 4:
                id = R.string.level_perfect;
                break;

            case 5:
                break;

            case 6:
                id = R.string.level_much;
                break;

            case 7:
                id = R.string.level_too_much;
                break;
            default:
                id = R.string.qita;
                break;
        }

        return id;
    }

    // Speak out standardstospeakarry based on the shot result.
    private void speakStandards() {

        // Always opens with the angle in degrees; the switch below adds the verdict.
        String strToSpeak = jiaodu + "度；";

        // An overall ranking of 3 or 4 adds one hand-shape phrase. Any other ranking adds a clause
        // for each measure the standard rejects, with the word at index ranking minus one. For
        // example, an angle ranked 1 reads mStandardsToSpeak[0].
        switch (ShotDataStandard.getSingleShotRanking(jiaodu, houxuan,
                xuanzhuan)) {
            case 3:
                strToSpeak += "手型正确！";
                break;

            case 4:
                strToSpeak += "手型完美！";
                break;

            default:
                if (ShotDataStandard.isAngleNoGood(jiaodu)) {

                    strToSpeak += "角度"
                            + mStandardsToSpeak[ShotDataStandard
                            .getAngleRanking(jiaodu) - 1] + ";";
                }

                if (ShotDataStandard.isRevNoGood(houxuan)) {

                    strToSpeak += "后旋"
                            + mStandardsToSpeak[ShotDataStandard
                            .getRevRanking(houxuan) - 1] + ";";
                }

                if (ShotDataStandard.isSpinAxisNoGood(xuanzhuan)) {

                    strToSpeak += "偏角"
                            + mStandardsToSpeak[ShotDataStandard
                            .getSpinAxisRanking(xuanzhuan) - 1] + ";";
                }

                break;

        }
        // Stops any speech still playing before the new verdict starts.
        mTTSService.ttsStop();
        mTTSService.ttsPlay(strToSpeak);
    }

    /**
     * Maps the selected page's value to a gauge progress. Angle 40 gives 38, and angles of zero or
     * less give 0. Backspin 210 gives 100. A spin axis of 15 gives 50, and one of 40 gives 200.
     */
    public void updateShotDataCenter() {
        Log.i("TAG", "jiaodu = " + jiaodu);
        // Todo update to real Rev and BAA values and ranges.
        switch (point) {
            case 0:
                if (jiaodu <= 0) {
                    cview.setProgress(0);
                    break;
                }
                cview.setProgress(jiaodu - 2);
                break;
            case 1:
                cview.setProgress((int) (houxuan / 2.1));
                break;
            case 2:
                if (xuanzhuan > 30) {
                    cview.setProgress((int) (xuanzhuan / 0.2));
                } else {
                    cview.setProgress((int) (xuanzhuan / 0.3));
                }
                break;
        }

    }


    /**
     * Message 2 goes out first so the gallery redraws with the new values. Only the text of the
     * top readouts uses the jd, hx and xz parameters; the colour checks read the fields, which
     * hold the same values when called from updateShotDataTile.
     */
    private void spinSpeed(int jd, int hx, int xz) {
        Message msg = new Message();
        msg.what = 2;
        handler.sendMessage(msg);

        surplus.setText(String.format(
                getResources().getString(R.string.canceltraining),
                mAttemptCount));

        // The angle's ranking, 1 to 7, sets the colour: 1 and 7 red, 2 and 6 yellow, 3 to 5 green.
        int angleRanking = ShotDataStandard.getAngleRanking(jiaodu);
        // Angle ranking colours: 1 and 7 red, 2 and 6 yellow, 3 to 5 green. Any other ranking
        // keeps the previous colour.
        if (angleRanking == 1 || angleRanking == 7) {
            topL.setTextColor(Color.RED);
        } else if (angleRanking == 2 || angleRanking == 6) {
            topL.setTextColor(Color.YELLOW);
        } else if (angleRanking >= 3 && angleRanking <= 5) {
            topL.setTextColor(Color.GREEN);
        }

        // Backspin colours: 110 to 130 green, 80 to 109 or 131 to 159 yellow, everything else red.
        // For example, 150 is yellow and 160 is red.
        if (houxuan >= 110 && houxuan <= 130) {
            topC.setTextColor(Color.GREEN);
        } else if (houxuan >= 80 && houxuan < 110 || houxuan < 160
                && houxuan > 130) {
            topC.setTextColor(Color.YELLOW);
        } else {
            topC.setTextColor(Color.RED);
        }

        // Spin-axis colours: 10 or less green, which includes negative values, 11 to 20 yellow and
        // above 20 red.
        if (xuanzhuan <= 10) {
            topR.setTextColor(Color.GREEN);
        } else if (xuanzhuan > 10 && xuanzhuan <= 20) {
            topR.setTextColor(Color.YELLOW);
        } else if (xuanzhuan > 20) {
            topR.setTextColor(Color.RED);
        }
        topL.setText(String.valueOf(jd));
        topC.setText(String.valueOf(hx));
        topR.setText(String.valueOf(xz));
        // This sets the gauge to the raw angle, unlike the scaled progress the adapter uses.
        cview.setProgress(jd);

        // 每5次报一下次数
        if ((mAttemptCount % 5) == 0 && mAttemptCount != 0) {
            // With 15 attempts this speaks at 10 and at 5 remaining. The zero guard keeps 0 out,
            // since 0 % 5 is also 0.
            mTTSService.ttsPlay("还剩:" + mAttemptCount + "次投球");
        }
        // 剩1次时报一下次数
        if ((mAttemptCount) == 1) {
            // Also announces the last shot, which the every-five rule misses.
            mTTSService.ttsPlay("还剩:" + mAttemptCount + "次投球");
        }

        // Only an exact zero ends the session. The result screen opens 2000 ms after the end
        // announcement starts, with the mode flag and the three history strings. Shots accepted
        // during that delay move the count below zero and are not announced.
        if (mAttemptCount == 0) {
            mTTSService.ttsPlay(mType + "结束!");
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    String[] shootballData = new String[]{strJD, strHX, strXZ};
                    Intent intent = new Intent(CompetitonStart.this,
                            CompetitonResult.class);
                    intent.putExtra("CompetitionStart", flag);
                    intent.putExtra("shootballData", shootballData);
                    startActivity(intent);
                    finish();
                    mTTSService.ttsStop();
                }

            }, 2000);

        }
    }

    @Override
    public void onDribble(DiscreteDribbleEvent discreteDribbleEvent) {
        // Counts every dribble for the totals written in onDestroy; nothing else on this screen
        // reads it.
        super.onDribble(discreteDribbleEvent);
        dribbles++;
    }

    @Override
    public void onShotVerified(ShotEvent shotEvent) {
        super.onShotVerified(shotEvent);

        // Counts every verified shot, including those dropped below for a low angle, so shootballs
        // can exceed the number of scored attempts.
        shootballs++;

        if (!shotEvent.isShotValid()) {
            android.util.Log.i(getClass().getSimpleName(), "Valid^^^^^^^^^^^^^^^^^^");

        }else {
            android.util.Log.i(getClass().getSimpleName(), "Invalid~~~~~~~~~~~~~~~~");
        }

        final int shotData[] = new int[3];

        // The casts cut off the fraction, so an angle of 45.9 is stored as 45.
        shotData[0] = (int) shotEvent.getShotAngle_FPTS();
        shotData[1] = (int) shotEvent.getRev_RPM();
        shotData[2] = (int) shotEvent.getBackSpinAxisAngle();

        // Only angles of 33 or more count as an attempt; lower shots add to shootballs alone. The
        // update is posted to mHandler so that the fields and views change inside the posted
        // Runnable rather than inside this callback.
        if (shotData[0] >= 33) {

                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        updateShotData(shotData);
                    }
                });
            }


    }

    private void updateShotData(int[] shotData) {

        // The fields are set before the message is sent, so updateShotDataTile and the redrawn
        // gallery read this shot.
        jiaodu = shotData[0];
        houxuan = shotData[1];
        xuanzhuan = shotData[2];

        // The count drops before message 0 is handled, so spinSpeed shows and announces the count
        // after this shot.
        mAttemptCount--;

        Message msg = new Message();
        msg.what = 0;
        handler.sendMessage(msg);
    }

    // 底部仪表盘
    class galleryAdapter extends BaseAdapter {
        /**
         * Serves exactly three gallery pages. Because getItemViewType returns the position, each
         * page has its own view type, and a recycled view always comes back to the same position
         * with its own holder.
         */
        private LayoutInflater inflater;
        public final static int ITEM_L = 0;
        public final static int ITEM_C = 1;
        public final static int ITEM_R = 2;

        public galleryAdapter() {
            inflater = LayoutInflater
                    .from(CompetitonStart.this.getApplicationContext());
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public int getViewTypeCount() {
            return 3;
        }

        public int getItemViewType(int position) {
            return position;
        }

        @Override
        public View getView(int position, View contentview, ViewGroup group) {
            View view = null;
            int type = getItemViewType(position);
            // A new view builds its holder. ITEM_L shows only the angle text; ITEM_C and ITEM_R
            // each build a gauge.
            if (contentview == null) {
                switch (type) {
                    case ITEM_L:
                        view = inflater.inflate(
                                R.layout.training_shootballitem_jiaodu, null);
                        ViewHolderL vhl = new ViewHolderL(view);
                        // The angle page shows jiaodu followed by a degree sign.
                        vhl.jdnums.setText(String.valueOf(jiaodu) + "°");
                        view.setTag(vhl);

                        break;
                    case ITEM_C:
                        view = inflater.inflate(
                                R.layout.training_shootballitem_dashboard, null);
                        ViewHolderC vhc = new ViewHolderC(view);
                        // The ViewHolderC constructor has just replaced the activity's cview, so
                        // the gauge cleared out and added here is the fresh one.
                        vhc.layoutin.removeAllViews();
                        Log.i("TAG", "houxuan = " + houxuan);
                        // The progress follows the selected page, not the page being built. Angle
                        // 45 gives 45*80/90 = 40, and above 80 it is halved. Backspin 120 gives
                        // 9600/210 = 45. A spin axis of 15 gives 40, and above 30 it is halved.
                        switch (point) {
                            case 0:
                                if (jiaodu > 80) {
                                    cview.setProgress(jiaodu / 2);
                                } else {
                                    cview.setProgress(jiaodu * 80 / 90);
                                }
                                break;
                            case 1:
                                // Todo updae to real Rev and BAA
                                // values and ranges.
                                cview.setProgress(houxuan * 80 / 210);
                                break;
                            case 2:
                                if (xuanzhuan > 30) {
                                    cview.setProgress(xuanzhuan / 2);
                                } else {
                                    cview.setProgress(xuanzhuan * 80 / 30);
                                }
                                break;
                        }
                        // Puts the inner gauge inside this page's inner frame, over the outer ring
                        // the holder added.
                        vhc.layoutin.addView(cview);
                        vhc.zhuan.setText(String.valueOf(houxuan));
                        view.setTag(vhc);
                        break;
                    case ITEM_R:
                        view = inflater.inflate(
                                R.layout.training_shootballitem_dashboard, null);
                        // Builds the spin-axis page the same way as the backspin page. Its holder
                        // also replaces cview, so the gauge used afterwards is the one made last.
                        ViewHolderR vhr = new ViewHolderR(view);
                        vhr.layoutin.removeAllViews();
                        Log.i("TAG", "xuanzhuan = " + xuanzhuan);
                        switch (point) {
                            case 0:
                                if (jiaodu > 80) {
                                    cview.setProgress(jiaodu / 2);
                                } else {
                                    cview.setProgress(jiaodu * 80 / 90);
                                }
                                break;
                            case 1:
                                // Todo updae to real Rev and BAA
                                // values and ranges.
                                cview.setProgress(houxuan * 80 / 210);
                                break;
                            case 2:

                                if (xuanzhuan > 30) {
                                    cview.setProgress(xuanzhuan / 2);
                                } else {
                                    cview.setProgress(xuanzhuan * 80 / 30);
                                }
                                break;
                        }
                        vhr.layoutin.addView(cview);
                        vhr.zhuan.setText(String.valueOf(xuanzhuan));
                        view.setTag(vhr);
                        break;
                }
            } else {
                // A recycled view reuses the holder stored in its tag and only refreshes the
                // values. The dashboard pages empty their inner frame and add the current cview
                // again.
                switch (type) {
                    case ITEM_L:
                        ViewHolderL viewl = (ViewHolderL) contentview.getTag();
                        viewl.jdnums.setText(String.valueOf(jiaodu) + "°");
                        view = contentview;
                        break;
                    case ITEM_C:
                        ViewHolderC viewc = (ViewHolderC) contentview.getTag();
                        viewc.layoutin.removeAllViews();
                        Log.i("TAG", "point =" + point + " houxuan = "
                                + houxuan);
                        switch (point) {
                            case 0:
                                if (jiaodu > 80) {
                                    cview.setProgress(jiaodu / 2);
                                } else {
                                    cview.setProgress(jiaodu * 80 / 90);
                                }
                                break;
                            case 1:
                                // Todo updae to real Rev and BAA
                                // values and ranges.
                                cview.setProgress(houxuan * 80 / 210);
                                break;
                            case 2:
                                if (xuanzhuan > 30) {
                                    cview.setProgress(xuanzhuan / 2);
                                } else {
                                    cview.setProgress(xuanzhuan * 80 / 30);
                                }
                                break;
                        }
                        viewc.layoutin.addView(cview);

                        // The centre page always shows backspin, whichever page is selected.
                        viewc.zhuan.setText(String.valueOf(houxuan));// Rev

                        view = contentview;
                        break;
                    case ITEM_R:
                        ViewHolderR viewr = (ViewHolderR) contentview.getTag();
                        viewr.layoutin.removeAllViews();
                        Log.i("TAG", "xuanzhuan = " + xuanzhuan);
                        switch (point) {
                            case 0:
                                if (jiaodu > 80) {
                                    cview.setProgress(jiaodu / 2);
                                } else {
                                    cview.setProgress(jiaodu * 80 / 90);
                                }
                                break;
                            case 1:
                                // Todo updae to real Rev and BAA
                                // values and ranges.
                                cview.setProgress(houxuan * 80 / 210);
                                break;
                            case 2:
                                if (xuanzhuan > 30) {
                                    cview.setProgress(xuanzhuan / 2);
                                } else {
                                    cview.setProgress(xuanzhuan * 80 / 30);
                                }
                                break;
                        }
                        viewr.layoutin.addView(cview);
                        // The right page always shows the spin-axis value, whichever page is
                        // selected.
                        viewr.zhuan.setText(String.valueOf(xuanzhuan));
                        view = contentview;
                        break;
                }
            }
            return view;
        }

        // 底部仪表盘左边的gallery
        class ViewHolderL {
            /**
             * Holds the angle text of the left page.
             */
            TextView jdnums;

            public ViewHolderL(View v) {
                jdnums = (TextView) v.findViewById(R.id.train_shoot_tv);
            }

        }

        // 底部仪表盘中间的gallery
        class ViewHolderC {
            TextView cirnum1;
            TextView cirnum2;
            TextView cirnum3;
            TextView cirnum4;
            TextView cirtext1;
            TextView cirtext2;
            TextView cirtext3;
            TextView cirtext4;
            TextView cirtext5;
            TextView text;
            TextView zhuan;
            TextView danwei;
            FrameLayout layout;
            FrameLayout layoutin;

            /**
             * Finds the dashboard's labels, adds an outer ring to layout and puts a new inner
             * gauge into the activity's cview field, starting at progress 0. The labels are then
             * set for backspin with all four numbers shown.
             */
            public ViewHolderC(View v) {
                cirtext1 = (TextView) v.findViewById(R.id.dssh_tvtx1);
                cirtext2 = (TextView) v.findViewById(R.id.dssh_tvtx2);
                cirtext3 = (TextView) v.findViewById(R.id.dssh_tvtx3);
                cirtext4 = (TextView) v.findViewById(R.id.dssh_tvtx4);
                cirtext5 = (TextView) v.findViewById(R.id.dssh_tvtx5);
                cirnum1 = (TextView) v.findViewById(R.id.dssh_tvnum1);
                cirnum2 = (TextView) v.findViewById(R.id.dssh_tvnum2);
                cirnum3 = (TextView) v.findViewById(R.id.dssh_tvnum3);
                cirnum4 = (TextView) v.findViewById(R.id.dssh_tvnum4);
                zhuan = (TextView) v.findViewById(R.id.dash_point_num);
                danwei = (TextView) v.findViewById(R.id.dash_point_zhuan);
                text = (TextView) v.findViewById(R.id.dash_point_text);
                layout = (FrameLayout) v.findViewById(R.id.dash_layout);
                layoutin = (FrameLayout) v.findViewById(R.id.layoutin);
                // 设计仪表盘的外圈
                int screenw = ScreenUtils
                        .getScreenWidth(getApplicationContext());

                // Gauges default to 230 by 730. Only a screen exactly 720 pixels wide gets 150 by
                // 550; every other width keeps the defaults.
                int width = 230, height = 730;
                if (screenw == 720) {
                    width = 150;
                    height = 550;

                }
                CircleViewGary view = new CircleViewGary(
                        getApplicationContext(), width, height);
                layout.addView(view);

                // 设计仪表盘的内圈
                cview = new ShootCirClieView(getApplicationContext(), width,
                        height);
                cview.setProgress(0);

                text.setText(R.string.afterspin);
                danwei.setText(R.string.zhuanfen);
                cirnum2.setVisibility(View.VISIBLE);
                cirnum3.setVisibility(View.VISIBLE);
                cirtext2.setVisibility(View.VISIBLE);
                cirtext4.setVisibility(View.VISIBLE);
                cirnum1.setText(R.string.bashi);
                cirnum2.setText(R.string.yibaiyi);
                cirnum3.setText(R.string.yibaisan);
                cirnum4.setText(R.string.yibailiu);
                cirtext1.setText(R.string.qita);
                cirtext2.setText(R.string.liang);
                cirtext3.setText(R.string.you);
                cirtext4.setText(R.string.liang);
                cirtext5.setText(R.string.qita);
            }
        }

        // 底部仪表盘右边的gallery
        class ViewHolderR {
            TextView cirnum1;
            TextView cirnum2;
            TextView cirnum3;
            TextView cirnum4;
            TextView cirtext1;
            TextView cirtext2;
            TextView cirtext3;
            TextView cirtext4;
            TextView cirtext5;
            TextView text;
            TextView zhuan;
            TextView danwei;
            FrameLayout layout;
            FrameLayout layoutin;

            /**
             * Same build as ViewHolderC, but labelled for the spin axis in degrees. The two middle
             * numbers and the second and fourth texts are hidden, leaving two number marks and
             * three texts.
             */
            public ViewHolderR(View v) {
                cirtext1 = (TextView) v.findViewById(R.id.dssh_tvtx1);
                cirtext2 = (TextView) v.findViewById(R.id.dssh_tvtx2);
                cirtext3 = (TextView) v.findViewById(R.id.dssh_tvtx3);
                cirtext4 = (TextView) v.findViewById(R.id.dssh_tvtx4);
                cirtext5 = (TextView) v.findViewById(R.id.dssh_tvtx5);
                cirnum1 = (TextView) v.findViewById(R.id.dssh_tvnum1);
                cirnum2 = (TextView) v.findViewById(R.id.dssh_tvnum2);
                cirnum3 = (TextView) v.findViewById(R.id.dssh_tvnum3);
                cirnum4 = (TextView) v.findViewById(R.id.dssh_tvnum4);
                zhuan = (TextView) v.findViewById(R.id.dash_point_num);
                danwei = (TextView) v.findViewById(R.id.dash_point_zhuan);
                text = (TextView) v.findViewById(R.id.dash_point_text);
                layout = (FrameLayout) v.findViewById(R.id.dash_layout);
                layoutin = (FrameLayout) v.findViewById(R.id.layoutin);
                // 设计仪表盘的外圈
                int screenw = ScreenUtils
                        .getScreenWidth(getApplicationContext());

                int width = 230, height = 730;
                if (screenw == 720) {
                    width = 150;
                    height = 550;

                }
                CircleViewGary view = new CircleViewGary(
                        getApplicationContext(), width, height);
                layout.addView(view);

                // 设计仪表盘的内圈
                cview = new ShootCirClieView(getApplicationContext(), width,
                        height);
                cview.setProgress(0);

                text.setText(R.string.angletota);
                danwei.setText(R.string.du);
                cirnum1.setText(R.string.yiling);
                cirnum2.setVisibility(View.INVISIBLE);
                cirnum3.setVisibility(View.INVISIBLE);
                cirnum4.setText(R.string.erling);
                cirtext1.setText(R.string.you);
                cirtext2.setVisibility(View.INVISIBLE);
                cirtext3.setText(R.string.liang);
                cirtext4.setVisibility(View.INVISIBLE);
                cirtext5.setText(R.string.qita);
            }
        }
    }

    /**
     * Draws dotted arcs to the right and left of the start point.
     */
    public class ParabolicCurveView extends View {

        /**
         * Origin of both arcs. The loops below stop only on the end Y values; the end X values
         * feed only the logged dot counts.
         */
        private float mStartX;
        private float mStartY;

        private float mLeftEndX;
        private float mLeftEndY;
        private int mLeftXN;
        private float mRightEndX;
        private float mRightEndY;
        private int mRightXN;

        /**
         * Added to the start Y as gravity * i * i / 2 for dot i, so the arcs fall faster with each
         * step.
         */
        private float gravity = 9.8f;
        private float dotSize = 8;
        private final RectF mDot;

        private Paint mPaint;

        /**
         * Horizontal gap between dot centres; dotSize sets the square each oval is drawn in.
         */
        private float mDotSpaceX = 35;

        public ParabolicCurveView(Context context) {
            super(context);

            // Uses a yellow fill with antialiasing, so each dot is a filled oval; the stroke
            // settings have no effect on a filled oval.
            mPaint = new Paint();
            mPaint.setStrokeJoin(Paint.Join.ROUND);
            mPaint.setStrokeCap(Paint.Cap.ROUND);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.YELLOW);
            mPaint.setAntiAlias(true);
            mPaint.setStrokeWidth(20);
            mDot = new RectF(0, 0, 0, 0);

        }

        public void setStartX(float startX) {
            mStartX = startX;
        }

        public void setStartY(float startY) {
            mStartY = startY;
        }

        public void setLeftEndY(float LeftEndY) {
            mLeftEndY = LeftEndY;
        }

        public void setLeftEndX(float LeftEndX) {
            mLeftEndX = LeftEndX;
        }

        public void setRightEndX(float RightEndX) {
            mRightEndX = RightEndX;
        }

        public void setRightEndY(float RightEndY) {
            mRightEndY = RightEndY;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Number of dot gaps that fit between the start and each end. For example, start X 100
            // and right end X 450 give 350 / 35 = 10. The counts are only logged.
            mRightXN = (int) ((mRightEndX - mStartX) / mDotSpaceX);
            mLeftXN = (int) ((mStartX - mLeftEndX) / mDotSpaceX);
            // 右边
            android.util.Log.i(getClass().getSimpleName(), "onDraw" + mRightXN + " " + mLeftXN);
            int i = 0;
            // Dot i is placed at startY + gravity * i * i / 2 (9.8): first +0, then +4.9, +19.6.
            // Because i lags one step, the first two dots share a height. The loop stops only on
            // Y. When the end Y is not below startY, no dot is drawn.
            for (float x = mStartX, y = mStartY; y < mRightEndY; ) {
                mDot.set(x, y, x + dotSize, y + dotSize);
                canvas.drawOval(mDot, mPaint);
                x += mDotSpaceX;
                y = mStartY + gravity * i * i / 2;

                i++;
            }
            // 左边
            i = 0;
            // Mirrors the right arc with x going down by mDotSpaceX, using the same heights, and
            // stops once Y reaches mLeftEndY.
            for (float x = mStartX, y = mStartY; y < mLeftEndY; ) {
                mDot.set(x, y, x + dotSize, y + dotSize);
                canvas.drawOval(mDot, mPaint);
                x -= mDotSpaceX;
                y = mStartY + gravity * i * i / 2;
                i++;
            }
        }
    }

    @Override
    protected void onServiceBinded(BasketballService.BasketballBinder binder) {
        // Registers this activity as the service callback before starting the processing engine.
        binder.setServiceCallback_(this);
        binder.startProcessingEngine();
    }

    /**
     * Holds the activity through a WeakReference, so queued messages do not keep it reachable
     * through this field.
     */
    class MyHandler extends Handler {

        WeakReference<CompetitonStart> mActivity;

        MyHandler(CompetitonStart activity) {
            mActivity = new WeakReference<CompetitonStart>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            CompetitonStart theActivity = mActivity.get();
            super.handleMessage(msg);
            // Only 0 (from updateShotData) and 2 (from spinSpeed) are handled. Other codes are
            // ignored after the base handling.
            switch (msg.what) {
                case 0:// dashboard
                    theActivity.updateShotDataTile();
                    break;
                case 2://gallery
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    }
}
