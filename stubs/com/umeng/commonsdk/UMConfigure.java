/*
 * Stand-in for the Umeng analytics SDK, which no registry serves: pre-init only notes the call.
 */
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public class UMConfigure {
    /**
     * Only logs the channel and ignores context and appKey, unlike the Umeng SDK, which uses them
     * to pre-initialize itself.
     */
    public static void preInit(Context context, String appKey, String channel) {
        Log.d("UMConfigure", "preInit " + channel);
    }
}
