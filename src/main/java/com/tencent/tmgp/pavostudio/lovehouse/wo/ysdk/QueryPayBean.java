/*
 * Carries what queryPay needs for a balance query. session_id, session_type and org_loc go into
 * the Cookie header, the other fields into the signed query string, and queryPay fills sig after
 * signing.
 */
package com.tencent.tmgp.pavostudio.lovehouse.wo.ysdk;

public class QueryPayBean {
    public String session_id = "hy_gameid";
    public String session_type = "st_dummy";
    public String org_loc = "/mpay/get_balance_m";

    public String openid;
    public String openkey;
    public String appid = "YOUR_OFFER_ID";
    /**
     * Sent as its decimal text and included in the signed parameters.
     */
    public long ts;
    public String pf;
    public String pfkey;
    public String zoneid = "1";
    /**
     * Stays null until queryPay stores the makeSig result here.
     */
    public String sig;

    @Override
    public String toString() {
        return "QueryPayBean{" +
                "session_id='" + session_id + '\'' +
                ", session_type='" + session_type + '\'' +
                ", org_loc='" + org_loc + '\'' +
                ", openid='" + openid + '\'' +
                ", openkey='" + openkey + '\'' +
                ", appid='" + appid + '\'' +
                ", ts=" + ts +
                ", pf='" + pf + '\'' +
                ", pfkey='" + pfkey + '\'' +
                ", zoneid='" + zoneid + '\'' +
                ", sig='" + sig + '\'' +
                '}';
    }
}
