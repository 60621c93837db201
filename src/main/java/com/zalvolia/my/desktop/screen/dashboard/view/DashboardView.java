package com.zalvolia.my.desktop.screen.dashboard.view;

import com.alee.laf.button.WebButton;
import com.zalvolia.my.api.model.WMUserAccountInfo;
import com.zalvolia.my.art.WMArt;
import com.zalvolia.my.desktop.MyWMDesktopApp;
import com.zalvolia.my.desktop.widgets.DashboardButton;
import com.zalvolia.my.desktop.widgets.WMView;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.LayoutManager;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Main window content: section tiles with unread counters, quick actions and, on other systems
 * than the Mac, settings, about and quit. Every action reads its state when clicked.
 */
public class DashboardView extends WMView {
    final DashboardButton btnPurses = tile("purse_history.png", "Кошельки", e -> MyWMDesktopApp.openPurses());
    final DashboardButton btnChats = tile("ct_chat.png", "Сообщения", e -> MyWMDesktopApp.openChats());
    final DashboardButton btnContacts = tile("contacts-all.png", "Контакты", e -> MyWMDesktopApp.openContactsWindow());
    final DashboardButton btnInvoices = tile("ct_invoice.png", "Счета к оплате", e -> MyWMDesktopApp.openInvoicesWindow());
    final DashboardButton btnTelepay = tile("tp_all.png", "Оплата услуг", e -> MyWMDesktopApp.openTelepay());
    final DashboardButton btnMarket = tile("digi_purchases.png", "Маркет", e -> MyWMDesktopApp.openDigiseller());

    public DashboardView() {
        super(WMArt.getIcon("logotype-white-small.png"), "My ZalvoLia");
        JPanel tiles = panel(new GridLayout(2, 3, 10, 10));
        tiles.setBorder(BorderFactory.createEmptyBorder(15, 15, 10, 15));
        tiles.add(btnPurses);
        tiles.add(btnChats);
        tiles.add(btnContacts);
        tiles.add(btnInvoices);
        tiles.add(btnTelepay);
        tiles.add(btnMarket);

        JPanel actions = panel(new GridLayout(0, 1, 0, 5));
        actions.setBorder(BorderFactory.createEmptyBorder(0, 15, 15, 15));
        JPanel quick = panel(new FlowLayout(FlowLayout.CENTER, 5, 0));
        quick.add(button("ct_send.png", "Передать", e -> MyWMDesktopApp.openTransferWindow(null, null, MyWMDesktopApp.getDashboard())));
        quick.add(button("purse_send_invoice.png", "Выписать счет", e -> MyWMDesktopApp.createInvoice(MyWMDesktopApp.getDashboard(), null, null)));
        quick.add(button("purse_topup.png", "Пополнить", e -> MyWMDesktopApp.topUp(MyWMDesktopApp.getDashboard())));
        quick.add(button("purse_exchange.png", "Обменять", e -> MyWMDesktopApp.openExchangeTool(null, MyWMDesktopApp.getDashboard())));
        quick.add(button("ct_chat.png", "Новое сообщение", e -> MyWMDesktopApp.openNewChatDialog()));
        actions.add(quick);
        if (!MyWMDesktopApp.isMac()) {
            JPanel app = panel(new FlowLayout(FlowLayout.CENTER, 5, 0));
            app.add(button(null, "Настройки", e -> MyWMDesktopApp.openPreferences()));
            app.add(button(null, "О программе", e -> MyWMDesktopApp.openAboutWindow()));
            app.add(button(null, "Выход", e -> MyWMDesktopApp.quit()));
            actions.add(app);
        }
        JComponent root = getContentPane();
        root.add(tiles, BorderLayout.CENTER);
        root.add(actions, BorderLayout.SOUTH);
    }

    private static JPanel panel(LayoutManager layout) {
        JPanel p = new JPanel(layout);
        p.setOpaque(false);
        return p;
    }

    private static DashboardButton tile(String icon, String text, ActionListener action) {
        final DashboardButton b = new DashboardButton(WMArt.getIcon(icon), text);
        b.setVerticalTextPosition(SwingConstants.BOTTOM);
        b.setHorizontalTextPosition(SwingConstants.CENTER);
        b.setName(text);
        b.addActionListener(e -> {
            // The tiles act as plain buttons, so they never stay selected.
            b.setSelected(false);
            action.actionPerformed(e);
        });
        return b;
    }

    private static WebButton button(String icon, String text, ActionListener action) {
        WebButton b = icon != null ? new WebButton(text, WMArt.getIcon(icon)) : new WebButton(text);
        b.addActionListener(action);
        return b;
    }

    /**
     * Shows the counters on the tiles; 0 shows the plain name. Call on the EDT.
     */
    public void setUnreadCounts(long ops, long messages, long invoices) {
        showCount(btnPurses, ops);
        showCount(btnChats, messages);
        showCount(btnInvoices, invoices);
    }

    private static void showCount(DashboardButton b, long n) {
        b.setText(n > 0 ? b.getName() + " (" + n + ")" : b.getName());
    }

    /**
     * Title: the user's name, else the e-mail, else the WMID.
     */
    public void setUser(WMUserAccountInfo me) {
        String t = me.getName();
        if (t == null || t.isEmpty()) t = me.getEmail();
        if (t == null || t.isEmpty()) t = me.getWmId();
        setTitle(t);
    }

    @Override
    public void rightButtonClicked() {
        MyWMDesktopApp.refreshApp();
    }

    @Override
    public void titleClicked() {
    }

    @Override
    public void homeButtonClicked() {
    }
}
