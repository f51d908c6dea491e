/*
 * Pre-initializes Umeng analytics when the process starts, then starts setting up the X5 browser
 * core and asks whether that core needs downloading.
 */
package com.lanbero.gamesdk

import androidx.multidex.MultiDexApplication
import com.tencent.smtt.sdk.QbSdk
import com.tencent.smtt.sdk.TbsDownloader
import com.umeng.commonsdk.UMConfigure

class GameApplication :MultiDexApplication() {
    override fun onCreate() {
        super.onCreate()
        // Both callback methods ignore the X5 init results, so nothing here waits for or reacts to
        // the core finishing.
        val x5Callback: QbSdk.PreInitCallback = object : QbSdk.PreInitCallback {
            override fun onCoreInitFinished() {
            }

            override fun onViewInitFinished(isX5Core: Boolean) {
            }
        }
        UMConfigure.preInit(applicationContext, "YOUR_UMENG_APP_KEY", "dyfxr")
        QbSdk.initX5Environment(applicationContext, x5Callback)
        TbsDownloader.needDownload(applicationContext, false)
    }
}
