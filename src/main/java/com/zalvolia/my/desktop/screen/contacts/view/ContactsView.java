/*
 * Lists contacts in one of two modes, favorites only or all, chosen with two segmented buttons in
 * the bottom panel, and can narrow the list with a search bar in the action bar. Every reload runs
 * through reloadContacts(filter, favsOnly) on one daemon worker thread. Each reload clears the
 * table, rebuilds a row per contact, and then shows either the content or an empty message on the
 * Swing thread. Clicking a row hands its WMContact to an optional listener. Toggling a star saves
 * the contact through the controller. Each AvatarLoadedEvent triggers another reload so that
 * loaded avatars appear.
 */
package com.zalvolia.my.desktop.screen.contacts.view;

import com.zalvolia.my.api.model.WMContact;
import com.zalvolia.my.art.WMArt;
import com.zalvolia.my.desktop.MyWMDesktopApp;
import com.zalvolia.my.desktop.events.AvatarLoadedEvent;
import com.zalvolia.my.desktop.widgets.WMItemHolder;
import com.zalvolia.my.desktop.widgets.WMSegmentedButton;
import com.zalvolia.my.desktop.widgets.WMTableView;

import info.clearthought.layout.TableLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

import org.bushe.swing.event.EventBus;
import org.bushe.swing.event.EventSubscriber;

public class ContactsView extends WMTableView implements EventSubscriber {
    /**
     * Optional; while it is null, row clicks are ignored.
     */
    private ContactsListEventListener listener;

    private WMSegmentedButton btnFavsOnly = new WMSegmentedButton(WMArt.getIcon("contacts-favorites.png"), "");
    private WMSegmentedButton btnAll = new WMSegmentedButton(WMArt.getIcon("contacts-all.png"), "");


    /**
     * initContactsUI already starts the first reload. subscribeStrongly makes EventBus keep a
     * strong reference to this view, so the view cannot be garbage collected while it is
     * subscribed.
     */
    public ContactsView() {
        super(WMArt.getIcon("logotype-white-small.png"), "Все контакты");
        setRightButton(WMArt.getIcon("find.png"));
        initContactsUI();
        EventBus.subscribeStrongly(AvatarLoadedEvent.class, this);
    }

    public interface ContactsListEventListener {
        void contactSelected(WMContact contact);
    }


    public void setContactsListEventListener(ContactsListEventListener listener) {
        this.listener = listener;
    }

    @Override
    public void itemClicked(WMItemHolder item) {
        if (listener != null) {
            // The tag is always the WMContact set on the row in reloadContacts.
            listener.contactSelected((WMContact) item.tag);
        }
    }

    @Override
    public void checkboxClicked(WMItemHolder item) {

    }

    @Override
    public void rightArrowClicked(WMItemHolder item) {
        // Unlike rightItemClicked, this only updates the row's icon and never reloads, even in
        // favorites mode.
        WMContact ct = (WMContact) item.tag;
        ct.setFavorite(!ct.isFavorite());
        MyWMDesktopApp.getController().updateContact(ct);
        setFavoriteIcon(item, ct);
    }

    private void setFavoriteIcon(WMItemHolder item, WMContact ct) {
        // Every row gets a star, on or off, so each contact can be toggled from the list.
        item.rightArrowVisible = true;
        item.rightArrowIcon = ct.isFavorite() ? WMArt.getIcon("fav_on.png"): WMArt.getIcon("fav_off.png");
    }

    @Override
    public void rightButtonClicked() {
        toggleSearchMode();
    }

    public void toggleSearchMode() {
        if (getActionBar().isSearchBarVisible()) {
            exitSearchMode();
        } else {
            enterSearchMode();
        }
    }

    @Override
    public void titleClicked() {

    }

    @Override
    public void homeButtonClicked() {
        MyWMDesktopApp.getPursesWindow().closeWindow();
    }


