/*
 * Runs PayGoods against a local GameServer and checks what Unity hears, the latest toast and the
 * requests the server logged as "METHOD path". By default YSDKApi answers every purchase unpaid;
 * tests marked with @Config swap in ShadowPayingYSDKApi to choose the payState. The SDK callbacks
 * are posted to the main looper and HTTP runs on HttpUtil threads, so each test waits with
 * Launch.settle or steps the looper itself.
 */
package com.talririo.lovehouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.tencent.tmgp.pavostudio.lovehouse.wo.ysdk.Constants;
import com.tencent.tmgp.pavostudio.lovehouse.wo.ysdk.ysdksign.SnsSigCheck;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.pay.PayItem;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserLoginRet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;
import java.util.stream.Collectors;

import gameserver.GameServer;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    private GameServer server;
    private String baseUrl;
    private ActivityController<UnityPlayerActivity> controller;
    private UnityPlayerActivity activity;

    /** Test only: YSDK answers every purchase with ret 0 and this payState. */
    @Implements(YSDKApi.class)
    public static class ShadowPayingYSDKApi {
        /**
         * Read only when the callback runs, so a test sets it before calling PayGoods.
         */
        static int payState;

        @Implementation
        protected static void buyGoods(boolean isCanChange, String zoneId, PayItem item, String midasAppKey, byte[] appResData,
                                       String midasExt, String ysdkExt, PayListener listener) {
            // Posting to the main looper keeps the answer asynchronous, so it only arrives when
            // the test runs the looper.
            new Handler(Looper.getMainLooper()).post(() -> {
                PayRet ret = new PayRet();
                ret.payState = payState;
                listener.OnPayNotify(ret);
            });
        }
    }

    @Before
    public void startServerAndActivity() throws Exception {
        server = new GameServer();
        server.start(0);
        baseUrl = "http://127.0.0.1:" + server.getPort() + "/game/";
        // Points the balance query at this server; it is cleared again after each test.
        System.setProperty("ysdk.query_balance_url", "http://127.0.0.1:" + server.getPort() + "/mpay/get_balance_m");
        // YSDKApi keeps its login record in a static field, so this starts each test signed out
        // whatever an earlier test did.
        YSDKApi.logout();
        controller = Robolectric.buildActivity(UnityPlayerActivity.class).create().start().resume();
        activity = controller.get();
        Launch.settle();
    }

    @After
    public void stopServer() {
        System.clearProperty("ysdk.query_balance_url");
        server.stop();
    }

    /**
     * Unity's most recent message; throws if Unity has heard none.
     */
    private String lastHeard() {
        List<String> heard = UnityPlayerActivityTest.unityHeard();
        return heard.get(heard.size() - 1);
    }

    @Test
    public void unpaidPurchaseLogsInOrdersAndFails() throws Exception {
        activity.PayGoods(1, "u9", "tencent", baseUrl);
        Launch.settle();
        // Nobody was signed in, yet a record exists now: PayGoods logged the guest in before
        // ordering.
        assertEquals(0, YSDKApi.getLoginRecord(new UserLoginRet()));
        // baseUrl already ends with '/', hence the double slash.
        assertEquals("POST /game//getgameorder", server.requests.get(0));
        assertEquals("PayEventObj.PurchaseFailed(\"\")", lastHeard());
        // YSDKApi answered with FLAG_PAY_CANCELLED, which gives this toast.
        assertEquals("用户取消支付", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedOrderFails() throws Exception {
        activity.PayGoods(99, "u9", "tencent", baseUrl);
        Launch.settle();
        assertEquals("PayEventObj.PurchaseFailed(\"\")", lastHeard());
        assertEquals("获取订单失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(shadows = ShadowPayingYSDKApi.class, instrumentedPackages = "com.tencent.ysdk.api")
    public void paidPurchaseSucceedsOnlyWhenTheServerAcceptsItsSign() throws Exception {
        ShadowPayingYSDKApi.payState = 0;
        activity.PayGoods(2, "u9", "tencent", baseUrl);
        Launch.settle();
        // A paid result is checked with the game server before Unity hears of success.
        assertTrue(server.requests.contains("POST /game/yingyongbaocheck"));
        assertEquals("PayEventObj.onPurchaseSuccess(\"2\")", lastHeard());
        assertEquals("恭喜，支付成功", ShadowToast.getTextOfLatestToast());

        // With a different key on the server, the same purchase no longer passes its check.
        server.signKey = "ANOTHER_KEY";
        activity.PayGoods(2, "u9", "tencent", baseUrl);
        Launch.settle();
        assertEquals("PayEventObj.PurchaseFailed(\"\")", lastHeard());
        assertEquals("订单校验失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(shadows = ShadowPayingYSDKApi.class, instrumentedPackages = "com.tencent.ysdk.api")
    public void unknownResultPollsSignedBalanceUntilOneComesBack() throws Exception {
        ShadowPayingYSDKApi.payState = -1;
        activity.PayGoods(1, "u9", "tencent", baseUrl);
        Launch.settle();
        List<String> queries = server.requests.stream().filter(request -> request.contains("get_balance_m")).collect(Collectors.toList());
        // One query only: the local server answers the first.
        assertEquals(1, queries.size());
        // Logged requests read "GET path?query"; the prefix is cut so the URL can be parsed.
        Uri query = Uri.parse(queries.get(0).substring("GET ".length()));
        HashMap<String, String> params = new HashMap<>();
        for (String name : query.getQueryParameterNames())
            params.put(name, query.getQueryParameter(name));
        // sig is not one of the signed parameters, so it is taken out before the rest are signed
        // again.
        String sig = params.remove("sig");
        assertEquals(Arrays.asList("appid", "openid", "openkey", "pf", "pfkey", "ts", "zoneid"), new ArrayList<>(new TreeSet<>(params.keySet())));
        // Signed over the fixed path /v3/r/mpay/get_balance_m, not the local URL's path, with
        // APPKEY plus '&' as the secret.
        assertEquals(SnsSigCheck.makeSig("GET", "/v3/r/mpay/get_balance_m", params, Constants.APPKEY + "&"), sig);
    }

    @Test
    @Config(shadows = ShadowPayingYSDKApi.class, instrumentedPackages = "com.tencent.ysdk.api")
    public void failingBalancePollStopsAfterEightQueries() throws Exception {
        ShadowPayingYSDKApi.payState = -1;
        // An unknown path makes every query fail, so the poll keeps retrying.
        System.setProperty("ysdk.query_balance_url", baseUrl + "missing");
        activity.PayGoods(1, "u9", "tencent", baseUrl);
        Launch.settle();
        // settle returns only once no retry is scheduled, so this count is final.
        assertEquals(8, server.requests.stream().filter(request -> request.contains("missing")).count());
    }

    @Test
    @Config(shadows = ShadowPayingYSDKApi.class, instrumentedPackages = "com.tencent.ysdk.api")
    public void destroyDropsThePendingPoll() throws Exception {
        ShadowPayingYSDKApi.payState = -1;
        System.setProperty("ysdk.query_balance_url", baseUrl + "missing");
        activity.PayGoods(1, "u9", "tencent", baseUrl);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Runs only the tasks due in the first 200 ms, unlike settle, which would run the whole
        // poll to its end.
        looper.idleFor(Duration.ofMillis(200));
        // Waits, at most about five seconds, until the first failed query has been sent and its
        // HttpUtil thread has ended.
        for (int i = 0; i < 500 && (server.requests.stream().noneMatch(request -> request.contains("missing")) || Launch.requestRunning()); i++) {
            Thread.sleep(10);
            looper.idle();
        }
        looper.idle();
        // A retry is still scheduled, so destroy has something to cancel.
        assertNotEquals(Duration.ZERO, looper.getNextScheduledTaskTime());
        controller.pause().stop().destroy();
        assertEquals(Duration.ZERO, looper.getNextScheduledTaskTime());
    }
}
