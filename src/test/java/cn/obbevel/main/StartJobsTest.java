/*
 * Runs login, registration, password reset, menu, home page and Bluetooth flows end to end through
 * AppDriver against BackendServer. Each test begins with host() for a fresh install, makes
 * accounts by posting to the backend, then clicks through the screens. Results from other threads
 * reach the screens only while the main looper runs, so every wait goes through run or waitFor.
 * Checks read toasts, view text, Common's ID and preferences, BallDB tables and
 * BleProfileServiceReadyNewActivity's connection flags.
 */
package cn.obbevel.main;

import static cn.obbevel.main.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.obbevel.app.ui.base.BleProfileServiceReadyNewActivity;
import cn.obbevel.app.ui.setting.SettingMyInfoUI;
import cn.obbevel.app.utils.BallDB;
import cn.obbevel.app.utils.Common;
import cn.obbevel.widgets.LineView_Main;

import com.bellaza.basketball.standin.SmartDevice;
import com.bellaza.basketball.usermanager.Users;

import backend.BackendServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The jobs of the start: account, main screen, home page, ball and net, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    /**
     * String.valueOf turns a missing toast into the text null, so the polled equals calls never
     * throw before the first toast.
     */
    private static String toast() {
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Register_Find_UI opened from LoginUI's link; gets the code sent to the phone and returns it. */
    @SuppressWarnings("unchecked")
    private static String codeFor(Register_Find_UI rf, String phone) throws Exception {
        type(rf, R.id.urf_uname, phone);
        // Counting before the click keeps an earlier code's log line from ending the wait: with
        // one line logged, it waits for a second.
        long received = codesReceived();
        rf.findViewById(R.id.urf_code_btn).performClick();
        waitFor(() -> codesReceived() > received);
        run(0);
        return BackendServer.codes.get(phone);
    }

    private static long codesReceived() {
        // Counts every line logged under tag TAG with exactly this message; the count only grows.
        return ShadowLog.getLogsForTag("TAG").stream().filter(l -> l.msg.equals("code received")).count();
    }

    /**
     * The clicked link, register or find password, must start Register_Find_UI; next checks the
     * class before opening it.
     */
    private static Register_Find_UI registerFind(int link) {
        LoginUI login = open(LoginUI.class, new Intent(RuntimeEnvironment.getApplication(), LoginUI.class));
        login.findViewById(link).performClick();
        return next(login, Register_Find_UI.class);
    }

    @Test
    public void logIn() throws Exception {
        host();
        String uid = account("13800000001", "secret1");
        LoginUI login = AppDriver.login("13800000001", "");
        // No waitFor here: an empty field is rejected by a toast inside the click itself.
        assertEquals(login.getString(R.string.enterpwd), toast());
        login = AppDriver.login("", "secret1");
        assertEquals("请输入手机号码", toast());
        assertNull(shadowOf(login).peekNextStartedActivity());
        LoginUI wrong = AppDriver.login("13800000001", "secret2");
        waitFor(() -> toast().equals("密码错误"));
        // getNextStartedActivity consumes the entry; null means the wrong password started
        // nothing.
        assertNull(shadowOf(wrong).getNextStartedActivity());

        LoginUI right = AppDriver.login("13800000001", "secret1");
        waitFor(() -> shadowOf(right).peekNextStartedActivity() != null);
        // A taken login stores the backend's uid in Common.ID and the phone under MYCOUNT.
        assertEquals(uid, Common.ID);
        assertEquals("13800000001", Common.getPreference("MYCOUNT", ""));
        next(right, MainFragmentUI.class);
    }

    @Test
    public void register() throws Exception {
        host();
        Register_Find_UI rf = registerFind(R.id.login_register);
        assertEquals(rf.getString(R.string.register), text(rf, R.id.ntt_center));
        String code = codeFor(rf, "13800000002");
        // While the countdown runs the button is disabled and its label is a number of seconds
        // followed by a fixed suffix.
        assertFalse(rf.findViewById(R.id.urf_code_btn).isEnabled());
        assertTrue(text(rf, R.id.urf_code_btn).matches("\\d+s后重发"));
        // The countdown run out (cut to its last second), the button asks for a new code and counts again.
        set(rf, "times", 1);
        waitFor(() -> rf.findViewById(R.id.urf_code_btn).isEnabled());
        assertEquals("获取验证码", text(rf, R.id.urf_code_btn));
        // The later code is the one typed below, so the most recent code must be accepted.
        code = codeFor(rf, "13800000002");
        assertFalse(rf.findViewById(R.id.urf_code_btn).isEnabled());
        for (int id : new int[] {R.id.urf_pwd, R.id.urf_pwd1})
            assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, ((EditText) rf.findViewById(id)).getInputType());
        type(rf, R.id.urf_pwd, "secret1");
        type(rf, R.id.urf_pwd1, "secret1");
        // A six-digit value sure to differ from the real code: 111111 if the code is 000000, else
        // 000000.
        type(rf, R.id.urf_code_edit, code.equals("000000") ? "111111" : "000000");
        rf.findViewById(R.id.urf_bottom_btn).performClick();
        assertEquals(rf.getString(R.string.codeerro), toast());
        assertNull(shadowOf(rf).peekNextStartedActivity());

        type(rf, R.id.urf_code_edit, code);
        rf.findViewById(R.id.urf_bottom_btn).performClick();
        waitFor(() -> shadowOf(rf).peekNextStartedActivity() != null);
        assertEquals("LOGIN", shadowOf(rf).peekNextStartedActivity().getStringExtra("SettingMyInfoUI"));
        SettingMyInfoUI info = next(rf, SettingMyInfoUI.class);
        type(info, R.id.set_uname, "Lee");
        type(info, R.id.set_height, "180");
        type(info, R.id.set_birth, "1990-01-01");
        info.findViewById(R.id.set_save_btn).performClick();
        waitFor(() -> shadowOf(info).peekNextStartedActivity() != null);
        MainFragmentUI main = next(info, MainFragmentUI.class);
        assertEquals("Lee", text(main, R.id.left_menu_name));
        assertEquals("13800000002", Common.getPreference("MYCOUNT", ""));
    }

    @Test
    public void resetPassword() throws Exception {
        host();
        account("13800000003", "old111");
        Register_Find_UI rf = registerFind(R.id.login_findpwd);
        assertEquals(rf.getString(R.string.updatepwd), text(rf, R.id.ntt_center));
        // codeFor runs first as an argument, filling in the phone and requesting the code before
        // the code field is typed.
        type(rf, R.id.urf_code_edit, codeFor(rf, "13800000003"));
        type(rf, R.id.urf_pwd, "new222");
        type(rf, R.id.urf_pwd1, "new222");
        rf.findViewById(R.id.urf_bottom_btn).performClick();
        waitFor(() -> toast().equals("密码修改成功"));

        LoginUI old = AppDriver.login("13800000003", "old111");
        waitFor(() -> toast().equals("密码错误"));
        assertNull(shadowOf(old).peekNextStartedActivity());
        LoginUI now = AppDriver.login("13800000003", "new222");
        waitFor(() -> shadowOf(now).peekNextStartedActivity() != null);
    }

    /**
     * Opens the side menu, clicks entry position and returns the first child of main_layout, the
     * page the click put there.
     */
    private static View page(MainFragmentUI main, int position) {
        main.findViewById(R.id.ntt_left).performClick();
        ListView menu = (ListView) main.findViewById(R.id.left_listview);
        menu.setSelection(position);
        run(0);
        // A ListView has children only for visible rows, so the child index is position minus the
        // first visible one: position 7 with row 3 first gives child 4.
        menu.performItemClick(menu.getChildAt(position - menu.getFirstVisiblePosition()), position, position);
        run(0);
        return ((FrameLayout) main.findViewById(R.id.main_layout)).getChildAt(0);
    }

    @Test
    public void changeUserAndNextStart() throws Exception {
        host();
        String other = account("13800000005", "secret5");
        MainFragmentUI main = mainScreen("13800000004");
        Common.setPreference(Common.USERNAME, "Alice");
        Common.setPreference("height", "155");
        // Entry 4 is the settings page; its setting_change button starts a screen with FINISH set
        // to SETTING, opened below as LoginUI.
        page(main, 4).findViewById(R.id.setting_change).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("SETTING", intent.getStringExtra("FINISH"));
        // another user starts without the previous profile; the same user logging in again keeps its own
        for (String name : new String[] {"Ball", "Bob"}) {
            LoginUI login = open(LoginUI.class, intent);
            assertNull(shadowOf(login).peekNextStartedActivity());
            type(login, R.id.login_phone, "13800000005");
            type(login, R.id.login_pwd, "secret5");
            login.findViewById(R.id.login_btn).performClick();
            waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
            assertEquals(other, Common.ID);
            // First pass: a different user sees the name Ball and no height, so Alice and 155 are
            // gone; the second, same user again, keeps Bob and 180.
            assertEquals(name + " " + (name.equals("Bob") ? "180" : ""), text(next(login, MainFragmentUI.class), R.id.left_menu_name)
                    + " " + Common.getPreference("height", ""));
            Common.setPreference(Common.USERNAME, "Bob");
            Common.setPreference("height", "180");
        }

        // With Common.ID cleared, opening LoginUI must restore the last user's uid and start the
        // main screen without typing.
        Common.ID = null;
        LoginUI start = open(LoginUI.class, new Intent(RuntimeEnvironment.getApplication(), LoginUI.class));
        assertEquals(other, Common.ID);
        next(start, MainFragmentUI.class);
    }

    @Test
    public void menuSwitchesEveryPage() throws Exception {
        host();
        MainFragmentUI main = mainScreen("13800000006");
        // labels[i] is the title and marks[i] a view on the page at menu position (i + 1) % 8, so
        // the main page is at 0; a mark of 0 checks only the title.
        int[] labels = {R.string.hotbody, R.string.training, R.string.dekaron, R.string.setting, R.string.getball,
                R.string.menu_carnival, R.string.menu_competition, R.string.mainpage};
        int[] marks = {R.id.hotbody_bottombtn, R.id.imageswitch, R.id.startdirrble, R.id.setting_change, 0,
                R.id.carnival_title, R.id.setting_myinfo, R.id.main_shootball};
        for (int i = 0; i < labels.length; i++) {
            View page = page(main, (i + 1) % 8);
            assertEquals(main.getString(labels[i]), text(main, R.id.ntt_center));
            assertTrue("page " + i, marks[i] == 0 || page.findViewById(marks[i]) != null);
            if (i == 6)
                assertEquals(main.getString(R.string.finger), ((TextView) page.findViewById(marks[i])).getText().toString());
        }
    }

    @Test
    public void homePage() throws Exception {
        host();
        MainFragmentUI empty = mainScreen("13800000007");
        assertEquals("暂无数据~！", toast());
        assertEquals(empty.getString(R.string.todaygrand), text(empty, R.id.todaygrandtitle));
        assertEquals("--", text(empty, R.id.shotshot));

        BallDB db = new BallDB(empty);
        // Each row is {day offset, shots, dribbles, isupload}; the -10 row lies outside the chart
        // but counts in the totals.
        String[][] totals = {{"-10", "100", "90", "true"}, {"-2", "5", "8", "false"}, {"-1", "0", "0", "true"},
                {"0", "12", "30", "false"}, {"0", "20", "40", "false"}};
        for (String[] t : totals)
            db.ExecSQL("insert into balltotal (uid, savedate, isupload, shootballnum, dirrblenum, endtime, putinnum) values ('"
                    + Common.ID + "', '" + Common.getDateStr(Integer.parseInt(t[0])) + "', '" + t[3] + "', '" + t[1]
                    + "', '" + t[2] + "', '" + Common.getDateTime() + "', '3')");
        db.ExecSQL("insert into todaygrand (uid, savedate, isupload, shotshot, shotdur) values ('" + Common.ID + "', '"
                + Common.getDateStr(-1) + "', 'false', 7, 65)");
        db.ExecSQL("insert into todaygrand (uid, savedate, isupload, shotshot, shotdur) values ('" + Common.ID + "', '"
                + Common.getDateStr() + "', 'false', 12, 30)");

        MainFragmentUI main = open(MainFragmentUI.class, new Intent(empty, MainFragmentUI.class));
        assertEquals("12", text(main, R.id.shotshot));
        // Durations in seconds show as minutes and seconds: 30 gives 30″, yesterday's 65 gives
        // 1′5″.
        assertEquals("30″", text(main, R.id.shotdur));
        View totalsRow = (View) main.findViewById(R.id.toadur).getParent();
        // The row holding toadur must be as tall as the row holding warmdur and end inside
        // grandlayout, while the chart keeps a nonzero height.
        assertEquals(((View) main.findViewById(R.id.warmdur).getParent()).getHeight(), totalsRow.getHeight());
        assertTrue(totalsRow.getBottom() <= main.findViewById(R.id.grandlayout).getHeight() && main.findViewById(R.id.linechartlayout).getHeight() > 0);
        main.findViewById(R.id.daybefore).performClick();
        assertEquals(main.getString(R.string.yesdgrand), text(main, R.id.todaygrandtitle));
        assertEquals("7", text(main, R.id.shotshot));
        assertEquals("1′5″", text(main, R.id.shotdur));
        main.findViewById(R.id.dayafter).performClick();
        assertEquals(Common.getDateStr(), text(main, R.id.main_item_date));
        // The 7-day chart holds each day's sum of shots and of dribbles.
        LineView_Main chart = (LineView_Main) ((android.view.ViewGroup) main.findViewById(R.id.linechartlayout)).getChildAt(0);
        java.lang.reflect.Field shots = LineView_Main.class.getDeclaredField("points"), dribbles = LineView_Main.class.getDeclaredField("points2");
        shots.setAccessible(true);
        dribbles.setAccessible(true);
        // Per chart day: two days back 5 shots and 8 dribbles, yesterday 0 and 0, today 12 + 20 =
        // 32 and 30 + 40 = 70.
        assertEquals("[5.0, 0.0, 32.0] [8.0, 0.0, 70.0]", shots.get(chart) + " " + dribbles.get(chart));
        List<Float> ys = new ArrayList<>(); // yesterday's 0 shots and 0 dribbles lie on the bottom grid line
        // The canvas keeps the start y of the first line drawn, taken as the bottom grid line,
        // then the y of each point circle.
        chart.draw(new Canvas() {
            @Override
            public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
                if (ys.isEmpty())
                    ys.add(startY);
            }

            @Override
            public void drawCircle(float x, float y, float radius, Paint paint) {
                ys.add(y);
            }
        });
        // Circles 1 to 3 are shot points and 4 to 6 dribble points, so indexes 2 and 5 are
        // yesterday's zeros.
        assertEquals(List.of(ys.get(0), ys.get(0)), List.of(ys.get(2), ys.get(5)));
        // Totals sum every row, sent or not: shots 100 + 5 + 0 + 12 + 20 = 137, dribbles 90 + 8 +
        // 0 + 30 + 40 = 168.
        assertEquals("137", text(main, R.id.main_shootball));
        assertEquals("168", text(main, R.id.main_dribble));
        // The wait ends when none of the three rows inserted with isupload false keeps that value;
        // each poll closes its cursor.
        waitFor(() -> {
            try (Cursor c = db.selectSQL("select * from balltotal where isupload = 'false'")) {
                return c.getCount() == 0;
            }
        });
    }

    @Test
    public void ballAndNetConnect() throws Exception {
        host();
        MainFragmentUI main = mainScreen("13800000008");
        // With no ball remembered, the scan dialog opens by itself after 2 s on the main screen.
        run(2000);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("scan_fragment") != null);
        SmartDevice ball = connect(main, SmartDevice.ball(BALL_ADDRESS, "-01", 12));
        run(0);
        assertEquals(R.drawable.connect_15,
                shadowOf(main.findViewById(R.id.ntt_right).getBackground()).getCreatedFromResId());
        assertEquals(BALL_ADDRESS, Users.getUsers().getDefaultBasketballDeviceAddress());

        connectNet(main);
        run(0);
        assertEquals(R.drawable.basketnet_coned,
                shadowOf(main.findViewById(R.id.basket_net).getBackground()).getCreatedFromResId());
        // A frame from the ball while both devices are linked; the wait ends at the expected toast
        // and the ball icon must stay connected.
        ball.send(11, 1, 0, 0, 0, 0, 0, 0, 0, 0);
        waitFor(() -> toast().equals("智能篮网电量：70%"));
        assertEquals(R.drawable.connect_15, shadowOf(main.findViewById(R.id.ntt_right).getBackground()).getCreatedFromResId());
        // picking the net again drops its first link, and only the net's
        connectNet(main);
        run(0);
        // Straight after the second pick only the net's flag is down; it rises again once the new
        // link is made.
        assertFalse(BleProfileServiceReadyNewActivity.IS_SMART_NET_CONNECTED);
        assertTrue(BleProfileServiceReadyNewActivity.IS_SMART_BASKETBALL_CONNECTED);
        waitFor(() -> BleProfileServiceReadyNewActivity.IS_SMART_NET_CONNECTED);

        ball.drop();
        // Right after drop a send fails; polling until one succeeds shows the app relinks the ball
        // by itself.
        assertFalse(ball.send(11, 1, 0, 0, 0, 0, 0, 0, 0, 0));
        waitFor(() -> ball.send(11, 1, 0, 0, 0, 0, 0, 0, 0, 0));
        assertEquals("连接异常！正在重新建立连接！", toast());

        // Unlike host, restart leaves preferences and the remembered ball address alone, so
        // LoginUI is expected to forward at once and the ball to relink.
        restart();
        LoginUI login = open(LoginUI.class, new Intent(RuntimeEnvironment.getApplication(), LoginUI.class));
        MainFragmentUI next = next(login, MainFragmentUI.class);
        waitFor(() -> BleProfileServiceReadyNewActivity.IS_SMART_BASKETBALL_CONNECTED);
        run(3000);
        // With the ball linked from its stored address, no scan dialog appears even after 3 s.
        assertNull(next.getSupportFragmentManager().findFragmentByTag("scan_fragment"));
    }
}
