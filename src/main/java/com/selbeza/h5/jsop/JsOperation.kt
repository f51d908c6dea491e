/*
 * Connects a web page shown in a Tencent WebView to the hosting activity and the game SDK. Page
 * scripts call the annotated methods to start login or logout, change the title, pay through
 * WeChat or Alipay, and share a link to WeChat. Results go back to the page by loading
 * "javascript:" URLs that call page functions such as wxPaySuccess, aliPaySuccess and
 * shareComplete. Payment callbacks turn SDK error codes into the few result codes in the companion
 * object, and activity work is posted to the UI thread through the activity.
 */
package com.selbeza.h5.jsop

import android.os.Build
import android.webkit.JavascriptInterface

import com.selbeza.h5.app.MainActivity
import com.lanbero.gamesdk.SDKBridge
import com.lanbero.gamesdk.common.logs.Log
import com.lanbero.gamesdk.common.utils.Utils
import com.tencent.smtt.sdk.WebView

/**
 * Both references are nullable: some paths skip work when they are null, while others force them
 * with !! and throw instead.
 */
class JsOperation(private var context: MainActivity?, private var webView: WebView?) {

    @JavascriptInterface
    fun wxAuth() {
        Log.e(TAG, "wxAuth")
        context?.requestLogin()
    }

    @JavascriptInterface
    fun wxLogout() {
        Log.e(TAG, "wxLogout")
        context?.logout()
    }

    @JavascriptInterface
    fun setTitle(title: String) {
        // JavascriptInterface calls arrive on a WebView background thread, so the title change is
        // posted to the UI thread; the !! throws if no activity is attached.
        context!!.runOnUiThread {
            context?.setTitleText(title)
        }

        Log.e(TAG, "setTitle:$title")
    }

    /**
     * Not annotated, so the page cannot call it; it is reached only from the wechatUrlShare
     * callback.
     */
    fun shareComplete(shareMethod: String) {
        android.util.Log.e(TAG, "shareComplete")

        webView?.let {
            // Escape the value so it stays inside the JS string literal
            val escaped = shareMethod
                .replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\n", "\\n")
                .replace("\r", "\\r")
            // Example: a share result of it's is sent as javascript:shareComplete('it\'s'), so the
            // quote cannot end the string early.
            it.loadUrl(String.format("javascript:shareComplete('%s')", escaped))
        }
    }

    @JavascriptInterface
    fun setShare(wxSession: String?, wxTimeline: String?, qq: String?, qZone: String?) {
        Log.e(TAG, "setShare")
    }

    @JavascriptInterface
    fun setShareContent(
        title: String?,
        text: String?,
        wxSession: String?,
        wxTimeline: String?,
        qq: String?,
        qZone: String?,
        image: String?
    ) {
        Log.e(TAG, "setShareContent")
    }

    @JavascriptInterface
    fun wxPay(
        partnerId: String?,
        prepayId: String?,
        nonceStr: String?,
        timestamp: String?,
        pack: String?,
        sign: String?
    ) {
        // The six WeChat payment fields are passed on unchanged; the lambda runs when the SDK
        // reports a result.
        SDKBridge.wxPay(
            partnerId,
            prepayId,
            nonceStr,
            timestamp,
            pack,
            sign
        ) { response ->
            Log.d(TAG, "onActionCallback")
            Log.d(TAG, "JsonData=" + Utils.objectToJson(response))
            response?.run {
                val errCode = meta?.errCode
                // A response with no error code counts as a failure, so the page receives -1.
                if (errCode == null) {
                    context!!.runOnUiThread {
                        webView!!.loadUrl("javascript:wxPaySuccess($PAY_ERR_CODE_FAIL)")
                    }
                    // Leaves the lambda so the failure call at its end is not run a second time.
                    return@wxPay
                }
                // Maps 0 to 0, 10083 to -10 and 10084 to -2; every other code gives -1. For
                // example, errCode 10084 loads javascript:wxPaySuccess(-2).
                when (errCode) {
                    0 ->//成功.
                        context!!.runOnUiThread {
                            webView!!.loadUrl("javascript:wxPaySuccess($PAY_ERR_CODE_SUCCESS)")
                        }
                    10083 -> //重复调起.
                        context!!.runOnUiThread {
                            webView!!.loadUrl("javascript:wxPaySuccess($PAY_ERR_REPEAT_CALL)")
                        }

                    10084 -> //取消.
                        context!!.runOnUiThread {
                            webView!!.loadUrl("javascript:wxPaySuccess($PAY_ERR_CODE_CANCEL)")
                        }

                    10009, 10011, 10013, 10085 -> //屏蔽了10009,10011,10013,10085错误,返回-1.
                        context!!.runOnUiThread {
                            webView!!.loadUrl("javascript:wxPaySuccess($PAY_ERR_CODE_FAIL)")
                        }

                    else -> {
                        android.util.Log.d(TAG, "ErrCode:" + meta.errCode)
                        context!!.runOnUiThread {
                            webView!!.loadUrl("javascript:wxPaySuccess($PAY_ERR_CODE_FAIL)")
                        }
                    }
                }

                return@wxPay
            }
            // Runs only when the SDK passes a null response.
            context!!.runOnUiThread {
                webView!!.loadUrl("javascript:wxPaySuccess($PAY_ERR_CODE_FAIL)")
            }
        }
    }

