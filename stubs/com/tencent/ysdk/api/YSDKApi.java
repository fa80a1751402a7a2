/*
 * Where YSDK asks the user, this stub decides alone: login makes a guest record with random ids,
 * and buyGoods answers every purchase as cancelled (ret 1) without opening a pay screen.
 */
package com.tencent.ysdk.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.pay.PayItem;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;

import java.util.UUID;

/**
 * Stand-in for YSDK's login and billing entry point (stubs/). It signs a guest in with a fresh
 * login record and answers every purchase unpaid, as for a user who leaves the pay screen. Like
 * the real SDK it calls back later, on the main looper. Lifecycle calls are logged.
 */
public class YSDKApi {
    private static final String TAG = "YSDKApi";
    public static final int FLAG_NOT_LOGGED_IN = 1001;
    public static final int FLAG_PAY_CANCELLED = 4001;

    private static UserListener userListener;
    private static UserLoginRet loginRecord;

    public static void onCreate(Activity activity) {
        Log.i(TAG, "onCreate");
    }

    public static void setUserListener(UserListener listener) {
        Log.i(TAG, "setUserListener");
        userListener = listener;
    }

    public static void handleIntent(Intent intent) {
        Log.i(TAG, "handleIntent " + intent);
    }

    public static void onResume(Activity activity) {
        Log.i(TAG, "onResume");
    }

    public static void onPause(Activity activity) {
        Log.i(TAG, "onPause");
    }

    public static void onStop(Activity activity) {
        Log.i(TAG, "onStop");
    }

    public static void onRestart(Activity activity) {
        Log.i(TAG, "onRestart");
    }

    public static void onDestroy(Activity activity) {
        Log.i(TAG, "onDestroy");
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult " + requestCode + " " + resultCode);
    }

    public static void login(ePlatform platform) {
        Log.i(TAG, "login " + platform);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                UserLoginRet ret = new UserLoginRet();
                ret.flag = 0;
                ret.platform = platform;
                ret.open_id = UUID.randomUUID().toString().replace("-", "").toUpperCase();
                ret.pf = "desktop_m_guest";
                ret.pf_key = UUID.randomUUID().toString().replace("-", "");
                ret.pay_token = UUID.randomUUID().toString().replace("-", "");
                loginRecord = ret;
                if (userListener != null) {
                    UserLoginRet notified = new UserLoginRet();
                    getLoginRecord(notified);
                    userListener.OnLoginNotify(notified);
                }
            }
        });
    }

    public static void logout() {
        Log.i(TAG, "logout");
        loginRecord = null;
    }

    public static int getLoginRecord(UserLoginRet ret) {
        if (loginRecord == null) {
            ret.flag = FLAG_NOT_LOGGED_IN;
            return ret.flag;
        }
        ret.flag = loginRecord.flag;
        ret.platform = loginRecord.platform;
        ret.open_id = loginRecord.open_id;
        ret.pf = loginRecord.pf;
        ret.pf_key = loginRecord.pf_key;
        ret.pay_token = loginRecord.pay_token;
        return ret.flag;
    }

    public static void buyGoods(boolean isCanChange, String zoneId, PayItem item, String midasAppKey, byte[] appResData,
                                String midasExt, String ysdkExt, PayListener listener) {
        Log.i(TAG, "buyGoods " + item + " zoneId=" + zoneId + " midasExt=" + midasExt + " icon=" + appResData.length + " bytes");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                PayRet ret = new PayRet();
                ret.ret = 1;
                ret.flag = FLAG_PAY_CANCELLED;
                listener.OnPayNotify(ret);
            }
        });
    }
}
