/*
 * Hosts the Unity player as the app's whole view and connects it to YSDK login and payment, a
 * reward-video ad and a few device helpers. Lifecycle, input and memory callbacks are forwarded to
 * UnityPlayer, and most lifecycle calls also to YSDKApi. A purchase runs PayGoods, then woPay,
 * which fetches an order from HttpUtil into mPayBean. It then runs woYsdkPay, which opens the YSDK
 * payment, and chaeckOrder when the payment succeeds; each outcome is reported to the Unity object
 * PayEventObj. An unknown payment result instead starts a balance poll through mHandler, using the
 * login data that OnLoginNotify stored in mQueryPayBean. The ad follows initAD, showVideoAd and
 * the RewardVideoADListener callbacks, which share the adLoaded, videoCached and waitShowingAd
 * flags.
 */
package com.talririo.lovehouse;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.Toast;

import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;
import com.tencent.tmgp.pavostudio.lovehouse.wo.R;
import com.tencent.tmgp.pavostudio.lovehouse.wo.ysdk.HttpUtil;
import com.tencent.tmgp.pavostudio.lovehouse.wo.ysdk.PayBean;
import com.tencent.tmgp.pavostudio.lovehouse.wo.ysdk.QueryPayBean;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.pay.PayItem;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;
import com.unity3d.player.UnityPlayer;
import com.you9.cps.CPSHelper;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The activity is also its own RewardVideoADListener, so rewardVideoAD reports its load, cache,
 * show and error events straight back to this class.
 */
public class UnityPlayerActivity extends Activity implements RewardVideoADListener {

    private static final String TAG = "UnityPlayerActivity";
    protected UnityPlayer mUnityPlayer;
    private CPSHelper CPS;
    /**
     * Single order slot: PayGoods replaces it, and woPay, woYsdkPay and chaeckOrder all read and
     * fill this same instance, so every callback sees whichever order was set last.
     */
    private PayBean mPayBean;
    /**
     * Filled by OnLoginNotify with the login's pf, pf_key, open id and pay token; the balance poll
     * sends it as it stands, so its fields stay empty until a login has been reported.
     */
    private QueryPayBean mQueryPayBean = new QueryPayBean();
    private static final int MES_QUERY_BALANCE = 0;
    /**
     * 15 000 ms between balance polls.
     */
    private static final int DELAY_TIME = 1000 * 15;
    private boolean waitShowingAd = false;
    /**
     * Counts poll messages; the ninth message ends polling, so at most eight queries are sent per
     * poll run.
     */
    private int mCount = 0;
    /**
     * Baseline balance for the poll; it is reset to -1 whenever polling ends, and against -1 any
     * balance of 0 or more counts as arrived.
     */
    private int mPreSave_amt = -1;

