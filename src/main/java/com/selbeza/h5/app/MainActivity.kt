/*
 * Hosts the game page and bridges it to the SDK. The page's calls arrive through JsOperation, and
 * login and logout results go back as JavaScript calls loaded into the same WebView.
 */
package com.selbeza.h5.app

import android.app.Activity
import android.os.Bundle
import com.lanbero.gamesdk.SDKBridge
import com.lanbero.gamesdk.common.AppSDK
import com.lanbero.gamesdk.common.utils.Utils
import com.lanbero.standin.NativeActionResponse
import com.selbeza.h5.jsop.JsOperation
import com.tencent.smtt.sdk.WebView

/**
 * Shows the game page in an X5 WebView and answers the page through JsOperation.
 */
class MainActivity : Activity() {
    lateinit var webView: WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs first because gameUrl below comes from the settings that init reads, and the SDK
        // needs the activity before any request.
        AppSDK.getInstance().init(this)
        NativeActionResponse.getInstance().registerAction()
        webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        // Registered before loadUrl so the page finds the interface under JS_INTERFACE from its
        // first script.
        webView.addJavascriptInterface(JsOperation(this, webView), JS_INTERFACE)
        setContentView(webView)
        webView.loadUrl(AppSDK.getInstance().appSDKConfig.gameUrl)
    }

    /** Opens the login dialog; the page gets the user, or the error code. */
    fun requestLogin() {
        SDKBridge.sendAction("user_login_show_dialog", HashMap()) { response ->
            val call = if (response.meta.errCode == 0) {
                "wxAuthSuccess(" + Utils.objectToJson(response.extra) + ")"
            } else {
                "wxAuthFail(" + response.meta.errCode + ")"
            }
            // The reply may arrive on any thread, and the WebView may only be touched on the UI
            // thread.
            runOnUiThread { webView.loadUrl("javascript:$call") }
        }
    }

    fun logout() {
        SDKBridge.sendAction("user-logout", HashMap()) {
            // The reply's content is not checked, so any answer triggers wxLogoutSuccess.
            runOnUiThread { webView.loadUrl("javascript:wxLogoutSuccess()") }
        }
    }

    fun setTitleText(text: String) {
        title = text
    }

    fun refreshWebView() {
        webView.reload()
    }

    companion object {
        const val JS_INTERFACE = "jsOperation"
    }
}
