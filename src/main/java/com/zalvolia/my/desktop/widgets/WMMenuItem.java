/*
 * A menu item with the given text and icon that also carries any tag object, stored and returned
 * unchanged.
 */
package com.zalvolia.my.desktop.widgets;

import javax.swing.Icon;
import javax.swing.JMenuItem;

/**
 * A menu item carrying a tag.
 */
public class WMMenuItem extends JMenuItem {
    private Object tag;

    public WMMenuItem(Icon icon, String text) {
        super(text, icon);
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }
}
