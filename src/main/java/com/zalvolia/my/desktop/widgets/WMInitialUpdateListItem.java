package com.zalvolia.my.desktop.widgets;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A step of the first download: its title and a state mark, a dot before the step starts, a busy
 * bar while it runs and a check mark when it is done. State changes may come from any thread.
 */
public class WMInitialUpdateListItem extends WMItem {
    private final JLabel mark = new JLabel(new Glyph(Glyph.DOT, GRAY));
    private final WMProgressBar busy = new WMProgressBar();

    public WMInitialUpdateListItem(String title, WMItemDisplayStyle style) {
        setLayout(new BorderLayout(10, 0));
        busy.setPreferredSize(new Dimension(36, 8));
        busy.setVisible(false);
        JPanel state = new JPanel(new FlowLayout(FlowLayout.RIGHT, 4, 0));
        state.setOpaque(false);
        state.add(busy);
        state.add(mark);
        add(new JLabel(title), BorderLayout.CENTER);
        add(state, BorderLayout.EAST);
        setStyle(style);
    }

    public void setUpdateInProgress() {
        setState(true);
    }

    public void setUpdateCompleted() {
        setState(false);
    }

    private void setState(final boolean running) {
        WMView.onEdt(new Runnable() {
            public void run() {
                busy.setIndeterminate(running);
                busy.setVisible(running);
                mark.setIcon(new Glyph(running ? Glyph.DOT : Glyph.CHECK, running ? GRAY : new Color(0, 128, 0)));
                revalidate();
            }
        });
    }
}
