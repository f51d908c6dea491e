/*
 * Shared setup for the Robolectric tests. startApp creates MainActivity through its full lifecycle
 * and starts UserCenterServer on the host named in the SDK config. send pushes an action through
 * SDKBridge with a list that collects its replies, and await runs the main looper in 10 ms steps
 * until a condition holds.
 */
package com.selbeza.h5;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lanbero.gamesdk.SDKBridge;
import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.standin.UserCenterServer;
import com.selbeza.h5.app.MainActivity;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Starts the app as Android would, with the user-center stand-in listening, and waits for replies.
 */
public class AppTestSupport {
    public static MainActivity startApp() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        UserCenterServer.start(AppSDK.getInstance().getAppSDKConfig().userCenterHost);
        return activity;
    }

    /** Runs the main looper until the condition holds: HTTP replies come back on it. */
    public static void await(BooleanSupplier condition) {
        // Gives up after ten seconds of wall-clock time and then fails with "timed out"; each pass
        // advances the looper's clock by 10 ms.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Sends the action as the app does and returns the list that its replies go into. */
    public static List<Action> send(String action, Map<String, Object> extra) {
        List<Action> replies = new ArrayList<>();
        SDKBridge.sendAction(action, extra == null ? new HashMap<>() : extra, replies::add);
        return replies;
    }
}
