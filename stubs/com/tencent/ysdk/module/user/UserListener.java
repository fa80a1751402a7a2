package com.tencent.ysdk.module.user;

/** Stand-in for YSDK's user callbacks (stubs/). */
public interface UserListener {
    void OnLoginNotify(UserLoginRet userLoginRet);

    void OnWakeupNotify(WakeupRet wakeupRet);

    void OnRelationNotify(UserRelationRet userRelationRet);
}
