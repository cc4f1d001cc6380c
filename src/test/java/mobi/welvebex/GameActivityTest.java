/*
 * Robolectric tests that call GameActivity's static SDK bridge (login, user info, recharge, gift,
 * URLs, network, web view, foreground check) against the Downjoy stub, and read the results from
 * dialogs, toasts, the "GameActivity" log tag and started intents. Each test gets a fresh activity
 * from Launch.launch, with dcn_mid emptied and payments unpaid. Afterwards the Downjoy singleton
 * is destroyed, so member ids and order numbers start again at 1. The dialog helpers idle the main
 * looper first, so queued work has run before anything is read.
 */
package mobi.welvebex;

import static android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
import static android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.downjoy.Downjoy;
import com.downjoy.activity.SdkActivity;
import java.lang.reflect.Field;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
    private ActivityController<GameActivity> controller;
    private GameActivity activity;

    @Before
    public void launch() throws Exception {
        // The field is static, so it is reset here; switchAccountLogsOutAndIn sets it to "9" to
        // force a logout.
        setMid("");
        // The stub's paid flag is static too; resetting it means every test starts with payments
        // failing.
        Downjoy.setPaid(false);
        controller = Launch.launch();
        activity = controller.get();
    }

    @After
    public void dropDownjoy() {
        // getInstance creates an instance if none is left, then destroy dismisses the stub's last
        // dialog and clears the singleton.
        Downjoy.getInstance(activity, "", "", "", "").destroy();
    }

    /**
     * Writes the private static field by reflection, so the target object is null.
     */
    private static void setMid(String mid) throws Exception {
        Field field = GameActivity.class.getDeclaredField("dcn_mid");
        field.setAccessible(true);
        field.set(null, mid);
    }

    /**
     * Idling first lets queued main-looper tasks run; the result is the newest dialog shown so
     * far, not necessarily one opened by the last call.
     */
    private static AlertDialog dialog() {
        shadowOf(getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * The second idle lets the stub's callbacks and anything they post (toasts, logs) finish
     * before the caller asserts.
     */
    private static void click(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * The stub passes its EditText to setView, so the dialog's custom view is the name field.
     */
    private static void enter(AlertDialog dialog, String name) {
        ((EditText) shadowOf(dialog).getView()).setText(name);
        click(dialog);
    }

    private static void login(String name) {
        GameActivity.sdkLogin();
        enter(dialog(), name);
    }

    /**
     * Throws if nothing has been logged under the tag yet.
     */
    private static String lastLog() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("GameActivity");
        return logs.get(logs.size() - 1).msg;
    }

    /**
     * The first child of the content frame is the layout that displayWebView fills.
     */
    private LinearLayout webLayout() {
        return (LinearLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void startsFromLauncherIntent() {
        assertSame(activity, GameActivity.getJavaActivity());
        assertEquals(0, webLayout().getChildCount());
    }

    @Test
    public void loginHandsUserInfoToLua() {
        // The stub trims " " to empty and reports login error 1, which the test expects as this
        // toast.
        login(" ");
        assertEquals("请点击‘开始游戏’再次登录", ShadowToast.getTextOfLatestToast());
        assertFalse(GameActivity.sdkIsLoggedIn());
        login("alice");
        assertTrue(GameActivity.sdkIsLoggedIn());
        // The first new name gets memberIds.size() + 1 = 1; the 36-character session id matches
        // the stub's UUID token.
        assertEquals("1", GameActivity.getUserId_2());
        assertTrue(GameActivity.sdkUserInfo(),
                GameActivity.sdkUserInfo().matches("\\{\"sdk_user_id\":1,\"sdk_sessionId\":\"[-0-9a-f]{36}\",\"sdk_user_name\":\"alice\"}"));
    }

    @Test
    public void userInfoWhileLoggedOutOpensLogin() {
        // While logged out, user info is "{}" and a login dialog is expected to open.
        assertEquals("{}", GameActivity.sdkUserInfo());
        assertTrue(dialog().isShowing());
    }

    @Test
    public void switchAccountLogsOutAndIn() throws Exception {
        // With dcn_mid set, sdkLogin is expected to log out first; the stub has no member, so it
        // answers error 2.
        setMid("9");
        GameActivity.sdkLogin();
        dialog();
        assertEquals("onLogoutError:2|not logged in", ShadowToast.getTextOfLatestToast());
        setMid("");
        login("alice");
        // Login sets the member again, so this call's "logout ok" shows a logout before the new
        // login dialog.
        GameActivity.sdkLogin();
        AlertDialog dialog = dialog();
        assertEquals("logout ok", ShadowToast.getTextOfLatestToast());
        assertEquals("", GameActivity.getUserId_2());
        enter(dialog, "bob");
        // bob is the second distinct name: size 1 + 1 = 2; alice keeps 1 through computeIfAbsent.
        assertEquals("2", GameActivity.getUserId_2());
        login("alice");
        assertEquals("1", GameActivity.getUserId_2());
    }

    @Test
    public void rechargeChargesTenthOfPrice() {
        GameActivity.sdkRecharge("A7", "gems", 125);
        AlertDialog dialog = dialog();
        // Price 125 is shown as 12.5, a tenth; order numbers count up from 1 in this fresh stub.
        assertEquals("gems: 12.5 元, A7", ((TextView) shadowOf(dialog).getView()).getText().toString());
        click(dialog);
        assertEquals("onPaymentError:3|unpaid\n orderNo:1", lastLog());
        Downjoy.setPaid(true);
        GameActivity.sdkRecharge("A8", "gems", 5);
        dialog = dialog();
        assertEquals("gems: 0.5 元, A8", ((TextView) shadowOf(dialog).getView()).getText().toString());
        click(dialog);
        assertEquals("payment success! \n orderNo:2", lastLog());
    }

    @Test
    public void giftOpensForumPage() {
        login("alice");
        GameActivity.sdkGift();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SdkActivity.class.getName(), intent.getComponent().getClassName());
        // The link carries the member id, "1" for the first user.
        assertEquals(4, intent.getIntExtra("KEY_POSITION", 0));
        assertEquals("1", intent.getStringExtra("KEY_LINK"));
        assertTrue(intent.getBooleanExtra("IS_FORUM", false));
    }

    @Test
    public void openUrlStartsBrowser() {
        GameActivity.openUrl("http://localhost/news");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://localhost/news", intent.getDataString());
    }

    @Test
    public void networkReachableFollowsActiveNetwork() {
        assertTrue(GameActivity.networkReachable());
        assertEquals("NetWork reachable : true", lastLog());
        // With no active network, reachability is expected to be false.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertFalse(GameActivity.networkReachable());
    }

    @Test
    public void webViewShowsLoadsAndGoes() {
        activity.displayWebView(1, 2, 300, 400);
        WebView web = (WebView) webLayout().getChildAt(0);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) web.getLayoutParams();
        // The arguments are expected as left margin, top margin, width and height.
        assertEquals(List.of(1, 2, 300, 400), List.of(params.leftMargin, params.topMargin, params.width, params.height));
        activity.updateURL("http://localhost/notice");
        assertEquals("http://localhost/notice", shadowOf(web).getLastLoadedUrl());
        activity.removeWebView();
        assertEquals(0, webLayout().getChildCount());
    }

    @Test
    public void foregroundFollowsProcessList() {
        RunningAppProcessInfo info = new RunningAppProcessInfo(activity.getPackageName(), 1, null);
        info.importance = IMPORTANCE_FOREGROUND;
        shadowOf(activity.getSystemService(ActivityManager.class)).setProcesses(List.of(info));
        assertTrue(activity.isAppOnForeground());
        // The object is changed after it is handed over, so this relies on the shadow returning
        // that same object.
        info.importance = IMPORTANCE_CACHED;
        assertFalse(activity.isAppOnForeground());
        shadowOf(activity.getSystemService(ActivityManager.class)).setProcesses(List.of());
        assertFalse(activity.isAppOnForeground());
    }

    @Test
    public void destroyDropsDownjoy() {
        Downjoy downjoy = Downjoy.getInstance(activity, "", "", "", "");
        GameActivity.sdkRecharge("A9", "gems", 10);
        AlertDialog dialog = dialog();
        // The full lifecycle should dismiss the open payment dialog and destroy the singleton.
        controller.pause().resume().pause().stop().destroy();
        assertFalse(dialog.isShowing());
        assertNotSame(downjoy, Downjoy.getInstance(activity, "", "", "", ""));
        // The test passes only if these late calls on a destroyed activity don't throw.
        activity.onPause();
        activity.onResume();
    }
}
