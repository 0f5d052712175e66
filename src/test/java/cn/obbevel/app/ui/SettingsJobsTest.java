/*
 * Drives the settings pages reached from the main screen's left menu under Robolectric. Every test
 * logs in through menu() with its own phone number, acts on the views, and checks toasts, view
 * texts and what BackendServer received. The profile test walks SettingMyInfoUI through its
 * checks, wheel pickers, avatar sources and save, then follows the saved height into the next main
 * screen's shot standard. The version test changes what the backend reports through the
 * backend.appversion system property and, for one click, answers the app's port with a bare HTTP
 * server. The @After method clears that property between tests.
 */
package cn.obbevel.app.ui;

import static cn.obbevel.main.AppDriver.run;
import static cn.obbevel.main.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.net.ConnectivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.obbevel.app.ui.setting.FeedBack;
import cn.obbevel.app.ui.setting.SettingMyInfoUI;
import cn.obbevel.app.ui.setting.SettingWindow;
import cn.obbevel.app.utils.BallURL;
import cn.obbevel.app.utils.Common;
import cn.obbevel.main.AppDriver;
import cn.obbevel.main.MainFragmentUI;
import cn.obbevel.main.R;
import cn.obbevel.widgets.wheel.view.WheelView;

import com.bellaza.basketball.services.basketball.NativeSupport;
import com.sun.net.httpserver.HttpServer;

