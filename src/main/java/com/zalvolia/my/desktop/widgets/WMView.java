package com.zalvolia.my.desktop.widgets;

import com.alee.laf.panel.WebPanel;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ComponentListener;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * A screen: the ActionBar on top and below it the content pane, a progress message or an empty
 * message. The view listens to its own ActionBar. showContent, showProgress and showEmpty may be
 * called from any thread; showProgress also disables the action bar's right button until the next
 * showContent or showEmpty.
 */
public abstract class WMView extends WebPanel implements ActionBar.ActionBarEvenListener {
    public static final Color BACKGROUND = new Color(239, 239, 229);
    private static final String CONTENT = "content", PROGRESS = "progress", EMPTY = "empty";

    public final ActionBar actionBar = new ActionBar();
    private final WebPanel contentPane = new WebPanel(new BorderLayout());
    private final CardLayout cards = new CardLayout();
    private final JPanel body = new JPanel(cards);
    private final JLabel progressText = new JLabel("", SwingConstants.CENTER);
    private final WMProgressBar progressBar = new WMProgressBar();
    private final JLabel emptyText = new JLabel("", SwingConstants.CENTER);

    public WMView() {
        this(null, "");
    }

    public WMView(Icon homeIcon, String title) {
        super(new BorderLayout());
        actionBar.setActionBarListener(this);
        contentPane.setBackground(BACKGROUND);
        JPanel progress = new JPanel(new GridBagLayout());
        progress.setBackground(BACKGROUND);
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.insets = new Insets(5, 20, 5, 20);
        progress.add(progressText, c);
        progressBar.setPreferredSize(new Dimension(160, 10));
        progress.add(progressBar, c);
        JPanel empty = new JPanel(new BorderLayout());
        empty.setBackground(BACKGROUND);
        empty.add(emptyText, BorderLayout.CENTER);
        body.add(contentPane, CONTENT);
        body.add(progress, PROGRESS);
        body.add(empty, EMPTY);
        add(actionBar, BorderLayout.NORTH);
        add(body, BorderLayout.CENTER);
        setIcon(homeIcon);
        setTitle(title);
    }

    /**
     * Runs r now when on the event thread, otherwise posts it there.
     */
    public static void onEdt(Runnable r) {
        if (SwingUtilities.isEventDispatchThread())
            r.run();
        else
            SwingUtilities.invokeLater(r);
    }

    /**
     * Some views fill themselves on a worker thread while holding their own monitor (PursesView,
     * ContactsView), and building rows needs the AWT tree lock. Swing registers component listeners,
     * which takes that monitor, while the event thread holds the tree lock; doing it in a later event,
     * outside that lock, keeps the two threads from waiting on each other.
     */
    @Override
    public void addComponentListener(final ComponentListener l) {
        SwingUtilities.invokeLater(() -> super.addComponentListener(l));
    }

    @Override
    public void removeComponentListener(final ComponentListener l) {
        SwingUtilities.invokeLater(() -> super.removeComponentListener(l));
    }

    public ActionBar getActionBar() {
        return actionBar;
    }

    /**
     * Where subclasses put their components; BorderLayout unless they change it.
     */
    public WebPanel getContentPane() {
        return contentPane;
    }

    public void setTitle(String title) {
        actionBar.setTitle(title);
    }

    /**
     * The home icon at the left of the action bar; null hides it.
     */
    public void setIcon(Icon icon) {
        actionBar.setHomeIcon(icon);
    }

    /**
     * The action bar's right button; null hides it.
     */
    public void setRightButton(Icon icon) {
        actionBar.setButtonIcon(icon);
    }

    public void setActionButtonEnabled(boolean enabled) {
        actionBar.setRightButtonEnabled(enabled);
    }

    public void showProgress(final String message) {
        actionBar.setRightButtonEnabled(false);
        onEdt(new Runnable() {
            public void run() {
                progressText.setText(message);
                progressBar.setIndeterminate(true);
                cards.show(body, PROGRESS);
            }
        });
    }

    public void showContent() {
        show(CONTENT, null);
    }

    public void showEmpty(String message) {
        show(EMPTY, message);
    }

    private void show(final String card, final String message) {
        actionBar.setRightButtonEnabled(true);
        onEdt(new Runnable() {
            public void run() {
                if (message != null) emptyText.setText(message);
                progressBar.setIndeterminate(false);
                cards.show(body, card);
            }
        });
    }

    /**
     * Enter in the action bar's search field; views with a search override this.
     */
    public void searchRequest(String text) {
    }

    @Override
    public Dimension getPreferredSize() {
        Dimension d = super.getPreferredSize();
        return isPreferredSizeSet() ? d : new Dimension(Math.max(d.width, 360), Math.max(d.height, 420));
    }
}
