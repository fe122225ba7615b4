package com.allemex.cygg.utils.common;

import java.util.regex.Pattern;

public class RegexUtils {

    /**
     * The rule for an account name and for a password: 6 to 20 letters or digits.
     */
    private static final Pattern USER_INFO = Pattern.compile("^[A-Za-z0-9]{6,20}$");

    private RegexUtils() {
    }

    public static boolean isValidUserInfo(CharSequence input) {
        return input != null && USER_INFO.matcher(input).matches();
    }
}
