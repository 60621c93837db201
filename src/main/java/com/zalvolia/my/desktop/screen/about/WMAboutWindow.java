/*
 * Builds a fixed-size About frame whose single view stacks two images, a title, a version and
 * build line, and a clickable site link in one centred column. The frame is sized once by pack()
 * and afterwards only hidden and shown again. Every show goes through the overridden setVisible,
 * which recentres it, and both the close button and Ctrl+W hide it rather than dispose it.
 */
package com.zalvolia.my.desktop.screen.about;

import com.alee.extended.image.WebImage;
import com.alee.managers.hotkey.HotkeyData;
import com.alee.managers.hotkey.HotkeyManager;
import com.zalvolia.my.art.WMArt;
import com.zalvolia.my.desktop.util.NetworkUtils;
import com.zalvolia.my.desktop.util.TextLabelUtils;
import com.zalvolia.my.desktop.version.WMUpdateInfo;
import com.zalvolia.my.desktop.widgets.WMFrame;
import com.zalvolia.my.desktop.widgets.WMView;

import info.clearthought.layout.TableLayout;

import java.awt.Cursor;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

/**
 * "About": product name, version and build, site link. Created once and reused, so closing only
 * hides it; it is centred on every show and its position is not stored.
 */
public class WMAboutWindow extends WMFrame {
    /**
     * One constant serves as both the visible link text and the address opened on click, so
     * changing it changes both.
     */
    static final String SITE = "https://my.zalvolia.ru";

    public WMAboutWindow() {
        super("О программе");
        init(new AboutView());
        pack();
        setResizable(false);
        setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
        // The hotkey hides the frame, just as the close button does under HIDE_ON_CLOSE, so the
        // same instance can be shown again.
        HotkeyManager.registerHotkey(getContentPane(), new HotkeyData(true, false, false, KeyEvent.VK_W), keyEvent -> hideWindow());
    }

    @Override
    public void setVisible(boolean visible) {
        // Centring happens before the frame becomes visible, so it never appears at its old spot
        // first.
        if (visible) {
            centerOnScreen();
        }
        super.setVisible(visible);
    }

    @Override
    public boolean canStoreMyPosition() {
        // Returning false keeps the frame out of stored positions, so the centring above is its
        // only placement.
        return false;
    }

    static class AboutView extends WMView {
        AboutView() {
            super(WMArt.getIcon("logotype-white-small.png"), "О программе");
            setRightButton(null);
            JComponent root = getContentPane();
            double p = TableLayout.PREFERRED;
            // Columns are a 30 px margin, a filling middle and a 30 px margin. Rows alternate
            // fixed gaps with preferred-size rows 1, 3, 5, 7 and 9. For example, "1,5" is the
            // middle column in the third content row, which holds the title.
            root.setLayout(new TableLayout(new double[][]{{30, TableLayout.FILL, 30}, {20, p, 20, p, 20, p, 10, p, 10, p, 20}}));
            root.add(new WebImage(WMArt.getIcon("splash-title.png")), "1,1");
            root.add(new WebImage(WMArt.getIcon("splash-logo.png")), "1,3");
            root.add(center(TextLabelUtils.createSectionTitle("My ZalvoLia")), "1,5");
            root.add(center(TextLabelUtils.createFieldTitle(
                    String.format("Версия %s, сборка %s", WMUpdateInfo.VERSION, WMUpdateInfo.BUILD))), "1,7");
            // The anchor only gives the label link styling. Its href is empty, and the click is
            // handled by the mouse listener below.
            JLabel link = center(TextLabelUtils.createFieldTitle("<html><a href=''>" + SITE + "</a></html>"));
            link.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            link.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    // Catching Throwable keeps a failed browser launch from propagating into the
                    // event thread.
                    try {
                        NetworkUtils.openWeb(SITE);
                    } catch (Throwable err) {
                        err.printStackTrace();
                    }
                }
            });
            root.add(link, "1,9");
        }

        /**
         * Changes the label in place and returns it, so factory calls can be wrapped inline.
         */
        private static JLabel center(JLabel label) {
            label.setHorizontalAlignment(SwingConstants.CENTER);
            return label;
        }

        @Override
        public void rightButtonClicked() {
        }

        @Override
        public void titleClicked() {
        }

        @Override
        public void homeButtonClicked() {
        }
    }
}
