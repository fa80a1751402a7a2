/*
 * Drives UnityPlayerActivity under Robolectric and checks it mostly through the log: UnityPlayer
 * and the SDK classes log each call under their own tag, logged gathers those lines and unityHeard
 * keeps the UnitySendMessage ones, the messages Unity would get. Each test starts on an activity
 * that is created, started, resumed and settled with YSDK signed out, so launch-time work such as
 * the first ad load is already done. PurchaseTest reuses logged and unityHeard.
 */
package com.talririo.lovehouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tencent.tmgp.pavostudio.lovehouse.wo.ysdk.QueryPayBean;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.unity3d.player.UnityPlayer;
import com.you9.cps.CPSHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityTest {
    private ActivityController<UnityPlayerActivity> controller;
    private UnityPlayerActivity activity;

    @Before
    public void launch() throws Exception {
        // YSDKApi's login record is static; logging out keeps a login from an earlier test from
        // leaking in.
        YSDKApi.logout();
        controller = Robolectric.buildActivity(UnityPlayerActivity.class).create().start().resume();
        activity = controller.get();
        // Lets the launch callbacks posted to the main looper, such as the ad load, run before the
        // test.
        Launch.settle();
    }

    /** The messages logged under tag since the test began, each as "tag message". */
    static List<String> logged(String... tags) {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Keeps the log order; items under tags not asked for are dropped.
            if (Arrays.asList(tags).contains(item.tag))
                lines.add(item.tag + " " + item.msg);
        }
        return lines;
    }

    static List<String> unityHeard() {
        List<String> heard = new ArrayList<>();
        for (String line : logged("UnityPlayer")) {
            // Keeps the part after the prefix, e.g. "UnityPlayer UnitySendMessage
            // PayEventObj.OnInitAd(\"Success\")" gives PayEventObj.OnInitAd(\"Success\").
            if (line.startsWith("UnityPlayer UnitySendMessage "))
                heard.add(line.substring("UnityPlayer UnitySendMessage ".length()));
        }
        return heard;
    }

    @Test
    public void launchShowsUnityAndStartsYsdkPermissionsAndTheAd() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The Unity view must be the first child of the content frame.
        assertTrue(content.getChildAt(0) instanceof UnityPlayer);
        // containsAll checks presence only, not the order of these calls.
        assertTrue(logged("YSDKApi").containsAll(Arrays.asList("YSDKApi onCreate", "YSDKApi setUserListener", "YSDKApi onResume")));
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions).containsAll(Arrays.asList(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_EXTERNAL_STORAGE)));
        // The permissions are requested together under request code 14.
        assertEquals(14, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertTrue(logged("UnityPlayerActivity").stream().anyMatch(line -> line.contains("===onADLoad")));
    }

    @Test
    public void lifecycleAndInputReachUnityAndYsdk() {
        // Drops the launch lines so the list below holds only the calls made from here on.
        ShadowLog.clear();
        controller.pause().stop();
        controller.restart().resume();
        controller.newIntent(new Intent("wakeup"));
        shadowOf(activity).callOnActivityResult(1, 0, null);
        activity.onLowMemory();
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL);
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        activity.onConfigurationChanged(new Configuration());
        activity.onWindowFocusChanged(true);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
        activity.dispatchKeyEvent(new KeyEvent(0, "ab", 0, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        activity.onGenericMotionEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_HOVER_MOVE, 1, 1, 0));
        controller.pause().stop().destroy();
        List<String> calls = new ArrayList<>();
        for (String line : logged("UnityPlayer", "YSDKApi"))
            calls.add(line.split(" ")[1]);
        // The order is fixed, so it records for each step whether UnityPlayer or YSDKApi is told
        // first; onLowMemory and TRIM_MEMORY_RUNNING_CRITICAL each give lowMemory while
        // TRIM_MEMORY_UI_HIDDEN gives nothing, and the five key, touch and motion events each give
        // one injectEvent.
        assertEquals(Arrays.asList("pause", "onPause", "onStop", "stop", "onRestart", "start", "onResume", "resume",
                "handleIntent", "onActivityResult", "lowMemory", "lowMemory", "configurationChanged", "windowFocusChanged",
                "injectEvent", "injectEvent", "injectEvent", "injectEvent", "injectEvent",
                "pause", "onPause", "onStop", "stop", "quit", "onDestroy"), calls);
    }

    @Test
    public void initReportsSuccess() {
        activity.init("tencent");
        // Only one message reaches Unity, the init answer.
        assertEquals(Arrays.asList("PayEventObj.OnInitAd(\"Success\")"), unityHeard());
    }

    @Test
    public void guestLoginFillsTheBalanceQueryAndLogoutDropsIt() throws Exception {
        activity.YsdkLogin();
        // The guest login arrives posted on the main looper, so it is run before the record is
        // read.
        Launch.settle();
        UserLoginRet record = new UserLoginRet();
        assertEquals(0, YSDKApi.getLoginRecord(record));
        // mQueryPayBean is private, so it is read by reflection.
        Field field = UnityPlayerActivity.class.getDeclaredField("mQueryPayBean");
        field.setAccessible(true);
        QueryPayBean bean = (QueryPayBean) field.get(activity);
        // The login's pay token becomes the query's openkey.
        assertEquals(Arrays.asList(record.pf, record.pf_key, record.open_id, record.getPayToken()),
                Arrays.asList(bean.pf, bean.pfkey, bean.openid, bean.openkey));
        activity.YsdkLogout();
        // Any non-zero return means there is no login record.
        assertTrue(YSDKApi.getLoginRecord(new UserLoginRet()) != 0);
    }

    @Test
    public void rewardVideoShowsAtOnceWhenLoadedAndReloadsOnceShown() throws Exception {
        // The ad loaded at launch plays at once, so this request adds no loadAD; the second
        // request finds that ad shown, loads a new one and shows it, giving two loads, two shows
        // and two messages to Unity.
        activity.showVideoAd("reward");
        Launch.settle();
        assertEquals(Arrays.asList("PayEventObj.OnWatchAdFinish(\"Success\")"), unityHeard());
        assertEquals(1, logged("RewardVideoAD").stream().filter("RewardVideoAD loadAD"::equals).count());
        activity.showVideoAd("reward");
        Launch.settle();
        assertEquals(2, unityHeard().size());
        assertEquals(2, logged("RewardVideoAD").stream().filter("RewardVideoAD loadAD"::equals).count());
        assertEquals(2, logged("RewardVideoAD").stream().filter("RewardVideoAD showAD"::equals).count());
    }

    @Test
    public void cpsHelperIsStartedAndToldTheUser() {
        activity.CPSHelperStart("landscape", "app9", "PayEventObj");
        activity.CPSHelperLogin("u9", "s1", "Alice");
        // CPSHelper is a singleton, so the fields set by both calls are read from one instance.
        CPSHelper cps = CPSHelper.getInstance();
        assertEquals(Arrays.asList("landscape", "app9", "PayEventObj", "u9", "s1", "Alice"),
                Arrays.asList(cps.orientation, cps.appId, cps.unityObject, cps.userId, cps.serviceId, cps.userName));
        // The activity passes itself along.
        assertEquals(activity, cps.activity);
    }

    @Test
    public void copyTextFillsTheClipboard() {
        activity.CopyText("QQ 123456");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("QQ 123456", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void openBrowserStartsAView() {
        activity.OpenBrowser("https://example.com/a?b=1");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        // The URL is passed on unchanged as the intent's data.
        assertEquals("https://example.com/a?b=1", started.getDataString());
    }

    @Test
    public void joinQQGroupStartsTheGroupIntentOrAnswersFalse() {
        assertTrue(activity.joinQQGroup("Ab12"));
        // The key is percent-encoded in the data, so "&k=Ab12" appears as %26k%3DAb12.
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().endsWith("%26k%3DAb12"));
        // With checking on, Robolectric throws ActivityNotFoundException for an intent no activity
        // can handle, and joinQQGroup then answers false.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertFalse(activity.joinQQGroup("Ab12"));
    }

    @Test
    public void deviceIdOnlyWithPhoneStatePermission() {
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("861234567890123");
        // Without READ_PHONE_STATE the id is not read and an empty string comes back.
        assertEquals("", activity.getimeiid());
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertEquals("861234567890123", activity.getimeiid());
    }

    @Test
    public void gameExitConfirmsBeforeFinishing() {
        activity.GameExit();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull(((ImageView) dialog.findViewById(android.R.id.icon)).getDrawable());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Idling runs the dismissal the click posted before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        activity.GameExit();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Only the positive button finishes the activity.
        assertTrue(activity.isFinishing());
    }
}
