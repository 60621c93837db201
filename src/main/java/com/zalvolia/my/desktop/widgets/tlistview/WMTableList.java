/*
 * Shows WMItemHolder rows in a JList whose model holds an array snapshot of the items list.
 * addItem and clearTable change the items list under its lock from any thread. changed() then
 * copies the list and posts the copy to the event thread, where the model swaps it in; in batch
 * mode the copy waits until setBatchMode is called again. The mouse and key listeners take rows
 * from the model, so they act on what is on screen, and pass them to the ListEventListener. One
 * renderer panel draws every row from the holder's fields.
 */
package com.zalvolia.my.desktop.widgets.tlistview;

import com.zalvolia.my.api.model.WMChat;
import com.zalvolia.my.art.WMArt;
import com.zalvolia.my.desktop.MyWMDesktopApp;
import com.zalvolia.my.desktop.util.DateUtils;
import com.zalvolia.my.desktop.widgets.WMItem;
import com.zalvolia.my.desktop.widgets.WMItemHolder;
import com.zalvolia.my.desktop.widgets.WMView;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

/**
 * A fast list of WMItemHolder rows, drawn from the holders' fields at paint time. A click (or a
 * double click, by the UI setting) or Enter on a row reaches itemSelected; a click on a row's
 * custom right icon reaches rightItemClicked. Rows may be added and cleared from any thread;
 * in batch mode the screen is updated when batch mode ends.
 */
public class WMTableList extends JPanel {
    public interface ListEventListener {
        void itemSelected(WMItemHolder item);

        void rightItemClicked(WMItemHolder item);
    }

    /**
     * Width in pixels, measured from the right edge of a row, that counts as a click on the row's
     * custom right icon.
     */
    private static final int RIGHT_ZONE = 36;
    /**
     * Guarded by its own lock; it may run ahead of the screen while batch mode is on or a snapshot
     * is still queued.
     */
    private final List<WMItemHolder> items = new ArrayList<WMItemHolder>();
    private volatile boolean batch;
    private volatile boolean selectable = true;
    /**
     * Volatile because it may be set from any thread and is read by listeners on the event thread.
     */
    private volatile ListEventListener listener;
    private final Model model = new Model();
    private final JList<WMItemHolder> list = new JList<WMItemHolder>(model);

