/*
 * Gives every settings page panel the same light grey background.
 */
package com.zalvolia.my.desktop.settings;

import java.awt.Color;

import javax.swing.JPanel;

public class BaseSettingPagePanel extends JPanel {
    public BaseSettingPagePanel() {
        setBackground(new Color(229, 229, 229));
    }
}
