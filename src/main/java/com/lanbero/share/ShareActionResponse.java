/*
 * Runs one share at a time between the game-facing share actions and the native share code.
 * registerAction subscribes the single instance to seven request names and six native reply names
 * on ActionCenter. onAction refuses a request with error 10097 while another share is pending.
 * Otherwise it records the request, renames it to a native request name and dispatches it to
 * native responses. onNativeAction maps each native reply back to a request name, answers with an
 * error or a success, and clears the pending slot so the next request is accepted.
 */
package com.lanbero.share;

import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.gamesdk.common.action.ActionCenter;
import com.lanbero.gamesdk.common.action.ActionResponse;
import com.lanbero.gamesdk.common.utils.StrUtils;

public class ShareActionResponse extends ActionResponse {

    /**
     * The pending request, where non-null means a share is in flight; in this class it is set only
     * in onAction and reset only by a matched native reply, so until a reply arrives every later
     * request gets 10097.
     */
    private Action currentAction = null;
    /**
     * Request name saved before the Action is renamed, because currentAction points at the same
     * object whose action field is overwritten with the native name; the shared wx reply uses it
     * to tell wx-share-img from wx-share-imgpath, and it is not reset after the reply.
     */
    private String currentActionString = null;

    public ShareActionResponse() throws ActionResponse.SingletonException {}

    /**
     * Returns the shared instance from ActionResponse's class-keyed lookup, or null if that lookup
     * throws, so callers get null rather than an exception.
     */
    public static ShareActionResponse getInstance() {
        try {
            return ActionResponse.getInstance(ShareActionResponse.class);
        }catch (Exception e){
            return null;
        }
    }

    /**
     * Request names and native reply names are bound to the same instance, so a request and its
     * later reply share the same currentAction state.
     */
    @Override
    public void registerAction() {
        ShareActionResponse instance = getInstance();
        ActionCenter.getInstance().addAction("qq-image-share-by-path", instance);
        ActionCenter.getInstance().addAction("wx-share-img", instance);
        ActionCenter.getInstance().addAction("wx-share-imgpath", instance);
        ActionCenter.getInstance().addAction("qq-share-miniprogram", instance);
        ActionCenter.getInstance().addAction("wx-share-miniprogram", instance);
        ActionCenter.getInstance().addAction("wx-share-url-by-path", instance);
        ActionCenter.getInstance().addAction("qq-share-url-by-path", instance);
        ActionCenter.getInstance().addAction("native-wx-share-url-reply", instance);
        ActionCenter.getInstance().addAction("native-reply-qq-share-image", instance);
        ActionCenter.getInstance().addAction("native-reply-wx-share", instance);
        ActionCenter.getInstance().addAction("native-qq-share-mini-program-reply", instance);
        ActionCenter.getInstance().addAction("native-qq-share-url-reply",instance);
        ActionCenter.getInstance().addAction("native-wx-share-miniprogram-reply",instance);
    }

