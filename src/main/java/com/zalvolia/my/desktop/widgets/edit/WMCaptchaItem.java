/*
 * Builds a captcha row from a title label on top, the picture in the centre and a refresh button
 * on the right. Pressing the button calls whatever WMCaptchaItemRefreshHandler is set at that
 * moment, and setImage swaps the picture later from any thread.
 */
package com.zalvolia.my.desktop.widgets.edit;

import com.zalvolia.my.desktop.widgets.WMItem;
import com.zalvolia.my.desktop.widgets.WMView;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * A captcha row: title, the picture and a refresh button that calls the refresh handler. A click
 * on the row reaches the list's itemClicked as usual.
 */
public class WMCaptchaItem extends WMItem {
    public interface WMCaptchaItemRefreshHandler {
        void refreshCaptcha();
    }

    private final JLabel image = new JLabel("", SwingConstants.CENTER);
    /**
     * Volatile because it may be set from any thread while the button's listener reads it on the
     * event thread; null makes the button do nothing.
     */
    private volatile WMCaptchaItemRefreshHandler handler;

    public WMCaptchaItem(String title) {
        setLayout(new BorderLayout(10, 4));
        JButton refresh = new JButton(new Glyph(Glyph.REFRESH, Color.DARK_GRAY));
        refresh.setToolTipText("Другая картинка");
        // Not focusable, so pressing it leaves the keyboard focus where it was.
        refresh.setFocusable(false);
        refresh.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (handler != null) handler.refreshCaptcha();
            }
        });
        add(new JLabel(title), BorderLayout.NORTH);
        add(image, BorderLayout.CENTER);
        add(refresh, BorderLayout.EAST);
    }

    public void setWMCaptchaItemRefreshHandler(WMCaptchaItemRefreshHandler handler) {
        this.handler = handler;
    }

    /**
     * Shows the captcha picture; any thread.
     */
    public void setImage(final Icon icon) {
        WMView.onEdt(new Runnable() {
            public void run() {
                image.setIcon(icon);
                // A new icon of another size changes the row's preferred size, so the layout is
                // redone.
                revalidate();
            }
        });
    }
}
