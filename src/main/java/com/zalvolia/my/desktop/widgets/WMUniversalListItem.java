/*
 * Builds a general list row: the icon on the west, master title stacked over subtitle in the
 * center, and an east strip of right title, unread badge and arrow. Each setter stores its value
 * in a volatile field and calls update. update reapplies every field to the labels on the event
 * thread, so setters may be called from any thread and each update shows the values current when
 * it runs. isRightIconHit reports whether a point lies on the custom right icon.
 */
package com.zalvolia.my.desktop.widgets;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Point;

import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 * The general row: icon, master title with a subtitle under it, right title, unread badge and a
 * right arrow. In large mode the master title is a small label above the subtitle, which is the
 * value. A custom right icon replaces the arrow and its clicks go to rightArrowClicked.
 */
public class WMUniversalListItem extends WMItem {
    private final JLabel master = new JLabel();
    private final JLabel sub = new JLabel();
    private final JLabel right = new JLabel();
    private final JLabel badge = new JLabel();
    private final JLabel arrow = new JLabel();
    private final JPanel east = new JPanel(new FlowLayout(FlowLayout.RIGHT, 6, 0));
    /**
     * The texts go through text(), so they are never null and update can call isEmpty on them
     * directly.
     */
    private volatile String masterTitle = "", subtitle = "", rightTitle = "";
    private volatile Color subtitleColor, rightTitleColor;
    private volatile boolean largeMode, rightArrowVisible;
    private volatile int unread;
    private volatile Icon customIcon;

    public WMUniversalListItem() {
        this(null, null, WMItemDisplayStyle.MIDDLE, false);
    }

    public WMUniversalListItem(String masterTitle, Icon icon, WMItemDisplayStyle style) {
        this(masterTitle, icon, style, false);
    }

    public WMUniversalListItem(String masterTitle, Icon icon, WMItemDisplayStyle style, boolean rightArrowVisible) {
        setLayout(new BorderLayout(10, 0));
        JPanel texts = new JPanel();
        texts.setLayout(new BoxLayout(texts, BoxLayout.Y_AXIS));
        texts.setOpaque(false);
        texts.add(master);
        texts.add(sub);
        badge.setOpaque(true);
        badge.setBackground(new Color(220, 40, 40));
        badge.setForeground(Color.WHITE);
        badge.setFont(badge.getFont().deriveFont(Font.BOLD, 11f));
        badge.setBorder(new EmptyBorder(1, 5, 1, 5));
        east.setOpaque(false);
        east.add(right);
        east.add(badge);
        east.add(arrow);
        add(iconLabel, BorderLayout.WEST);
        add(texts, BorderLayout.CENTER);
        add(east, BorderLayout.EAST);
        // Fields are set directly instead of through the setters, so construction posts a single
        // update at the end.
        this.masterTitle = text(masterTitle);
        this.rightArrowVisible = rightArrowVisible;
        setIcon(icon);
        setStyle(style);
        update();
    }

    private static String text(String s) {
        return s == null ? "" : s;
    }

    public void setMasterTitle(String title) {
        masterTitle = text(title);
        update();
    }

    public void setSubTitle(String text) {
        subtitle = text(text);
        update();
    }

    /**
     * The text last passed to setSubTitle.
     */
    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitleColor(Color color) {
        subtitleColor = color;
        update();
    }

    public void setRightTitle(String text) {
        rightTitle = text(text);
        update();
    }

    public void setRightTitleColor(Color color) {
        rightTitleColor = color;
        update();
    }

    public void setRightArrowVisible(boolean visible) {
        rightArrowVisible = visible;
        update();
    }

    /**
     * Replaces the arrow glyph and shows it; null brings the plain arrow back.
     */
    public void setRightArrowCustomIcon(Icon icon) {
        customIcon = icon;
        update();
    }

    public void setLargeMode(boolean large) {
        largeMode = large;
        update();
    }

    /**
     * A red badge with the count; 0 hides it.
     */
    public void setUnreadCount(int count) {
        unread = count;
        update();
    }

    private void update() {
        WMView.onEdt(new Runnable() {
            public void run() {
                // Fonts are derived from the row's own font, so a font set on the row carries into
                // every label.
                Font base = getFont();
                master.setText(masterTitle);
                // Normal mode gives a bold 14pt black master over a plain 11pt GRAY subtitle.
                // Large mode turns this round: a plain 11pt GRAY master over a plain 14pt black
                // subtitle.
                master.setFont(base.deriveFont(largeMode ? Font.PLAIN : Font.BOLD, largeMode ? 11f : 14f));
                master.setForeground(largeMode ? GRAY : Color.BLACK);
                sub.setText(subtitle);
                sub.setVisible(!subtitle.isEmpty());
                sub.setFont(base.deriveFont(Font.PLAIN, largeMode ? 14f : 11f));
                // An explicit subtitle color wins in both modes.
                sub.setForeground(subtitleColor != null ? subtitleColor : largeMode ? Color.BLACK : GRAY);
                right.setText(rightTitle);
                right.setVisible(!rightTitle.isEmpty());
                right.setForeground(rightTitleColor != null ? rightTitleColor : Color.BLACK);
                badge.setText(String.valueOf(unread));
                // Zero or a negative count hides the badge.
                badge.setVisible(unread > 0);
                arrow.setIcon(customIcon != null ? customIcon : ROW_ARROW);
                // A custom icon shows the arrow even when rightArrowVisible is false.
                arrow.setVisible(rightArrowVisible || customIcon != null);
                revalidate();
                repaint();
            }
        });
    }

    @Override
    protected boolean isRightIconHit(Point p) {
        // The plain arrow never counts as a hit, and neither does a hidden one.
        if (customIcon == null || !arrow.isVisible())
            return false;
        Point q = SwingUtilities.convertPoint(this, p, arrow);
        // The point is converted to the arrow's coordinates and a 6-pixel margin is accepted
        // around it. For a 16 by 16 icon, x and y from -6 to 22 count as hits.
        return q.x >= -6 && q.x <= arrow.getWidth() + 6 && q.y >= -6 && q.y <= arrow.getHeight() + 6;
    }
}
