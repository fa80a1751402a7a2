package com.tencent.ysdk.framework.common;

/** Stand-in for YSDK's login platforms (stubs/): only the guest login is used. */
public enum ePlatform {
    Guest
}