    /**
     * Created during activity construction with the no-argument constructor, so it runs on the
     * main thread's looper; it carries both the balance poll and the delayed woPay posted by
     * PayGoods.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MES_QUERY_BALANCE:
                    // Worked count: the first message sets mCount to 1 and queries; if each query
                    // fails or shows no increase, the next one comes 15 s later, and message 9
                    // stops before querying, giving 8 queries across about 105 s.
                    mCount++;
                    if (mCount >= 9) {
                        mCount = 0;
                        mPreSave_amt = -1;
                        // Drops any queued poll message so the next run starts from a fresh count.
                        mHandler.removeMessages(MES_QUERY_BALANCE);

                    } else {
                        // The query is asynchronous; polling continues only when one of its
                        // callbacks schedules the next message.
                        mHttpUtil.woQueryPay(mQueryPayBean, new HttpUtil.QueryBalanceListener() {
                            @Override
                            public void onQueryBalanceSuccess(int save_amt) {

                                Log.v(TAG, "mHandler onQueryBalanceSuccess--1-- save_amt= " + save_amt + "  mPreSave_amt= " + mPreSave_amt + " mCount= " + mCount);

                                // A balance above the baseline ends polling and resets the state;
                                // an equal or lower one schedules another poll.
                                if (save_amt > mPreSave_amt) {
                                    Log.v(TAG, "mHandler 到账了 ");
                                    mCount = 0;
                                    mPreSave_amt = -1;
                                    mHandler.removeMessages(MES_QUERY_BALANCE);
                                } else {
                                    //继续查询
                                    mHandler.sendEmptyMessageDelayed(MES_QUERY_BALANCE, DELAY_TIME);
                                }

                            }

                            @Override
                            public void onQueryBalanceFail() {
                                //继续查询
                                mHandler.sendEmptyMessageDelayed(MES_QUERY_BALANCE, DELAY_TIME);
                                // A failed query is retried just like an unchanged balance, still
                                // bounded by mCount.
                                Log.v(TAG, "mHandler onQueryBalanceFail--1--  mCount= " + mCount);
                            }
                        });
                    }


                    break;
            }
        }
    };
    /**
     * Built with this activity as its argument; woPay, chaeckOrder and the poll all go through
     * this one instance.
     */
    private HttpUtil mHttpUtil = new HttpUtil(this);
    private RewardVideoAD rewardVideoAD;
    /**
     * adLoaded and videoCached are set by onADLoad and onVideoCached and cleared on every new
     * load; showVideoAd plays at once if either of them is true.
     */
    private boolean adLoaded;
    private boolean videoCached;
    public static void ClearNotification()
    {

    }
    public void ShowNotification(String appName,String titleText,String notificationText,int repeatTime,boolean tickEnable,int iconId)throws IllegalArgumentException
    {

    }
    public void installNormal(String path)
    {
    }
    public String OpenWebView(String url)
    {
        return "打开WebView浏览器成功";
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before content is set, so this call comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // The UnityPlayer takes the whole content view and requests focus so that key events reach
        // it.
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();

        CPS=CPSHelper.getInstance();

        // The listener registered here is the only code that fills mQueryPayBean.
        YSDKApi.onCreate(this);
        YSDKApi.setUserListener(new UserListener() {
            @Override
            public void OnLoginNotify(UserLoginRet userLoginRet) {
                Log.v(TAG, "OnLoginNotify  ret.toString()= " + userLoginRet.toString());
                // Copies the login's payment credentials for the balance poll; each later login
                // overwrites them.
                mQueryPayBean.pf = userLoginRet.pf;
                mQueryPayBean.pfkey = userLoginRet.pf_key;
                mQueryPayBean.openid = userLoginRet.open_id;
                mQueryPayBean.openkey = userLoginRet.getPayToken();

            }

            @Override
            public void OnWakeupNotify(WakeupRet wakeupRet) {
                Log.v(TAG, "OnWakeupNotify");
            }

            @Override
            public void OnRelationNotify(UserRelationRet userRelationRet) {
                Log.v(TAG, "OnRelationNotify");
            }
        });

        // The permission prompt and the first ad load both start at creation, so an ad may already
        // be loaded or cached when showVideoAd is first called.
        requestPermission();
        initAD();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Stores the new intent so that getIntent returns it, then lets YSDK handle it.
        setIntent(intent);
        YSDKApi.handleIntent(intent);
    }

    // Quit Unity
    @Override
    protected void onDestroy() {
        // Pending poll messages and the delayed woPay are removed first, so neither of them runs
        // against a player that is quitting.
        relese();
        mUnityPlayer.quit();
        super.onDestroy();
        YSDKApi.onDestroy(this);
    }

    // Pause Unity
    @Override
    protected void onPause() {
        super.onPause();
        mUnityPlayer.pause();
        YSDKApi.onPause(this);
    }

