package com.tencent.ysdk.module.pay;

/** Stand-in for YSDK's goods description (stubs/). */
public class PayItem {
    public String id;
    public String name;
    public String desc;
    public int price;
    public int num;

    @Override
    public String toString() {
        return "PayItem{id='" + id + "', name='" + name + "', desc='" + desc + "', price=" + price + ", num=" + num + "}";
    }
}
