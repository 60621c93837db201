package com.zalvolia.my.desktop.widgets;

import javax.swing.Icon;
import javax.swing.JToggleButton;

/**
 * One segment of a segmented control; the owner keeps the selection exclusive.
 */
public class WMSegmentedButton extends JToggleButton {

    public WMSegmentedButton(Icon icon, String text) {
        super(text, icon);
        setFocusPainted(false);
    }
}
