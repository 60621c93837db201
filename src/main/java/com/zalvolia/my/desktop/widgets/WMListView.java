package com.zalvolia.my.desktop.widgets;

import com.zalvolia.my.api.model.WMTelepayProfile;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.Scrollable;
import javax.swing.border.EmptyBorder;

/**
 * A vertical list of WMItem rows in the order they were added, plus an optional buttons panel at
 * the bottom. Rows may be added and cleared from any thread; between beginBatch and endBatch the
 * screen is updated once, at endBatch, otherwise after every change.
 */
public abstract class WMListView extends WMView {
    private final List<WMItem> items = new ArrayList<WMItem>();
    private int batch;
    private final JPanel rows = new JPanel();
    private final ButtonsPanel buttonsPanel = new ButtonsPanel();

    public WMListView() {
        this(null, "");
    }

    public WMListView(Icon homeIcon, String title) {
        super(homeIcon, title);
        rows.setLayout(new BoxLayout(rows, BoxLayout.Y_AXIS));
        rows.setOpaque(false);
        Track track = new Track();
        track.add(rows, BorderLayout.NORTH);
        JScrollPane scroll = new JScrollPane(track, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        scroll.setBorder(BorderFactory.createEmptyBorder());
        scroll.getViewport().setBackground(BACKGROUND);
        scroll.getVerticalScrollBar().setUnitIncrement(16);
        scroll.setPreferredSize(new Dimension(360, 400));
        buttonsPanel.setVisible(false);
        getContentPane().add(scroll, BorderLayout.CENTER);
        getContentPane().add(buttonsPanel, BorderLayout.SOUTH);
    }

    public abstract void itemClicked(WMItem item);

    public abstract void checkboxClicked(WMItem item);

    /**
     * A click on a row's custom right icon (see WMUniversalListItem.setRightArrowCustomIcon).
     */
    public abstract void rightArrowClicked(WMItem item);

    public <T extends WMItem> T addItem(T item) {
        item.list = this;
        synchronized (items) {
            items.add(item);
        }
        changed();
        return item;
    }

    /**
     * Adds a WMUniversalListItem; rightTitle and subtitle may be null.
     */
    public WMItem addItem(Object tag, Icon icon, String title, String rightTitle, String subtitle, boolean rightArrowVisible) {
        WMUniversalListItem item = new WMUniversalListItem(title, icon, WMItemDisplayStyle.MIDDLE, rightArrowVisible);
        item.setRightTitle(rightTitle);
        item.setSubTitle(subtitle);
        item.setTag(tag);
        return addItem(item);
    }

    /**
     * A template row: its name over its description, tagged with the template.
     */
    public WMItem addItem(WMTelepayProfile template) {
        return addItem(null, template);
    }

    public WMItem addItem(Icon icon, WMTelepayProfile template) {
        return addItem(template, icon, template.getName(), null, template.getDescription(), false);
    }

    public WMHeaderItem addHeaderItem(String title) {
        return addItem(new WMHeaderItem(title));
    }

    /**
     * Removes every row, headers and edit rows included.
     */
    public void clearAll() {
        synchronized (items) {
            for (WMItem item : items)
                item.list = null;
            items.clear();
        }
        changed();
    }

    public void beginBatch() {
        synchronized (items) {
            batch++;
        }
    }

    /**
     * Shows the rows added since beginBatch; an extra call does no harm.
     */
    public void endBatch() {
        synchronized (items) {
            batch = Math.max(0, batch - 1);
        }
        changed();
    }

    private void changed() {
        final WMItem[] snapshot;
        synchronized (items) {
            if (batch > 0)
                return;
            snapshot = items.toArray(new WMItem[0]);
        }
        onEdt(new Runnable() {
            public void run() {
                rows.removeAll();
                for (WMItem item : snapshot) {
                    item.setAlignmentX(Component.LEFT_ALIGNMENT);
                    rows.add(item);
                }
                rows.revalidate();
                rows.repaint();
            }
        });
    }

    public ButtonsPanel getButtonsPanel() {
        return buttonsPanel;
    }

    public void setButtonsPanelVisible(final boolean visible) {
        onEdt(new Runnable() {
            public void run() {
                buttonsPanel.setVisible(visible);
                revalidate();
            }
        });
    }

    /**
     * The action strip under the list: a left and a right button, or one single button.
     */
    public static class ButtonsPanel extends JPanel {
        private Component left, right, single;

        ButtonsPanel() {
            super(new GridLayout(1, 0, 10, 0));
            setBackground(BACKGROUND);
            setBorder(new EmptyBorder(8, 10, 10, 10));
        }

        public void setLeft(Component c) {
            left = c;
            single = null;
            rebuild();
        }

        public void setRight(Component c) {
            right = c;
            single = null;
            rebuild();
        }

        public void setSingle(Component c) {
            single = c;
            left = null;
            right = null;
            rebuild();
        }

        private void rebuild() {
            onEdt(new Runnable() {
                public void run() {
                    removeAll();
                    if (single != null) add(single);
                    if (left != null) add(left);
                    if (right != null) add(right);
                    revalidate();
                    repaint();
                }
            });
        }
    }

    /**
     * Keeps the rows as wide as the viewport, so long texts wrap or shorten instead of scrolling.
     */
    private static class Track extends JPanel implements Scrollable {
        Track() {
            super(new BorderLayout());
            setOpaque(false);
        }

        public Dimension getPreferredScrollableViewportSize() {
            return getPreferredSize();
        }

        public int getScrollableUnitIncrement(Rectangle r, int orientation, int direction) {
            return 16;
        }

        public int getScrollableBlockIncrement(Rectangle r, int orientation, int direction) {
            return r.height;
        }

        public boolean getScrollableTracksViewportWidth() {
            return true;
        }

        public boolean getScrollableTracksViewportHeight() {
            return false;
        }
    }
}
