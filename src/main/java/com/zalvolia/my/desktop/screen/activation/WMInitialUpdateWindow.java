package com.zalvolia.my.desktop.screen.activation;

import com.zalvolia.my.desktop.MyWMDesktopApp;
import com.zalvolia.my.desktop.screen.activation.view.InitialUpdateView;
import com.zalvolia.my.desktop.widgets.WMFrame;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * Runs the first full download once, when first shown, then opens the dashboard and hides
 * itself. Closing it cancels the download; the dashboard still opens once the current step ends.
 * Needs the user information in the DAO before it is built.
 */
public class WMInitialUpdateWindow extends WMFrame implements InitialUpdateView.UpdateCompleteListener {
    final InitialUpdateView view = new InitialUpdateView();
    private boolean started;

    public WMInitialUpdateWindow() {
        init(view);
        pack();
        setLocationRelativeTo(null);
        setTitle("Загрузка данных");
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                view.cancelUpdate();
            }
        });
    }

    @Override
    public void setVisible(boolean b) {
        super.setVisible(b);
        if (b && !started) {
            started = true;
            view.performUpdate(this);
        }
    }

    /**
     * Called on the update thread, also after errors and cancel.
     */
    @Override
    public void updateCompleted() {
        SwingUtilities.invokeLater(() -> {
            hideWindow();
            MyWMDesktopApp.openDashboard();
        });
    }
}
