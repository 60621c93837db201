package com.zalvolia.my.desktop.widgets;

/**
 * Background shape of a list row: TOP, MIDDLE and BOTTOM rows draw one rounded group, SINGLE is a
 * standalone rounded row.
 */
public enum WMItemDisplayStyle {
    SINGLE, TOP, MIDDLE, BOTTOM
}
