package com.belnedor.sdk.util;

/**
 * Account rules: a user name is 6 to 20 letters, digits or underscores; a
 * password is 6 to 20 printable ASCII characters without spaces; a resident id is 17 digits and
 * its GB 11643 check character (a digit or X).
 */
public class Validator {
    /**
     * Weight of each of the first 17 digits, by position.
     */
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK = "10X98765432";

    public static boolean isUsername(String s) {
        return s != null && s.matches("[A-Za-z0-9_]{6,20}");
    }

    public static boolean isPassword(String s) {
        return s != null && s.matches("[\\x21-\\x7e]{6,20}");
    }

    public static boolean isIdCardNumber(String s) {
        // A lower-case x passes here and is upper-cased before the compare.
        if (s == null || !s.matches("\\d{17}[0-9Xx]"))
            return false;
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (s.charAt(i) - '0') * WEIGHTS[i];
        }
        // The sum mod 11 picks the check character. A sum of 255 leaves 2, so the 18th character
        // must be X.
        return CHECK.charAt(sum % 11) == Character.toUpperCase(s.charAt(17));
    }
}
