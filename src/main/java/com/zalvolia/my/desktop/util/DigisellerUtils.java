/*
 * Turns NUL characters in a description into line breaks, with a NUL-space-NUL run giving a single
 * break; null is returned unchanged.
 */
package com.zalvolia.my.desktop.util;

public class DigisellerUtils {
    public static String formatDigisellerDescription(String text) {
        if (text != null)
            return text
                    .replaceAll("\\x00 \\x00", "\n")
                    .replaceAll("\\x00", "\n");
        else
            return text;
    }
}
