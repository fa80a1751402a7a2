package com.you9.cps;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the CPS SDK's helper (stubs/): it keeps what it is started and told with, and logs it.
 */
public class CPSHelper {
    private static final String TAG = "CPSHelper";
    private static final CPSHelper INSTANCE = new CPSHelper();

    public String orientation;
    public Activity activity;
    public String appId;
    public String unityObject;
    public String userId;
    public String serviceId;
    public String userName;

    public static CPSHelper getInstance() {
        return INSTANCE;
    }

    public void Start(String orientation, Activity activity, String appId, String unityObject) {
        this.orientation = orientation;
        this.activity = activity;
        this.appId = appId;
        this.unityObject = unityObject;
        Log.i(TAG, "Start orientation=" + orientation + " appId=" + appId + " unityObj=" + unityObject);
    }

    public void SetCurrentUserInfo(String userId, String serviceId, String userName) {
        this.userId = userId;
        this.serviceId = serviceId;
        this.userName = userName;
        Log.i(TAG, "SetCurrentUserInfo userId=" + userId + " serviceId=" + serviceId + " userName=" + userName);
    }
}