    // Resume Unity
    @Override
    protected void onResume() {
        // YSDK resumes before Unity, the reverse of onPause, where Unity pauses first.
        super.onResume();
        YSDKApi.onResume(this);
        mUnityPlayer.resume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        mUnityPlayer.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        YSDKApi.onStop(this);
        mUnityPlayer.stop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        YSDKApi.onRestart(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to YSDK, whatever its request code.
        YSDKApi.onActivityResult(requestCode, resultCode, data);
    }


    //加群
    public boolean joinQQGroup(String key) {
        Intent intent = new Intent();
        // key is appended unescaped to the end of the URI.
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
        // If no app can handle the URI, startActivity throws; the exception is caught and reported
        // as false.
        try {
            startActivity(intent);
        } catch (Exception e) {
            return false;
        }
        return true;
    }
    //获取IMEI编号
    public String getimeiid(){
        try{

            Log.d("eeeee","getimeiid");
            // Returns an empty string when the service is missing, when READ_PHONE_STATE is not
            // granted or when anything throws; the id is read twice, once for the log and once for
            // the result.
            TelephonyManager tm=(TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null)
            {
                Log.d("eeeee","imei:null");
                return "";
            }
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)
            {
                Log.d("eeeee","imei:"+tm.getDeviceId());
                return tm.getDeviceId();
            }
        }
        catch (Exception e){
            Log.d("eeeee","getimeiidError");
        }
        return "";
    }
    //尝试退出游戏，该方法是自定义的
    public void GameExit(){
        dialog_Exit(UnityPlayerActivity.this);
    }

    /**
     * Builds a confirm dialog in which only the positive button ends the app.
     */
    void dialog_Exit(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("确定要退出吗?");
        builder.setTitle("提示");
        builder.setIcon(getResources().getDrawable(R.drawable.app_icon));
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                /*****************彻底退出游戏*******************************************/
                finish();
                // killProcess on the app's own pid ends the whole process right after finish is
                // requested.
                Process.killProcess (Process.myPid ());
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /************CPS接入接口**********************/

    /**
     * 开始APP后台程序
     * @param CPS_orientation APP屏幕旋转方向
     */
    public  void CPSHelperStart(String CPS_orientation,String AppId,String unityObg){

        // Passes this activity and the caller's values straight to the helper instance obtained in
        // onCreate.
        CPS.Start(CPS_orientation,this,AppId,unityObg);

    }
    /**
     * 设置登陆用户信息
     * @param userId 用户id
     * @param ServiceId 分区信息
     * @param UserName 用户名
     */
    public void CPSHelperLogin(String userId,String ServiceId,String UserName){

         CPS.SetCurrentUserInfo(userId,ServiceId,UserName);

    }

    /**
     * 复制文本到剪贴板
     */
    public void CopyText(String text){
        // The text goes on the clipboard as plain text under a fixed label, and the long toast
        // confirms it whatever the content, even an empty string.
        ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // 将文本内容放到系统剪贴板里。
        ClipData textCd=ClipData.newPlainText("simple text copy",text);
        cm.setPrimaryClip(textCd);
        Toast.makeText(this, "复制成功", Toast.LENGTH_LONG).show();
    }

    /**
     * 打开默认浏览器
     */
    public String OpenBrowser(String url){
        Log.d("eeeee","准备打开浏览器~~!");
        Uri uri= Uri.parse(url);
        // Unlike joinQQGroup, startActivity is not wrapped here, so if no app handles the URI,
        // ActivityNotFoundException reaches the caller instead of a result string.
        startActivity(new Intent(Intent.ACTION_VIEW,uri));
        Log.d("eeeee","准备打开浏览器成功~~!");
        return "打开浏览器成功";
    }


    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mUnityPlayer.lowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

        // Only the running-critical level is passed on to Unity; milder trim levels are ignored.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL) {
            mUnityPlayer.lowMemory();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // ACTION_MULTIPLE events go straight to Unity; every other key event takes normal
        // dispatch, which reaches onKeyDown and onKeyUp below, where it is injected as well.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
            return mUnityPlayer.injectEvent(event);
        return super.dispatchKeyEvent(event);
    }

