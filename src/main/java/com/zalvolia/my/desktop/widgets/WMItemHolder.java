package com.zalvolia.my.desktop.widgets;

import java.awt.Color;

import javax.swing.Icon;

/**
 * Row data of a WMTableList. Rows are drawn from these fields at paint time, so changing a field
 * and repainting the list updates the row.
 */
public class WMItemHolder {
    public volatile String title;
    public volatile String subtitle;
    public volatile String rightTitle;
    public volatile Color rightTitleColor;
    public volatile Object tag;
    public volatile Icon icon;
    public volatile boolean boldTitle;
    public volatile boolean largeMode;
    public volatile boolean rightArrowVisible;
    /**
     * A custom right icon; a click on it reaches ListEventListener.rightItemClicked.
     */
    public volatile Icon rightArrowIcon;

    public WMItemHolder() {
    }

    public WMItemHolder(String title, Icon icon) {
        this.title = title;
        this.icon = icon;
    }
}
