/*
 * A plain carrier passed by reference between ActionCenter, the responses and the callbacks. All
 * fields are public and may be set after construction, as the reply helpers do with meta.
 */
package com.lanbero.gamesdk.common.action;

import java.util.Map;

/**
 * One named request or reply. The tag ties a reply to the callback of the request that started it.
 */
public class Action {
    public String action;
    public int tag;
    public Map<String, Object> extra;
    /** Null on a request and on a native reply that succeeded. */
    public Meta meta;

    public Action(String action, int tag, Map<String, Object> extra) {
        this.action = action;
        this.tag = tag;
        this.extra = extra;
    }

    public int getTag() {
        return tag;
    }

    public static class Meta {
        /**
         * Zero marks success; the success helpers in ActionResponse set it that way.
         */
        public int errCode;
        public String errMsg;

        public Meta(int errCode, String errMsg) {
            this.errCode = errCode;
            this.errMsg = errMsg;
        }
    }
}
