/*
 * Shared helpers built on one Gson instance: JSON conversion, a private SharedPreferences store,
 * main-thread toasts and request signing. The store and the toasts reach the activity through
 * AppSDK, so they need AppSDK.init to have run.
 */
package com.lanbero.gamesdk.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanbero.gamesdk.common.AppSDK;

import java.math.BigInteger;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

public class Utils {
    private static final Gson gson = new Gson();

    public static String objectToJson(Object obj) {
        return gson.toJson(obj);
    }

    public static Map<String, Object> objectToMap(Object obj) {
        // Round-trips the object through JSON, so only serialized fields survive. Nulls are
        // dropped, and numbers come back as Double, as Gson does for Object maps.
        return gson.fromJson(gson.toJson(obj), new TypeToken<Map<String, Object>>() {}.getType());
    }

    private static SharedPreferences preferences() {
        return AppSDK.getInstance().getActContext().getSharedPreferences("lanbero_sdk", Context.MODE_PRIVATE);
    }

    /** Stores the object as JSON under the key; null removes what is stored. */
    public static void saveObjectByKey(String key, Object obj) {
        if (obj == null) {
            preferences().edit().remove(key).apply();
        } else {
            // Strings are stored as JSON too, quotes included, so a value saved here must be read
            // back through getObjectByKey.
            preferences().edit().putString(key, gson.toJson(obj)).apply();
        }
    }

    public static <T> T getObjectByKey(String key, Class<T> cls) {
        String json = preferences().getString(key, null);
        return json == null ? null : gson.fromJson(json, cls);
    }

    public static void showToast(String msg) {
        // Posting to the main looper lets callers on any thread show a toast.
        new Handler(Looper.getMainLooper()).post(() ->
                Toast.makeText(AppSDK.getInstance().getActContext(), msg, Toast.LENGTH_SHORT).show());
    }

    /**
     * The path with its params sorted by name and a sign: the MD5 of the query string followed by
     * "&key=" and the settings' appKey.
     */
    public static String signUrl(String path, Map<String, Object> params) {
        try {
            StringBuilder query = new StringBuilder();
            // The TreeMap sorts the keys, so {b=2, a=1} becomes "a=1&b=2" and is signed as
            // "a=1&b=2&key=" plus appKey. Only values are URL-encoded. A null map or a null key
            // throws and ends as IllegalStateException.
            for (Map.Entry<String, Object> param : new TreeMap<>(params).entrySet()) {
                if (query.length() > 0) {
                    query.append('&');
                }
                query.append(param.getKey()).append('=')
                        .append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
            String signed = query + "&key=" + AppSDK.getInstance().getAppSDKConfig().appKey;
            byte[] digest = MessageDigest.getInstance("MD5").digest(signed.getBytes(StandardCharsets.UTF_8));
            // The %032x format pads the digest to 32 hex digits, since BigInteger drops leading
            // zeros.
            return path + "?" + query + "&sign=" + String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
