/*
 * Runs the first full data sync on a background thread and shows one progress row per stage:
 * purses with cards and invoices, operations, contacts, avatars, messages, templates and goods.
 * performUpdate stores the listener and starts a new thread on run. run calls the stages in that
 * fixed order, then writes the initial-update flag to settings. Whether or not that flag is
 * written, the finally block always notifies the listener. cancelUpdate sets a volatile flag that
 * each stage checks before its work. updateInProgress reports the volatile running flag, which is
 * true only while run executes.
 */
package com.zalvolia.my.desktop.screen.activation.view;

import com.zalvolia.my.desktop.MyWMDesktopApp;
import com.zalvolia.my.desktop.core.WMSettings;
import com.zalvolia.my.desktop.widgets.WMInitialUpdateListItem;
import com.zalvolia.my.desktop.widgets.WMItem;
import com.zalvolia.my.desktop.widgets.WMItemDisplayStyle;
import com.zalvolia.my.desktop.widgets.WMListView;

public class InitialUpdateView extends WMListView implements Runnable {

    /**
     * These are the progress rows, one per sync stage, added in this order by initUI.
     */
    WMInitialUpdateListItem llPurses;
    WMInitialUpdateListItem llOps;
    WMInitialUpdateListItem llContacts;
    WMInitialUpdateListItem llAvatars;
    WMInitialUpdateListItem llMessages;
    WMInitialUpdateListItem llTemplates;
    WMInitialUpdateListItem llGoods;
    UpdateCompleteListener listener;
    /**
     * Set on the event thread by cancelUpdate and read by the update thread, so it is volatile.
     */
    private volatile boolean cancel;
    /**
     * This is written by the update thread and read by updateInProgress from other threads, so it
     * is volatile.
     */
    private volatile boolean running;

    public InitialUpdateView() {
        // The title is the user's email, so the controller and its user information must already
        // be available when this view is built.
        setTitle(MyWMDesktopApp.getController().getUserInformation().getEmail());
        setBackground(BACKGROUND);
        initUI();
        initActions();
        // The action bar shows a refresh in progress from construction, before performUpdate is
        // even called.
        getActionBar().setRefreshInProgress(true);
    }

    @Override
    public void itemClicked(WMItem item) {
    }

    @Override
    public void checkboxClicked(WMItem item) {
    }

    @Override
    public void rightArrowClicked(WMItem item) {
    }

    private void initActions() {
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

    private void initUI() {
        llPurses = new WMInitialUpdateListItem("Получение списка кошельков", WMItemDisplayStyle.TOP);
        llOps = new WMInitialUpdateListItem("Получение операций", WMItemDisplayStyle.MIDDLE);
        llContacts = new WMInitialUpdateListItem("Получение контактов", WMItemDisplayStyle.MIDDLE);
        llAvatars = new WMInitialUpdateListItem("Кеширование аватарок", WMItemDisplayStyle.MIDDLE);
        llMessages = new WMInitialUpdateListItem("Получение сообщений", WMItemDisplayStyle.MIDDLE);
        llTemplates = new WMInitialUpdateListItem("Загрузка шаблонов", WMItemDisplayStyle.MIDDLE);
        llGoods = new WMInitialUpdateListItem("Загрузка товаров", WMItemDisplayStyle.BOTTOM);

        addItem(llPurses);
        addItem(llOps);
        addItem(llContacts);
        addItem(llAvatars);
        addItem(llMessages);
        addItem(llTemplates);
        addItem(llGoods);
    }

    /**
     * Each call replaces the listener and starts another thread. updateCompleted is therefore
     * invoked on that background thread, not on the Swing event thread.
     */
    public void performUpdate(UpdateCompleteListener listener) {
        this.listener = listener;
        new Thread(this).start();
    }

    @Override
    public void run() {
        running = true;
        try {
            updatePurses();
            updateOps();
            updateContacts();
            updateAvatars();
            updateMessages();
            updateTemplates();
            updateGoods();
            // Each stage catches its own failures, so this line is reached unless a setIcon call
            // throws. That includes runs where stages returned early because of cancel.
            WMSettings.touchInitialUpdateFlag();
        } catch (Throwable err) {
            err.printStackTrace();
        } finally {
            running = false;
            if (listener != null) {
                listener.updateCompleted();
            }
        }
    }

    private void updatePurses() {
        // The purse stage rechecks cancel between each of its three controller calls. Returning
        // early skips the final setIcon call, which leaves the row shown as in progress.
        if (cancel) return;
        setIcon(llPurses, true);
        try {
            MyWMDesktopApp.getController().resyncPurses();
            if (cancel) return;
            MyWMDesktopApp.getController().syncAtmCards();
            if (cancel) return;
            MyWMDesktopApp.getController().resyncInvoices();
        } catch (Throwable err) {
            err.printStackTrace();
        }
        setIcon(llPurses, false);
    }

    private void updateOps() {
        if (cancel) return;
        setIcon(llOps, true);
        try {
            MyWMDesktopApp.getController().resyncOps();
        } catch (Throwable err) {
            err.printStackTrace();
        }
        setIcon(llOps, false);
    }

    private void updateContacts() {
        // From this stage on, the row is marked in progress before the cancel check, so a
        // cancelled stage leaves its row shown as in progress.
        setIcon(llContacts, true);
        if (cancel) return;
        try {
            MyWMDesktopApp.getController().resyncContacts();
        } catch (Throwable err) {
            err.printStackTrace();
        }
        setIcon(llContacts, false);
    }

    private void updateAvatars() {
        setIcon(llAvatars, true);
        if (cancel) return;
        try {
            MyWMDesktopApp.getController().syncAvatars(0L);
        } catch (Throwable err) {
            err.printStackTrace();
        }
        setIcon(llAvatars, false);
    }

    private void updateMessages() {
        setIcon(llMessages, true);
        if (cancel) return;
        try {
            MyWMDesktopApp.getController().resyncMessages();
        } catch (Throwable err) {
            err.printStackTrace();
        }
        setIcon(llMessages, false);
    }

    private void updateTemplates() {
        setIcon(llTemplates, true);
        if (cancel) return;
        try {
            MyWMDesktopApp.getController().resyncTelepayData();
        } catch (Throwable err) {
            err.printStackTrace();
        }
        setIcon(llTemplates, false);
    }

    private void updateGoods() {
        setIcon(llGoods, true);
        if (cancel) return;
        try {
            MyWMDesktopApp.getController().resyncDigiseller();
        } catch (Throwable err) {
            err.printStackTrace();
        }
        setIcon(llGoods, false);
    }


    /**
     * Maps the flag onto the row's two states: true shows the row as updating, and false shows it
     * as done.
     */
    private void setIcon(WMInitialUpdateListItem label, boolean isProgressing) {
        if (isProgressing) {
            label.setUpdateInProgress();
        } else {
            label.setUpdateCompleted();
        }
    }

    /**
     * This only sets the flag. A controller call already under way runs to completion, and the
     * flag takes effect at the next stage's check.
     */
    public void cancelUpdate() {
        this.cancel = true;
    }

    public boolean updateInProgress() {
        return running;
    }

    public static interface UpdateCompleteListener {
        public void updateCompleted();
    }
}
