package com.tencent.ysdk.module.pay;

/** Stand-in for YSDK's purchase result (stubs/): ret 0 gives the outcome in payState, else in flag. */
public class PayRet {
    public int ret;
    public int payState;
    public int flag;
    public int realSaveNum;
    public int payChannel;
    public int provideState;
    public String extendInfo;

    @Override
    public String toString() {
        return "PayRet{ret=" + ret + ", payState=" + payState + ", flag=" + flag + ", realSaveNum=" + realSaveNum
                + ", payChannel=" + payChannel + ", provideState=" + provideState + ", extendInfo='" + extendInfo + "'}";
    }
}
