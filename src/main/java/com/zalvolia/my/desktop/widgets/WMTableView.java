package com.zalvolia.my.desktop.widgets;

import com.zalvolia.my.desktop.widgets.tlistview.WMTableList;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.Icon;
import javax.swing.JPanel;

/**
 * A view showing a WMTableList of WMItemHolder rows, with an optional bottom panel. Rows may be
 * added and cleared from any thread; between beginBatch and endBatch the screen is updated once.
 */
public abstract class WMTableView extends WMView implements WMTableList.ListEventListener {
    protected final WMTableList table = new WMTableList();
    private final JPanel bottomPanel = new JPanel();
    private volatile String emptyMessage = "";

    public WMTableView(Icon homeIcon, String title) {
        super(homeIcon, title);
        table.setListEventListener(this);
        bottomPanel.setBackground(BACKGROUND);
        bottomPanel.setVisible(false);
        getContentPane().add(table, BorderLayout.CENTER);
        add(bottomPanel, BorderLayout.SOUTH);
    }

    public abstract void itemClicked(WMItemHolder item);

    public abstract void checkboxClicked(WMItemHolder item);

    public abstract void rightArrowClicked(WMItemHolder item);

    public void itemSelected(WMItemHolder item) {
        itemClicked(item);
    }

    /**
     * A click on a row's custom right icon; passed to rightArrowClicked unless overridden.
     */
    public void rightItemClicked(WMItemHolder item) {
        rightArrowClicked(item);
    }

    public WMTableList getTableView() {
        return table;
    }

    public WMItemHolder addItem(Object tag, Icon icon, String title, String rightTitle, String subtitle, boolean rightArrowVisible, Color rightTitleColor) {
        WMItemHolder h = new WMItemHolder(title, icon);
        h.tag = tag;
        h.rightTitle = rightTitle;
        h.subtitle = subtitle;
        h.rightArrowVisible = rightArrowVisible;
        h.rightTitleColor = rightTitleColor;
        table.addItem(h);
        return h;
    }

    public void addItem(WMItemHolder item) {
        table.addItem(item);
    }

    public void beginBatch() {
        table.setBatchMode(true);
    }

    /**
     * Shows the rows added since beginBatch; an extra call does no harm.
     */
    public void endBatch() {
        table.setBatchMode(false);
    }

    public void clearAll() {
        table.clearTable();
    }

    public void setEmptyMessage(String message) {
        emptyMessage = message;
    }

    /**
     * Shows the message set with setEmptyMessage in place of the table.
     */
    public void showEmpty() {
        showEmpty(emptyMessage);
    }

    public JPanel getBottomPanel() {
        return bottomPanel;
    }

    public void showBottomPanel(final boolean visible) {
        onEdt(new Runnable() {
            public void run() {
                bottomPanel.setVisible(visible);
                revalidate();
            }
        });
    }
}