    /**
     * Holds the last text sent to a reload, so that repeated events with the same text do not
     * reload again. It is set to null after a blank search.
     */
    private String lastSearchText;
    /**
     * With a single worker, reloads run strictly in submission order. As a daemon thread, it does
     * not keep the JVM alive.
     */
    private final ExecutorService reloads = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r);
        t.setDaemon(true);
        return t;
    });
    private void initContactsUI() {
        table.setSelectable(false);

        getActionBar().setButtonIcon(WMArt.getIcon("find.png"));

        showBottomPanel(true);
        // Two fill columns, so the two segment buttons split the width equally.
        getBottomPanel().setLayout(new TableLayout(new double[][]{{TableLayout.FILL, TableLayout.FILL}, {TableLayout.PREFERRED}}));

        getBottomPanel().add(btnFavsOnly, "0,0");
        getBottomPanel().add(btnAll, "1,0");

        getActionBar().getSearchField().addCaretListener(new CaretListener() {
            @Override
            public void caretUpdate(CaretEvent caretEvent) {
                // reload the list whenever the search text changes
                if (getActionBar().isSearchBarVisible()) {
                    // Caret events also fire when the caret just moves. Comparing against
                    // lastSearchText lets only real text changes through. Here the text is passed
                    // untrimmed, while searchRequest trims it.
                    if (!getActionBar().getSearchField().getText().equals(lastSearchText)) {
                        lastSearchText = getActionBar().getSearchField().getText();
                        reloadContacts(lastSearchText, btnFavsOnly.isSelected());
                    }
                }

            }
        });

        btnAll.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                switchAllMode();
            }
        });

        btnFavsOnly.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                switchFavsMode();
            }
        });

        // The view starts in favorites mode when at least one favorite exists (empty filter,
        // favsOnly true). With zero favorites it starts in all mode.
        if (MyWMDesktopApp.getController().getContacts("", true).size() > 0) {
            switchFavsMode();
        } else {
            switchAllMode();
        }
    }

    /**
     * The button selection must be set before reloadContacts(), because that call reads
     * btnFavsOnly to choose the mode.
     */
    private void switchAllMode() {
        setTitle("Все контакты");
        btnAll.setSelected(true);
        btnFavsOnly.setSelected(false);
        revalidate();
        reloadContacts();
    }

    private void switchFavsMode() {
        setTitle("Избранные контакты");
        btnAll.setSelected(false);
        btnFavsOnly.setSelected(true);
        revalidate();
        reloadContacts();
    }

    /**
     * Reloads the current mode with no filter, so no row is preselected.
     */
    public void reloadContacts() {
        reloadContacts(null, btnFavsOnly.isSelected());
    }

    /**
     * Reloads run one at a time, in the order asked for, on one background thread, so each
     * clear-and-fill finishes before the next starts and the latest filter is shown last (setText
     * asks for two: the emptied text, then the new one). A null filter means unfiltered. Only
     * filtered loads preselect the first row.
     */
    public void reloadContacts(final String filter, final boolean favsOnly) {
        reloads.execute(new Runnable() {
            @Override
            public void run() {
                // The view's monitor is held for the whole clear-and-fill, so no other code
                // locking this view can see a half-built list.
                synchronized (ContactsView.this) {
                    beginBatch();
                    clearAll();
                    final List<WMContact> cts = MyWMDesktopApp.getController().getContacts(filter, favsOnly);
                    System.err.println(">>>>>> CTS: "+cts.size());
                    if (cts.size() > 0) {
                        for (WMContact ct : cts) {
                            WMItemHolder item = new WMItemHolder();
                            item.title = ct.getNickName();
                            item.subtitle = ct.getEmail();
                            item.largeMode = true;
                            setFavoriteIcon(item, ct);
                            item.tag = ct;
                            item.icon = WMArt.getPassportIcon(ct.getPassportType());
                            // If the loader returns an icon, it replaces the passport icon.
                            // Otherwise the row keeps the passport icon.
                            ImageIcon icc = MyWMDesktopApp.getAvatarsLoader().loadImage(ct.getWmId(), null, null, null, null);
                            if (icc != null) {
                                item.icon = icc;
                            }

                            addItem(item);
                        }
                    }
                    endBatch();

                    // Only this part runs on the Swing thread. It chooses the empty message when
                    // the list has zero contacts.
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            endBatch();
                            if (cts.size() == 0) {
                                showEmpty("Подходящих контактов не найдено");
                            } else {
                                showContent();
                                if (filter != null)
                                    getTableView().selectFirstItem();
                            }
                        }
                    });
                }
            }
        });

    }

    /**
     * Only AvatarLoadedEvent is subscribed, so each avatar arrival causes an unfiltered reload in
     * the current mode.
     */
    @Override
    public void onEvent(Object o) {
        reloadContacts();
    }

    @Override
    public void rightItemClicked(WMItemHolder itemAt) {
        WMContact c = (WMContact) itemAt.tag;
        c.setFavorite(!c.isFavorite());
        MyWMDesktopApp.getController().updateContact(c);
        setFavoriteIcon(itemAt, c);
        // In favorites mode, removing a star must make the row disappear, so the list is reloaded.
        // In all mode only the icon changes, so a repaint is enough.
        if (btnFavsOnly.isSelected()) {
            reloadContacts();
        } else {
            revalidate();
            repaint();
        }
    }

    public void enterSearchMode() {
        getActionBar().showSearchBar(true);
    }

    public void exitSearchMode() {
        // The text is read before the bar is hidden. A reload happens only if a non-blank filter
        // could have narrowed the list; for example, "  " causes no reload.
        boolean needsReload = ! getActionBar().getSearchField().getText().trim().isEmpty();
        getActionBar().showSearchBar(false);

        if (needsReload) {
            reloadContacts();
        }

    }

    @Override
    public void searchRequest(String search) {
        // Enter with exactly one visible row opens it directly. Otherwise the first row is
        // selected and the table takes focus. Both act on the list as it is now, before the reload
        // below.
        if (getTableView().getItemsCount() == 1) {
            itemClicked(getTableView().getItemAt(0));
        } else {
            getTableView().selectFirstItem();
            getTableView().requestFocus();
        }

        // A blank search resets lastSearchText and shows the unfiltered list. A non-blank search
        // reloads with the trimmed text only when it differs from lastSearchText.
        if (search == null || search.trim().isEmpty()) {
            lastSearchText = null;
            reloadContacts();
        } else {
            if (!search.equals(lastSearchText)) {
                lastSearchText = search;
                reloadContacts(search.trim(), btnFavsOnly.isSelected());
            }
        }
    }
}
