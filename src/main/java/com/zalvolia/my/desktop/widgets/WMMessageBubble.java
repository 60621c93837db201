/*
 * Lays out one chat message as wrapped body text above a small gray date, and paints a rounded
 * colored background behind both. setMessage picks the side by giving the opposite border a wide
 * margin. getPreferredSize measures the wrapped body at the current width, and paintComponent
 * fills a rounded rectangle in the padding the border leaves.
 */
package com.zalvolia.my.desktop.widgets;

import com.zalvolia.my.api.model.WMMessage;
import com.zalvolia.my.desktop.util.DateUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

/**
 * One chat message as a rounded bubble: incoming messages on the left, outgoing ones on the
 * right. After setMessage the preferred height fits the wrapped text at the current width.
 */
public class WMMessageBubble extends JPanel {
    public enum MessageStyle {
        INCOMING, OUTGOING
    }

    /**
     * NEAR is the margin on the message's own side, FAR the margin on the other side, and PAD the
     * space between the bubble edge and the text.
     */
    private static final int NEAR = 8, FAR = 60, PAD = 8;
    private final JTextArea body = new JTextArea();
    private final JLabel date = new JLabel();
    private MessageStyle style = MessageStyle.INCOMING;

    public WMMessageBubble() {
        super(new BorderLayout(0, 2));
        setOpaque(false);
        body.setLineWrap(true);
        body.setWrapStyleWord(true);
        body.setEditable(false);
        body.setOpaque(false);
        body.setFont(body.getFont().deriveFont(13f));
        date.setFont(date.getFont().deriveFont(Font.PLAIN, 10f));
        date.setForeground(Color.GRAY);
        add(body, BorderLayout.CENTER);
        add(date, BorderLayout.SOUTH);
    }

    public void setMessage(MessageStyle style, WMMessage message) {
        this.style = style;
        boolean in = style == MessageStyle.INCOMING;
        // For example, an incoming message gets insets of top 12, left 16, bottom 12 and right 68,
        // and an outgoing one swaps left and right.
        setBorder(new EmptyBorder(4 + PAD, (in ? NEAR : FAR) + PAD, 4 + PAD, (in ? FAR : NEAR) + PAD));
        date.setHorizontalAlignment(in ? JLabel.LEFT : JLabel.RIGHT);
        body.setText(message.getBody());
        date.setText(message.getDate() == null ? "" : DateUtils.formatDate(message.getDate()));
    }

    @Override
    public Dimension getPreferredSize() {
        // Before the first layout the width is 0, so 400 is assumed.
        int width = getWidth() > 0 ? getWidth() : 400;
        Insets in = getInsets();
        // Giving the text area a width first makes its preferred height count the wrapped lines,
        // and the floor of 50 keeps that width positive.
        body.setSize(Math.max(50, width - in.left - in.right), Short.MAX_VALUE);
        // The 2 is the layout's vertical gap between body and date.
        int height = body.getPreferredSize().height + date.getPreferredSize().height + 2 + in.top + in.bottom;
        return new Dimension(width, height);
    }

    @Override
    protected void paintComponent(Graphics g) {
        Insets in = getInsets();
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setColor(style == MessageStyle.INCOMING ? new Color(235, 235, 235) : new Color(214, 230, 255));
        // The rectangle reaches PAD beyond the text on each side. At width 300 an incoming bubble
        // starts at x 8 and is 300 - 16 - 68 + 16 = 232 wide.
        g2.fillRoundRect(in.left - PAD, in.top - PAD, getWidth() - in.left - in.right + 2 * PAD, getHeight() - in.top - in.bottom + 2 * PAD, 16, 16);
        g2.dispose();
    }
}
