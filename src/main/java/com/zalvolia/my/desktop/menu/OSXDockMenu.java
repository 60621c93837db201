package com.zalvolia.my.desktop.menu;

import com.zalvolia.my.desktop.MyWMDesktopApp;
import com.zalvolia.my.desktop.core.WMSettings;

import java.awt.MenuItem;
import java.awt.PopupMenu;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * Mac dock menu, mirroring the View and File menus. It is built before the DAO exists, so the
 * constructor touches neither the DAO, the client nor the dashboard; every item checks at click
 * time that the app is activated and has finished its initial update.
 */
public class OSXDockMenu extends PopupMenu {

    public OSXDockMenu() {
        addItem(new MyWMDesktopApp.MenuViewDashboardAction());
        addItem(new MyWMDesktopApp.MenuViewPursesAction());
        addItem(new MyWMDesktopApp.MenuViewMessagesAction());
        addItem(new MyWMDesktopApp.MenuViewContactsAction());
        addItem(new MyWMDesktopApp.MenuViewPaymentsAction());
        addItem(new MyWMDesktopApp.MenuViewDigisellerAction());
        addSeparator();
        addItem(new MyWMDesktopApp.MenuFileNewMessageAction());
        addItem(new MyWMDesktopApp.MenuFileInvoiceAction());
        addItem(new MyWMDesktopApp.MenuFileSendAction());
        addItem(new MyWMDesktopApp.MenuFileTopUpAction());
        addItem(new MyWMDesktopApp.MenuFilePayAction());
        addItem(new MyWMDesktopApp.MenuFileBuyAction());
    }

    private void addItem(final AbstractAction action) {
        MenuItem item = new MenuItem((String) action.getValue(Action.NAME));
        item.addActionListener(e -> {
            if (isReady()) {
                action.actionPerformed(e);
            }
        });
        add(item);
    }

    static boolean isReady() {
        return MyWMDesktopApp.getController() != null
                && MyWMDesktopApp.isActivated()
                && WMSettings.isInitialUpdateDone();
    }
}
