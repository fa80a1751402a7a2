package com.talririo.lovehouse;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tencent.tmgp.pavostudio.lovehouse.wo.ysdk.HttpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.Duration;

/**
 * The start. Robolectric plays Android, which launches the activity, and this class plays the
 * game's Unity scripts, which call its public methods by name. The calls come from the system
 * property "calls": ';' between calls, a space between a method's name and its arguments, e.g.
 * {@code mvn -q test -Dtest=Launch -Dcalls="init tencent; YsdkLogin"}.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        ActivityController<UnityPlayerActivity> controller =
                Robolectric.buildActivity(UnityPlayerActivity.class).create().start().resume();
        settle();
        for (String call : System.getProperty("calls", "").split(";")) {
            String[] words = call.trim().split("\\s+");
            if (words[0].isEmpty())
                continue;
            Method method = null;
            for (Method candidate : UnityPlayerActivity.class.getMethods()) {
                if (candidate.getName().equals(words[0]) && candidate.getParameterCount() == words.length - 1)
                    method = candidate;
            }
            if (method == null)
                throw new IllegalArgumentException("no public method " + words[0] + " with " + (words.length - 1) + " arguments");
            Object[] args = new Object[words.length - 1];
            for (int i = 0; i < args.length; i++) {
                Class<?> type = method.getParameterTypes()[i];
                String word = words[i + 1];
                args[i] = type == int.class ? Integer.valueOf(word) : type == boolean.class ? Boolean.valueOf(word) : word;
            }
            Object result = method.invoke(controller.get(), args);
            settle();
            System.out.println("== " + call.trim() + " returned " + result + "; latest toast: " + ShadowToast.getTextOfLatestToast());
        }
        controller.pause().stop().destroy();
    }

    /** Runs the main looper, its delayed messages too, and waits for HttpUtil's requests until all are done. */
    static void settle() throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        while (true) {
            while (requestRunning())
                Thread.sleep(10);
            if (looper.getNextScheduledTaskTime().equals(Duration.ZERO))
                return;
            looper.runOneTask();
        }
    }

    static boolean requestRunning() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.isAlive() && thread.getClass().getName().startsWith(HttpUtil.class.getName()))
                return true;
        }
        return false;
    }
}
