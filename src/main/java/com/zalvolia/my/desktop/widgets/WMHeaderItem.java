package com.zalvolia.my.desktop.widgets;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.border.EmptyBorder;

/**
 * A section header: a gray title (with an optional icon) and no background. Its clicks reach no
 * listener.
 */
public class WMHeaderItem extends WMItem {
    private final JLabel title = new JLabel();

    public WMHeaderItem(String title) {
        this(null, title);
    }

    public WMHeaderItem(Icon icon, String title) {
        setLayout(new BorderLayout(8, 0));
        setBorder(new EmptyBorder(12, 16, 4, 16));
        this.title.setFont(this.title.getFont().deriveFont(Font.BOLD, 12f));
        this.title.setForeground(GRAY);
        add(iconLabel, BorderLayout.WEST);
        add(this.title, BorderLayout.CENTER);
        setIcon(icon);
        setTitle(title);
    }

    public void setTitle(final String text) {
        WMView.onEdt(new Runnable() {
            public void run() {
                title.setText(text);
            }
        });
    }

    @Override
    protected boolean isClickable() {
        return false;
    }

    @Override
    protected boolean isBackgroundPainted() {
        return false;
    }
}
