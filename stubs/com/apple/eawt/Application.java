/*
 * Stand-in for the macOS application framework (com.apple.eawt), which no registry serves:
 * only the types and members MyWMDesktopApp calls. It is reached only on a Mac, where the real
 * framework comes with the JDK; here it does nothing.
 */
package com.apple.eawt;

import java.awt.PopupMenu;

import javax.swing.JMenuBar;

public class Application {
    private static final Application application = new Application();

    public static Application getApplication() {
        return application;
    }

    public void setPreferencesHandler(PreferencesHandler handler) {
    }

    public void setAboutHandler(AboutHandler handler) {
    }

    public void setQuitHandler(QuitHandler handler) {
    }

    public void setOpenFileHandler(OpenFilesHandler handler) {
    }

    public void setDockMenu(PopupMenu menu) {
    }

    public void setDefaultMenuBar(JMenuBar menuBar) {
    }

    public void setQuitStrategy(QuitStrategy strategy) {
    }
}