    public WMTableList() {
        super(new BorderLayout());
        list.setCellRenderer(new Renderer());
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.setBackground(Color.WHITE);
        JScrollPane scroll = new JScrollPane(list);
        scroll.setBorder(BorderFactory.createEmptyBorder());
        scroll.getVerticalScrollBar().setUnitIncrement(16);
        scroll.setPreferredSize(new Dimension(360, 400));
        add(scroll, BorderLayout.CENTER);
        list.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                Point p = e.getPoint();
                int i = list.locationToIndex(p);
                // locationToIndex returns the nearest row even for a point below the last one, so
                // the cell bounds must contain the point.
                Rectangle r = i < 0 ? null : list.getCellBounds(i, i);
                // Read once into a local so a concurrent setListEventListener cannot change it
                // between the null check and the call.
                ListEventListener l = listener;
                if (r != null && r.contains(p) && l != null && SwingUtilities.isLeftMouseButton(e)) {
                    WMItemHolder h = model.getElementAt(i);
                    // Example: in a row 360 pixels wide starting at x = 0, a click at x = 330 hits
                    // the icon zone, which starts at 324; the zone exists only for a custom
                    // rightArrowIcon.
                    if (h.rightArrowIcon != null && p.x >= r.x + r.width - RIGHT_ZONE) {
                        // Only the first click of a double click calls, so the second one, with
                        // count 2, does not call again.
                        if (e.getClickCount() == 1) l.rightItemClicked(h);
                    } else if (e.getClickCount() == (WMItem.openOnDoubleClick() ? 2 : 1)) {
                        l.itemSelected(h);
                    }
                }
                // Runs after the listener call and clears the selection the press has made.
                if (!selectable) list.clearSelection();
            }
        });
        list.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                WMItemHolder h = list.getSelectedValue();
                // Enter opens the row the list has selected, whether by the keyboard or by
                // selectFirstItem.
                if (e.getKeyCode() == KeyEvent.VK_ENTER && h != null && listener != null) listener.itemSelected(h);
            }
        });
    }

    public void setListEventListener(ListEventListener listener) {
        this.listener = listener;
    }

    /**
     * false: mouse clicks leave no row selected; the keyboard and selectFirstItem still select.
     */
    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public void addItem(WMItemHolder item) {
        synchronized (items) {
            items.add(item);
        }
        changed();
    }

    /**
     * A chat row tagged with the chat: the partner's name (with the unread count), the last
     * message, its date, and the avatar or else the passport icon.
     */
    public void addItem(WMChat chat) {
        WMItemHolder h = new WMItemHolder();
        // Example: three unread messages give "Name (3)" in bold; none give the plain name.
        h.title = chat.getRecipientName() + (chat.getUnreadCount() > 0 ? " (" + chat.getUnreadCount() + ")" : "");
        h.subtitle = chat.getLastMessageText();
        h.rightTitle = chat.getLastMessage() == null ? "" : DateUtils.formatDate(chat.getLastMessage());
        h.boldTitle = chat.getUnreadCount() > 0;
        // largeMode keeps the subtitle label shown even for an empty message.
        h.largeMode = true;
        h.tag = chat;
        // The avatar is looked up by the partner's WMID; when the loader returns null the
        // passport-type icon is used.
        ImageIcon avatar = MyWMDesktopApp.getAvatarsLoader().loadImage(chat.getRecipientWmID(), null, null, null, null);
        h.icon = avatar != null ? avatar : WMArt.getPassportIcon(chat.getPassportType());
        // Goes through the holder addItem, so chat rows also respect batch mode.
        addItem(h);
    }

    public void clearTable() {
        synchronized (items) {
            items.clear();
        }
        changed();
    }

    public void setBatchMode(boolean on) {
        batch = on;
        // Turning batch mode off publishes everything added or cleared meanwhile; turning it on
        // publishes nothing, since changed() returns at once.
        changed();
    }

    public int getItemsCount() {
        synchronized (items) {
            // Counts the items list, which in batch mode may include rows not yet on screen.
            return items.size();
        }
    }

    public WMItemHolder getItemAt(int index) {
        synchronized (items) {
            // Throws IndexOutOfBoundsException for an index outside 0 to count - 1, as
            // ArrayList.get does.
            return items.get(index);
        }
    }

    /**
     * Selects and shows the first row without opening it; any thread.
     */
    public void selectFirstItem() {
        WMView.onEdt(new Runnable() {
            public void run() {
                // Checks the model, so rows added in batch mode but not yet published are not
                // counted.
                if (model.getSize() > 0) {
                    list.setSelectedIndex(0);
                    list.ensureIndexIsVisible(0);
                }
            }
        });
    }

    @Override
    public void requestFocus() {
        WMView.onEdt(new Runnable() {
            public void run() {
                list.requestFocusInWindow();
            }
        });
    }

    private void changed() {
        if (batch)
            return;
        final WMItemHolder[] snapshot;
        synchronized (items) {
            // The copy is taken under the lock so the event thread never iterates the list while
            // another thread changes it.
            snapshot = items.toArray(new WMItemHolder[0]);
        }
        WMView.onEdt(new Runnable() {
            public void run() {
                // Each change replaces all rows at once rather than adding one row.
                model.set(snapshot);
            }
        });
    }

    private static class Model extends AbstractListModel<WMItemHolder> {
        private WMItemHolder[] data = new WMItemHolder[0];

        void set(WMItemHolder[] rows) {
            int old = data.length;
            // Empties the data before the removal event so that listeners reading the size see
            // zero, matching the removed range; e.g. 5 old and 3 new rows fire removed 0..4, then
            // added 0..2.
            data = new WMItemHolder[0];
            if (old > 0) fireIntervalRemoved(this, 0, old - 1);
            data = rows;
            if (rows.length > 0) fireIntervalAdded(this, 0, rows.length - 1);
        }

        public int getSize() {
            return data.length;
        }

        public WMItemHolder getElementAt(int index) {
            return data[index];
        }
    }

    /**
     * One panel draws every row, so each call resets every label from the holder; otherwise the
     * previous row's icon, colours or texts would show through.
     */
    private static class Renderer extends JPanel implements ListCellRenderer<WMItemHolder> {
        private final JLabel icon = new JLabel();
        private final JLabel title = new JLabel();
        private final JLabel subtitle = new JLabel();
        private final JLabel right = new JLabel();
        private final JLabel arrow = new JLabel();

        Renderer() {
            super(new BorderLayout(10, 0));
            setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, new Color(220, 220, 210)),
                    BorderFactory.createEmptyBorder(6, 10, 6, 8)));
            JPanel texts = new JPanel();
            texts.setLayout(new BoxLayout(texts, BoxLayout.Y_AXIS));
            texts.setOpaque(false);
            texts.add(title);
            texts.add(subtitle);
            subtitle.setForeground(WMItem.GRAY);
            JPanel east = new JPanel(new FlowLayout(FlowLayout.RIGHT, 6, 0));
            east.setOpaque(false);
            east.add(right);
            east.add(arrow);
            add(icon, BorderLayout.WEST);
            add(texts, BorderLayout.CENTER);
            add(east, BorderLayout.EAST);
        }

        public Component getListCellRendererComponent(JList<? extends WMItemHolder> l, WMItemHolder h, int index, boolean selected, boolean focus) {
            Font base = l.getFont();
            setBackground(selected ? l.getSelectionBackground() : l.getBackground());
            icon.setIcon(h.icon);
            icon.setVisible(h.icon != null);
            title.setText(h.title == null ? "" : h.title);
            title.setFont(base.deriveFont(h.boldTitle ? Font.BOLD : Font.PLAIN, 14f));
            subtitle.setText(h.subtitle == null ? "" : h.subtitle);
            // Rows in largeMode keep the subtitle line even when it is empty; other rows show it
            // only when it has text.
            subtitle.setVisible(h.largeMode || (h.subtitle != null && !h.subtitle.isEmpty()));
            subtitle.setFont(base.deriveFont(Font.PLAIN, 11f));
            right.setText(h.rightTitle == null ? "" : h.rightTitle);
            // Black unless the holder gives its own colour.
            right.setForeground(h.rightTitleColor != null ? h.rightTitleColor : Color.BLACK);
            // A custom icon comes first, then the shared row arrow when rightArrowVisible is set;
            // otherwise no arrow is shown.
            Icon a = h.rightArrowIcon != null ? h.rightArrowIcon : h.rightArrowVisible ? WMItem.ROW_ARROW : null;
            arrow.setIcon(a);
            arrow.setVisible(a != null);
            return this;
        }
    }
}
