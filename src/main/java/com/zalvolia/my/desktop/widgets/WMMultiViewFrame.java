package com.zalvolia.my.desktop.widgets;

import java.awt.BorderLayout;
import java.awt.CardLayout;

import javax.swing.JPanel;

/**
 * A window holding several views under keys, one shown at a time; the first view added shows
 * first. Hidden views keep their state.
 */
public class WMMultiViewFrame extends WMFrame {
    private final CardLayout cards = new CardLayout();
    private final JPanel views = new JPanel(cards);

    public WMMultiViewFrame() {
        getContentPane().add(views, BorderLayout.CENTER);
    }

    public void addView(String key, WMView view) {
        views.add(view, key);
    }

    /**
     * Any thread.
     */
    public void switchView(final String key) {
        WMView.onEdt(new Runnable() {
            public void run() {
                cards.show(views, key);
            }
        });
    }
}
