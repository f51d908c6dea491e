/*
 * Calls the JsOperation object that MainActivity registers on its WebView, as the page would, and
 * reads the shadow WebView's last loaded URL to see what was sent back. The pay tests set
 * NativeActionResponse's static results before each call, and tearDown restores the defaults.
 * Login goes through the server and is awaited, while pay, logout and share answers are read right
 * after the call.
 */
package com.selbeza.h5.app;

import static com.selbeza.h5.AppTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.webkit.WebView;

import com.lanbero.gamesdk.GameApplication;
import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.beans.UserInfo;
import com.lanbero.gamesdk.common.utils.Utils;
import com.lanbero.standin.NativeActionResponse;
import com.selbeza.h5.AppTestSupport;
import com.selbeza.h5.jsop.JsOperation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The page's calls, made on the JS interface object that MainActivity's WebView holds; what the
 * page is sent back is the javascript: url loaded last.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;
    private ShadowWebView webView;
    private JsOperation page;

    @Before
    public void setUp() {
        activity = AppTestSupport.startApp();
        // The WebView is reached through getView, and the interface object is fetched under the
        // name that MainActivity registers it with.
        webView = shadowOf((WebView) activity.webView.getView());
        page = (JsOperation) webView.getJavascriptInterface(MainActivity.JS_INTERFACE);
    }

    @After
    public void tearDown() {
        // Restores the values these statics are declared with, so that a test that changes them
        // does not affect the next one.
        NativeActionResponse.wxPayResult = 10084;
        NativeActionResponse.aliPayResult = 10074;
    }

    /** The README's start command runs this: it prints what the screen holds. */
    @Test
    public void start() {
        System.out.println("application: " + activity.getApplication().getClass().getName());
        System.out.println("title: " + activity.getTitle());
        System.out.println("page loaded: " + webView.getLastLoadedUrl());
        System.out.println("JS interface: " + MainActivity.JS_INTERFACE + " -> " + page.getClass().getName());
        assertTrue(activity.getApplication() instanceof GameApplication);
        assertEquals(AppSDK.getInstance().getAppSDKConfig().gameUrl, webView.getLastLoadedUrl());
        assertEquals("H5 Game", activity.getTitle());
    }

    @Test
    public void loginAndLogoutReachThePage() {
        page.wxAuth();
        await(() -> webView.getLastLoadedUrl().startsWith("javascript:wxAuthSuccess("));
        // The user stored under userinfo must match the userId sent in the page's callback JSON.
        UserInfo user = Utils.getObjectByKey("userinfo", UserInfo.class);
        assertTrue(webView.getLastLoadedUrl().contains("\"userId\":\"" + user.userId + "\""));

        page.wxLogout();
        assertEquals("javascript:wxLogoutSuccess()", webView.getLastLoadedUrl());
        // Logout removes the stored user, so the lookup gives null.
        assertNull(Utils.getObjectByKey("userinfo", UserInfo.class));
    }

    @Test
    public void titleRefreshAndGetters() {
        page.setTitle("第二关");
        assertEquals("第二关", activity.getTitle());
        page.refresh();
        assertEquals(1, webView.getReloadInvocations());
        // The platform string is Android/ followed by the OS release of the SDK that Robolectric
        // runs.
        assertEquals("Android/" + Build.VERSION.RELEASE, page.getPlatform());
        assertEquals("1.0.1", page.getVersion());
    }

    @Test
    public void wxPayCodesReachThePage() {
        // Each pair is a native pay result and the number the page receives: 10084 gives -2, 0
        // gives 0, 10083 gives -10, and 10085 and 10001 both give -1.
        int[][] codes = {{10084, -2}, {0, 0}, {10083, -10}, {10085, -1}, {10001, -1}};
        for (int[] code : codes) {
            NativeActionResponse.wxPayResult = code[0];
            page.wxPay("p", "prepay", "nonce", "1700000000", "Sign=WXPay", "sign");
            assertEquals("javascript:wxPaySuccess(" + code[1] + ")", webView.getLastLoadedUrl());
        }
    }

    @Test
    public void aliPayCodesReachThePage() {
        // For Alipay, 10074 gives -2, 0 gives 0, 10083 gives -10 and 10001 gives -1.
        int[][] codes = {{10074, -2}, {0, 0}, {10083, -10}, {10001, -1}};
        for (int[] code : codes) {
            NativeActionResponse.aliPayResult = code[0];
            page.aliPay("body");
            assertEquals("javascript:aliPaySuccess(" + code[1] + ")", webView.getLastLoadedUrl());
        }
    }

    @Test
    public void wechatUrlShareAndShareSetup() {
        // The share is answered synchronously, so the success callback is already the last URL
        // right after the call.
        page.wechatUrlShare("https://example.com/s", "game", "title", "desc", "/tmp/a.png", 0);
        assertEquals("javascript:shareComplete('success')", webView.getLastLoadedUrl());

        page.setShare("s", "t", "q", "z");
        page.setShareContent("title", "text", "s", "t", "q", "z", "image");
        List<String> logged = new ArrayList<>();
        // setShare and setShareContent are checked only through their log lines under
        // JsOperation.TAG.
        ShadowLog.getLogsForTag(JsOperation.TAG).forEach(log -> logged.add(log.msg));
        assertTrue(logged.containsAll(Arrays.asList("setShare", "setShareContent")));
    }
}
