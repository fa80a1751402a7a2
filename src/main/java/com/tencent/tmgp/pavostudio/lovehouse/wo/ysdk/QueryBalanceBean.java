/*
 * Holds a balance reply's ret status and save_amt amount, both printable through toString.
 */
package com.tencent.tmgp.pavostudio.lovehouse.wo.ysdk;

public class QueryBalanceBean {
    public int ret;
    public int save_amt;

    @Override
    public String toString() {
        return "QueryBalanceBean{" +
                "ret=" + ret +
                ", save_amt=" + save_amt +
                '}';
    }
}