    /**
     * Each handled request follows the same steps: busy check, remember, rename, dispatch; names
     * not listed here are ignored.
     */
    @Override
    public void onAction(Action act) {
        switch (act.action) {
            case "qq-image-share-by-path":
                // A second share while one is pending is refused under its own name and tag, and
                // the pending one is left untouched.
                if (currentAction != null) {
                    replyActionError(act.action, act.getTag(), 10097, StrUtils.getString(10097));
                    return;
                } else {
                    // Save the Action and its name before renaming, or the stored name would
                    // already be the native one and the reply could not be mapped back; for
                    // example wx-share-img is stored, then sent on as native-wx-share-img.
                    currentAction = act;
                    currentActionString = act.action;
                    act.action = "native-qq-share-image";
                    ActionCenter.getInstance().dispatchActionToNativeResponses(act);
                }
                break;
            case "wx-share-img":
                if (currentAction != null) {
                    replyActionError(act.action, act.getTag(), 10097, StrUtils.getString(10097));
                    return;
                } else {
                    currentAction = act;
                    currentActionString = act.action;
                    act.action = "native-wx-share-img";
                    ActionCenter.getInstance().dispatchActionToNativeResponses(act);
                }
                break;
            case "wx-share-imgpath":
                if (currentAction != null) {
                    replyActionError(act.action, act.getTag(), 10097, StrUtils.getString(10097));
                    return;
                } else {
                    currentAction = act;
                    currentActionString = act.action;
                    act.action = "native-wx-share-img-by-path";
                    ActionCenter.getInstance().dispatchActionToNativeResponses(act);
                }
                break;
            case "qq-share-miniprogram":
                if (currentAction != null) {
                    replyActionError(act.action, act.getTag(), 10097, StrUtils.getString(10097));
                    return;
                } else {
                    currentAction = act;
                    currentActionString = act.action;
                    act.action = "native-qq-share-mini-program-req";
                    ActionCenter.getInstance().dispatchActionToNativeResponses(act);
                }
                break;

            // Mini-program and URL shares go out under -req native names, and their answers come
            // back on separate reply names handled in onNativeAction.
            case "wx-share-miniprogram":
                if (currentAction != null) {
                    replyActionError(act.action, act.getTag(), 10097, StrUtils.getString(10097));
                    return;
                } else {
                    currentAction = act;
                    currentActionString = act.action;
                    act.action = "native-wx-share-miniprogram-req";
                    ActionCenter.getInstance().dispatchActionToNativeResponses(act);
                }
                break;

            case "wx-share-url-by-path":
                if (currentAction != null) {
                    replyActionError(act.action, act.getTag(), 10097, StrUtils.getString(10097));
                    return;
                } else {
                    currentAction = act;
                    currentActionString = act.action;
                    act.action = "native-wx-share-url-req";
                    ActionCenter.getInstance().dispatchActionToNativeResponses(act);
                }
                break;

            case "qq-share-url-by-path":
                if (currentAction != null) {
                    replyActionError(act.action, act.getTag(), 10097, StrUtils.getString(10097));
                    return;
                } else {
                    currentAction = act;
                    currentActionString = act.action;
                    act.action = "native-qq-share-url-req";
                    ActionCenter.getInstance().dispatchActionToNativeResponses(act);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Replies are matched by their native name, not by the pending Action, and the tag sent back
     * comes from the reply itself; a null meta or an errCode of 0 counts as success.
     */
    @Override
    public void onNativeAction(Action act) {
        switch (act.action) {
            case "native-reply-qq-share-image":
                if (act.meta != null && act.meta.errCode != 0) {
                    replyActionError("qq-image-share-by-path", act.getTag(), act.meta.errCode, act.meta.errMsg);
                } else {
                    replyActionSuccess("qq-image-share-by-path", act.getTag());
                }
                // Clearing the slot after replying lets the next share through.
                currentAction = null;
                break;
            // Both wx image shares answer on this one name, so the reply goes out under
            // currentActionString, e.g. wx-share-imgpath if that was the last request started.
            case "native-reply-wx-share":
                if (act.meta != null && act.meta.errCode != 0) {
                    replyActionError(currentActionString, act.getTag(), act.meta.errCode, act.meta.errMsg);
                } else {
                    replyActionSuccess(currentActionString, act.getTag());
                }
                currentAction = null;
                break;
            case "native-qq-share-mini-program-reply":
                if (act.meta != null && act.meta.errCode != 0) {
                    replyActionError("qq-share-miniprogram", act.getTag(), act.meta.errCode, act.meta.errMsg);
                } else {
                    replyActionSuccess("qq-share-miniprogram", act.getTag());
                }
                currentAction = null;
                break;

            case "native-wx-share-miniprogram-reply":
                if (act.meta != null && act.meta.errCode != 0) {
                    replyActionError("wx-share-miniprogram", act.getTag(), act.meta.errCode, act.meta.errMsg);
                } else {
                    replyActionSuccess("wx-share-miniprogram", act.getTag());
                }
                currentAction = null;
                break;

            case "native-wx-share-url-reply":
                if (act.meta != null && act.meta.errCode != 0) {
                    replyActionError("wx-share-url-by-path", act.getTag(), act.meta.errCode, act.meta.errMsg);
                } else {
                    replyActionSuccess("wx-share-url-by-path", act.getTag());
                }
                currentAction = null;
                break;

            case "native-qq-share-url-reply":
                if (act.meta != null && act.meta.errCode != 0) {
                    replyActionError("qq-share-url-by-path", act.getTag(), act.meta.errCode, act.meta.errMsg);
                } else {
                    replyActionSuccess("qq-share-url-by-path", act.getTag());
                }
                currentAction = null;
                break;

            default:
                break;
        }
    }

}
