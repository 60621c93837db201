/*
 * Two order kinds, File and Text, held in WMOrder's orderType.
 */
package com.zalvolia.my.api.model;

public enum WMOrderType {
    File,
    Text
}
