/*
 * Mutable holder for one purchase: product price, name, description and number, the channel, user
 * and order id, and the server base URL. Its toString prints every field for logging.
 */
package com.tencent.tmgp.pavostudio.lovehouse.wo.ysdk;

public class PayBean {
    public int productPrice;

    public String productDesc;

    public String productName;

    public String channel;

    public String user;

    public String productNo;

    public String cp_order_id;

    public String baseUrl;

    @Override
    public String toString() {
        return "PayBean{" +
                "productPrice=" + productPrice +
                ", productDesc='" + productDesc + '\'' +
                ", productName='" + productName + '\'' +
                ", channel='" + channel + '\'' +
                ", user='" + user + '\'' +
                ", productNo='" + productNo + '\'' +
                ", cp_order_id='" + cp_order_id + '\'' +
                ", baseUrl='" + baseUrl + '\'' +
                '}';
    }
}