    @JavascriptInterface
    fun aliPay(bodyString: String?) {
        SDKBridge.aliPay(bodyString) { response ->
            Log.d(TAG, "aliPay callback")
            // Unlike wxPay, the response is used without a null check.
            response.run {
                if (meta != null) {
                    // Maps 0 to 0, 10083 to -10 and 10074 to -2, and all other codes to -1. The
                    // cancel code here differs from the 10084 used for WeChat.
                    when (meta.errCode) {
                        0 -> {
                            Log.d(TAG, "aliPay callback Success")
                            context!!.runOnUiThread {
                                webView!!.loadUrl("javascript:aliPaySuccess($PAY_ERR_CODE_SUCCESS)")
                            }
                        }

                        10083 -> {
                            Log.d(TAG, "aliPay repeat call")
                            context!!.runOnUiThread {
                                webView!!.loadUrl("javascript:aliPaySuccess($PAY_ERR_REPEAT_CALL)")
                            }
                        }

                        10074 -> {
                            Log.d(TAG, "aliPay callback cancel")
                            context!!.runOnUiThread {
                                webView!!.loadUrl("javascript:aliPaySuccess($PAY_ERR_CODE_CANCEL)")
                            }
                        }

                        else -> {
                            Log.d(TAG, "aliPay callback fail " + meta.errCode)
                            context!!.runOnUiThread {
                                webView!!.loadUrl("javascript:aliPaySuccess($PAY_ERR_CODE_FAIL)")
                            }
                        }
                    }
                } else {
                    Log.d(TAG, "aliPay callback error")
                    context!!.runOnUiThread {
                        webView!!.loadUrl("javascript:aliPaySuccess($PAY_ERR_CODE_FAIL)")
                    }
                }
            }
        }
    }

    /**
     * Built from the OS release string, e.g. "Android/13" on a device whose release is 13.
     */
    @get:JavascriptInterface
    val platform: String
        get() = "Android/" + Build.VERSION.RELEASE

    @get:JavascriptInterface
    val version: String
        get() = "1.0.1"

    @JavascriptInterface
    fun refresh() {
        context?.refreshWebView()
    }

    @JavascriptInterface
    fun wechatUrlShare(url:String?,from: String?, title: String?, desc: String?, imgPath: String?,scene: Int) {
        SDKBridge.wechatUrlShare(url,from,title,desc,imgPath, scene) { response ->
            Log.d(TAG, "wechatUrlShare")
            response.run {
                // A null error message counts as success; any other message is passed to the page
                // as the shareComplete argument, after escaping.
                if (meta.errMsg == null) {
                    shareComplete("success")
                } else {
                    shareComplete(meta.errMsg)
                }
            }
        }
    }

    /**
     * Result codes the page receives. They are kept apart from the SDK's own error codes, which
     * the payment callbacks translate into these values.
     */
    companion object {
        const val TAG = "JsOperation"

        //支付成功态返回
        const val PAY_ERR_CODE_SUCCESS = 0

        //支付失败
        const val PAY_ERR_CODE_FAIL = -1

        //用户取消
        const val PAY_ERR_CODE_CANCEL = -2

        //支付重复调起
        const val PAY_ERR_REPEAT_CALL = -10
    }
}
