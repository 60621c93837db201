package com.zalvolia.my.desktop.widgets;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JButton;

/**
 * Action button of a view's buttons panel: POSITIVE (pay, buy) is green, NEGATIVE (reject) red.
 */
public class WMButton extends JButton {
    public enum WMButtonStyle {
        POSITIVE, NEGATIVE
    }

    public WMButton(String text, WMButtonStyle style) {
        super(text);
        setForeground(style == WMButtonStyle.POSITIVE ? new Color(0, 120, 0) : new Color(190, 20, 20));
        setFont(getFont().deriveFont(Font.BOLD, 14f));
        setFocusPainted(false);
    }
}
