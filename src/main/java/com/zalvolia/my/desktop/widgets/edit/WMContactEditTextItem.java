/*
 * Offers contact completion for a text row. Every insert or removal in the field's document asks
 * the controller for matching contacts and shows up to eight of them in a non-focusable window
 * under the field; the keyboard listener steers that window while focus stays in the field.
 * Picking a row, by Enter or a click, stores the contact and writes its nickname into the field
 * under the selecting flag, so that this write does not clear the choice again. Any other edit
 * clears the stored contact, and losing focus or Escape hides the window.
 */
package com.zalvolia.my.desktop.widgets.edit;

import com.zalvolia.my.api.model.WMContact;
import com.zalvolia.my.desktop.MyWMDesktopApp;
import com.zalvolia.my.desktop.widgets.WMView;

import java.awt.Point;
import java.awt.Window;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JWindow;
import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A recipient field. Typing shows the matching contacts of the local store in a list under the
 * field (Up/Down and Enter or a click pick one); editing the text afterwards drops the choice.
 * getValue() is the chosen contact or null; getSelectedContactWMID() is its WMID, or else the
 * typed text when that is a WMID (12 digits), or else null.
 */
public class WMContactEditTextItem extends WMEditTextItem {
    private static final int MAX_SUGGESTIONS = 8;
    private final Window owner;
    /**
     * Volatile: selectContact may store it off the event thread, and getValue reads it from any
     * thread.
     */
    private volatile WMContact selected;
    /**
     * True only while selectContact writes the nickname, so edited() ignores the remove and insert
     * events of that write.
     */
    private boolean selecting;
    private JWindow popup;
    private final JList<String> suggestions = new JList<String>();
    /**
     * The rows now shown, in list order, so a list index maps straight to its contact.
     */
    private List<WMContact> found;

    public WMContactEditTextItem(Window owner, String title, String hint, String value) {
        super(title, hint, value);
        this.owner = owner;
        suggestions.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        suggestions.setFocusable(false);
        suggestions.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                int i = suggestions.locationToIndex(e.getPoint());
                if (i >= 0) selectContact(found.get(i));
            }
        });
        getTextField().getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                edited();
            }

            public void removeUpdate(DocumentEvent e) {
                edited();
            }

            public void changedUpdate(DocumentEvent e) {
            }
        });
        getTextField().addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (popup == null || !popup.isVisible())
                    return;
                // Example with three rows: Down from index 2 stays at 2 and Up from 0 stays at 0;
                // Enter needs a selected row.
                int i = suggestions.getSelectedIndex(), n = suggestions.getModel().getSize();
                if (e.getKeyCode() == KeyEvent.VK_DOWN) {
                    suggestions.setSelectedIndex(Math.min(n - 1, i + 1));
                } else if (e.getKeyCode() == KeyEvent.VK_UP) {
                    suggestions.setSelectedIndex(Math.max(0, i - 1));
                } else if (e.getKeyCode() == KeyEvent.VK_ENTER && i >= 0) {
                    selectContact(found.get(i));
                } else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    popup.setVisible(false);
                }
            }
        });
        getTextField().addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                if (popup != null) popup.setVisible(false);
            }
        });
    }

    /**
     * Shows the contact's name in the field and makes it the value; any thread.
     */
    public void selectContact(final WMContact contact) {
        selected = contact;
        WMView.onEdt(new Runnable() {
            public void run() {
                selecting = true;
                getTextField().setText(contact.getNickName());
                selecting = false;
                if (popup != null) popup.setVisible(false);
            }
        });
    }

    @Override
    public WMContact getValue() {
        return selected;
    }

    public String getSelectedContactWMID() {
        WMContact c = selected;
        if (c != null)
            return c.getWmId();
        String text = getText().trim();
        // Example: "  123456789012 " gives "123456789012", while "12345" or a name with no chosen
        // contact gives null.
        return text.matches("\\d{12}") ? text : null;
    }

    private void edited() {
        if (selecting)
            return;
        selected = null;
        String text = getTextField().getText().trim();
        // An empty text skips the lookup, so clearing the field just hides the list.
        List<WMContact> all = text.isEmpty() ? null : MyWMDesktopApp.getController().getContacts(text, false);
        // The screen position below needs the field to be showing, so a hidden field gets no list.
        if (all == null || all.isEmpty() || !getTextField().isShowing()) {
            if (popup != null) popup.setVisible(false);
            return;
        }
        if (popup == null) {
            popup = new JWindow(owner);
            // The window never takes focus, so typing goes on in the field while the list is
            // shown.
            popup.setFocusableWindowState(false);
            popup.add(new JScrollPane(suggestions));
        }
        // Only the first MAX_SUGGESTIONS matches, in the controller's order, are kept; twelve
        // matches give eight rows.
        found = all.subList(0, Math.min(MAX_SUGGESTIONS, all.size()));
        Vector<String> names = new Vector<String>();
        for (WMContact c : found)
            names.add(c.getNickName() + "  —  " + (c.getEmail() != null && !c.getEmail().isEmpty() ? c.getEmail() : c.getWmId()));
        suggestions.setListData(names);
        // A row count equal to the matches lets pack() size the window to show them all without
        // scrolling.
        suggestions.setVisibleRowCount(names.size());
        // The first match starts selected, so Enter right away picks it.
        suggestions.setSelectedIndex(0);
        Point p = getTextField().getLocationOnScreen();
        popup.pack();
        // Example: a field at screen (100, 200), 180 wide and 24 high, with a packed width of 250
        // puts the list at (100, 224), 250 wide; the list is never narrower than the field.
        popup.setBounds(p.x, p.y + getTextField().getHeight(), Math.max(getTextField().getWidth(), popup.getWidth()), popup.getHeight());
        popup.setVisible(true);
    }
}
