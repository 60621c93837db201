package com.zalvolia.my.desktop.widgets;

import com.alee.managers.hotkey.HotkeyData;
import com.alee.managers.hotkey.HotkeyManager;
import com.alee.managers.hotkey.HotkeyRunnable;
import com.alee.managers.settings.SettingsManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.KeyEvent;

import javax.swing.JFrame;

/**
 * A program window hosting one WMView. Windows are created once and shown again after hiding, so
 * hideWindow and closeWindow only hide. The position is stored when a window hides and restored
 * when it shows, per getWindowToken(), unless canStoreMyPosition() is false; windows sharing a
 * token share their place. Ctrl+F calls searchModeRequested().
 */
public class WMFrame extends JFrame {
    private static final String POSITIONS = "wmd.windows";
    /**
     * When set (> 0), pack() gives the hosted view this preferred size.
     */
    protected int prefWidth, prefHeight;
    private WMView view;
    private boolean placed;

    public WMFrame() {
        this("");
    }

    public WMFrame(String title) {
        super(title);
        HotkeyManager.registerHotkey(getContentPane(), new HotkeyData(true, false, false, KeyEvent.VK_F), new HotkeyRunnable() {
            public void run(KeyEvent e) {
                searchModeRequested();
            }
        });
    }

    /**
     * Installs the view as the window content; called once, before pack().
     */
    protected void init(WMView view) {
        this.view = view;
        getContentPane().add(view, BorderLayout.CENTER);
    }

    @Override
    public void pack() {
        if (view != null && prefWidth > 0 && prefHeight > 0)
            view.setPreferredSize(new Dimension(prefWidth, prefHeight));
        super.pack();
    }

    /**
     * Shows the window in front. With b and a visible parent it opens over the parent; otherwise at
     * its stored place.
     */
    public void showWindow(WMFrame parent, boolean b) {
        if (b && parent != null && parent.isShowing()) {
            setLocation(parent.getLocation());
            placed = true;
        }
        setVisible(true);
        toFront();
        requestFocus();
    }

    /**
     * Hides the window; any thread.
     */
    public void hideWindow() {
        WMView.onEdt(new Runnable() {
            public void run() {
                setVisible(false);
            }
        });
    }

    /**
     * The close request (Ctrl+W, back buttons): hides the window, from any thread. May run twice.
     */
    public void closeWindow() {
        hideWindow();
    }

    @Override
    public void setVisible(boolean b) {
        if (b && !isVisible() && !placed)
            restoreWindowPosition();
        placed = false;
        if (!b && isShowing())
            storeWindowPosition();
        super.setVisible(b);
    }

    public void centerOnScreen() {
        setLocationRelativeTo(null);
    }

    public boolean canStoreMyPosition() {
        return true;
    }

    /**
     * The key of the stored position; the class name unless a window says otherwise.
     */
    protected String getWindowToken() {
        return getClass().getName();
    }

    public void storeWindowPosition() {
        if (canStoreMyPosition() && isShowing()) {
            Point p = getLocation();
            SettingsManager.set(POSITIONS, getWindowToken(), p.x + "," + p.y);
        }
    }

    private void restoreWindowPosition() {
        if (!canStoreMyPosition())
            return;
        String[] xy = SettingsManager.get(POSITIONS, getWindowToken(), "").split(",");
        if (xy.length == 2)
            setLocation(Integer.parseInt(xy[0]), Integer.parseInt(xy[1]));
    }

    /**
     * Ctrl+F; windows with a search bar open it here.
     */
    public void searchModeRequested() {
    }
}
