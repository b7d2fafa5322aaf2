package com.cn.obbevel.util;

/**
 * Checks a mainland resident ID number: 17 digits and an ISO 7064 MOD 11-2 check character.
 */
public class RegularCheckUtil {
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_CHARS = "10X98765432";

    public static boolean checkCardNo(String cardNo) {
        if (!cardNo.matches("\\d{17}[\\dXx]")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (cardNo.charAt(i) - '0') * WEIGHTS[i];
        }
        return CHECK_CHARS.charAt(sum % 11) == Character.toUpperCase(cardNo.charAt(17));
    }
}
