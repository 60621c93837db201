/*
 * A progress bar with no painted border; startIndeterminateAnimation switches it to indeterminate
 * mode from any thread.
 */
package com.zalvolia.my.desktop.widgets;

import javax.swing.JProgressBar;

/**
 * Indeterminate "busy" bar.
 */
public class WMProgressBar extends JProgressBar {

    public WMProgressBar() {
        setBorderPainted(false);
    }

    public void startIndeterminateAnimation() {
        WMView.onEdt(new Runnable() {
            public void run() {
                setIndeterminate(true);
            }
        });
    }
}
