package com.tencent.ysdk.module.user;

/** Stand-in for YSDK's wake-up result (stubs/); the activity only logs that it came. */
public class WakeupRet {
}
