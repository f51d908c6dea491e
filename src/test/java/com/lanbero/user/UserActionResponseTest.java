/*
 * Exercises the user actions against the UserCenterServer that startApp starts, sending each
 * action through the SDK bridge and running the main looper until replies arrive. The reply helper
 * insists on exactly one reply per request. sendCode asks the server for a login code and reads
 * back the code recorded for that number, which the SMS tests then submit as if typed. Login state
 * carries across calls within a test: the visitor login, user info, logout and the native visitor
 * login all resolve to the same user on this device. The dialog tests drive the latest shown
 * LoginDialog, and setSimState switches the one-key path by changing the shadowed SIM state.
 */
package com.lanbero.user;

import static com.selbeza.h5.AppTestSupport.await;
import static com.selbeza.h5.AppTestSupport.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.gamesdk.common.action.ActionCenter;
import com.lanbero.standin.UserCenterServer;
import com.lanbero.user.dialog.LoginDialog;
import com.selbeza.h5.AppTestSupport;
import com.selbeza.h5.app.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The user actions as ActionCenter dispatches them, against the user-center stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class UserActionResponseTest {
    /**
     * Kept from setUp because setSimState needs this activity's TelephonyManager.
     */
    private MainActivity activity;

    @Before
    public void setUp() {
        activity = AppTestSupport.startApp();
    }

    /**
     * Builds a map from alternating keys and values, so extra("a", 1, "b", 2) gives {a=1, b=2}; an
     * odd count throws ArrayIndexOutOfBoundsException at the last key, and a key that is not a
     * String throws ClassCastException.
     */
    private static Map<String, Object> extra(Object... pairs) {
        Map<String, Object> extra = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            extra.put((String) pairs[i], pairs[i + 1]);
        }
        return extra;
    }

    /** Sends the action, waits for its one reply and checks that it came under the caller's tag. */
    private static Action reply(String action, Map<String, Object> extra) {
        List<Action> replies = send(action, extra);
        // Replies arrive on the main looper after the HTTP round trip, so the looper runs until
        // the first one appears.
        await(() -> !replies.isEmpty());
        // Checked as soon as the first reply arrives: an extra reply already queued fails here,
        // but one arriving later would go unseen.
        assertEquals(1, replies.size());
        return replies.get(0);
    }

    private String sendCode(String mobile) {
        Action sent = reply("send_verify_code", extra("accountNum", mobile, "verifyCodeTp", "login"));
        assertEquals(0, sent.meta.errCode);
        // The code is taken from what the server recorded for this number, the way a user would
        // read it from the SMS.
        return UserCenterServer.codeSentTo(mobile);
    }

    private void setSimState(int state) {
        // The shadow makes the new state visible to any code that calls getSimState, including the
        // one-key login path.
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(state);
    }

    @Test
    public void userInfoAfterVisitorLoginAndLogout() {
        // Before any login, user info is refused synchronously with 10048, so no await is needed.
        List<Action> none = send("user-getuserinfo", null);
        assertEquals(10048, none.get(0).meta.errCode);
        assertEquals("user-getuserinfo", none.get(0).action);

        Action login = reply("user-visitorlogin", null);
        assertEquals(0, login.meta.errCode);
        Object userId = login.extra.get("userId");
        assertNotNull(userId);
        // The first visitor login on this device creates the user, so isNewUser is true.
        assertEquals(true, login.extra.get("isNewUser"));
        assertEquals(userId, reply("user-getuserinfo", null).extra.get("userId"));

        assertEquals(0, reply("user-logout", null).meta.errCode);
        // After logout the session is gone, and user info is refused again with the same code.
        assertEquals(10048, reply("user-getuserinfo", null).meta.errCode);

        // The native side's visitor login, and the same device again: the same user.
        List<Action> replies = new java.util.ArrayList<>();
        // Dispatched straight to the native responses under a fresh tag, so the reply lands in
        // this list and not in a send list.
        int tag = ActionCenter.getInstance().addCallback(replies::add);
        ActionCenter.getInstance().dispatchActionToNativeResponses(new Action("native-user-visitorlogin", tag, null));
        await(() -> !replies.isEmpty());
        assertEquals(userId, replies.get(0).extra.get("userId"));
        assertEquals(false, replies.get(0).extra.get("isNewUser"));
    }

    @Test
    public void tokenLoginAndRefusal() {
        Action visitor = reply("user-visitorlogin", null);
        // Logging in with the visitor's own token must resolve to the same userId.
        Action token = reply("user-tokenlogin", extra("token", visitor.extra.get("token")));
        assertEquals(visitor.extra.get("userId"), token.extra.get("userId"));

        // A token that the server never issued is refused with 10049.
        Action refused = reply("user-tokenlogin", extra("token", "not-a-token"));
        assertEquals(10049, refused.meta.errCode);
        assertEquals("登录已失效", refused.meta.errMsg);
    }

    @Test
    public void smsLogin() {
        String mobile = "13800000001";
        // A code that was never requested fails with 10031.
        Action wrong = reply("user-codelogin", extra("tp", "app-mobile", "mobile", mobile, "smsCode", "0000"));
        assertEquals(10031, wrong.meta.errCode);

        // sendCode runs while the extra map is being built, so the code is requested and read back
        // before this login is sent.
        Action login = reply("user-codelogin", extra("tp", "app-mobile", "mobile", mobile, "smsCode", sendCode(mobile)));
        assertEquals(mobile, login.extra.get("mobile"));

        // A second code is requested for this login, and the mobile-login action must resolve to
        // the same user as the code login.
        Action mobileLogin = reply("user-mobile-login", extra("mobile", mobile, "smsCode", sendCode(mobile)));
        assertEquals(login.extra.get("userId"), mobileLogin.extra.get("userId"));

        // A three-digit number is refused with 10011.
        assertEquals(10011, reply("send_verify_code", extra("accountNum", "123", "verifyCodeTp", "login")).meta.errCode);
    }

    @Test
    public void thirdPartySignIn() {
        assertNotNull(reply("qq_login", null).extra.get("userId"));
        Action wx = reply("wx-getcode", null);
        assertEquals("app-we", wx.extra.get("tp"));
        assertNotNull(wx.extra.get("code"));
        // A native code reply whose meta carries code 0 is a success as well.
        List<Action> replies = new java.util.ArrayList<>();
        // The tag from addCallback becomes the request's tag, so the reply reaches this list; it
        // is read without await, which means it is delivered synchronously.
        Action code = new Action("native-reply-wx-getcode", ActionCenter.getInstance().addCallback(replies::add), extra("code", "c1"));
        code.meta = new Action.Meta(0, null);
        ActionCenter.getInstance().dispatchActionToNativeResponses(code);
        assertEquals("c1", replies.get(0).extra.get("code"));
        assertNotNull(reply("start_onekey_auth", null).extra.get("userId"));

        Action h5 = reply("user_login_show_dialog_h5", extra("dialogType", "app-one-key-mobile"));
        assertEquals(0, h5.meta.errCode);
        assertEquals("app-one-key-mobile", h5.extra.get("tp"));

        // With the SIM absent, the one-key request is refused with 10029 under the page's action
        // name.
        setSimState(TelephonyManager.SIM_STATE_ABSENT);
        Action noSim = reply("start_onekey_auth", null);
        assertEquals(10029, noSim.meta.errCode);
        assertEquals("start_onekey_auth", noSim.action);
    }

    @Test
    public void onekeyFallsBackToSmsDialog() {
        setSimState(TelephonyManager.SIM_STATE_ABSENT);
        for (String show : new String[] {"user_login_show_dialog", "user_login_show_dialog_h5"}) {
            // With no SIM, the one-key dialog type opens the SMS screen instead and sends no
            // reply; the dialog shows the phone-number field.
            List<Action> replies = send(show, extra("dialogType", "app-one-key-mobile"));
            assertTrue(replies.isEmpty());
            LoginDialog dialog = (LoginDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertNotNull(dialog.findViewById(R.id.phoneNumEdit));
            // Dismissed so that only the dialog opened by the next action is showing.
            dialog.dismiss();
        }

        // With no dialog open, closing still answers with errCode 0.
        List<Action> closed = send("close_login_dialog", null);
        assertEquals(0, closed.get(0).meta.errCode);
    }

    @Test
    public void phoneBinding() {
        String mobile = "13800000002";
        // This action opens the dialog in binding mode, which shows in the login button's title;
        // its reply comes back under user_login_show_dialog_h5 with the typed number as
        // phoneNumber.
        List<Action> replies = send("binding_phone_dialog", extra("uniqueId", "u1"));
        LoginDialog dialog = (LoginDialog) ShadowDialog.getLatestDialog();
        assertEquals("绑定手机号", ((TextView) dialog.findViewById(R.id.loginBtn)).getText().toString());
        ((TextView) dialog.findViewById(R.id.phoneNumEdit)).setText(mobile);
        dialog.findViewById(R.id.sendSmsCode).performClick();
        // The code request goes to the server over HTTP, so the test waits until the server has
        // recorded a code for this number.
        await(() -> UserCenterServer.codeSentTo(mobile) != null);
        ((TextView) dialog.findViewById(R.id.smsCode)).setText(UserCenterServer.codeSentTo(mobile));
        dialog.findViewById(R.id.loginBtn).performClick();
        // Read at once after the click, because this binding answers directly with the number,
        // unlike the server-bound binding below.
        assertEquals("user_login_show_dialog_h5", replies.get(0).action);
        assertEquals(mobile, replies.get(0).extra.get("phoneNumber"));

        // Opened from a login request, the binding goes to the server through BindingPhoneApi.
        String other = "13800000003";
        List<Action> bound = send("user_login_show_dialog", extra("dialogType", "mobile-binding"));
        dialog = (LoginDialog) ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.phoneNumEdit)).setText(other);
        dialog.findViewById(R.id.sendSmsCode).performClick();
        await(() -> UserCenterServer.codeSentTo(other) != null);
        ((TextView) dialog.findViewById(R.id.smsCode)).setText(UserCenterServer.codeSentTo(other));
        dialog.findViewById(R.id.loginBtn).performClick();
        // This reply needs the server round trip, so it is awaited; on success the dialog closes.
        await(() -> !bound.isEmpty());
        assertEquals(0, bound.get(0).meta.errCode);
        assertTrue(!dialog.isShowing());
    }
}