import backend.BackendServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The settings jobs, from the main screen's menu, logged in against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    /**
     * Runs after every test, so the 1.2 set by the version test never makes a later test's version
     * check find a newer release.
     */
    @After
    public void latestVersion() {
        System.clearProperty("backend.appversion");
    }

    /**
     * Starts the host, logs in as the given phone and clicks the left list's child at position
     * entry, passing entry as both position and id.
     */
    private static MainFragmentUI menu(String phone, int entry) throws Exception {
        AppDriver.host();
        MainFragmentUI main = AppDriver.mainScreen(phone);
        ListView list = main.findViewById(R.id.left_listview);
        list.performItemClick(list.getChildAt(entry), entry, entry);
        // Callers look for the page the click opened only after this run(0).
        run(0);
        return main;
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Reads a view's current text by id; a view of another type makes the cast throw.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps the field, turns SettingWindow's wheels to the items given and confirms. */
    private static void pick(ActivityController<SettingMyInfoUI> info, int field, int... items) {
        info.get().findViewById(field).performClick();
        SettingWindow window = AppDriver.next(info.get(), SettingWindow.class);
        // The wheels are set in the order year, day, month. For the birth field, item 40 of the
        // year wheel is 2000 and item 1 of the month wheel is February. Because the day is set
        // first, to item 30 (the 31st), the later month change cuts it to the month's last day: 29
        // in 2000 and 28 in 2001. Fields given fewer items leave the other wheels untouched.
        int[] wheels = {R.id.wv1, R.id.wv3, R.id.wv2};
        for (int i = 0; i < items.length; i++)
            ((WheelView) window.findViewById(wheels[i])).setCurrentItem(items[i]);
        window.findViewById(R.id.btnConfirm).performClick();
        // SettingWindow is reached through AppDriver.next like a started activity, so the pause
        // and resume here replay the info screen coming back to the front after the confirm.
        info.pause().resume();
    }

    @Test
    public void profileIsPickedSavedWithItsAvatarAndFeedsTheShotStandards() throws Exception {
        MainFragmentUI main = menu("13800000001", 4);
        main.findViewById(R.id.setting_myinfo).performClick();
        ActivityController<SettingMyInfoUI> info = Robolectric.buildActivity(SettingMyInfoUI.class,
                shadowOf(main).getNextStartedActivity()).setup();
        SettingMyInfoUI ui = info.get();
        // Saving with nothing filled in stops at the first check, the height.
        ui.findViewById(R.id.set_save_btn).performClick();
        run(0);
        assertEquals(ui.getString(R.string.enterheight), toast());
        // Keys other than Back take their usual way, with no toast; a nickname typed stays after a
        // visit to the avatar's gallery.
        int toasts = ShadowToast.shownToastCount();
        ui.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(toasts, ShadowToast.shownToastCount());
        ((EditText) ui.findViewById(R.id.set_uname)).setText("Xiao Li");
        ui.findViewById(R.id.set_photo).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // The gallery intent started by item 1 is taken off the queue here without a reply, so
        // later reads of started activities see only the intents that follow.
        shadowOf(ui).getNextStartedActivityForResult();
        info.pause().resume();
        assertEquals("Xiao Li", text(ui, R.id.set_uname));

        // Item 110 of the height wheel and item 45 of the weight wheel show as 185 and 75 in the
        // check below. The same 185 later yields the ground shot height.
        pick(info, R.id.set_height, 110);
        pick(info, R.id.set_weight, 45);
        pick(info, R.id.set_arear, 4);
        pick(info, R.id.set_xingbie, 1);
        pick(info, R.id.set_zhuyongshou, 1);
        ((EditText) ui.findViewById(R.id.set_uname)).setText("");
        ui.findViewById(R.id.set_save_btn).performClick();
        run(0);
        assertEquals(ui.getString(R.string.enterun), toast());
        ((EditText) ui.findViewById(R.id.set_uname)).setText("Xiao Li");
        ui.findViewById(R.id.set_save_btn).performClick();
        run(0);
        assertEquals(ui.getString(R.string.enterbirth), toast());
        // Day 31 turned first; February of a leap year then leaves 29 days, of another year 28.
        pick(info, R.id.set_birth, 40, 30, 1);
        assertEquals("2000-2-29", text(ui, R.id.set_birth));
        pick(info, R.id.set_birth, 41, 30, 1);
        assertEquals("2001-2-28", text(ui, R.id.set_birth));
        assertEquals("185 75 中锋 女 左手", text(ui, R.id.set_height) + " " + text(ui, R.id.set_weight) + " "
                + text(ui, R.id.set_arear) + " " + text(ui, R.id.set_xingbie) + " " + text(ui, R.id.set_zhuyongshou));

        // The camera answers with its thumbnail; the gallery with a picture, which is then cropped.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowActivity shadow = shadowOf(ui);
        ui.findViewById(R.id.set_photo).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = shadow.getNextStartedActivityForResult().intent;
        // The camera's reply is a 64 by 48 thumbnail in the data extra; it ends up as the file
        // whose path is stored under PHOTOPATH, with external storage marked mounted beforehand.
        shadow.receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data",
                Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)));
        assertTrue(new File(Common.getPreference(Common.PHOTOPATH, "")).exists());
        ui.findViewById(R.id.set_photo).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // Item 1 now starts an ACTION_GET_CONTENT pick. The picture URI it returns goes on
        // unchanged as the data of the crop request that follows.
        Intent gallery = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        Uri picture = Uri.parse("content://media/external/images/media/7");
        shadow.receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picture));
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        assertEquals(picture, crop.getData());
        shadow.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data",
                Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));
        // The cropped 300 by 300 bitmap replaces the camera's file: the stored path now ends in
        // .PNG and decodes 300 pixels wide.
        String avatar = Common.getPreference(Common.PHOTOPATH, "");
        assertTrue(avatar.endsWith(".PNG"));
        assertEquals(300, BitmapFactory.decodeFile(avatar).getWidth());

        // With every field valid the save goes to the backend and the screen finishes; waitFor
        // polls until it does.
        ui.findViewById(R.id.set_save_btn).performClick();
        waitFor(ui::isFinishing);
        // BackendServer keeps profiles and avatars keyed by the account id in Common.ID. The
        // avatar it holds is the cropped picture, 300 wide, not the 64-wide thumbnail.
        Map<String, Map<String, String>> profiles = BackendServer.profiles;
        Map<String, String> profile = profiles.get(Common.ID);
        assertEquals("Xiao Li 185 75 2001-2-28 中锋 女 左手", profile.get("nickname") + " " + profile.get("height") + " "
                + profile.get("weight") + " " + profile.get("birthday") + " " + profile.get("position") + " "
                + profile.get("sex") + " " + profile.get("masterhand"));
        Map<String, byte[]> avatars = BackendServer.avatars;
        assertEquals(300, BitmapFactory.decodeByteArray(avatars.get(Common.ID), 0, avatars.get(Common.ID).length)
                .getWidth());

        // Back on the main screen a touch refreshes the menu's round avatar and name.
        View page = main.findViewById(R.id.main_layout);
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN at x 1 on the bottom pixel row of the main layout is enough to
        // bring in the new photo and name.
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, page.getHeight() - 1, 0));
        ImageView round = main.findViewById(R.id.left_menu_photo);
        assertEquals(300, ((BitmapDrawable) round.getDrawable()).getBitmap().getWidth());
        assertEquals("Xiao Li", text(main, R.id.left_menu_name));
        // Opened again it shows what was kept; with height and nickname there, Back leaves it.
        main.findViewById(R.id.setting_myinfo).performClick();
        SettingMyInfoUI again = AppDriver.next(main, SettingMyInfoUI.class);
        assertEquals("2001-2-28", text(again, R.id.set_birth));
        // Back is sent as a full down and up pair before the screen is checked for finishing.
        again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(again.isFinishing());
        // The next screen takes the height for its shot standards: ground shot height is 1.2 x height.
        AppDriver.open(MainFragmentUI.class, new Intent(main, MainFragmentUI.class));
        // With the saved 185 cm this is 1.2 x 185 = 222, compared with no tolerance.
        assertEquals(222, NativeSupport.getGroundShotHeight_CM(), 0);
    }

    @Test
    public void versionRowShowsTheVersionAndOffersANewerOne() throws Exception {
        MainFragmentUI main = menu("13800000002", 4);
        TextView row = main.findViewById(R.id.setting_version);
        // The row joins the setting_version label with the version 1.0. A click while the backend
        // gives its usual answer ends in the isnew toast.
        assertEquals(main.getString(R.string.setting_version) + "1.0", row.getText().toString());
        row.performClick();
        waitFor(() -> main.getString(R.string.isnew).equals(toast()));

        // Reporting 1.2 makes the next click open an update dialog whose message ends in that
        // version.
        System.setProperty("backend.appversion", "1.2");
        row.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.version_info) + "1.2",
                ((TextView) dialog.findViewById(R.id.dialot_msg)).getText().toString());
        // dialog_shi accepts, and the app then starts an ACTION_VIEW intent whose data ends in the
        // download path of app-1.2.apk.
        dialog.findViewById(R.id.dialog_shi).performClick();
        Intent download = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertTrue(download.getDataString().endsWith("/download/app-1.2.apk"));

        // A reply with no body leaves the page as it was.
        BackendServer.stop();
        // The backend was stopped so a bare HttpServer can take the same port, read from
        // BallURL.HOST. It answers every path with status 200 and a length of -1, meaning no body.
        HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(BallURL.HOST).getPort()), 0);
        AtomicBoolean answered = new AtomicBoolean();
        empty.createContext("/", ex -> {
            ex.sendResponseHeaders(200, -1);
            ex.close();
            answered.set(true);
        });
        empty.start();
        try {
            row.performClick();
            // The predicate counts its own calls in a one-slot array because the lambda cannot
            // assign a local. waitFor returns only after the reply was sent and more than 20
            // further polls have passed, giving the app time to handle the empty body.
            int[] rounds = {0};
            waitFor(() -> answered.get() && ++rounds[0] > 20);
        } finally {
            // Stopped in finally, so the port is freed even when waiting fails.
            empty.stop(0);
        }

        // With no active network the click shows nonet at once; no run is needed before the toast
        // is read.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        row.performClick();
        assertEquals(main.getString(R.string.nonet), toast());
    }

    @Test
    public void feedbackNeedsTextAndATypeAndIsSentWithTheAccount() throws Exception {
        MainFragmentUI main = menu("13800000003", 4);
        main.findViewById(R.id.setting_feedback).performClick();
        FeedBack fb = AppDriver.next(main, FeedBack.class);
        // An empty form is refused for its text first; once text is given, it is refused for the
        // missing type.
        fb.findViewById(R.id.fb_btn).performClick();
        run(0);
        assertEquals(fb.getString(R.string.fbinfoisno), toast());
        ((EditText) fb.findViewById(R.id.fb_info)).setText("The ball loses its connection");
        fb.findViewById(R.id.fb_btn).performClick();
        run(0);
        assertEquals(fb.getString(R.string.feedbacktype), toast());

        ((CheckBox) fb.findViewById(R.id.fb_cb_ball)).setChecked(true);
        ((CheckBox) fb.findViewById(R.id.fb_cb_app)).setChecked(true);
        fb.findViewById(R.id.fb_btn).performClick();
        // The screen finishes after the send and leaves the thank toast as the latest.
        waitFor(fb::isFinishing);
        assertEquals(fb.getString(R.string.thank), toast());
        List<Map<String, String>> feedback = BackendServer.feedback;
        Map<String, String> sent = feedback.get(0);
        assertEquals(fb.getString(R.string.ball) + fb.getString(R.string.app), sent.get("feedtype"));
        assertEquals("The ball loses its connection", sent.get("feedinfo"));
        // userinfo is the phone, a dash, and the stored USERNAME preference.
        assertEquals("13800000003-" + Common.getPreference(Common.USERNAME, ""), sent.get("userinfo"));
    }

    @Test
    public void getSmartBallPageShows() throws Exception {
        // Entry 5 shows the get-ball page: the title reads getball and the first child of
        // main_layout is the tips TextView.
        MainFragmentUI main = menu("13800000004", 5);
        assertEquals(main.getString(R.string.getball), text(main, R.id.ntt_center));
        View page = ((android.view.ViewGroup) main.findViewById(R.id.main_layout)).getChildAt(0);
        assertEquals(main.getString(R.string.getball_tips), ((TextView) page).getText().toString());
    }
}
