/*
 * Formats an amount with at most two decimals, rounding halves up.
 */
package com.lordalia.stvgamesdk.plugin.utils;

import java.math.BigDecimal;

public class MoneyFormat {

    /** 保留两位小数并去掉末尾的 0，如 9.90 → "9.9"，10.00 → "10" */
    public static String formatMoney(double money) {
        // valueOf uses the double's shortest decimal text, so 0.125 rounds to "0.13".
        // toPlainString keeps 100.00 as "100" instead of exponent form.
        return BigDecimal.valueOf(money).setScale(2, BigDecimal.ROUND_HALF_UP)
                .stripTrailingZeros().toPlainString();
    }
}
