/*
 * Each test goes through start, which readies the backend, signs in with its own phone number and
 * opens one entry of the side menu. It then connects the ball and drives the screens with clicks
 * and with ball.send. The shared helpers chain the screens: countDown and play run a challenge
 * round, and shoot plays a competition session up to its result screen. After each round the tests
 * read the views, the records the backend received (records) and the app's database tables (rows).
 */
package cn.obbevel.app.ui;

import static cn.obbevel.main.AppDriver.end;
import static cn.obbevel.main.AppDriver.next;
import static cn.obbevel.main.AppDriver.open;
import static cn.obbevel.main.AppDriver.records;
import static cn.obbevel.main.AppDriver.rows;
import static cn.obbevel.main.AppDriver.run;
import static cn.obbevel.main.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.obbevel.app.ui.competiton.CompetitionChoose;
import cn.obbevel.app.ui.competiton.CompetitionUser;
import cn.obbevel.app.ui.competiton.CompetitonResult;
import cn.obbevel.app.ui.competiton.CompetitonStart;
import cn.obbevel.app.ui.dekaron.DekaronCountDownUI;
import cn.obbevel.app.ui.dekaron.DekaronResultUI;
import cn.obbevel.app.ui.trainingrelease.ReleaseTimeTipsUI;
import cn.obbevel.app.ui.trainingshoot.ShootBallEndUI;
import cn.obbevel.app.ui.trainingshoot.ShootBallStartUI;
import cn.obbevel.app.ui.trainingshoot.ShootBallTipsUI;
import cn.obbevel.app.ui.trainingshoot.ShootBallUI;
import cn.obbevel.app.utils.BallURL;
import cn.obbevel.app.utils.Common;
import cn.obbevel.main.AppDriver;
import cn.obbevel.main.MainFragmentUI;
import cn.obbevel.main.R;

import com.bellaza.basketball.standin.SmartDevice;
import com.bellaza.basketball.utils.configuration.GlobalConfig;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;


