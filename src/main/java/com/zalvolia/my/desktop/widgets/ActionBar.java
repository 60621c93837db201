package com.zalvolia.my.desktop.widgets;

import com.alee.laf.panel.WebPanel;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

/**
 * Header strip of a view: home icon, title (or search field), refresh indicator and the right
 * button. The right button starts as a refresh button. Clicking the title opens the popup menu
 * when one is set. Setters may be called from any thread.
 */
public class ActionBar extends WebPanel {
    public interface ActionBarEvenListener {
        void rightButtonClicked();

        void titleClicked();

        void homeButtonClicked();

        void searchRequest(String search);
    }

    private static final Color BAR = new Color(58, 66, 82);
    private volatile ActionBarEvenListener listener;
    private volatile JPopupMenu popupMenu;
    private volatile boolean searchBarVisible;
    private volatile String titleText = "";
    private final JLabel homeButton = iconButton(new Runnable() {
        public void run() {
            if (listener != null) listener.homeButtonClicked();
        }
    });
    private final JSeparator leftSeparator = new JSeparator(SwingConstants.VERTICAL);
    private final JLabel title = new JLabel();
    private final JTextField searchField = new JTextField();
    private final CardLayout centerCards = new CardLayout();
    private final JPanel center = new JPanel(centerCards);
    private final WMProgressBar spinner = new WMProgressBar();
    private final JLabel rightButton = iconButton(new Runnable() {
        public void run() {
            if (listener != null) listener.rightButtonClicked();
        }
    });

    public ActionBar() {
        super(new BorderLayout(6, 0));
        setBackground(BAR);
        setBorder(new EmptyBorder(4, 4, 4, 4));
        homeButton.setVisible(false);
        leftSeparator.setVisible(false);
        leftSeparator.setPreferredSize(new Dimension(2, 24));
        title.setForeground(Color.WHITE);
        title.setFont(title.getFont().deriveFont(Font.BOLD, 15f));
        title.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        center.setOpaque(false);
        center.add(title, "title");
        center.add(searchField, "search");
        spinner.setPreferredSize(new Dimension(36, 8));
        spinner.setVisible(false);
        rightButton.setIcon(new WMItem.Glyph(WMItem.Glyph.REFRESH, Color.WHITE));

        JPanel west = strip();
        west.add(homeButton);
        west.add(leftSeparator);
        JPanel east = strip();
        east.add(spinner);
        east.add(rightButton);
        add(west, BorderLayout.WEST);
        add(center, BorderLayout.CENTER);
        add(east, BorderLayout.EAST);

        searchField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (listener != null) listener.searchRequest(searchField.getText());
            }
        });
        title.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (popupMenu != null) popupMenu.show(title, 0, title.getHeight());
                if (listener != null) listener.titleClicked();
            }
        });
    }

    /**
     * An icon that acts on a click while enabled; drawn without a button frame.
     */
    private static JLabel iconButton(final Runnable action) {
        final JLabel b = new JLabel();
        b.setBorder(new EmptyBorder(2, 4, 2, 4));
        b.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        b.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (b.isEnabled()) action.run();
            }
        });
        return b;
    }

    private static JPanel strip() {
        JPanel p = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
        p.setOpaque(false);
        return p;
    }

    public void setActionBarListener(ActionBarEvenListener listener) {
        this.listener = listener;
    }

    public void setRefreshInProgress(final boolean b) {
        WMView.onEdt(new Runnable() {
            public void run() {
                spinner.setIndeterminate(b);
                spinner.setVisible(b);
            }
        });
    }

    public void setLeftSeparatorVisible(final boolean b) {
        WMView.onEdt(new Runnable() {
            public void run() {
                leftSeparator.setVisible(b);
            }
        });
    }

    /**
     * The right button's icon; null hides the button.
     */
    public void setButtonIcon(final Icon icon) {
        WMView.onEdt(new Runnable() {
            public void run() {
                rightButton.setIcon(icon);
                rightButton.setVisible(icon != null);
            }
        });
    }

    void setHomeIcon(final Icon icon) {
        WMView.onEdt(new Runnable() {
            public void run() {
                homeButton.setIcon(icon);
                homeButton.setVisible(icon != null);
            }
        });
    }

    void setRightButtonEnabled(final boolean b) {
        WMView.onEdt(new Runnable() {
            public void run() {
                rightButton.setEnabled(b);
            }
        });
    }

    void setTitle(String text) {
        titleText = text == null ? "" : text;
        updateTitle();
    }

    private void updateTitle() {
        WMView.onEdt(new Runnable() {
            public void run() {
                title.setText(popupMenu != null ? titleText + " ▾" : titleText);
            }
        });
    }

    /**
     * Shows the search field in place of the title and focuses it. Hiding clears it.
     */
    public void showSearchBar(final boolean b) {
        searchBarVisible = b;
        WMView.onEdt(new Runnable() {
            public void run() {
                if (!b) searchField.setText("");
                centerCards.show(center, b ? "search" : "title");
                if (b) searchField.requestFocusInWindow();
            }
        });
    }

    public boolean isSearchBarVisible() {
        return searchBarVisible;
    }

    public JTextField getSearchField() {
        return searchField;
    }

    public void setPopupMenu(JPopupMenu menu) {
        popupMenu = menu;
        updateTitle();
    }
}
