/*
 * Frame that hosts a single SettingsView at a fixed 785 by 600 size, centers itself on screen
 * before each showing, and returns false from canStoreMyPosition.
 */
package com.zalvolia.my.desktop.settings;

import com.zalvolia.my.desktop.widgets.WMFrame;

public class WMSettingsWindow  extends WMFrame {
    private SettingsView view;
    public WMSettingsWindow() {
        super(SettingsView.SETTINGS_TITLE);
        view = new SettingsView();
        init(view);
        setSize(785, 600);
    }

    @Override
    public void setVisible(boolean visible) {
        if(visible)
        {
            centerOnScreen();
        }

        super.setVisible(visible);
    }

    @Override
    public boolean canStoreMyPosition() {
        return false;
    }
}
