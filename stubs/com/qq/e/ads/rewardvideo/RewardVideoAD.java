package com.qq.e.ads.rewardvideo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.qq.e.comm.util.AdError;

/**
 * Stand-in for the ad SDK's reward video (stubs/). No ad is fetched or played: loadAD makes one
 * ready, with an expiry on the elapsedRealtime clock, and showAD plays it through at once. Every
 * callback is posted to the main looper, as the real SDK calls back later.
 */
public class RewardVideoAD {
    private static final String TAG = "RewardVideoAD";
    private static final long VALID_MS = 30 * 60 * 1000;
    public static final int ERROR_NOT_LOADED = 4014;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final RewardVideoADListener listener;
    private boolean loaded;
    private boolean shown;
    private long expireTimestamp;

    public RewardVideoAD(Context context, String appId, String posId, RewardVideoADListener listener) {
        Log.i(TAG, "new appId=" + appId + " posId=" + posId);
        this.listener = listener;
    }

    public void loadAD() {
        Log.i(TAG, "loadAD");
        handler.post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                shown = false;
                expireTimestamp = SystemClock.elapsedRealtime() + VALID_MS;
                listener.onADLoad();
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onVideoCached();
            }
        });
    }

    public void showAD() {
        Log.i(TAG, "showAD");
        if (!loaded || shown) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(new AdError(ERROR_NOT_LOADED, "no ad loaded"));
                }
            });
            return;
        }
        shown = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onADShow();
                listener.onADExpose();
                listener.onReward();
                listener.onVideoComplete();
                listener.onADClose();
            }
        });
    }

    public boolean hasShown() {
        return shown;
    }

    public long getExpireTimestamp() {
        return expireTimestamp;
    }
}