    public void YsdkLogin() {
        Log.d(TAG, "====== YsdkLogin");
        // Always logs in on the guest platform.
        YSDKApi.login(ePlatform.Guest);
    }

    public void YsdkLogout() {
        Log.d(TAG, "====== YsdkLogout...");
        YSDKApi.logout();
    }

    //查看用户是否登录
    private boolean isLogin() {
        UserLoginRet ret = new UserLoginRet();
        YSDKApi.getLoginRecord(ret);
        Log.d(TAG, "isLogin ret:" + ret.toString());
        // A flag of 0 in the stored login record counts as logged in; any other flag counts as
        // logged out.
        return ret.flag == 0;
    }

    public void init(final String channelType) {
        Log.v(TAG, "init ");
        // Reports success to Unity at once; channelType is not used.
        UnityPlayer.UnitySendMessage("PayEventObj", "OnInitAd", "Success");
    }

    private void relese() {
        // A null token removes every pending callback and message of this handler.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * @param payId 商品类型
     * @param user  用户id
     */
    public void PayGoods(final int payId, final String user, final String channel, final String baseUrl) {
        Log.v(TAG, "PayGoods payId= " + payId + " user= " + user + "  channelType= " + channel + "  baseUrl= " + baseUrl);
        //登录
        if (!isLogin()) {
            // The login is only started here, not awaited; woPay runs 200 ms later whether or not
            // the login has finished.
            YsdkLogin();
        }

        mPayBean = new PayBean();
        // payId becomes a string, so 3 becomes "3", and is sent back to Unity unchanged on
        // success.
        mPayBean.productNo = payId + "";
        mPayBean.channel = channel;
        mPayBean.user = user;
        mPayBean.baseUrl = baseUrl;

        // Posting through mHandler runs woPay on the main thread and lets relese cancel it.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                woPay();
            }
        }, 200);


    }

    //沃支付
    public void woPay() {
        Log.v(TAG, "woPay payBean= " + mPayBean.toString());
        // Requests a server order for the stored product, channel and user from baseUrl; only the
        // success callback goes on to woYsdkPay.
        mHttpUtil.reqestOrder(mPayBean.baseUrl, mPayBean.productNo, mPayBean.channel, mPayBean.user, new HttpUtil.getOrderIdListener() {
            @Override
            public void onSuccess(String orderId, String name, String desc, int price) {
                Log.d(TAG, "woPay onSuccess orderId= " + orderId);

                Log.d(TAG, "woPay onSuccess name= " + name);
                Log.d(TAG, "woPay onSuccess desc= " + desc);
                Log.d(TAG, "woPay onSuccess price= " + price);

                // The pattern \s* matches every run of whitespace, so "Gold Pack" becomes
                // "GoldPack".
                String name_adj = name.replaceAll("\\s*", "");
                String desc_adj = desc.replaceAll("\\s*", "");

                mPayBean.cp_order_id = orderId;
                mPayBean.productName = name_adj;
                mPayBean.productDesc = desc_adj;
                // Integer division by 10 truncates, so 60 gives 6 and 65 also gives 6; this value
                // goes both to PayItem.price and to the server check.
                mPayBean.productPrice = price / 10;
                woYsdkPay();
            }

            @Override
            public void onFail() {
                Log.v(TAG, "pmsPay onFail");
                // The failure is reported to Unity with an empty argument and shown in a toast.
                UnityPlayer.UnitySendMessage("PayEventObj", "PurchaseFailed", "");
                toats("获取订单失败");
            }
        });

    }

    private void woYsdkPay() {
        Log.v(TAG, "woYsdkPay");
        PayItem item = new PayItem();
        item.id = mPayBean.cp_order_id;
        item.name = mPayBean.productName;
        item.desc = mPayBean.productDesc;
        item.price = mPayBean.productPrice;
        // One unit per purchase, so the price covers the whole order.
        item.num = 1;
        Log.d(TAG, "==== orderId=" + item.id);
        Log.d(TAG, "==== name=" + item.name);
        Log.d(TAG, "==== desc=" + item.desc);
        Log.d(TAG, "==== price=" + item.price);
        // The icon is rendered to a bitmap and sent as PNG bytes; PNG is lossless, so the quality
        // argument of 100 has no effect.
        Bitmap icon = getBitmap(UnityPlayerActivity.this, R.drawable.app_icon);
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        icon.compress(Bitmap.CompressFormat.PNG, 100, output);
        // The extra string joins the order id and the user with an underscore, so "A12" and "u7"
        // give "A12_u7".
        YSDKApi.buyGoods(false, "1", item, "YOUR_MIDAS_APP_KEY", output.toByteArray(), mPayBean.cp_order_id + "_" + mPayBean.user, "ysdkExt", new PayListener() {
            @Override
            public void OnPayNotify(PayRet payRet) {
                // With ret 0 the outcome is chosen by payState; any other ret is split by flag.
                if (payRet.ret == 0) {
                    switch (payRet.payState) {
                        case 0:
                            Log.v(TAG, "用户支付成功，支付金额" + payRet.realSaveNum
                                    + ";使用渠道：" + payRet.payChannel
                                    + ";发货状态：" + payRet.provideState
                                    + ";业务类型：" + payRet.extendInfo
                                    + ";建议查询余额：" + payRet.toString());

                            // Only state 0 goes on to server verification; Unity hears of the
                            // success only after chaeckOrder succeeds.
                            chaeckOrder();
                            break;
                        case 1:
                            Log.v(TAG, "用户取消支付0：" + payRet.toString());
                            UnityPlayer.UnitySendMessage("PayEventObj", "PurchaseFailed", "");
                            toats("用户取消支付");
                            break;
                        case -1:
                            Log.v(TAG, "用户支付结果未知，建议查询余额：" + payRet.toString());
                            // State -1 sends nothing to Unity; it starts the balance poll at once,
                            // with no delay.
                            mHandler.sendEmptyMessage(MES_QUERY_BALANCE);
                            if (mPreSave_amt == -1)
                                return;
                            toats("支付结果未知");
                            break;
                        case 2:
                            Log.v(TAG, "支付异常" + payRet.toString());
                            UnityPlayer.UnitySendMessage("PayEventObj", "PurchaseFailed", "");
                            toats("支付异常");
                            break;
                        default:
                            Log.v(TAG, "支付异常111111" + payRet.toString());
                            UnityPlayer.UnitySendMessage("PayEventObj", "PurchaseFailed", "");
                            toats("支付异常");
                            break;
                    }
                } else {
                    // Every listed flag and the default end the same way, with PurchaseFailed and
                    // a toast; only the log and toast texts differ.
                    switch (payRet.flag) {
                        case 4001:
                            Log.v(TAG, "用户取消支付：" + payRet.toString());
                            UnityPlayer.UnitySendMessage("PayEventObj", "PurchaseFailed", "");
                            toats("用户取消支付");
                            break;
                        case 4002:
                            Log.v(TAG, "支付失败，参数错误" + payRet.toString());
                            UnityPlayer.UnitySendMessage("PayEventObj", "PurchaseFailed", "");
                            toats("支付失败");
                            break;
                        case 3000:
                            Log.v(TAG, "登陆态过期，请重新登陆：" + payRet.toString());
                            UnityPlayer.UnitySendMessage("PayEventObj", "PurchaseFailed", "");
                            toats("支付失败，请重新发起支付");
                            break;
                        default:
                            Log.v(TAG, "支付异常" + payRet.toString());
                            UnityPlayer.UnitySendMessage("PayEventObj", "PurchaseFailed", "");
                            toats("支付异常");
                            break;
                    }
                }
            }
        });
    }

    private void chaeckOrder() {
        Log.v(TAG, "chaeckOrder" + mPayBean.toString());
        // productPrice is sent as a decimal string, so 6 becomes "6", together with the name and
        // description already stripped of whitespace.
        mHttpUtil.yingYongBaoCheck(mPayBean.baseUrl, mPayBean.productPrice + "", mPayBean.productDesc, mPayBean.productName, mPayBean.cp_order_id, mPayBean.user, new HttpUtil.YingYongBaoCheckListener() {
            @Override
            public void onYingYongBaoCheckSuccess() {
                Log.v(TAG, "onYingYongBaoCheckSuccess");
                // The argument is productNo, the payId string from PayGoods, which tells Unity
                // which item was paid for.
                UnityPlayer.UnitySendMessage("PayEventObj", "onPurchaseSuccess", mPayBean.productNo);
                toats("恭喜，支付成功");
            }

            @Override
            public void onYingYongBaoCheckFail() {
                Log.v(TAG, "onYingYongBaoCheckFail");
                UnityPlayer.UnitySendMessage("PayEventObj", "PurchaseFailed", "");
                toats("订单校验失败");
            }
        });
    }

    private void toats(String tip) {
        Toast.makeText(this, tip, Toast.LENGTH_SHORT).show();
    }

    /**
     * Above API 21 the drawable, vector or not, is drawn onto an ARGB_8888 bitmap of its intrinsic
     * size; at 21 and below it is decoded as a bitmap resource.
     */
    private static Bitmap getBitmap(Context context, int vectorDrawableId) {
        Bitmap bitmap = null;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            Drawable vectorDrawable = context.getDrawable(vectorDrawableId);
            bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(),
                    vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // Bounds must be set before draw; a drawable's bounds start empty, so without this
            // call it would paint nothing.
            vectorDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            vectorDrawable.draw(canvas);
        } else {
            bitmap = BitmapFactory.decodeResource(context.getResources(), vectorDrawableId);
        }
        return bitmap;
    }

    /**
     * 申请权限
     */
    private void requestPermission() {
        // The array has 15 entries, with INTERNET, SYSTEM_ALERT_WINDOW and ACCESS_NETWORK_STATE
        // listed twice; a duplicate that is not yet granted is added to the request twice.
        String[] permissionArray = {Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.INTERNET,
                Manifest.permission.SYSTEM_ALERT_WINDOW,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS,
                Manifest.permission.READ_CALENDAR,
                Manifest.permission.WRITE_CALENDAR,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.SYSTEM_ALERT_WINDOW,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.INTERNET,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};

        // Android takes one permission request at a time and cancels any that overlaps it, so
        // every permission not yet granted goes into one request, whose code is the last index.
        List<String> notGranted = new ArrayList<>();
        int requestCode = -1;
        for (int i = 0; i < permissionArray.length; i++) {
            requestCode = i;
            //android 版本大于 6.0 的需要申请权限
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                if (ContextCompat.checkSelfPermission(
                        this,
                        permissionArray[i])
                        != PackageManager.PERMISSION_GRANTED) {
                    // 如果没有授予该权限，就去提示用户请求
                    notGranted.add(permissionArray[i]);
                    Log.v(TAG, " requestPermission= " + permissionArray[i]);
                } else {
                    Log.v(TAG, "has permission= " + permissionArray[i]);

                }
            } else {
                // Below API 23 permissions are granted at install, so nothing is collected and no
                // request is made.
                Log.v(TAG, " Build.VERSION.SDK_INT= " + Build.VERSION.SDK_INT);
            }
        }
        // When everything is already granted, no dialog is shown.
        if (!notGranted.isEmpty())
            ActivityCompat.requestPermissions(this, notGranted.toArray(new String[0]), requestCode);

    }

    /**
     * The result is ignored here; getimeiid checks its permission again each time it is called.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
    }

    /************************************************************************/
    private void initAD() {

        Log.v(TAG, " === initAD ");
        // Passing this activity as the listener routes the ad's events to the callbacks below.
        this.rewardVideoAD = new RewardVideoAD(this, "YOUR_GDT_APP_ID", "YOUR_REWARD_VIDEO_POS_ID", this);
        adLoaded = false;
        videoCached = false;
        this.rewardVideoAD.loadAD();
    }

    //显示广告
    public void showVideoAd(String Placement) {
        Log.v(TAG, " === showVideoAd ");
        if (rewardVideoAD == null)
            initAD();
        // && binds tighter than ||, so the ad is reloaded when neither flag is set, when it has
        // already been shown, or when less than 1000 ms remain before it expires. With adLoaded
        // true, the ad not yet shown and 60 s left, showAD runs now.
        if (!adLoaded && !this.videoCached || this.rewardVideoAD.hasShown() ||
                SystemClock.elapsedRealtime() >= this.rewardVideoAD.getExpireTimestamp() - 1000) {
            adLoaded = false;
            videoCached = false;
            this.rewardVideoAD.loadAD();
            // Marks a pending show, so onADLoad or onVideoCached plays the ad as soon as one
            // arrives.
            this.waitShowingAd = true;
        } else {
            this.rewardVideoAD.showAD();
            this.waitShowingAd = false;
        }
    }

    @Override
    public void onADLoad() {
        // 广告数据加载成功，回调后可调用show方法
        this.adLoaded = true;
        // The expiry is measured on the elapsedRealtime clock; adding its distance from
        // elapsedRealtime to the wall-clock time gives a date that can be printed.
        String msgText = "load ad success ! " + "expireTime = " + new Date(System.currentTimeMillis()
                + this.rewardVideoAD.getExpireTimestamp() - SystemClock.elapsedRealtime());
        Log.d(TAG, "===onADLoad, " + msgText);
        if (this.waitShowingAd) {
            // 这里的waitShowingAd是控制当激励视频广告未缓存好时，用户点击了调用show的按钮，此时将广告设置为自动播放
            this.rewardVideoAD.showAD();
            this.waitShowingAd = false;
        }
    }

    @Override
    public void onVideoCached() {
        // 广告素材缓存成功，回调后可调用showAD方法
        this.videoCached = true;
        Log.d(TAG, "===onVideoCached");
        // Whichever of onADLoad and onVideoCached arrives first plays a pending ad and clears the
        // flag, so the other callback does not show it again.
        if (this.waitShowingAd) {
            this.rewardVideoAD.showAD();
            this.waitShowingAd = false;
        }
    }

    @Override
    public void onADShow() {
        // 广告被曝光，被曝光后rewardVideoAD.hasShown()会返回true
        Log.d(TAG, "===onADShow");

    }

    @Override
    public void onADExpose() {
        // 广告曝光时的回调
    }

    @Override
    public void onReward() {
    }

    @Override
    public void onADClick() {
        // 对应广告的点击回调
    }

    @Override
    public void onVideoComplete() {
        // Completion, not onReward, is what tells Unity that the ad was watched.
        Log.d(TAG, "=== onVideoComplete");
        //发送播放完成的消息
        UnityPlayer.UnitySendMessage("PayEventObj", "OnWatchAdFinish", "Success");

    }

    @Override
    public void onADClose() {
        // 广告被关闭时的回调
        Log.d(TAG, "===onADClose");

    }

    @Override
    public void onError(AdError adError) {
        // Errors are only logged; no message reaches Unity and the ad flags are left as they are.
        Log.d(TAG, "=========onError:" + String.format(
                Locale.getDefault(),
                "onError, error code: %d, error msg: %s", adError.getErrorCode(), adError.getErrorMsg()));

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Key up and key down go to Unity, and its return value decides whether the event counts
        // as handled.
        return mUnityPlayer.injectEvent(event);
    }

    // Track motion events
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touch and generic motion events are handed to Unity in the same way.
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        return mUnityPlayer.injectEvent(event);
    }
}
