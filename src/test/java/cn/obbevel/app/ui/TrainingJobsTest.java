/*
 * Runs the training screens end to end under Robolectric with a SmartDevice connected as ball.
 * start() logs in as a phone, connects the ball, opens the left menu and picks an entry; ball.send
 * messages then feed the screens as if from the device. Each flow is followed through its start,
 * tips and result screens. The tests check view texts, local tables through rows(), the uploads
 * BackendServer recorded through records(), and, where a SpeechServer runs, the phrases spoken.
 * The fields main and ball are set by start() and read by dribble() and the tests, so start() must
 * run first in each test.
 */
package cn.obbevel.app.ui;

import static cn.obbevel.main.AppDriver.end;
import static cn.obbevel.main.AppDriver.next;
import static cn.obbevel.main.AppDriver.open;
import static cn.obbevel.main.AppDriver.records;
import static cn.obbevel.main.AppDriver.rows;
import static cn.obbevel.main.AppDriver.run;
import static cn.obbevel.main.AppDriver.set;
import static cn.obbevel.main.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.obbevel.app.ui.others.HistoryData;
import cn.obbevel.app.ui.trainingdribble.DribbleChooseUI;
import cn.obbevel.app.ui.trainingdribble.DribbleResultUI;
import cn.obbevel.app.ui.trainingdribble.DribbleTestUI;
import cn.obbevel.app.ui.trainingdribble.DribbleTrainUI;
import cn.obbevel.app.ui.trainingdribble.DribbleTrainingChooseUI;
import cn.obbevel.app.ui.trainingrelease.ReleaseTimeEndUI;
import cn.obbevel.app.ui.trainingrelease.ReleaseTimeStartUI;
import cn.obbevel.app.ui.trainingrelease.ReleaseTimeTipsUI;
import cn.obbevel.app.ui.trainingshoot.ShootBallEndUI;
import cn.obbevel.app.ui.trainingshoot.ShootBallStartUI;
import cn.obbevel.app.ui.trainingshoot.ShootBallTipsUI;
import cn.obbevel.app.ui.trainingshoot.ShootBallUI;
import cn.obbevel.app.ui.warmup.WarmUpEndUI;
import cn.obbevel.app.ui.warmup.WarmupUIResultUI;
import cn.obbevel.app.utils.Common;
import cn.obbevel.main.AppDriver;
import cn.obbevel.main.MainFragmentUI;
import cn.obbevel.main.R;
import cn.obbevel.widgets.LineView;

import backend.BackendServer;

