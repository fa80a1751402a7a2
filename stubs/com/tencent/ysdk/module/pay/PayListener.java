package com.tencent.ysdk.module.pay;

/** Stand-in for YSDK's purchase callback (stubs/). */
public interface PayListener {
    void OnPayNotify(PayRet payRet);
}
