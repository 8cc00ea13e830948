package com.welvavan.sdk.framework.base.utils;

import java.util.regex.Pattern;

public class UtilsString {
    /**
     * Mainland mobile numbers: eleven digits, starting with 13 to 19.
     */
    private static final Pattern PHONE_NUM = Pattern.compile("^1[3-9]\\d{9}$");
    /**
     * Java's \d matches only ASCII 0 to 9 by default. The + makes an empty string fail.
     */
    private static final Pattern NUMBER = Pattern.compile("^\\d+$");

    public static boolean validPhoneNum(String phone) {
        return phone != null && PHONE_NUM.matcher(phone).matches();
    }

    /**
     * True when the text is made of digits only.
     */
    public static boolean validNumber(String text) {
        return text != null && NUMBER.matcher(text).matches();
    }
}
