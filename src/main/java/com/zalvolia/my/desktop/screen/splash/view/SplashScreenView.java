/*
 * Splash screen content that stacks a title image, a logo, an indeterminate progress bar and a
 * status label over a nine-patch background. The progress animation starts at construction, and
 * setSplashInfo only changes the label text. The action-bar callbacks do nothing.
 */
package com.zalvolia.my.desktop.screen.splash.view;

import com.alee.extended.painter.NinePatchIconPainter;
import com.alee.extended.image.WebImage;
import com.alee.laf.panel.WebPanel;
import com.zalvolia.my.art.WMArt;
import com.zalvolia.my.desktop.util.TextLabelUtils;
import com.zalvolia.my.desktop.widgets.WMProgressBar;
import com.zalvolia.my.desktop.widgets.WMView;

import info.clearthought.layout.TableLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;

public class SplashScreenView extends WMView {
    private JLabel splashInfo = TextLabelUtils.createSplashLabel("");
    private WMProgressBar splashProgress = new WMProgressBar();

    public SplashScreenView(){
        super();
        setTitle("My ZalvoLia");
        setRightButton(null);
        initSplashUI();
    }

    private void initSplashUI() {
        // build UI
        TableLayout tl = new TableLayout(new double[][]{
                {15, 5,TableLayout.FILL,15},
                {50,TableLayout.PREFERRED,30,TableLayout.PREFERRED,TableLayout.FILL,TableLayout.PREFERRED,5,TableLayout.PREFERRED,15}
        });

        WebPanel root = this.getContentPane();
        root.setLayout(tl);
        // "1,1,2,1" spans columns 1–2 on row 1, so the images and progress bar start at the 5px
        // gap column.
        root.add(new WebImage(WMArt.getIcon("splash-title.png")), "1,1,2,1");
        root.add(new WebImage(WMArt.getIcon("splash-logo.png")), "1,3,2,3");
        root.add(splashProgress, "1,5,2,5");
        // The label sits only in column 2, so it is indented 5px relative to the images and bar
        // above it.
        root.add(splashInfo, "2,7");

        root.setPainter(new NinePatchIconPainter<JComponent>(WMArt.getIcon("splash_bg.9.png")));
        splashProgress.startIndeterminateAnimation();
    }

    public void setSplashInfo(String text) {
        splashInfo.setText(text);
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