import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The challenge, the competition and the carnival, played from the main screen's menu with the ball stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PlayJobsTest {


    /**
     * One challenge round is checked on its result screen, in the backend record and in the
     * database; it is then shared, played again and finally left during the count.
     */
    @Test
    public void challengeIsTimedSavedUploadedSharedAndPlayedAgain() throws Exception {
        MainFragmentUI main = start("13800000071", 3);
        SmartDevice ball = AppDriver.connectBall(main);
        DekaronResultUI result = play(countDown(main, ball), ball);

        ViewGroup results = result.findViewById(R.id.dekaron_reslayout);
        // The last child of the result layout draws its text on a canvas rather than holding it in
        // TextViews, so drawnText collects the drawn strings in order: the four labels, then their
        // four values.
        List<String> shown = drawnText(results.getChildAt(results.getChildCount() - 1));
        assertEquals(List.of("出手时间:", "留给对手时间:", "传球次数:", "最长持球时间:", "0.4秒", "0.1秒", "1次", "0.4秒"), shown);
        // The record is read only once one exists; its fields carry the same values the screen
        // shows.
        waitFor(() -> records("dekaron").size() == 1);
        Map<String, String> sent = records("dekaron").get(0);
        assertEquals("1 true 0.4秒 0.1秒 1次 0.4秒", sent.get("type") + " " + sent.get("issuccess") + " "
                + sent.get("releasetime") + " " + sent.get("opponent") + " " + sent.get("passball") + " " + sent.get("holding"));

        // The share click is made with a WeChat package registered in the shadow package manager
        // and external storage reported mounted.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(result.getPackageManager()).installPackage(wechat);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Cleared first, so a size of one counts only this click.
        WXAPIFactory.SHARED.clear();
        result.findViewById(R.id.dekaron_share).performClick();
        waitFor(() -> WXAPIFactory.SHARED.size() == 1);
        WXMediaMessage shared = WXAPIFactory.SHARED.get(0).message;
        assertEquals("我完成了1秒绝杀挑战", shared.title);
        assertTrue(shared.mediaObject.webpageUrl.startsWith(BallURL.SHARE));
        // The shared link is opened and must return a non-empty page.
        try (InputStream page = new URL(shared.mediaObject.webpageUrl).openStream()) {
            assertTrue(page.readAllBytes().length > 0);
        }

        run(2000);
        result.findViewById(R.id.train_dekaron_aggin).performClick();
        end(result);
        DekaronResultUI again = play(next(result, DekaronCountDownUI.class), ball);
        // Only the first round's row is in the table here, with isupload true; the second round's
        // row is read after end(again), and it has isupload false.
        waitFor(() -> rows("select isupload from dekaron").equals("true|"));
        end(again);
        // rows joins the columns of a row with spaces and ends each row with "|", so two rows read
        // "a b|c d|".
        assertEquals("1 true 0.4秒 1次 true|1 true 0.4秒 1次 false|", rows("select type, issuccess, releasetime, passball, isupload from dekaron"));
        // Two rounds give 2 for both totals in todaygrand and 2 shots in balltotal.
        assertEquals("2 2|", rows("select dekdur, totaldur from todaygrand"));
        assertEquals("2|", rows("select shootballnum from balltotal"));

        // Back while the count runs stops it: no result screen opens.
        DekaronCountDownUI left = countDown(main, ball);
        run(1000);
        ball.send(3, 1000, 0, 1000, 400, 2, 120, 35, 0, 0);
        // Waits until the count shows less than one second, so Back comes while the count is still
        // running.
        waitFor(() -> text(left, R.id.tv_count_down).startsWith("0."));
        left.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        end(left);
        // Both the sleep and run(3000) pass well beyond the one-second count before the check, so
        // a result screen opened late would still show up here.
        Thread.sleep(1500);
        run(3000);
        assertNull(shadowOf(left).peekNextStartedActivity());
    }

    /**
     * Players are added through the dialog, one of them starts a trial, and the competition is
     * then played from the three-point line with full and cut-short sessions.
     */
    @Test
    public void competitionRecordsAPlayersPrintAndPlaysFromTheThreePointLine() throws Exception {
        MainFragmentUI main = start("13800000072", 7);
        SmartDevice ball = AppDriver.connectBall(main);
        main.findViewById(R.id.setting_myinfo).performClick();
        CompetitionUser players = next(main, CompetitionUser.class);
        // A name of 15 repetitions is refused with a toast.
        addPlayer(players, "小明小明小明小明小明小明小明小明小明小明小明小明小明小明小明");
        assertEquals("您的名字太长了~~！", ShadowToast.getTextOfLatestToast());
        addPlayer(players, "");
        addPlayer(players, "小明");
        // Neither the too-long name nor the empty one was stored: the three default players and
        // the new one are kept joined by "__".
        assertEquals("球员1__球员2__球员3__小明", Common.getPreference("USERNAMEARRAY", ""));
        ListView list = players.findViewById(R.id.compelistview);
        assertEquals(4, list.getAdapter().getCount());
        // Position 3 is the player added last.
        list.performItemClick(null, 3, 3);
        CompetitionChoose spot = next(players, CompetitionChoose.class);
        // The trial spot is 4.3 m; the three-point button below changes it to 6.8 m, both on
        // screen and in GlobalConfig.
        assertEquals(4.3, GlobalConfig.getGlobalConfig().getShotDistance_M(), 0);
        spot.findViewById(R.id.train_shoot_start).performClick();
        CompetitonResult result = shoot(next(spot, CompetitonStart.class), ball, 10, 10);
        // A full trial of 10 out of 10 shots ends with a stability score of 93.
        assertEquals("试投结果 您的投篮稳定度是：93分", text(result, R.id.ntt_center) + " " + text(result, R.id.com_result_info));

        main.findViewById(R.id.setting_version).performClick();
        spot = next(main, CompetitionChoose.class);
        run(100);
        spot.findViewById(R.id.shootball_sanfenxian).performClick();
        run(100);
        assertEquals("6.8", text(spot, R.id.startshootball));
        assertEquals(6.8, GlobalConfig.getGlobalConfig().getShotDistance_M(), 0);
        spot.findViewById(R.id.train_shoot_start).performClick();
        result = shoot(next(spot, CompetitonStart.class), ball, 15, 15);
        assertEquals("比赛结果 投球：15次", text(result, R.id.ntt_center) + " " + text(result, R.id.com_result_info));
        // 10 trial shots plus 15 competition shots give 25 in balltotal.
        assertEquals("25|", rows("select sum(shootballnum) from balltotal"));
        // Sessions of 4 and of 0 out of 15 shots are quit through shoot's Back dialog; the result
        // shows exactly the shots made, zero included.
        for (int shots : new int[] {4, 0}) {
            main.findViewById(R.id.setting_version).performClick();
            next(main, CompetitionChoose.class).findViewById(R.id.train_shoot_start).performClick();
            result = shoot(next(main, CompetitonStart.class), ball, shots, 15);
            assertEquals("比赛结果 投球：" + shots + "次", text(result, R.id.ntt_center) + " " + text(result, R.id.com_result_info));
        }

        // Opened without a mode, the start runs a training session that Back asks to quit.
        CompetitionChoose plain = open(CompetitionChoose.class, new Intent(main, CompetitionChoose.class));
        plain.findViewById(R.id.train_shoot_start).performClick();
        CompetitonStart training = next(plain, CompetitonStart.class);
        training.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The quit dialog names the training here, where shoot's competition session names the
        // competition.
        assertEquals("确定退出训练吗？", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialot_msg)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_shi).performClick();
        assertTrue(training.isFinishing());
    }

    /**
     * The carnival is played at the 175 cm height setting; the player then enters 3 made shots,
     * and the screen, the upload and the table agree on the score of 70.4.
     */
    @Test
    public void carnivalAsksHowManyWentInAndMixesItIntoTheScore() throws Exception {
        MainFragmentUI main = start("13800000073", 6);
        SmartDevice ball = AppDriver.connectBall(main);
        main.findViewById(R.id.training_btn175).performClick();
        // The height button stores its value as a string preference before the start screen opens.
        assertEquals("175", Common.getPreference("height", ""));
        ShootBallStartUI spot = next(main, ShootBallStartUI.class);
        run(100);
        spot.findViewById(R.id.train_shoot_start).performClick();
        ShootBallTipsUI tips = next(spot, ShootBallTipsUI.class);
        ball.send(5, 500, 1, 5, 5, 3, 3, 90, 250, 300);
        waitFor(() -> shadowOf(tips).peekNextStartedActivity() != null);
        ShootBallUI session = next(tips, ShootBallUI.class);
        assertEquals(main.getString(R.string.carnival_title), text(session, R.id.ntt_center));
        run(1000);
        for (int i = 0; i < 5; i++)
            ball.send(9, 1000 * i, 1, i % 2 == 0 ? 780 : 720, i % 2 == 0 ? 47 : 49, 400, 47, i % 2 == 0 ? 3 : 5, 600, 0);
        waitFor(() -> shadowOf(session).peekNextStartedActivity() != null);
        end(session);
        ShootBallEndUI score = next(session, ShootBallEndUI.class);
        // Pressing the button for 3 sets putinnum to 3, as the table check below shows.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_score3).performClick();
        waitFor(() -> records("shootball").size() == 1);
        assertEquals("70.4 70.4", text(score, R.id.points) + " " + records("shootball").get(0).get("totalpoint"));
        end(score);
        assertEquals("3 70.4|", rows("select putinnum, totalpoint from shootball"));
        // Menu entry 0 is opened; after that a balltotal record arrives with the 5 shots and a
        // putinnum of 0.
        menu(main, 0);
        waitFor(() -> records("balltotal").size() == 1);
        assertEquals("5 0", records("balltotal").get(0).get("shotballnum") + " " + records("balltotal").get(0).get("putinnum"));
    }

    /**
     * Shots alternate 47°/49°, 130/120 rpm and 3°/5° axes; the first two are followed by the next dial page.
     * A session of fewer shots than it offers is quit with Back and the dialog's 确定.
     */
    private CompetitonResult shoot(CompetitonStart session, SmartDevice ball, int shots, int of) throws Exception {
        run(1000);
        for (int i = 0; i < shots; i++) {
            ball.send(9, 1000 * i, 1, i % 2 == 0 ? 780 : 720, i % 2 == 0 ? 47 : 49, 400, 47, i % 2 == 0 ? 3 : 5, 600, 0);
            // The count left after shot i. Example: of 15 and i 0 gives 14, so the wait holds
            // until num_surplus contains "14"; of 10 and i 9 gives 0.
            int left = of - 1 - i;
            waitFor(() -> text(session, R.id.num_surplus).contains(String.valueOf(left)));
            assertEquals(i % 2 == 0 ? "47 130 3" : "49 120 5", text(session, R.id.jiaodu) + " "
                    + text(session, R.id.houxuan) + " " + text(session, R.id.xuanzhuanpj));
            if (i < 2) {
                session.findViewById(R.id.train_btnr).performClick();
                run(100);
            }
        }
        // A session given all its shots is not quit with Back; whether it was quit or played out,
        // the wait below holds until it starts the result screen.
        if (shots < of) {
            session.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertEquals("确定退出比赛吗？", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialot_msg)).getText().toString());
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_shi).performClick();
        }
        waitFor(() -> shadowOf(session).peekNextStartedActivity() != null);
        end(session);
        return next(session, CompetitonResult.class);
    }

    private static void addPlayer(CompetitionUser players, String name) {
        players.findViewById(R.id.adduser_finger).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        run(0);
    }

    /** The challenge page's 1 s pick; a dribble on the tips screen opens the countdown. */
    private static DekaronCountDownUI countDown(MainFragmentUI main, SmartDevice ball) throws Exception {
        main.findViewById(R.id.training_btn3).performClick();
        ReleaseTimeTipsUI tips = next(main, ReleaseTimeTipsUI.class);
        ball.send(5, 500, 1, 5, 5, 3, 3, 90, 250, 300);
        waitFor(() -> shadowOf(tips).peekNextStartedActivity() != null);
        return next(tips, DekaronCountDownUI.class);
    }

    /** The countdown from the first air-pass catch: a pass, a catch and a shot inside one second, then the buzzer. */
    private DekaronResultUI play(DekaronCountDownUI countDown, SmartDevice ball) throws Exception {
        run(1000);
        ball.send(3, 1000, 0, 1000, 400, 2, 120, 35, 0, 0);
        ball.send(3, 1300, 0, 1300, 1100, 2, 120, 0, 0, 0);
        ball.send(9, 1900, 1, 900, 48, 400, 47, 3, 200, 1);
        waitFor(() -> shadowOf(countDown).peekNextStartedActivity() != null);
        // The count reads 0.0 once it has started the result screen.
        assertEquals("0.0", ((TextView) countDown.findViewById(R.id.tv_count_down)).getText().toString());
        end(countDown);
        return next(countDown, DekaronResultUI.class);
    }

    /** A fresh backend and account, the main screen with the menu's entry opened. */
    private MainFragmentUI start(String phone, int entry) throws Exception {
        AppDriver.host();
        MainFragmentUI main = AppDriver.mainScreen(phone);
        menu(main, entry);
        return main;
    }

    private static void menu(MainFragmentUI main, int entry) {
        main.findViewById(R.id.ntt_left).performClick();
        ListView list = main.findViewById(R.id.left_listview);
        // The row view for the entry is built from the adapter and passed along with the position
        // and id, so the click has a row view to go with it.
        list.performItemClick(list.getAdapter().getView(entry, null, list), entry, entry);
        run(500);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static List<String> drawnText(View view) {
        // The view is laid out at 1080×1600 and drawn into a bitmap; the canvas shadow records
        // each drawn string, and the loop reads them back in the order they were drawn.
        view.layout(0, 0, 1080, 1600);
        Canvas canvas = new Canvas(Bitmap.createBitmap(1080, 1600, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        ShadowCanvas shadow = shadowOf(canvas);
        List<String> text = new ArrayList<>();
        for (int i = 0; i < shadow.getTextHistoryCount(); i++)
            text.add(shadow.getDrawnTextEvent(i).text);
        return text;
    }
}
