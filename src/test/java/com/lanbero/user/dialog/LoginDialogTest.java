/*
 * Opens LoginDialog through the show-dialog actions and drives it by setting text and clicking
 * views. The tests check toasts, the send-code countdown, the agreement gate, the other-login
 * strip and back-key handling. show puts the reply list for each request into the shared replies
 * slot, so a test can await it after clicking. Server-backed logins answer on the main looper and
 * are awaited, while button paths that answer in the H5 flow are read at once. Started pages are
 * read from the activity's shadow, and SMS codes are read back from UserCenterServer.
 */
package com.lanbero.user.dialog;

import static com.selbeza.h5.AppTestSupport.await;
import static com.selbeza.h5.AppTestSupport.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.WebBrowser;
import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.gamesdk.common.action.ActionCenter;
import com.lanbero.gamesdk.common.utils.AgreementDialog;
import com.lanbero.standin.UserCenterServer;
import com.lanbero.user.R;
import com.selbeza.h5.AppTestSupport;
import com.selbeza.h5.app.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The login dialog's screens, opened by the show-dialog actions as the page sends them.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginDialogTest {
    private MainActivity activity;

    @Before
    public void setUp() {
        activity = AppTestSupport.startApp();
    }

    /**
     * The reply list goes out through the array slot because the method already returns the
     * dialog; agree is sent as agreeProtocol, and with false the login button first opens the
     * agreement dialog.
     */
    private static LoginDialog show(List<Action>[] replies, String action, String dialogType, boolean agree) {
        Map<String, Object> extra = new HashMap<>();
        extra.put("dialogType", dialogType);
        extra.put("agreeProtocol", agree);
        replies[0] = send(action, extra);
        // Relies on the send opening the dialog synchronously, so that it is the latest dialog at
        // this point.
        LoginDialog dialog = (LoginDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static void type(LoginDialog dialog, int id, String text) {
        ((TextView) dialog.findViewById(id)).setText(text);
    }

    /**
     * One slot, so that show can hand each test its reply list; the unchecked cast covers the
     * generic array creation.
     */
    @SuppressWarnings("unchecked")
    private final List<Action>[] replies = new List[1];

    @Test
    public void smsLoginWithCountdown() {
        String mobile = "13900000001";
        LoginDialog dialog = show(replies, "user_login_show_dialog", "app-mobile", true);
        TextView sendSmsCode = dialog.findViewById(R.id.sendSmsCode);
        // Starts disabled while the number is empty and becomes enabled once a valid number is
        // typed.
        assertFalse(sendSmsCode.isEnabled());

        // An eleven-character input that fails the number check brings up a toast and does not
        // start the countdown.
        type(dialog, R.id.phoneNumEdit, "2390000000x");
        sendSmsCode.performClick();
        await(() -> "请输入正确的手机号码".equals(ShadowToast.getTextOfLatestToast()));

        type(dialog, R.id.phoneNumEdit, mobile);
        assertTrue(sendSmsCode.isEnabled());
        sendSmsCode.performClick();
        // After a successful request the button counts down the remaining seconds, starting at 59
        // as the looper advances.
        await(() -> "59秒".equals(sendSmsCode.getText().toString()));

        // A three-digit code is refused with a toast, and no reply is sent.
        type(dialog, R.id.smsCode, "123");
        dialog.findViewById(R.id.loginBtn).performClick();
        await(() -> "验证码位数错误".equals(ShadowToast.getTextOfLatestToast()));

        // The code the server recorded for this number completes the login; the reply carries the
        // mobile number and the dialog closes.
        type(dialog, R.id.smsCode, UserCenterServer.codeSentTo(mobile));
        dialog.findViewById(R.id.loginBtn).performClick();
        await(() -> !replies[0].isEmpty());
        assertEquals(mobile, replies[0].get(0).extra.get("mobile"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void agreementGateAndPages() {
        // Agreement has not been given yet, so the login button opens AgreementDialog and sends
        // nothing.
        LoginDialog dialog = show(replies, "user_login_show_dialog", "app-visitor", false);
        View loginBtn = dialog.findViewById(R.id.loginBtn);
        loginBtn.performClick();
        AgreementDialog agreement = (AgreementDialog) ShadowDialog.getLatestDialog();
        assertTrue(agreement.isShowing());
        assertTrue(replies[0].isEmpty());
        // Agreeing closes the agreement dialog and records the choice in the login config, so the
        // next login click goes through.
        agreement.findViewById(R.id.Agree).performClick();
        assertFalse(agreement.isShowing());
        assertTrue(AppSDK.getInstance().getLoginConfig().isAgreeChecked());

        // Each agreement link starts WebBrowser with the configured page in the url extra;
        // getNextStartedActivity consumes the intent, so the second call sees the privacy page.
        dialog.findViewById(R.id.userAgreement).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebBrowser.class.getName(), page.getComponent().getClassName());
        assertEquals(AppSDK.getInstance().getLoginConfig().getUserAgreementUrl(), page.getStringExtra("url"));
        dialog.findViewById(R.id.privacyAgreement).performClick();
        assertEquals(AppSDK.getInstance().getLoginConfig().getPrivacyAgreementUrl(),
                shadowOf(activity).getNextStartedActivity().getStringExtra("url"));

        // The same button now completes the visitor login and answers under the original action.
        loginBtn.performClick();
        await(() -> !replies[0].isEmpty());
        assertEquals(0, replies[0].get(0).meta.errCode);
        assertEquals("user_login_show_dialog", replies[0].get(0).action);
    }

    @Test
    public void otherLoginStrip() {
        LoginDialog dialog = show(replies, "user_login_show_dialog", "app-qq", true);
        View[] items = {dialog.findViewById(R.id.item1), dialog.findViewById(R.id.item2),
                dialog.findViewById(R.id.item3), dialog.findViewById(R.id.item4)};
        // With the dialog opened for app-qq, the third item is hidden and the others carry their
        // login types as view tags.
        assertEquals("app-one-key-mobile", items[0].getTag());
        assertEquals("app-we", items[1].getTag());
        assertEquals(View.GONE, items[2].getVisibility());
        assertEquals("app-visitor", items[3].getTag());

        // Tapping the WeChat item logs in and replies under the dialog's action with a userId.
        items[1].performClick();
        await(() -> !replies[0].isEmpty());
        assertEquals("user_login_show_dialog", replies[0].get(0).action);
        assertTrue(replies[0].get(0).extra.containsKey("userId"));

        // Opened by the QQ H5 code request, the strip's WeChat and QQ answer in the H5 flow.
        for (String[] tap : new String[][] {{"app-qq", "app-we"}, {"app-we", "app-qq"}}) {
            List<Action> h5 = new ArrayList<>();
            int tag = ActionCenter.getInstance().addCallback(h5::add);
            // Built directly around a native QQ H5 code request, so replies reach the h5 list
            // through that request's tag; tap[0] is the dialog's own type and tap[1] is the item
            // clicked.
            dialog = new LoginDialog(new Action("native-req-action-qq-login-code-h5", tag, new HashMap<>()), tap[0]);
            dialog.show();
            // Found by its tag under otherLogin, not by position.
            dialog.findViewById(R.id.otherLogin).findViewWithTag(tap[1]).performClick();
            // Read at once, because in the H5 flow the item answers synchronously with the clicked
            // type as tp.
            assertEquals("user_login_show_dialog_h5", h5.get(0).action);
            assertEquals(tap[1], h5.get(0).extra.get("tp"));
        }
    }

    @Test
    public void qqAndWechatButtons() {
        LoginDialog dialog = show(replies, "user_login_show_dialog", "app-qq", true);
        // The QQ button goes through a server login, so its reply is awaited, and the dialog
        // closes afterwards.
        dialog.findViewById(R.id.loginBtn).performClick();
        await(() -> !replies[0].isEmpty());
        assertTrue(replies[0].get(0).extra.containsKey("userId"));
        assertFalse(dialog.isShowing());

        // In the H5 flow the WeChat button answers synchronously with tp app-we.
        dialog = show(replies, "user_login_show_dialog_h5", "app-we", true);
        dialog.findViewById(R.id.loginBtn).performClick();
        assertEquals("user_login_show_dialog_h5", replies[0].get(0).action);
        assertEquals("app-we", replies[0].get(0).extra.get("tp"));
    }

    @Test
    public void backTwiceSends10098() {
        LoginDialog dialog = show(replies, "user_login_show_dialog_h5", "app-mobile", true);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press sends no reply; the second sends 10098 under the dialog's action.
        dialog.dispatchKeyEvent(back);
        assertTrue(replies[0].isEmpty());
        dialog.dispatchKeyEvent(back);
        assertEquals(10098, replies[0].get(0).meta.errCode);
        assertEquals("user_login_show_dialog_h5", replies[0].get(0).action);
    }
}
