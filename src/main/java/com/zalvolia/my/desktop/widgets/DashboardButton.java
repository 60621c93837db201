package com.zalvolia.my.desktop.widgets;

import javax.swing.Icon;
import javax.swing.JToggleButton;

/**
 * Large icon tile with a selected state (dashboard sections, settings pages).
 */
public class DashboardButton extends JToggleButton {

    public DashboardButton(Icon icon, String text) {
        super(text, icon);
        setFocusPainted(false);
    }
}
