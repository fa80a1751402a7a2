/*
 * Holds fixed identifiers, keys and balance-query endpoints in production and test pairs.
 * HttpUtil.queryPay reads APPKEY for signing and QUERY_BALANCE_UEL as the default request URL.
 */
package com.tencent.tmgp.pavostudio.lovehouse.wo.ysdk;

public class Constants {

    public static final String AD_APPID = "YOUR_AD_APP_ID";
    public static final String AD_POSID = "YOUR_AD_POS_ID";

    public static final String OFFERID = "YOUR_OFFER_ID";

    // 正式
    public static final String ON_LINE_APPKEY = "YOUR_APP_KEY";
    public static final String ONLINE_QUERY_BALANCE_UEL = "https://ysdk.qq.com/mpay/get_balance_m";

    // 测试
    public static final String TEST_APPKEY = "YOUR_TEST_APP_KEY";
    public static final String TEST_QUERY_BALANCE_UEL = "https://ysdktest.qq.com/mpay/get_balance_m";

    /**
     * APPKEY and QUERY_BALANCE_UEL pick the production pair; switching to test means changing both
     * together.
     */
    public static final String APPKEY = ON_LINE_APPKEY;

    public static final String QUERY_BALANCE_UEL = ONLINE_QUERY_BALANCE_UEL;
}
