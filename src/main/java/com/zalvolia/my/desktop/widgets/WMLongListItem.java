/*
 * Builds a row with the icon on the left, a small title on top and a long word-wrapped text
 * filling the rest; setSubTitle may be called from any thread and fills that text.
 */
package com.zalvolia.my.desktop.widgets;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTextArea;

/**
 * A row with a small title over a long, wrapped text (a description).
 */
public class WMLongListItem extends WMItem {
    private final JLabel title = new JLabel();
    private final JTextArea text = new JTextArea();

    public WMLongListItem(String title, Icon icon, WMItemDisplayStyle style) {
        setLayout(new BorderLayout(10, 4));
        this.title.setText(title);
        this.title.setFont(this.title.getFont().deriveFont(Font.PLAIN, 11f));
        this.title.setForeground(GRAY);
        text.setLineWrap(true);
        text.setWrapStyleWord(true);
        text.setEditable(false);
        text.setOpaque(false);
        // The title font is already plain 11pt at this point, so deriving only the size gives a
        // plain 13pt font for the text.
        text.setFont(this.title.getFont().deriveFont(13f));
        add(iconLabel, BorderLayout.WEST);
        add(this.title, BorderLayout.NORTH);
        add(text, BorderLayout.CENTER);
        setIcon(icon);
        setStyle(style);
    }

    public void setSubTitle(final String s) {
        // Off the event thread the text is set later, so it may not be there yet when this method
        // returns.
        WMView.onEdt(new Runnable() {
            public void run() {
                text.setText(s);
                // setText leaves the caret at the end, and moving it back to the start keeps an
                // enclosing scroll view from jumping to the end of a long text.
                text.setCaretPosition(0);
                revalidate();
            }
        });
    }
}
