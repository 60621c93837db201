/*
 * Shows the user's purses and ATM cards as one clickable list and keeps it current. reloadPurses
 * builds the list on a worker thread and then finishes the batch on the Swing event thread. Item
 * clicks go to the registered PursesListEventListener as either a purse or a card, chosen by the
 * item's tag. A popup menu item marks every operation as read through the controller, and
 * reloadPurses enables it only while unread operations exist. The right action-bar button
 * refreshes the whole app, and the home button hides the purses window.
 */
package com.zalvolia.my.desktop.screen.purse.view;

import com.zalvolia.my.api.model.ATMCard;
import com.zalvolia.my.api.model.WMPurse;
import com.zalvolia.my.art.WMArt;
import com.zalvolia.my.desktop.MyWMDesktopApp;
import com.zalvolia.my.desktop.util.CurrencyUtils;
import com.zalvolia.my.desktop.widgets.WMItem;
import com.zalvolia.my.desktop.widgets.WMListView;
import com.zalvolia.my.desktop.widgets.WMUniversalListItem;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

public class PursesView extends WMListView {
    private PursesListEventListener listener;
    JPopupMenu menu = new JPopupMenu();
    /**
     * The shift and command glyphs are only part of the label text; no key binding is registered
     * in this class.
     */
    JMenuItem mnuMarkAllRead = new JMenuItem("Отметить все как просмотренные \t\t\t\t\t\t  " + WMArt.HOTKEY_SHIFT_PIC + WMArt.HOTKEY_COMMAND_PIC + "U");

    public void setPursesListEventListener(PursesListEventListener listener) {
        this.listener = listener;
    }

    private void initMenu() {
        menu.add(mnuMarkAllRead);
        getActionBar().setPopupMenu(menu);
        //--- events
        mnuMarkAllRead.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                // Passes the same null argument that reloadPurses gives getUnreadOpsCount, so the
                // menu item acts on the same set that decides whether it is enabled.
                MyWMDesktopApp.getController().markOperationsAsRead(null);
            }
        });

    }

    public PursesView() {
        super(WMArt.getIcon("logotype-white-small.png"), "Мои кошельки");
        this.initPursesUI();
        // initPursesUI has already called reloadPurses by now, so the menu item's enabled state is
        // set before it is added to the popup menu.
        initMenu();
    }

    @Override
    public void itemClicked(WMItem item) {
        if (listener != null) {
            // reloadPurses tags each item with either a WMPurse or an ATMCard, so any tag that is
            // not a purse is treated as a card.
            if (item.getTag() instanceof WMPurse) {
                listener.purseSelected((WMPurse) item.getTag());
            } else {
                // Only a purse or a card reaches here, because reloadPurses adds no other kind of
                // item.
                listener.atmCardSelected((ATMCard) item.getTag());
            }
        }
    }

    @Override
    public void checkboxClicked(WMItem item) {

    }

    @Override
    public void rightArrowClicked(WMItem item) {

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
        MyWMDesktopApp.getPursesWindow().hideWindow();
    }

    private void initPursesUI() {
        reloadPurses();
    }

    /**
     * Clears and fills the list on a background thread. endBatch and
     * revalidate run on the event thread once every item has been added.
     */
    public void reloadPurses() {
        // beginBatch runs on the caller's thread, and the matching endBatch runs later on the
        // event thread, after every item has been added.
        beginBatch();
        // The unread count is read before the worker starts. A count of 0 disables the menu item,
        // and a count of 3 enables it.
        long unread = MyWMDesktopApp.getController().getUnreadOpsCount(null);
        mnuMarkAllRead.setEnabled(unread > 0);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Holding the view's monitor stops overlapping reloads from interleaving their
                // clearAll and addItem calls.
                synchronized (PursesView.this) {
                    clearAll();
                    List<WMPurse> purses = MyWMDesktopApp.getController().getPursesWithUnreadOpsCalculated();
                    List<ATMCard> cards = MyWMDesktopApp.getController().getAtmCards();
                    // An empty card list triggers one sync and one re-read. If the list is still
                    // empty after that, the list shows purses only.
                    if (cards.size() == 0) {
                        // ops/sync atmcards
                        MyWMDesktopApp.getController().syncAtmCards();
                        cards = MyWMDesktopApp.getController().getAtmCards();
                    }
                    for (WMPurse purse : purses) {
                        // The title is "Мои WM" plus the upper-cased currency character, so a
                        // currency whose toChar() is 'r' gives "Мои WMR". The amount is formatted
                        // by CurrencyUtils, and the tag is the purse itself, which itemClicked
                        // relies on.
                        WMUniversalListItem item = (WMUniversalListItem) addItem(purse, WMArt.getCurrencyIcon(purse.getCurrency()), "Мои WM" + ("" + purse.getCurrency().toChar()).toUpperCase(), CurrencyUtils.formatAmount(purse.getAmount()), "", false);
                        // addItem's result is cast so the purse's unread-operation count can be
                        // shown as a badge on its row.
                        item.setUnreadCount(purse.getUnreadOps());
                    }

                    for (ATMCard card : cards) {
                        // Each card is its own tag, and its logo is chosen by its type id narrowed
                        // to int.
                        addItem(
                                card, WMArt.getAtmCardLogo((int) card.getTypeId()), card.getShortDescription(), CurrencyUtils.formatAmount(card.getBalance()), "", false
                        );
                    }
                    // The list is finished and re-laid out on the event thread, because Swing
                    // components must not be revalidated from this worker.
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            endBatch();
                            revalidate();
                        }
                    });
                }

            }
        }).start();

    }

    public interface PursesListEventListener {
        public void purseSelected(WMPurse purse);

        public void atmCardSelected(ATMCard atmCard);

    }
}