import com.baidu.tts.standin.SpeechServer;
import com.bellaza.basketball.services.basketball.NativeSupport;
import com.bellaza.basketball.standin.SmartDevice;
import com.bellaza.basketball.stats.basictraining.ShotDataStandard;
import com.bellaza.basketball.utils.configuration.GlobalConfig;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Warm-up, shooting, release time, dribbling, drills, test and history, from the main screen's menu with the ball stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TrainingJobsTest {

    /**
     * Set by start(); screens opened with open() or next() start from it.
     */
    private MainFragmentUI main;
    /**
     * Set by start(); each send() delivers one device message to whatever screen is listening.
     */
    private SmartDevice ball;

    private void start(String phone, int entry) throws Exception {
        AppDriver.host();
        main = AppDriver.mainScreen(phone);
        ball = AppDriver.connectBall(main);
        main.findViewById(R.id.ntt_left).performClick();
        ListView list = main.findViewById(R.id.left_listview);
        // The row is built from the adapter with getView rather than taken from the list's
        // children, then clicked with entry as position and id. run(500) follows before any screen
        // is looked for.
        list.performItemClick(list.getAdapter().getView(entry, null, list), entry, entry);
        run(500);
    }

    @Test
    public void warmUpCountsEventsAndClockSavesUploadsAndSendsPendingRowsNextVisit() throws Exception {
        start("13800000061", 1);
        // Only after this first message does the main screen start WarmUpEndUI. The later messages
        // reach that screen and bring it to the counts checked below: 2 shots, 1 make and 2
        // dribbles.
        ball.send(4, 100, 100, 0, 0, 0, 0, 0, 0, 0);
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        WarmUpEndUI warm = next(main, WarmUpEndUI.class);
        ball.send(4, 200, 200, 0, 0, 0, 0, 0, 0, 0);
        ball.send(5, 300, 300, 2, 2, 3, 3, 8, 5, 5);
        ball.send(9, 400, 0, 1800, 48, 450, 47, 5, 900, 0);
        ball.send(15, 1, 0, 0, 0, 0, 0, 0, 0, 0);
        ball.send(9, 500, 0, 1800, 50, 450, 49, 5, 900, 0);
        waitFor(() -> text(warm, R.id.shootball_nums).equals("2") && text(warm, R.id.putinnum).equals("1"));
        assertEquals("2", text(warm, R.id.dirball_nums));

        // the clock turns a minute after 59 s
        set(warm, "seconds", 58);
        // The wait ends at 59 s or at the minute turning, whichever it sees first; the next line
        // insists it caught 59 with the minute still 0.
        waitFor(() -> !text(warm, R.id.hot_s).equals("0") && Integer.parseInt(text(warm, R.id.hot_s)) >= 59
                || text(warm, R.id.hot_m).equals("1"));
        assertEquals("59 0", text(warm, R.id.hot_s) + " " + text(warm, R.id.hot_m));
        waitFor(() -> text(warm, R.id.hot_m).equals("1"));
        assertEquals("0", text(warm, R.id.hot_s));

        // Ending opens WarmupUIResultUI, whose text shows 0时1分0秒 for the one minute along with the
        // same counts.
        warm.findViewById(R.id.hotbody_endbtn).performClick();
        WarmupUIResultUI result = next(warm, WarmupUIResultUI.class);
        end(warm);
        String shown = text(result, R.id.warmresultinfo);
        assertTrue(shown, shown.contains("0时1分0秒") && shown.contains("完成投篮数：               2")
                && shown.contains("进球数：               1") && shown.contains("运球：                2 次/节"));
        // The upload carries the duration text, a 19-character endtime and the make count in its
        // type field, yet the local row still reads isupload false. The 60 in todaygrand is that
        // minute in seconds.
        waitFor(() -> records("warmup").size() == 1);
        Map<String, String> sent = records("warmup").get(0);
        assertEquals("2 2 1 0时1分0秒", sent.get("shotballnum") + " " + sent.get("dribblenum") + " " + sent.get("type")
                + " " + sent.get("durtime"));
        assertEquals(19, sent.get("endtime").length());
        assertEquals("2 2 1 0时1分0秒 false|", rows("select shotballnum, dribblenum, putinnum, durtime, isupload from warmup"));
        assertEquals("2 2 60|", rows("select warmshot, warmdri, warmdur from todaygrand"));
        assertEquals("2 2 1|", rows("select shootballnum, dirrblenum, putinnum from balltotal"));

        // the next visit sends the row not yet uploaded, once
        WarmUpEndUI again = open(WarmUpEndUI.class, new Intent(main, WarmUpEndUI.class));
        waitFor(() -> rows("select isupload from warmup").equals("true|"));
        assertEquals("0时1分0秒", records("warmup").get(1).get("durtime"));

        // a clock held up past a minute still turns it
        set(again, "seconds", 59);
        // From 59 s, 2.5 s of real sleep and one run(0) must land on minute 1.
        Thread.sleep(2500);
        run(0);
        assertEquals("1", text(again, R.id.hot_m));
        // idle a minute, the clock stops; a burst of dribbles starts one clock again
        int stopped = idle(again);
        for (int i = 0; i < 3; i++)
            ball.send(4, 600 + i, 600 + i, 0, 0, 0, 0, 0, 0, 0);
        Thread.sleep(300);
        run(0);
        Thread.sleep(3000);
        run(0);
        int ran = seconds(again) - stopped;
        assertTrue(String.valueOf(ran), ran >= 1 && ran <= 4);
        // idle again, then Back and 否: the clock runs on
        int held = idle(again);
        again.findViewById(R.id.ntt_left).performClick();
        // dialog_fou declines leaving, and the clock stopped by idle() must move again.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_fou).performClick();
        waitFor(() -> seconds(again) > held);
        // Back and 是 end the warm-up with its end time and duration
        again.findViewById(R.id.ntt_left).performClick();
        // dialog_shi ends the session; the query then checks that no warm-up row lacks endtime or
        // durtime.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_shi).performClick();
        end(again);
        assertEquals("0|", rows("select count(*) from warmup where endtime is null or durtime is null"));

        // with the server out of reach, the next visit stays open and the row waits
        BackendServer.stop();
        WarmUpEndUI offline = open(WarmUpEndUI.class, new Intent(main, WarmUpEndUI.class));
        Thread.sleep(1000);
        run(10);
        assertFalse(offline.isFinishing());
        assertEquals("true|false|", rows("select isupload from warmup"));
    }

    /** The warm-up left idle for a minute: its clock stops; returns the seconds it shows. */
    private static int idle(WarmUpEndUI warm) throws Exception {
        set(warm, "oneMinute", 59);
        // Setting oneMinute to 59 and sleeping 2.5 s carries the idle count past a minute before
        // run(0) handles the ticks.
        Thread.sleep(2500);
        run(0);
        return seconds(warm);
    }

    private static int seconds(WarmUpEndUI warm) {
        // Turns the shown minutes and seconds into seconds; for example, 1 and 5 give 65.
        return Integer.parseInt(text(warm, R.id.hot_m)) * 60 + Integer.parseInt(text(warm, R.id.hot_s));
    }

    @Test
    public void shootingFromSpotThroughTipsShotsAndEndScreen() throws Exception {
        // Port 0 lets SpeechServer take a free port, which reaches the app through the tts.port
        // property. Its texts hold the phrases the app asked to speak.
        SpeechServer speech = new SpeechServer(0);
        System.setProperty("tts.port", String.valueOf(speech.port()));
        start("13800000062", 2);
        main.findViewById(R.id.train_start).performClick();
        ShootBallStartUI spot = next(main, ShootBallStartUI.class);
        run(100);
        List<Integer> fills = new ArrayList<>(); // the court drawn again keeps its black baseline
        // The canvas records only each drawRect's color, so two draws of the court view must each
        // give the same black then dark gray pair.
        Canvas canvas = new Canvas() {
            @Override
            public void drawRect(float left, float top, float right, float bottom, Paint paint) {
                fills.add(paint.getColor());
            }
        };
        for (int i = 0; i < 2; i++)
            ((ViewGroup) spot.findViewById(R.id.balllayout)).getChildAt(0).draw(canvas);
        assertEquals(List.of(Color.BLACK, Color.DKGRAY, Color.BLACK, Color.DKGRAY), fills);
        // the ball dragged to the far corner: a chosen spot, its distance shown in full
        long now = SystemClock.uptimeMillis();
        // The ball goes DOWN at (1000, 0), then MOVE and UP at (0, 1000), all with the same time.
        // The chosen spot shows as 11.1, becomes the shot distance, and leaves SHOOTTYPE at 0.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP})
            spot.findViewById(R.id.train_shootball).dispatchTouchEvent(MotionEvent.obtain(now, now, action,
                    action == MotionEvent.ACTION_DOWN ? 1000 : 0, action == MotionEvent.ACTION_DOWN ? 0 : 1000, 0));
        run(0);
        assertEquals("0 11.1 11.1", Common.SHOOTTYPE + " " + text(spot, R.id.startshootball) + " "
                + GlobalConfig.getGlobalConfig().getShotDistance_M());
        // The three-point button replaces the distance with 6.8 in both the label and
        // GlobalConfig.
        spot.findViewById(R.id.shootball_sanfenxian).performClick();
        run(100);
        assertEquals("6.8 6.8", text(spot, R.id.startshootball) + " " + GlobalConfig.getGlobalConfig().getShotDistance_M());
        spot.findViewById(R.id.train_shoot_start).performClick();
        ShootBallTipsUI tips = next(spot, ShootBallTipsUI.class);
        // The tips show the engine's perfect angle with a degree sign, then speak it followed by
        // the prompt to dribble five times.
        String best = String.valueOf(ShotDataStandard.getPerfectShotAngle());
        assertEquals(best + "°", text(tips, R.id.traintips_toptv3));
        run(1000);
        waitFor(() -> speech.texts.contains("您的最佳投球角度:" + best + "度！;连续运球5次开始训练！"));
        tips.findViewById(R.id.dirbbletrain).performClick();
        Intent shooting = shadowOf(tips).peekNextStartedActivity();
        // The drill starts as type shoot with 20 attempts, the number the remaining count below
        // counts down from.
        assertEquals("shoot 20", shooting.getStringExtra("Type") + " " + shooting.getIntExtra("attempt_count", 0));
        ShootBallUI shoot = next(tips, ShootBallUI.class);

        // One shot leaves 19. The screen shows angle 52 in green, the 720 in the message as 120,
        // and a spin of 3, then speaks the angle with its praise.
        ball.send(9, 100, 0, 720, 52, 450, 52, 3, 900, 0);
        waitFor(() -> text(shoot, R.id.num_surplus).equals("剩余投篮次数：19"));
        TextView angle = shoot.findViewById(R.id.jiaodu), rev = shoot.findViewById(R.id.houxuan);
        assertEquals("52 120 3", angle.getText() + " " + rev.getText() + " " + text(shoot, R.id.xuanzhuanpj));
        assertEquals(Color.GREEN, angle.getCurrentTextColor());
        waitFor(() -> speech.texts.contains("52度；手型完美！"));
        // the spin-axis page, then a spin axis to the left (negative, as the engine reports it) and no backspin
        shoot.findViewById(R.id.train_btnr).performClick();
        shoot.findViewById(R.id.train_btnr).performClick();
        run(100);
        // The engine callback is fed directly with 28 values: slots 14 to 17 hold 720, 52, 0.45
        // and 1, and slot 9 holds the -5 spin axis that the page then shows. This also counts as a
        // shot, leaving 18.
        double[] left = new double[28];
        left[14] = 720; left[15] = 52; left[16] = 0.45; left[17] = 1; left[9] = -5;
        NativeSupport.invokeServiceCallbacks(9, left);
        waitFor(() -> text(shoot, R.id.num_surplus).equals("剩余投篮次数：18"));
        run(500);
        assertEquals("-5", text(shoot, R.id.xuanzhuanpj));
        // With 0 where the earlier messages had 720, the backspin text turns red.
        ball.send(9, 200, 0, 0, 52, 450, 52, 0, 900, 0);
        waitFor(() -> text(shoot, R.id.num_surplus).equals("剩余投篮次数：17"));
        assertEquals(Color.RED, rev.getCurrentTextColor());
        // Seventeen more shots, with angles alternating 52 and 53, bring the count from 17 to 0;
        // run(3000) then lets the screen move on to ShootBallEndUI.
        for (int i = 0; i < 17; i++)
            ball.send(9, 300 + i, 0, 720, 52 + i % 2, 450, 52, 3, 900, 0);
        waitFor(() -> text(shoot, R.id.num_surplus).equals("剩余投篮次数：0"));
        run(3000);
        ShootBallEndUI result = next(shoot, ShootBallEndUI.class);
        end(shoot);

        String score = text(result, R.id.points);
        // the backspin of 0 and the spin axis of -5 drawn at those values of their charts (-30 to 270, -5 to 72)
        assertEquals(List.of(30f, 0f), List.of(chart(result, R.id.layout_center).get(2), chart(result, R.id.layout_bottom).get(1)));
        waitFor(() -> records("shootball").size() == 1);
        Map<String, String> sent = records("shootball").get(0);
        // The upload's type is 2, while the local row keeps 6.8 in its type column.
        assertEquals("2 " + score, sent.get("type") + " " + sent.get("totalpoint"));
        waitFor(() -> speech.texts.contains("您的训练得分为" + score + "分！"));
        // Opened while the result screen is still up, history mode 1 charts nothing. After
        // end(result) the row is saved, and choosing his_num2 then his_num1 redraws the chart with
        // the score.
        HistoryData history = history(result, R.id.shotball_history, 1);
        assertEquals(List.of(), chart(history, R.id.history_charlayout));
        result.findViewById(R.id.train_shoot_aggin).performClick();
        assertEquals("shoot", next(result, ShootBallStartUI.class).getIntent().getStringExtra("shoot_sell"));
        end(result);
        assertEquals("6.8 " + score + " false|", rows("select type, totalpoint, isupload from shootball"));
        history.findViewById(R.id.his_num2).performClick();
        history.findViewById(R.id.his_num1).performClick();
        assertEquals(List.of(Float.valueOf(score)), chart(history, R.id.history_charlayout));
        // All 20 shots count in today's shooting totals.
        assertEquals("20 20|", rows("select shotshot, totalshot from todaygrand"));
        leftWhileBacklogUploads(result, "shootball", "shootball");
        // a screen opened without the shots shows the error and speaks no score
        open(ShootBallEndUI.class, new Intent(main, ShootBallEndUI.class).putExtra("Type", "shoot"));
        run(1000);
        assertEquals(main.getString(R.string.dataexcipeiton), ShadowToast.getTextOfLatestToast());
        speech.stop();
    }

    @Test
    public void releaseTimeFromTipsThroughTwentyShotsToScoredEndScreen() throws Exception {
        start("13800000063", 2);
        // Clicking train_rightbtn before train_start opens ReleaseTimeTipsUI instead of the
        // shooting spot.
        main.findViewById(R.id.train_rightbtn).performClick();
        main.findViewById(R.id.train_start).performClick();
        ReleaseTimeTipsUI tips = next(main, ReleaseTimeTipsUI.class);
        // One type-5 message on the tips screen is enough for it to start ReleaseTimeStartUI.
        ball.send(5, 100, 100, 5, 5, 3, 3, 8, 5, 6);
        waitFor(() -> shadowOf(tips).peekNextStartedActivity() != null);
        ReleaseTimeStartUI timing = next(tips, ReleaseTimeStartUI.class);
        ball.send(9, 200, 0, 720, 52, 100, 52, 3, 900, 0); // too quick: not counted
        // Twenty messages with 450 in the release slot give the average of 0.45 shown once the
        // count reaches 0.
        for (int i = 0; i < 20; i++)
            ball.send(9, 300 + i, 0, 720, 52, 450, 52, 3, 900, 0);
        waitFor(() -> text(timing, R.id.tv_shotnum_release_time).equals("剩余投篮次数：0"));
        assertEquals("0.45", text(timing, R.id.shootball_time));
        run(2000);
        ReleaseTimeEndUI result = next(timing, ReleaseTimeEndUI.class);
        end(timing);

        // (release-time BREB of the 0.45 s average + backspin 75 + spin axis 100) / 3
        assertEquals("75.87 52.0 75.0 100.0", text(result, R.id.selltiem) + " " + text(result, R.id.selltime_jiaodu) + " "
                + text(result, R.id.selltime_houxuan) + " " + text(result, R.id.selltime_xuanzhuan));
        waitFor(() -> records("releasetime").size() == 1);
        assertEquals("0.45 52.0", sent("releasetime", 0, "level", "speed"));
        assertEquals(List.of(), chart(history(result, R.id.release_history, 2), R.id.history_charlayout));
        result.findViewById(R.id.selltime_aggin).performClick();
        assertEquals("sell", next(result, ShootBallStartUI.class).getIntent().getStringExtra("shoot_sell"));
        end(result);
        assertEquals("0.45 52.0 75.0 100.0|", rows("select level, speed, power, stable from releasetime"));
        // balltotal counts 21 shots, the quick one included, while todaygrand's release count has
        // only the 20 that counted.
        assertEquals("21 20|", rows("select b.shootballnum, t.relshot from balltotal b, todaygrand t"));
        leftWhileBacklogUploads(result, "releasetime", "releasetime");
    }

    @Test
    public void dribblingSixtySecondsScoredSavedUploadedAndAgainWithPendingRow() throws Exception {
        SpeechServer speech = new SpeechServer(0);
        System.setProperty("tts.port", String.valueOf(speech.port()));
        start("13800000064", 2);
        main.findViewById(R.id.train_leftbtn).performClick();
        main.findViewById(R.id.train_start).performClick();
        DribbleChooseUI hand = next(main, DribbleChooseUI.class);
        hand.findViewById(R.id.training_btn1).performClick();
        DribbleTrainUI train = next(hand, DribbleTrainUI.class);
        // The time is taken before message 51 so the check below can show the spoken prompt kept
        // the thread busy for less than 3 s.
        long asked = System.nanoTime();
        ball.send(51, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        waitFor(() -> speech.texts.contains("大臂带动小臂，请用手指运球!"));
        assertTrue("the prompt holds up the screen", System.nanoTime() - asked < 3_000_000_000L);
        // Three dribbles in a 3 s session give speed 0.0, power 7.0 and stability 9.0. The score
        // matches getDribble_Score(7, 0, 9) in its first four characters.
        DribbleResultUI result = dribble(train, 3);
        assertEquals("运球训练 0.0 7.0 9.0", text(result, R.id.ntt_center) + " " + text(result, R.id.averagespeed) + " "
                + text(result, R.id.averagepower) + " " + text(result, R.id.averagestable));
        String score = text(result, R.id.points);
        assertEquals(String.valueOf(NativeSupport.getDribble_Score(7, 0, 9)).substring(0, 4), score.substring(0, 4));
        waitFor(() -> records("dribble").size() == 1);
        // The live upload has type 0, 3 in its level field, and the three averages.
        assertEquals("0 3 0.0 7.0 9.0", sent("dribble", 0, "type", "level", "speed", "power", "stable"));

        result.findViewById(R.id.train_dirrble_aggin).performClick();
        DribbleTrainUI again = next(result, DribbleTrainUI.class);
        end(result);
        DribbleResultUI second = dribble(again, 3);
        // the live result, then the row of the first session, which is then marked uploaded
        waitFor(() -> rows("select isupload from dirrble").equals("true|"));
        // Index 2 is the resent first-session row, and its level field carries that session's
        // score.
        assertEquals(3, records("dribble").size());
        assertEquals(score, sent("dribble", 2, "level"));
        end(second);
        // Both rows keep 3 dribbles; only the first reads true.
        assertEquals("0 " + score + " 3 true|0 " + text(second, R.id.points) + " 3 false|",
                rows("select type, level, putinnum, isupload from dirrble"));
        // Three dribbles per session, 3 + 3 = 6, in both totals.
        assertEquals("6 6|", rows("select b.dirrblenum, t.dridri from balltotal b, todaygrand t"));

        // held up past its last second, a session still ends
        DribbleTrainUI late = open(DribbleTrainUI.class, new Intent(main, DribbleTrainUI.class));
        set(late, "totalTime", 2);
        // The first dribble starts the 2 s clock. Once it shows 1 s left, 2.5 s of sleep holds the
        // ticks up, and the session must still start its result screen.
        ball.send(5, 1000, 1000, 1, 1, 3, 3, 8, 5, 6);
        waitFor(() -> text(late, R.id.time_surplus).equals("剩余时间：1秒"));
        Thread.sleep(2500);
        waitFor(() -> shadowOf(late).peekNextStartedActivity() != null);
        end(late);
        // one left with Back stops its clock
        DribbleTrainUI left = open(DribbleTrainUI.class, new Intent(main, DribbleTrainUI.class));
        ball.send(5, 1000, 1000, 1, 1, 3, 3, 8, 5, 6);
        waitFor(() -> text(left, R.id.time_surplus).equals("剩余时间：59秒"));
        // After Back and end(), 1.1 s of sleep and run(10) must leave the remaining-time text
        // unchanged.
        left.onBackPressed();
        end(left);
        String shown = text(left, R.id.time_surplus);
        Thread.sleep(1100);
        run(10);
        assertEquals(shown, text(left, R.id.time_surplus));

        leftWhileBacklogUploads(second, "dribble", "dirrble");
        speech.stop();
    }

    @Test
    public void dribbleDrillsAndTestFromTheChooserRepeatAsThemselvesAndTestUnlocksLater() throws Exception {
        start("13800000065", 2);
        main.findViewById(R.id.train_leftbtn).performClick();
        main.findViewById(R.id.train_start).performClick();
        DribbleChooseUI hand = next(main, DribbleChooseUI.class);
        hand.findViewById(R.id.dribble_drills).performClick();
        DribbleTrainingChooseUI drills = next(hand, DribbleTrainingChooseUI.class);
        // dribbletitem3 picks drill 2; its repeat button starts the next session with
        // Dribble_Train 2.
        drills.findViewById(R.id.dribbletitem3).performClick();
        DribbleResultUI drill = dribble(next(drills, DribbleTrainUI.class), 2);
        drill.findViewById(R.id.train_dirrble_aggin).performClick();
        assertEquals(2, shadowOf(drill).getNextStartedActivity().getIntExtra("Dribble_Train", -1));
        end(drill);

        hand.findViewById(R.id.dribble_test).performClick();
        DribbleTestUI test = next(hand, DribbleTestUI.class);
        float[] zero = new float[2]; // before any test the chart holds one 0, on its bottom grid line
        ((ViewGroup) test.findViewById(R.id.dribbletestlayout)).getChildAt(0).draw(new Canvas() {
            @Override
            public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
                // Only the first drawLine's start y is kept, the bottom grid line. The path's
                // center must sit on it, placing the single 0 on that line.
                if (zero[0] == 0)
                    zero[0] = startY;
            }

            @Override
            public void drawPath(Path path, Paint paint) {
                RectF bounds = new RectF();
                path.computeBounds(bounds, true);
                zero[1] = bounds.centerY();
            }
        });
        assertEquals(zero[0], zero[1], 0);
        test.findViewById(R.id.dribbleteststart).performClick();
        DribbleTrainUI testing = next(test, DribbleTrainUI.class);
        // The test runs titled 运球测试 with DribbleNums 3, and its repeat opens the test again rather
        // than training.
        assertEquals("运球测试 3", text(testing, R.id.ntt_center) + " " + testing.getIntent().getStringExtra("DribbleNums"));
        DribbleResultUI tested = dribble(testing, 2);
        tested.findViewById(R.id.train_dirrble_aggin).performClick();
        DribbleTrainUI retest = next(tested, DribbleTrainUI.class);
        assertEquals("运球测试", text(retest, R.id.ntt_center));
        end(tested);
        for (int i = 1; i <= 3; i++) // strong dribbles lift this test's level above 10
            ball.send(5, 1000 * i, 1000 * i, i, i, 3, 3, 8, 5, 59);
        end(dribble(retest, 2));
        // The rows are the drill as type 2 with 3 dribbles, the first test as type 5 with 3, and
        // the retest as type 5 with 6: the three strong dribbles plus the session's three.
        assertEquals("2 3|5 3|5 6|", rows("select type, putinnum from dirrble"));

        // both tests are charted; the next one waits for 5000 more training dribbles
        DribbleTestUI locked = open(DribbleTestUI.class, new Intent(main, DribbleTestUI.class));
        // Both type-5 levels from the table must be exactly what the reopened test screen charts,
        // in table order.
        List<Float> levels = new ArrayList<>();
        for (String level : rows("select level from dirrble where type = 5").split("\\|"))
            levels.add(Float.valueOf(level));
        assertEquals(levels, chart(locked, R.id.dribbletestlayout));
        // an untested type's free first test does not stay with this type
        tap(locked, 1);
        tap(locked, 0);
        locked.findViewById(R.id.dribbleteststart).performClick();
        run(0);
        assertEquals("请先完成训练再测试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void historyFromTheResultScreenChartsEachMeasureOfTheSavedRows() throws Exception {
        start("13800000066", 2);
        main.findViewById(R.id.train_leftbtn).performClick();
        main.findViewById(R.id.train_start).performClick();
        DribbleChooseUI hand = next(main, DribbleChooseUI.class);
        hand.findViewById(R.id.startdirrble).performClick();
        DribbleResultUI result = dribble(next(hand, DribbleTrainUI.class), 2);
        HistoryData history = history(result, R.id.dirrble_history, 3);
        // While the result screen is open, its row is not yet in the history.
        assertEquals(List.of(), chart(history, R.id.history_charlayout));
        end(result);
        // With a single row, stripping the bar and splitting on spaces gives speed, power, stable
        // and level. These are charted by his_num2, his_num3, his_num4 and his_num1 in that order.
        String[] saved = rows("select speed, power, stable, level from dirrble").replace("|", "").split(" ");
        int[] buttons = {R.id.his_num2, R.id.his_num3, R.id.his_num4, R.id.his_num1};
        for (int i = 0; i < 4; i++) {
            history.findViewById(buttons[i]).performClick();
            assertEquals(List.of(Float.valueOf(saved[i])), chart(history, R.id.history_charlayout));
        }
    }

    /** A tap on the end of a radar axis of the dribble test screen. */
    private static void tap(DribbleTestUI test, int axis) {
        // The radar's center is taken as half the screen width on both axes, with each axis end
        // 0.35 widths from it. Axis k of 5 lies at angle 2πk/5 clockwise from straight up, so axis
        // 0 is at (w/2, 0.15w).
        float size = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels;
        double angle = 2 * Math.PI * axis / 5;
        long t = SystemClock.uptimeMillis();
        test.findViewById(R.id.radarview).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN,
                size / 2 + size * 0.35f * (float) Math.sin(angle), size / 2 - size * 0.35f * (float) Math.cos(angle), 0));
    }

    /** A dribble session cut to the given seconds: three dribbles, then the clock runs out. */
    private DribbleResultUI dribble(DribbleTrainUI train, int seconds) throws Exception {
        set(train, "totalTime", seconds);
        // Three dribbles start and fill the session; waitFor then waits for the clock to run out
        // and start the result screen, returned once the training screen is ended.
        for (int i = 1; i <= 3; i++)
            ball.send(5, 1000 * i, 1000 * i, i, i, 3, 3, 8, 5, 6);
        waitFor(() -> shadowOf(train).peekNextStartedActivity() != null);
        DribbleResultUI result = next(train, DribbleResultUI.class);
        end(train);
        return result;
    }

    /**
     * The result screen again offline, its row kept; then again online, left while the kept rows
     * go up one by one: the replies that come after it leave every row to the next visit.
     */
    private static void leftWhileBacklogUploads(Activity result, String endpoint, String table) throws Exception {
        // Offline, a second open and end of the result screen stores its row without upload. The
        // network is then restored, and the current isupload column and backend record count are
        // noted.
        ConnectivityManager net = (ConnectivityManager) result.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo up = net.getActiveNetworkInfo();
        shadowOf(net).setActiveNetworkInfo(null);
        end(open(result.getClass(), result.getIntent()));
        shadowOf(net).setActiveNetworkInfo(up);
        String kept = rows("select isupload from " + table);
        int sent = records(endpoint).size();
        // A fresh result screen is started through a controller so it can be destroyed at a chosen
        // moment.
        ActivityController<? extends Activity> again = Robolectric.buildActivity(result.getClass(), result.getIntent())
                .create().start().resume();
        // one task at a time, the backend held meanwhile, until the first kept row is taken: its reply waits
        ShadowPausedLooper looper = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
        // The loop makes up to 5000 passes of about 1 ms. Under the BackendServer class lock, one
        // main-looper task runs only while fewer than two new records have arrived: the live
        // result and the first kept row.
        for (int i = 0; i < 5000 && records(endpoint).size() < sent + 2; i++) {
            synchronized (BackendServer.class) {
                if (records(endpoint).size() < sent + 2 && !looper.isIdle())
                    looper.runOneTask();
            }
            Thread.sleep(1);
        }
        assertEquals(sent + 2, records(endpoint).size());
        // The screen is destroyed before those replies are handled. After 300 ms and run(0), the
        // earlier rows read as before and the new row reads false.
        again.pause().stop().destroy();
        Thread.sleep(300);
        run(0);
        assertEquals(kept + "false|", rows("select isupload from " + table));
    }

    /**
     * Joins the named fields of the endpoint's record at index with single spaces; for example,
     * level and speed give 0.45 52.0.
     */
    private static String sent(String endpoint, int index, String... names) {
        StringBuilder text = new StringBuilder();
        for (String name : names)
            text.append(text.length() > 0 ? " " : "").append(records(endpoint).get(index).get(name));
        return text.toString();
    }

    /** The result screen's history button opens HistoryData of its mode. */
    private HistoryData history(Activity result, int button, int mode) {
        result.findViewById(button).performClick();
        HistoryData history = next(result, HistoryData.class);
        // The mode arrives in the HISTORY extra, and the callers here pass 1 for shooting, 2 for
        // release time and 3 for dribbling.
        assertEquals(mode, history.getIntent().getIntExtra("HISTORY", 0));
        return history;
    }

    /** The values the last chart of the layout draws: those that lie inside its range, at an x that is a number. */
    @SuppressWarnings("unchecked")
    private static List<Float> chart(Activity screen, int layout) throws ReflectiveOperationException {
        // The last child of the layout is the chart read; LineView's points, maxNum and minNum are
        // private and read by reflection.
        ViewGroup charts = screen.findViewById(layout);
        View chart = charts.getChildAt(charts.getChildCount() - 1);
        Field points = LineView.class.getDeclaredField("points"), max = LineView.class.getDeclaredField("maxNum"),
                min = LineView.class.getDeclaredField("minNum");
        points.setAccessible(true);
        max.setAccessible(true);
        min.setAccessible(true);
        // range = maxNum - minNum, and a point is kept only when point / range lies between 0 and
        // 1; for example, 30 on a range of 300 gives 0.1.
        float range = max.getFloat(chart) - min.getFloat(chart);
        // placed turns false if any drawn path has a non-finite left edge, and then no point is
        // returned.
        boolean[] placed = {true};
        chart.draw(new Canvas() {
            @Override
            public void drawPath(Path path, Paint paint) {
                RectF bounds = new RectF();
                path.computeBounds(bounds, true);
                placed[0] &= Float.isFinite(bounds.left);
            }
        });
        List<Float> drawn = new ArrayList<>();
        for (Float point : (List<Float>) points.get(chart))
            if (placed[0] && point / range >= 0 && point / range <= 1)
                drawn.add(point);
        return drawn;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
