package com.tencent.ysdk.module.user;

import com.tencent.ysdk.framework.common.ePlatform;

/** Stand-in for YSDK's login record (stubs/): flag 0 while a user is signed in. */
public class UserLoginRet {
    public int flag;
    public ePlatform platform;
    public String open_id;
    public String pf;
    public String pf_key;
    public String pay_token;

    public String getPayToken() {
        return pay_token;
    }

    @Override
    public String toString() {
        return "UserLoginRet{flag=" + flag + ", platform=" + platform + ", open_id='" + open_id + "', pf='" + pf + "'}";
    }
}
