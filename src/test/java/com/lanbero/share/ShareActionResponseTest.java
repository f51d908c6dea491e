/*
 * Drives the share actions end to end through the app that AppTestSupport.startApp starts, and
 * checks each reply's action name and errCode. HeldNative takes over the native receiver for the
 * two WeChat image shares. This lets a test keep one share pending and then answer it by the held
 * request's tag through replyActionErrorToNative or replyActionToNative. Other tests check that
 * replies reach a callback by its tag, that a second ShareActionResponse cannot be constructed,
 * and that Utils.signUrl orders and encodes the query.
 */
package com.lanbero.share;

import static com.selbeza.h5.AppTestSupport.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.gamesdk.common.action.ActionCenter;
import com.lanbero.gamesdk.common.action.ActionResponse;
import com.lanbero.gamesdk.common.utils.Utils;
import com.lanbero.user.request.BindingPhoneApi;
import com.selbeza.h5.AppTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The share actions through ActionCenter as the app registers them, and the action core they use.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareActionResponseTest {

    /** A native side that keeps the share in flight until the test answers it. */
    public static class HeldNative extends ActionResponse {
        /**
         * Requests collected in arrival order; the test reads held.get(0) and then held.get(1), so
         * it clears the list before it sends anything.
         */
        final List<Action> held = new ArrayList<>();

        public HeldNative() throws SingletonException {}

        @Override
        public void registerAction() {
            // Only the two WeChat image-share requests are claimed, and these are the ones behind
            // wx-share-imgpath and wx-share-img, which oneShareInFlight holds.
            ActionCenter.getInstance().addAction("native-wx-share-img", this);
            ActionCenter.getInstance().addAction("native-wx-share-img-by-path", this);
        }

        @Override
        public void onNativeAction(Action act) {
            // Records the request and sends no reply, so the share stays unanswered until the test
            // replies with this request's tag.
            held.add(act);
        }
    }

    @Before
    public void setUp() {
        AppTestSupport.startApp();
    }

    @Test
    public void eachShareIsAnsweredUnderItsName() {
        String[] shares = {"qq-image-share-by-path", "wx-share-img", "wx-share-imgpath", "qq-share-miniprogram",
                "wx-share-miniprogram", "wx-share-url-by-path", "qq-share-url-by-path"};
        for (String share : shares) {
            // The first reply is read at once with no await, so each of these shares must be
            // answered synchronously on the calling thread.
            List<Action> replies = send(share, null);
            assertEquals(share, replies.get(0).action);
            assertEquals(0, replies.get(0).meta.errCode);
        }
    }

    @Test
    public void oneShareInFlight() throws Exception {
        // registerAction must run so that the WeChat image-share requests reach this instance and
        // not the default native response.
        HeldNative nativeSide = ActionResponse.getInstance(HeldNative.class);
        nativeSide.registerAction();
        nativeSide.held.clear();
        // The first share is held, so its list stays empty; while it is pending, the second share
        // is refused at once with 10097 under its own action name.
        List<Action> first = send("wx-share-imgpath", null);
        List<Action> busy = send("qq-share-url-by-path", null);
        assertEquals(10097, busy.get(0).meta.errCode);
        assertEquals("qq-share-url-by-path", busy.get(0).action);
        assertTrue(first.isEmpty());

        // Answering the held request by its tag completes the first share, and its reply carries
        // exactly the code and message given here.
        nativeSide.replyActionErrorToNative("native-reply-wx-share", nativeSide.held.get(0).getTag(), 3, "denied");
        assertEquals("wx-share-imgpath", first.get(0).action);
        assertEquals(3, first.get(0).meta.errCode);
        assertEquals("denied", first.get(0).meta.errMsg);

        // Once the first share has been answered, a new share is taken again; it becomes held
        // request index 1, and a plain reply gives errCode 0.
        List<Action> next = send("wx-share-img", null);
        nativeSide.replyActionToNative("native-reply-wx-share", nativeSide.held.get(1).getTag(), null);
        assertEquals("wx-share-img", next.get(0).action);
        assertEquals(0, next.get(0).meta.errCode);
    }

    @Test
    public void replyReachesOnlyTheCallbackOfItsTag() {
        List<Action> first = new ArrayList<>();
        List<Action> second = new ArrayList<>();
        // Each addCallback returns its own tag; only the second tag is used below, so the first
        // callback must receive nothing.
        ActionCenter.getInstance().addCallback(first::add);
        int tag = ActionCenter.getInstance().addCallback(second::add);
        ShareActionResponse.getInstance().replyActionError("wx-share-img", tag, 10097, "busy");
        ShareActionResponse.getInstance().replyActionSuccess("wx-share-img", tag);
        assertTrue(first.isEmpty());
        assertEquals(1, second.size());
        assertEquals(10097, second.get(0).meta.errCode);
        // Direct construction of ShareActionResponse is refused with SingletonException once the
        // instance from getInstance exists.
        assertThrows(ActionResponse.SingletonException.class, ShareActionResponse::new);
    }

    @Test
    public void signUrlSortsParamsAndSigns() {
        Map<String, Object> params = new HashMap<>();
        params.put("mobile", "13800000000");
        params.put("gameId", "1001");
        params.put("nick", "a b&c");
        // The sign is the MD5 of the query followed by "&key=" and the settings' appKey.
        assertEquals("/p?gameId=1001&mobile=13800000000&nick=a+b%26c&sign=baf9405bf16ac9b29e80d3730af6bf45",
                Utils.signUrl("/p", params));
        // A BindingPhoneApi built with a null argument yields a null api.
        assertNull(new BindingPhoneApi(null).getApi());
    }
}
