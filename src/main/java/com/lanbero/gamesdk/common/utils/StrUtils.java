/*
 * Maps a known error code to its fixed message text; UserLogin uses 10002 for network failures.
 */
package com.lanbero.gamesdk.common.utils;

/**
 * The message of each SDK error code.
 */
public class StrUtils {
    public static String getString(int code) {
        switch (code) {
            case 10002:
                return "网络请求失败";
            case 10026:
                return "一键登录不可用";
            case 10029:
                return "未检测到SIM卡";
            case 10048:
                return "未找到用户信息";
            case 10074:
                return "支付宝支付已取消";
            case 10084:
                return "微信支付已取消";
            case 10097:
                return "分享进行中";
            case 10098:
                return "用户返回";
            default:
                // Unknown codes get the generic text with the number appended, so 12345 yields
                // that text followed by "12345".
                return "未知错误" + code;
        }
    }
}
