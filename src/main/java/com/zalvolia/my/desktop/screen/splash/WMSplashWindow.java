/*
 * Splash frame that wraps a SplashScreenView. setSplashInfo forwards status text to the view's
 * label, and closeSplash closes the window.
 */
package com.zalvolia.my.desktop.screen.splash;

import com.zalvolia.my.desktop.screen.splash.view.SplashScreenView;
import com.zalvolia.my.desktop.widgets.WMFrame;

public class WMSplashWindow extends WMFrame {
    private SplashScreenView view = new SplashScreenView();
    public WMSplashWindow() {
        super();
        init(view);
        pack();
    }

    public void setSplashInfo(String text){
        view.setSplashInfo(text);
    }

    public void closeSplash(){
        closeWindow();
    }

    @Override
    protected String getWindowToken() {
        return "dash";
    }
}
