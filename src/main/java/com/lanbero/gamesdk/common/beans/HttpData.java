/*
 * Gson fills the private fields by reflection from the reply JSON, and there are no setters. A
 * reply without a meta object leaves getMeta null.
 */
package com.lanbero.gamesdk.common.beans;

/**
 * A user-center reply: its meta (errCode 0 is success) and its data.
 */
public class HttpData<T> {
    private Meta meta;
    private T data;

    public Meta getMeta() {
        return meta;
    }

    public T getData() {
        return data;
    }

    public static class Meta {
        private int errCode;
        private String message;

        public int getErrCode() {
            return errCode;
        }

        public String getMessage() {
            return message;
        }
    }
}
