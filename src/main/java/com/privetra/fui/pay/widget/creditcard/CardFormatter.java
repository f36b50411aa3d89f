package com.privetra.fui.pay.widget.creditcard;

/**
 * Text of the card: the number in groups of four, the expiry as MM/YY.
 */
class CardFormatter {

    static String format(String number, String separator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < number.length(); i++) {
            if (i > 0 && i % 4 == 0) {
                sb.append(separator);
            }
            sb.append(number.charAt(i));
        }
        return sb.toString();
    }

    /**
     * "1226" and "12/26" give "12/26"; other text is shown as given.
     */
    static String formatExpiry(String expiry) {
        String digits = expiry.replace("/", "");
        if (digits.length() != 4 || !digits.matches("\\d{4}")) {
            return expiry;
        }
        return digits.substring(0, 2) + "/" + digits.substring(2);
    }
}
