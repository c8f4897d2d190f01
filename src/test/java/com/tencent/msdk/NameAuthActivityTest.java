/*
 * Robolectric tests for the real-name screen. Each test starts the flow through RealNameAuth with
 * a pending openid, then builds NameAuthActivity from the intent that call launched. It then
 * drives the form, its dialogs and its exits. A stub RealNameServer on port 18090 answers the
 * certification request, and the tests wait for the worker thread by idling the main looper.
 * Assertions check view text and icons, the beacon events in UserAction.events, the login notices
 * the game's observer hears, and LoginManager's login record.
 */
package com.tencent.msdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.beacon.event.UserAction;
import com.tencent.msdk.api.LoginRet;
import com.tencent.msdk.api.WGPlatform;
import com.tencent.msdk.api.WGPlatformObserver;
import com.tencent.msdk.config.ConfigManager;
import com.tencent.msdk.login.LoginManager;
import com.tencent.msdk.login.RealNameAuth;
import com.tencent.smtt.sdk.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubs.RealNameServer;

@RunWith(RobolectricTestRunner.class)
public class NameAuthActivityTest {
    /**
     * GOOD_ID passes the form's pattern and the server's check. BAD_CHECK_ID has the same digits
     * but a different last character, so the form accepts it and the server rejects it.
     */
    private static final String GOOD_ID = "11010519491231002X";
    private static final String BAD_CHECK_ID = "110105194912310021";

    /**
     * Every LoginRet the game's observer receives, in order; tests that count notices clear it
     * first.
     */
    private final List<LoginRet> heard = new ArrayList<LoginRet>();
    private RealNameServer server;
    private Activity game;
    private ActivityController<NameAuthActivity> controller;
    private NameAuthActivity screen;

