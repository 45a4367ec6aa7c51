/*
 * Applies a position-dependent shift to ASCII letters and digits, and undoes it. encryptText adds
 * the character's index within its own range, wrapping at 26 for letters and 10 for digits, and
 * decryptText subtracts the same amount, so decryptText(encryptText(s)) returns s. Case and all
 * other characters pass through unchanged, and null or empty input comes back as is.
 */
package com.zenderio.mia.Application;

/**
 * Encryption Logic
 */

public class EncryptHandler {


    /**
     * Encrypt a String
     */
    public static String encryptText(String text) {
        if (text == null) {
            return null;
        } else if (text.isEmpty()) {
            return "";
        } else {
            StringBuilder result = new StringBuilder();
            for (int i = 0; i < text.length(); i++) {
                int c = (int) text.charAt(i);

                if (c >= 97 && c <= 122) {
                    // Example: "abc" gives a+0, b+1, c+2, i.e. "ace"; a digit 9 at index 1 wraps
                    // to (9+1)%10 = 0.
                    int sum = (c - 97 + (i % 26)) % 26;
                    result.append((char) (sum + 97));
                } else if (c >= 65 && c <= 90) {

                    int sum = (c - 65 + (i % 26)) % 26;
                    result.append((char) (sum + 65));
                } else if (c >= 48 && c <= 57) {

                    int sum = (c - 48 + (i % 10)) % 10;
                    result.append((char) (sum + 48));
                } else {
                    result.append((char) c);
                }
            }

            return result.toString();
        }
    }


    /**
     * Reverses {@link #encryptText(String)}; non-alphanumeric characters are passed through unchanged.
     */
    public static String decryptText(String text) {
        if (text == null) {
            return null;
        } else if (text.isEmpty()) {
            return "";
        } else {
            StringBuilder result = new StringBuilder();
            for (int i = 0; i < text.length(); i++) {
                int c = (int) text.charAt(i);

                if (c >= 97 && c <= 122) {
                    int shifted = c - 97 - (i % 26);
                    // Java's % keeps the sign, so a negative shift is lifted by one range: 'a' at
                    // index 1 gives -1, -1%26 = -1, plus 26 is 25, which is 'z'.
                    result.append((char) ((shifted % 26) + (shifted < 0 ? 26 : 0) + 97));
                } else if (c >= 65 && c <= 90) {

                    int shifted = c - 65 - (i % 26);
                    result.append((char) ((shifted % 26) + (shifted < 0 ? 26 : 0) + 65));
                } else if (c >= 48 && c <= 57) {

                    int shifted = c - 48 - (i % 10);
                    result.append((char) ((shifted % 10) + (shifted < 0 ? 10 : 0) + 48));
                } else {
                    result.append((char) c);
                }
            }

            return result.toString();

        }
    }
}
