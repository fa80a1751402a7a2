package com.tencent.ysdk.module.user;

/** Stand-in for YSDK's relation result (stubs/); the activity only logs that it came. */
public class UserRelationRet {
}