    @Before
    public void setUp() throws Exception {
        // A new stub starts before each test; a test that stops it early sets the field to null so
        // tearDown skips it.
        server = new RealNameServer(18090);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        WGPlatform.WGInit(game, "qq-app", "wx-app");
        WGPlatform.WGSetObserver(new WGPlatformObserver() {
            public void OnLoginNotify(LoginRet ret) {
                heard.add(ret);
            }
        });
        // Static fields, reset here because one test switches to the off config and earlier tests
        // leave a login record and events behind.
        ConfigManager.msdkConfigFile = "msdkconfig.ini";
        LoginManager.getInstance().loginRecord = null;
        UserAction.events.clear();
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * WGStartRealNameAuth stores the pending login and starts the screen from the game activity.
     * Robolectric only records that start, so the intent is taken from the shadow and the activity
     * is built from it here.
     */
    private NameAuthActivity open(int platform, String nickName) {
        RealNameAuth.getInstance().WGStartRealNameAuth(game, "open-1", platform, nickName);
        Intent intent = shadowOf(game).getNextStartedActivity();
        controller = Robolectric.buildActivity(NameAuthActivity.class, intent).setup();
        screen = controller.get();
        return screen;
    }

    /**
     * Looks up ids by name in the screen's package; a missing name gives 0, and findViewById(0)
     * then finds no view.
     */
    private int id(String name, String type) {
        return screen.getResources().getIdentifier(name, type, screen.getPackageName());
    }

    private <T extends View> T view(String name) {
        return screen.findViewById(id(name, "id"));
    }

    private <T extends View> T dialogView(String name) {
        return ShadowDialog.getLatestDialog().findViewById(id(name, "id"));
    }

    /**
     * Gives the drawable resource the icon was created from; tests compare it with the must,
     * correct and error drawables.
     */
    private int icon(String name) {
        ImageView image = view(name);
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    /**
     * Clicks the field to open its list dialog, then picks the item at index in the newest alert
     * dialog.
     */
    private void choose(String field, int index) {
        view(field).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
    }

    /** Fills the form (type -1: none chosen) and submits it; true when the request was sent. */
    private boolean submit(boolean agree, String name, int type, String number) {
        this.<CheckBox>view("msdk_name_auth_id_check_box").setChecked(agree);
        this.<TextView>view("msdk_name_auth_id_name").setText(name);
        if (type >= 0) {
            choose("msdk_name_auth_id_identity_type", type);
        }
        this.<TextView>view("msdk_name_auth_id_identity_num").setText(number);
        // The request counts as sent only when a new dialog appeared and that dialog is a
        // ProgressDialog; a failed check opens none.
        Dialog before = ShadowDialog.getLatestDialog();
        view("msdk_name_auth_id_commit").performClick();
        return ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog() instanceof ProgressDialog;
    }

    /** Waits until the answer to the request sent has replaced the progress dialog. */
    private void awaitAnswer() throws InterruptedException {
        // Polls up to 500 times at 10 ms, about 5 s in all. Idling the main looper lets the posted
        // listener callback run and replace the progress dialog.
        for (int i = 0; i < 500 && ShadowDialog.getLatestDialog() instanceof ProgressDialog; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Submits a valid form and waits for the result dialog. */
    private TextView result(String number) throws InterruptedException {
        // Type 0 is the resident ID type, and the agreement box is checked, so only the number and
        // the server decide the outcome.
        assertTrue(submit(true, "Zhang San", 0, number));
        awaitAnswer();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        return dialogView("msdk_name_auth_id_tips");
    }

    /**
     * Collects operate codes in order and asserts that each event belongs to open-1, the openid
     * every call to open uses.
     */
    private List<String> reportedCodes() {
        List<String> codes = new ArrayList<String>();
        for (UserAction.Event event : UserAction.events) {
            assertEquals("open-1", event.params.get("openid"));
            codes.add(event.params.get("operate"));
        }
        return codes;
    }

    @Test
    public void opensWithPlatformAndEscapedNicknameAndReports3() {
        // The nickname shows up literally, tags included, so it is not rendered as HTML; opening
        // records operate 3 exactly once.
        open(WeGame.QQPLATID, "<b>Bo</b>");
        String intro = this.<TextView>view("msdk_name_auth_id_des1").getText().toString();
        assertTrue(intro, intro.contains("QQ account <b>Bo</b>"));
        assertEquals("[3]", reportedCodes().toString());
        assertEquals(String.valueOf(WeGame.QQPLATID), UserAction.events.get(0).params.get("platid"));

        open(WeGame.WXPLATID, "Li");
        assertTrue(this.<TextView>view("msdk_name_auth_id_des1").getText().toString()
                .contains("WeChat account Li"));
    }

    @Test
    public void withoutPendingLoginItClosesAtOnce() {
        // With reSet clearing the pending login, the screen finishes at once and records no event.
        RealNameAuth.getInstance().reSet();
        screen = Robolectric.buildActivity(NameAuthActivity.class).setup().get();
        assertTrue(screen.isFinishing());
        assertTrue(UserAction.events.isEmpty());
    }

    @Test
    public void typeAndProvinceFieldsTakeTheListChoice() {
        open(WeGame.QQPLATID, "Bo");
        choose("msdk_name_auth_id_identity_type", 1);
        assertEquals("Passport", this.<TextView>view("msdk_name_auth_id_identity_type").getText().toString());
        // Choosing a type turns its icon to the correct drawable, while a chosen province keeps
        // its icon visible.
        assertEquals(id("msdk_name_auth_correct", "drawable"), icon("msdk_name_auth_id_identity_type_must"));
        choose("msdk_name_auth_id_province", 2);
        assertEquals("Guangdong", this.<TextView>view("msdk_name_auth_id_province").getText().toString());
        assertEquals(View.VISIBLE, view("msdk_name_auth_id_province_must").getVisibility());
    }

    @Test
    public void requiredIconWhileEmptyHiddenWhileTypingThenCheckedOnSubmit() {
        open(WeGame.QQPLATID, "Bo");
        TextView name = view("msdk_name_auth_id_name");
        View nameIcon = view("msdk_name_auth_id_name_must");
        assertEquals(View.VISIBLE, nameIcon.getVisibility());
        // The icon is GONE while the field has text and comes back as must when the field is
        // emptied.
        name.setText("Zh");
        assertEquals(View.GONE, nameIcon.getVisibility());
        name.setText("");
        assertEquals(View.VISIBLE, nameIcon.getVisibility());
        assertEquals(id("msdk_name_auth_must", "drawable"), icon("msdk_name_auth_id_name_must"));

        // 123 fails the number check, so nothing is sent; submit marks the name correct and the
        // number error.
        assertFalse(submit(true, "Zhang San", 0, "123"));
        assertEquals(View.VISIBLE, nameIcon.getVisibility());
        assertEquals(id("msdk_name_auth_correct", "drawable"), icon("msdk_name_auth_id_name_must"));
        assertEquals(id("msdk_name_auth_error", "drawable"), icon("msdk_name_auth_id_identity_num_must"));
    }

    @Test
    public void eachCheckStopsTheSubmitAlone() {
        open(WeGame.QQPLATID, "Bo");
        // Each case breaks one rule and keeps the others valid. No agreement gives a toast, while
        // an empty name or no type marks that field's icon as error.
        assertFalse(submit(false, "Zhang San", 0, GOOD_ID));
        assertEquals("Please accept the user agreement first", ShadowToast.getTextOfLatestToast());
        assertFalse(submit(true, "", 0, GOOD_ID));
        assertEquals(id("msdk_name_auth_error", "drawable"), icon("msdk_name_auth_id_name_must"));

        // A fresh screen, so no type is left over from the earlier submits.
        open(WeGame.QQPLATID, "Bo");
        assertFalse(submit(true, "Zhang San", -1, GOOD_ID));
        assertEquals(id("msdk_name_auth_error", "drawable"), icon("msdk_name_auth_id_identity_type_must"));
    }

    @Test
    public void residentNumberPatternsAndOtherTypesPattern() throws Exception {
        open(WeGame.QQPLATID, "Bo");
        // Fifteen digits: the number with a leading 0 is refused and the one starting 110101 is
        // sent.
        assertFalse(submit(true, "Zhang San", 0, "010101800101123"));
        assertTrue(submit(true, "Zhang San", 0, "110101800101123"));
        // Waiting for the answer means the next submit compares against the answer dialog, not a
        // lingering progress dialog.
        awaitAnswer();
        // Eighteen digits: month 13 and a final Y are refused, while a final X is accepted.
        assertFalse(submit(true, "Zhang San", 0, "11010519491331002X"));
        assertFalse(submit(true, "Zhang San", 0, "11010519491231002Y"));
        assertTrue(submit(true, "Zhang San", 0, GOOD_ID));
        awaitAnswer();
        // For type 1 a hyphen is refused, while slash, underscore and letters pass.
        assertFalse(submit(true, "Zhang San", 1, "E12-34"));
        assertTrue(submit(true, "Zhang San", 1, "E12/34_a"));
        awaitAnswer();
    }

    @Test
    public void validNumberShowsSuccessAndReports4() throws Exception {
        open(WeGame.QQPLATID, "Bo");
        // Success shows Verified and a Log in button, hides the help link, and records operate 4
        // after 3.
        TextView tips = result(GOOD_ID);
        assertEquals("Verified", tips.getText().toString());
        assertEquals("Log in", this.<TextView>dialogView("msdk_name_auth_id_confirm").getText().toString());
        assertEquals(View.GONE, dialogView("msdk_name_auth_id_tips_qq").getVisibility());
        assertEquals("[3, 4]", reportedCodes().toString());
    }

    @Test
    public void failedCheckOrRequestShowsTheReasonAndHelpLinkOpensUrl() throws Exception {
        open(WeGame.QQPLATID, "Bo");
        // A rejected number shows the server's message and Try again. The help link starts an
        // ACTION_VIEW intent for the QQ help URL, and no operate 4 is recorded.
        TextView tips = result(BAD_CHECK_ID);
        assertEquals("Verification failed", tips.getText().toString());
        assertEquals("The ID number does not pass the check",
                this.<TextView>dialogView("msdk_name_auth_id_tips_des").getText().toString());
        assertEquals("Try again", this.<TextView>dialogView("msdk_name_auth_id_confirm").getText().toString());

        dialogView("msdk_name_auth_id_tips_qq").performClick();
        Intent help = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertEquals(screen.getString(id("msdk_name_auth_qq_url", "string")), help.getDataString());
        assertEquals("[3]", reportedCodes().toString());

        // with no server to answer, the request fails with its reason
        dialogView("msdk_name_auth_id_confirm").performClick();
        // Confirm dismisses the failure dialog first; with the stub stopped, the next request
        // fails to connect.
        server.stop();
        server = null;
        result(GOOD_ID);
        assertTrue(this.<TextView>dialogView("msdk_name_auth_id_tips_des").getText().toString()
                .startsWith("request fail"));
    }

    @Test
    public void afterSuccessConfirmCloseOrBackLogsThePlayerIn() throws Exception {
        // Each exit runs on a fresh screen: confirm and close are in the result dialog, back is on
        // the screen itself.
        String[] exits = { "msdk_name_auth_id_confirm", "msdk_name_auth_id_close", "msdk_name_auth_id_back" };
        for (String exit : exits) {
            heard.clear();
            open(WeGame.WXPLATID, "Bo");
            result(GOOD_ID);
            View view = exit.endsWith("back") ? view(exit) : dialogView(exit);
            view.performClick();
            assertTrue(exit, screen.isFinishing());
            assertEquals(exit, 1, heard.size());
            // Flag 0 for open-1, and a saved login record on WXPLATID, show that the pending login
            // became the game's login.
            assertEquals(0, heard.get(0).flag);
            assertEquals("open-1", heard.get(0).open_id);
            LoginRet record = new LoginRet();
            assertEquals(WeGame.WXPLATID, WGPlatform.WGGetLoginRecord(record));
            assertEquals("open-1", record.open_id);
        }
    }

    @Test
    public void leavingWithoutSuccessReports1Or2AndTheGameHearsTheCancel() throws Exception {
        // Back before any attempt records operate 1 and sends a cancel notice with a nonzero flag.
        // Back after a failed attempt records 2 and saves no login record.
        open(WeGame.QQPLATID, "Bo");
        view("msdk_name_auth_id_back").performClick();
        assertTrue(screen.isFinishing());
        assertEquals("[3, 1]", reportedCodes().toString());
        assertEquals(1, heard.size());
        assertTrue(heard.get(0).flag != 0);
        assertEquals(WeGame.QQPLATID, heard.get(0).platform);
        assertEquals("user cancel realname auth", heard.get(0).desc);

        UserAction.events.clear();
        open(WeGame.QQPLATID, "Bo");
        result(BAD_CHECK_ID);
        dialogView("msdk_name_auth_id_confirm").performClick();
        // Confirm on a failure dismisses the dialog, so the back view can be clicked.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        view("msdk_name_auth_id_back").performClick();
        assertEquals("[3, 2]", reportedCodes().toString());
        assertNull(LoginManager.getInstance().loginRecord);
    }

    @Test
    public void switchAtZeroNeitherLogsInNorNotifiesCancel() throws Exception {
        // With msdkconfig_off.ini, neither leaving nor a success produces a notice or a login
        // record.
        ConfigManager.msdkConfigFile = "msdkconfig_off.ini";
        open(WeGame.QQPLATID, "Bo");
        view("msdk_name_auth_id_back").performClick();
        open(WeGame.QQPLATID, "Bo");
        result(GOOD_ID);
        dialogView("msdk_name_auth_id_confirm").performClick();
        assertTrue(screen.isFinishing());
        assertTrue(heard.isEmpty());
        assertNull(LoginManager.getInstance().loginRecord);
    }

    @Test
    public void agreementLinkOpensWebDialogThatItsCloseViewHides() {
        open(WeGame.QQPLATID, "Bo");
        // The agreement link opens a dialog whose WebView loads the agreement URL string, and the
        // dialog's close view dismisses it.
        view("msdk_name_auth_id_agreement").performClick();
        Dialog web = ShadowDialog.getLatestDialog();
        assertTrue(web.isShowing());
        WebView webView = web.findViewById(id("msdk_name_auth_webview", "id"));
        assertEquals(screen.getString(id("msdk_name_auth_agreement_url", "string")),
                shadowOf(webView).getLastLoadedUrl());
        web.findViewById(id("msdk_name_auth_webview_close", "id")).performClick();
        assertFalse(web.isShowing());
    }

    @Test
    public void backKeyDoesNothingAndLeavingClearsThePendingLogin() {
        open(WeGame.QQPLATID, "Bo");
        // The back key is ignored, and only destroying the screen clears the pending login, as
        // isSetTmp shows.
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        assertTrue(RealNameAuth.getInstance().isSetTmp());
        controller.pause().stop().destroy();
        assertFalse(RealNameAuth.getInstance().isSetTmp());
    }
}
