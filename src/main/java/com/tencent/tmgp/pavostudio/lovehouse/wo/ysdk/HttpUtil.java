/*
 * Sends three kinds of HTTP requests off the UI thread: an order request, an MD5-signed check
 * request and a signed balance query. Each one reports its result through a Handler created with
 * the instance. Each public entry stores its listener in a field and starts a new Thread. That
 * thread builds form-encoded parameters with getRequestData, reads the reply with
 * dealResponseResult, parses it as JSON and posts a message code, which handleMessage dispatches
 * to the stored listener. Because listeners live in fields, a second call of the same kind made
 * before the first reply arrives replaces the listener that both replies reach.
 */
package com.tencent.tmgp.pavostudio.lovehouse.wo.ysdk;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.tencent.tmgp.pavostudio.lovehouse.wo.ysdk.ysdksign.OpensnsException;
import com.tencent.tmgp.pavostudio.lovehouse.wo.ysdk.ysdksign.SnsSigCheck;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtil {
    private static final String TAG = HttpUtil.class.getSimpleName();

    /**
     * Both paths are appended directly to the caller's baseUrl. This one carries its own slash,
     * but the check path does not, so a baseUrl ending in ".../api/" gives
     * ".../api/yingyongbaocheck".
     */
    private static final String ORDER_URL = "/getgameorder";
    private static final String YINGYONGBAOCHECK_URL = "yingyongbaocheck";

    private Activity mContext;
    private getOrderIdListener
            mgetOrderIdListener;
    private QueryBalanceListener mQueryBalanceListener;
    private YingYongBaoCheckListener mYingYongBaoCheckListener;

    /**
     * Message codes come in one fail/success pair per request kind; worker threads post them and
     * handleMessage switches on them.
     */
    private static final int MES_GETORDERID_FAIL = 0;
    private static final int MES_GETORDERID_SUCCESS = 1;
    private static final int MES_QUERYBALANCE_FAIL = 2;
    private static final int MES_QUERYBALANCE_SUCCESS = 3;
    private static final int MES_YINGYONGBAOCHECK_FAIL = 4;
    private static final int MES_YINGYONGBAOCHECK_SUCCESS = 5;


    public HttpUtil(Activity context) {
        mContext = context;
    }

    /**
     * Built during field initialisation with the no-argument Handler constructor, so it binds to
     * the Looper of the thread that constructs HttpUtil. That thread needs a Looper, and every
     * listener callback runs on it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MES_GETORDERID_FAIL:
                    // Reads the listener field at delivery time, so it is whichever listener the
                    // latest reqestOrder call stored.
                    mgetOrderIdListener.onFail();
                    break;

                case MES_GETORDERID_SUCCESS:
                    // These keys must match the ones reqestOrder writes into the Bundle; a missing
                    // key yields null, or 0 for price.
                    String orderId = msg.getData().getString("orderId");
                    String name = msg.getData().getString("name");
                    String desc = msg.getData().getString("desc");
                    int price = msg.getData().getInt("price");

                    Log.d(TAG, "eeeeeeeeeeeeeeeeeeee orderId = " + orderId);
                    Log.d(TAG, "eeeeeeeeeeeeeeeeeeee name = " + name);
                    Log.d(TAG, "eeeeeeeeeeeeeeeeeeee desc = " + desc);
                    Log.d(TAG, "eeeeeeeeeeeeeeeeeeee price = " + price);

                    mgetOrderIdListener.onSuccess(orderId, name, desc, price);
                    break;

                case MES_QUERYBALANCE_FAIL:
                    mQueryBalanceListener.onQueryBalanceFail();
                    break;
                case MES_QUERYBALANCE_SUCCESS:
                    // obj holds the Integer that queryPay boxed from save_amt; the cast unboxes
                    // it.
                    int balance = (int) msg.obj;
                    mQueryBalanceListener.onQueryBalanceSuccess(balance);
                    break;

                case MES_YINGYONGBAOCHECK_FAIL:
                    mYingYongBaoCheckListener.onYingYongBaoCheckFail();
                    break;
                case MES_YINGYONGBAOCHECK_SUCCESS:
                    mYingYongBaoCheckListener.onYingYongBaoCheckSuccess();
                    break;


            }
        }
    };

    /**
     * onFail covers a non-200 status, a nonzero Result in the reply, and any exception during the
     * request.
     */
    public interface getOrderIdListener {
        void onSuccess(String orderId, String name, String desc, int price);

        void onFail();
    }

    /**
     * The balance passed on success is the reply's save_amt field.
     */
    public interface QueryBalanceListener {
        void onQueryBalanceSuccess(int balance);

        void onQueryBalanceFail();
    }

    /**
     * Success means the server's JSON field "result" was 0.
     */
    public interface YingYongBaoCheckListener {
        void onYingYongBaoCheckSuccess();

        void onYingYongBaoCheckFail();
    }

    /**
     * Posts type, channel and user as a form body to baseUrl plus ORDER_URL. The order id comes
     * from the reply's "OrderId" field and desc from its "remark" field.
     */
    public void reqestOrder(final String baseUrl, final String type, final String channel, final String user, getOrderIdListener listener) {
        Log.v(TAG, "reqestOrder baseUrl= " + baseUrl);
        this.mgetOrderIdListener = listener;
        new Thread() {
            public void run() {
                Map<String, String> params = new HashMap();
                params.put("type", type);
                params.put("channel", channel);
                params.put("user", user);
                try {
                    // Values are URL-encoded, so the body is ASCII text and Content-Length equals
                    // the byte count.
                    byte[] data = getRequestData(params, "utf-8").toString().getBytes();
                    URL url = new URL(baseUrl + ORDER_URL);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setConnectTimeout(3000);
                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");
                    conn.setUseCaches(false);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    conn.setRequestProperty("Content-Length", String.valueOf(data.length));
                    OutputStream outputStream = conn.getOutputStream();
                    outputStream.write(data);
                    int response = conn.getResponseCode();
                    // Any status other than 200 reports failure without reading the body.
                    if (response == HttpURLConnection.HTTP_OK) {
                        InputStream inptStream = conn.getInputStream();
                        String result = dealResponseResult(inptStream);
                        Log.e(TAG, "result transNo: " + result);
                        JSONObject jobj = new JSONObject(result);
                        // optInt gives 0 when "Result" is absent or not a number, so a reply
                        // without it takes the success branch.
                        int intResult = jobj.optInt("Result");
                        if (intResult == 0) {
                            String orderId = jobj.optString("OrderId");
                            String name = jobj.optString("name");
                            String desc = jobj.optString("remark");
                            int price = jobj.optInt("price");
                            Log.d(TAG, "======= orderId, name, desc, price: " + orderId + ", " + name + ", " + desc + ", " + price);
                            // A message obtained from mHandler already targets it, so sendMessage
                            // delivers it to handleMessage on the Handler's thread.
                            Message msg = mHandler.obtainMessage();
                            Bundle orderData = new Bundle();
                            orderData.putString("orderId", orderId);
                            orderData.putString("name", name);
                            orderData.putString("desc", desc);
                            orderData.putInt("price", price);
                            msg.setData(orderData);
                            msg.what = MES_GETORDERID_SUCCESS;
                            mHandler.sendMessage(msg);
                        } else {
                            mHandler.sendEmptyMessage(MES_GETORDERID_FAIL);
                        }
                    } else {
                        mHandler.sendEmptyMessage(MES_GETORDERID_FAIL);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(MES_GETORDERID_FAIL);
                }
            }
        }.start();
    }

    /**
     * Posts one purchase's details plus an MD5 sign to baseUrl plus YINGYONGBAOCHECK_URL. The
     * server's verdict comes from the lowercase JSON field "result", unlike the "Result" field
     * read by reqestOrder.
     */
    public void yingYongBaoCheck(final String baseUrl, final String price, final String desc, final String name, final String cp_order_id, final String user_id, YingYongBaoCheckListener listener) {
        Log.v(TAG, "yingYongBaoCheck baseUrl= " + baseUrl + "   price= " + price + " desc= " + desc + " name= " + name + " cp_order_id= " + cp_order_id + " user_id= " + user_id);
        this.mYingYongBaoCheckListener = listener;
        new Thread() {
            public void run() {
                Map<String, String> params = new HashMap();
                // num is always "1", and the same literal sits after price in the sign string; the
                // two must change together.
                params.put("num", "1");
                params.put("price", price);
                params.put("desc", desc);
                params.put("name", name);
                params.put("cp_order_id", cp_order_id);
                params.put("user_id", user_id);

                String key = "YOUR_SIGN_KEY";
                // The sign input is a fixed sequence with no separators: key, user_id, price, "1",
                // name, desc, cp_order_id. It does not depend on HashMap order, and a null
                // argument is concatenated as the text "null".
                String str = key + user_id + price + "1" + name + desc + cp_order_id;
                // 日志中不输出签名密钥
                Log.v(TAG, "yingYongBaoCheck str= " + str.substring(key.length()));

                // md5 returns 32 lowercase hex characters, which the server compares against its
                // own hash of the same sequence.
                String sign = md5(str);
                Log.v(TAG, "yingYongBaoCheck sign= " + sign);
                // sign is added after hashing, so it is sent with the request but is not part of
                // its own input.
                params.put("sign", sign);

                try {
                    Log.v(TAG, "yingYongBaoCheck data= " + getRequestData(params, "utf-8").toString());
                    byte[] data = getRequestData(params, "utf-8").toString().getBytes();
                    URL url = new URL(baseUrl + YINGYONGBAOCHECK_URL);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setConnectTimeout(3000);
                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");
                    conn.setUseCaches(false);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    conn.setRequestProperty("Content-Length", String.valueOf(data.length));
                    OutputStream outputStream = conn.getOutputStream();
                    outputStream.write(data);
                    int response = conn.getResponseCode();
                    if (response == HttpURLConnection.HTTP_OK) {
                        InputStream inptStream = conn.getInputStream();
                        String result = dealResponseResult(inptStream);
                        Log.e(TAG, "content transNo: " + result);
                        JSONObject jobj = new JSONObject(result);
                        // A missing "result" field reads as 0 and counts as success.
                        int intResult = jobj.optInt("result");
                        if (intResult == 0) {
                            mHandler.sendEmptyMessage(MES_YINGYONGBAOCHECK_SUCCESS);
                        } else {
                            mHandler.sendEmptyMessage(MES_YINGYONGBAOCHECK_FAIL);
                        }
                    } else {
                        Log.e(TAG, "content no");
                        mHandler.sendEmptyMessage(MES_YINGYONGBAOCHECK_FAIL);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.v(TAG, "yingYongBaoCheck Exception");
                    mHandler.sendEmptyMessage(MES_YINGYONGBAOCHECK_FAIL);
                }
            }
        }.start();
    }

    /**
     * Stores the listener, then runs the blocking queryPay on a new thread so the caller returns
     * at once.
     */
    public void woQueryPay(final QueryPayBean queryPayBean, QueryBalanceListener listener) {
        this.mQueryBalanceListener = listener;
        new Thread() {
            public void run() {
                queryPay(queryPayBean);
            }
        }.start();
    }

    /**
     * Builds seven query parameters from the bean, signs them, appends the signature and sends a
     * GET. The three session fields go in a Cookie header rather than the signed query string.
     */
    private void queryPay(final QueryPayBean queryPayBean) {
        Log.v(TAG, "queryPay ");
        HashMap<String, String> params = new HashMap();
        params.put("appid", queryPayBean.appid);
        params.put("openid", queryPayBean.openid);
        params.put("openkey", queryPayBean.openkey);
        params.put("pf", queryPayBean.pf);
        params.put("pfkey", queryPayBean.pfkey);
        // ts is a long; the empty-string concatenation turns it into its decimal text.
        params.put("ts", "" + queryPayBean.ts);
        params.put("zoneid", queryPayBean.zoneid);
        Log.d("hlb", "xxxxxxx appid" + queryPayBean.appid);
        Log.d("hlb", "xxxxxxx openid" + queryPayBean.openid);
        Log.d("hlb", "xxxxxxx openkey" + queryPayBean.openkey);
        Log.d("hlb", "xxxxxxx pf" + queryPayBean.pf);
        Log.d("hlb", "xxxxxxx pfkey" + queryPayBean.pfkey);
        Log.d("hlb", "xxxxxxx ts" + queryPayBean.ts);
        Log.d("hlb", "xxxxxxx zoneid" + queryPayBean.zoneid);

        try {

            String appKey = Constants.APPKEY;
            // The signature covers method GET, the fixed path and the seven parameters, with
            // appKey plus "&" as the secret. The result is stored on the bean as well as in
            // params.
            queryPayBean.sig = SnsSigCheck.makeSig("GET", "/v3/r/mpay/get_balance_m", params, appKey + "&");
            // sig joins params only after makeSig returns, so the other seven parameters are all
            // it covers.
            params.put("sig", queryPayBean.sig);
            Log.v(TAG, "queryPay queryPayBean= " + queryPayBean);
            // The system property "ysdk.query_balance_url" overrides the endpoint when set;
            // otherwise Constants.QUERY_BALANCE_UEL is used, with the encoded parameters after
            // "?".
            String url = System.getProperty("ysdk.query_balance_url", Constants.QUERY_BALANCE_UEL) + "?" + getRequestData(params, "utf-8").toString();

            HashMap<String, String> cookieparams = new HashMap();

            cookieparams.put("session_id", queryPayBean.session_id);
            cookieparams.put("session_type", queryPayBean.session_type);
            cookieparams.put("org_loc", queryPayBean.org_loc);

            // Gives "key=value" pairs joined by ";" with no spaces and values URL-encoded, so
            // org_loc "/mpay/get_balance_m" is sent as "%2Fmpay%2Fget_balance_m".
            String cookie = getCookieData(cookieparams, "UTF-8").toString();

            URL homepage = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) homepage.openConnection();
            conn.setRequestMethod("GET");
            conn.addRequestProperty("Cookie", cookie);
            conn.setConnectTimeout(3000);
            //setConnectTimeout：设置连接主机超时（单位：毫秒）
            //setReadTimeout：设置从主机读取数据超时（单位：毫秒）
            conn.setReadTimeout(3000);
            conn.connect();

            // For HTTP error statuses getInputStream throws IOException, which the catch below
            // turns into a failure message.
            InputStream net = conn.getInputStream();
            String result = dealResponseResult(net);

            Log.v(TAG, "queryPay result= " + result);
            JSONObject queryBalanceObj = new JSONObject(result);
            // ret must be 0 for success; an absent "ret" also reads as 0.
            int ret = queryBalanceObj.optInt("ret");
            if (ret == 0) {
                // A missing save_amt is reported as a balance of 0 rather than a failure.
                int save_amt = queryBalanceObj.optInt("save_amt");
                Log.v(TAG, "queryPay save_amt= " + save_amt);
                Message message = mHandler.obtainMessage();
                message.what = MES_QUERYBALANCE_SUCCESS;
                // Autoboxed to Integer here; handleMessage casts it back.
                message.obj = save_amt;
                message.sendToTarget();
            } else {
                mHandler.sendEmptyMessage(MES_QUERYBALANCE_FAIL);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            Log.v(TAG, "queryPay MalformedURLException");
            mHandler.sendEmptyMessage(MES_QUERYBALANCE_FAIL);
        } catch (IOException e) {
            e.printStackTrace();
            Log.v(TAG, "queryPay IOException");
            mHandler.sendEmptyMessage(MES_QUERYBALANCE_FAIL);
        } catch (OpensnsException e) {
            e.printStackTrace();
            Log.e(TAG, "queryPay OpensnsException 1");
            mHandler.sendEmptyMessage(MES_QUERYBALANCE_FAIL);
        } catch (JSONException e) {
            e.printStackTrace();
            mHandler.sendEmptyMessage(MES_QUERYBALANCE_FAIL);
        }
    }

    /**
     * Joins the map as key=encodedValue pairs separated by "&", in the map's iteration order; keys
     * are not encoded. For example {"type":"a b"} gives "type=a+b". With an empty map,
     * deleteCharAt(-1) throws StringIndexOutOfBoundsException, which is caught and the empty
     * buffer returned.
     */
    public static StringBuffer getRequestData(Map<String, String> params, String encode) {
        StringBuffer stringBuffer = new StringBuffer();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                stringBuffer.append(entry.getKey())
                        .append("=")
                        .append(URLEncoder.encode(entry.getValue(), encode))
                        .append("&");
            }
            // Removes the "&" appended after the last pair.
            stringBuffer.deleteCharAt(stringBuffer.length() - 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stringBuffer;
    }

    /**
     * Works like getRequestData but separates pairs with ";", the form written into the Cookie
     * header. An empty map again yields an empty buffer via the caught exception.
     */
    public static StringBuffer getCookieData(Map<String, String> params, String encode) {
        StringBuffer stringBuffer = new StringBuffer();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                stringBuffer.append(entry.getKey())
                        .append("=")
                        .append(URLEncoder.encode(entry.getValue(), encode))
                        .append(";");
            }
            stringBuffer.deleteCharAt(stringBuffer.length() - 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stringBuffer;
    }

    /**
     * Encodes a single value as UTF-8 and returns null if that charset is reported unsupported.
     */
    private String uRLEncoder(String value) {
        String urlEncoderValue;
        try {
            urlEncoderValue = URLEncoder.encode(value, "UTF-8");
            return urlEncoderValue;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Hashes the platform-default bytes of str. BigInteger(1, bytes) treats the digest as
     * positive, so toString(16) has no sign but drops leading zeros. For example, a digest
     * starting with byte 0x0a gives 31 digits, and the loop prepends one "0".
     */
    private String md5(String str) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
            digest.update(str.getBytes());
            byte[] bytes = digest.digest();
            String md5str = new BigInteger(1, bytes).toString(16);//转为16进制字符串

            // 左侧补0到32位
            while (md5str.length() < 32)
                md5str = "0" + md5str;

            return md5str;
        } catch (NoSuchAlgorithmException e) {
            // Reaching this means the runtime has no MD5 provider, which is reported as an
            // unchecked exception rather than a null signature.
            throw new RuntimeException("没有md5这个算法！");
        }
    }

    /**
     * Reads the stream to end of data in 1 KB chunks and decodes the bytes with the platform
     * default charset. An IOException mid-read is swallowed and whatever arrived so far is
     * returned; the stream is not closed here.
     */
    public static String dealResponseResult(InputStream inputStream) {
        String resultData = null;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] data = new byte[1024];
        int len = 0;
        try {
            while ((len = inputStream.read(data)) != -1) {
                byteArrayOutputStream.write(data, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        resultData = new String(byteArrayOutputStream.toByteArray());
        return resultData;
    }
}
