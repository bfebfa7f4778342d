/*
 * Checks phone numbers and guest names against precompiled regular expressions, and checks whether
 * a fixed package is installed; every method is static and keeps no state.
 */
package com.dravano.lohas.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.regex.Pattern;

/**
 * 手机号、姓名的格式校验，以及是否装了微信。
 */
public class PhoneUtil {

    /** 大陆手机号：1 开头，第二位 3-9，共 11 位数字。 */
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
    /** 入住人姓名：只含汉字和大小写字母。 */
    private static final Pattern CHINESE_OR_LETTER = Pattern.compile("^[\\u4e00-\\u9fa5a-zA-Z]+$");
    private static final String WECHAT_PACKAGE = "com.tencent.mm";

    public static boolean isPhone(String phone) {
        // Null gives false. Surrounding spaces are trimmed first, so " 13800000000 " passes, but
        // isChineseWord does not trim.
        return phone != null && PHONE.matcher(phone.trim()).matches();
    }

    public static boolean isChineseWord(String name) {
        return name != null && CHINESE_OR_LETTER.matcher(name).matches();
    }

    /**
     * 是否安装了微信客户端。
     */
    public static boolean isWeixinAvilible(Context context) {
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, and the
            // catch turns that into false.
            context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
