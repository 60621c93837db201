/*
 * Declares a utility class with no members, so it offers nothing to call.
 */
package com.zalvolia.my.desktop.util;

public class ContactUtils {
}
