package com.zalvolia.my.desktop.widgets;

import com.alee.managers.settings.SettingsManager;
import com.zalvolia.my.desktop.core.WMSettings;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 * One row of a WMListView. The style picks the background shape; clicks are passed to the list the
 * row was added to. Setters may be called from any thread.
 */
public abstract class WMItem extends JPanel {
    /** Secondary text: subtitles, hints, header titles, row arrows. */
    public static final Color GRAY = new Color(120, 120, 120);
    public static final Icon ROW_ARROW = new Glyph(Glyph.ARROW, GRAY);
    static final Color ROW = Color.WHITE;
    static final Color ROW_PRESSED = new Color(222, 230, 246);
    static final Color LINE = new Color(200, 200, 190);
    private static final int MARGIN = 8, GAP = 5, R = 12;

    private volatile Object tag;
    private volatile WMItemDisplayStyle style = WMItemDisplayStyle.MIDDLE;
    private boolean pressed;
    /**
     * Shown by rows that place it in their layout.
     */
    protected final JLabel iconLabel = new JLabel();
    /**
     * The list this row was added to; null outside a WMListView.
     */
    volatile WMListView list;

    protected WMItem() {
        setOpaque(false);
        iconLabel.setVisible(false);
        applyStyle();
        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                setPressed(isClickable());
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                setPressed(false);
            }

            @Override
            public void mouseExited(MouseEvent e) {
                setPressed(false);
            }

            @Override
            public void mouseClicked(MouseEvent e) {
                WMListView l = list;
                if (l == null || !isClickable() || !SwingUtilities.isLeftMouseButton(e))
                    return;
                if (isRightIconHit(e.getPoint())) {
                    if (e.getClickCount() == 1)
                        l.rightArrowClicked(WMItem.this);
                } else if (e.getClickCount() == (openOnDoubleClick() ? 2 : 1)) {
                    l.itemClicked(WMItem.this);
                }
            }
        });
    }

    /**
     * The "open lists with a double click" setting of the UI settings page.
     */
    public static boolean openOnDoubleClick() {
        return SettingsManager.get(WMSettings.Groups.UI.name, WMSettings.Groups.UI.openListsWithDoubleClicks, false);
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void setIcon(final Icon icon) {
        WMView.onEdt(new Runnable() {
            public void run() {
                iconLabel.setIcon(icon);
                iconLabel.setVisible(icon != null);
                revalidate();
                repaint();
            }
        });
    }

    public void setStyle(WMItemDisplayStyle style) {
        this.style = style;
        WMView.onEdt(new Runnable() {
            public void run() {
                applyStyle();
                revalidate();
                repaint();
            }
        });
    }

    /**
     * Header rows return false: they are not pressed and never reach the list.
     */
    protected boolean isClickable() {
        return true;
    }

    /**
     * True when the point lies on the row's custom right icon, whose click goes to
     * rightArrowClicked instead of itemClicked.
     */
    protected boolean isRightIconHit(Point p) {
        return false;
    }

    /**
     * Rows without a background (headers) return false.
     */
    protected boolean isBackgroundPainted() {
        return true;
    }

    private void setPressed(boolean b) {
        if (pressed != b) {
            pressed = b;
            repaint();
        }
    }

    private void applyStyle() {
        boolean top = style == WMItemDisplayStyle.TOP || style == WMItemDisplayStyle.SINGLE;
        boolean bottom = style == WMItemDisplayStyle.BOTTOM || style == WMItemDisplayStyle.SINGLE;
        setBorder(new EmptyBorder((top ? MARGIN : 0) + GAP, MARGIN + 8, (bottom ? MARGIN : 0) + GAP, MARGIN + 8));
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (!isBackgroundPainted())
            return;
        WMItemDisplayStyle s = style;
        boolean top = s == WMItemDisplayStyle.TOP || s == WMItemDisplayStyle.SINGLE;
        boolean bottom = s == WMItemDisplayStyle.BOTTOM || s == WMItemDisplayStyle.SINGLE;
        // Corners that must stay square are pushed outside the row, where they are clipped.
        int y = top ? MARGIN : -R - 1;
        int y2 = bottom ? getHeight() - MARGIN - 1 : getHeight() + R;
        int w = getWidth() - 2 * MARGIN - 1;
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setColor(pressed ? ROW_PRESSED : ROW);
        g2.fillRoundRect(MARGIN, y, w, y2 - y, R, R);
        g2.setColor(LINE);
        g2.drawRoundRect(MARGIN, y, w, y2 - y, R, R);
        if (!bottom)
            g2.drawLine(MARGIN, getHeight() - 1, MARGIN + w, getHeight() - 1);
        g2.dispose();
    }

    /**
     * Small glyphs painted in code: the row arrow, the refresh mark, the done mark and the idle dot.
     */
    public static final class Glyph implements Icon {
        public static final int ARROW = 0, REFRESH = 1, CHECK = 2, DOT = 3;
        private final int kind;
        private final Color color;

        public Glyph(int kind, Color color) {
            this.kind = kind;
            this.color = color;
        }

        public int getIconWidth() {
            return kind == ARROW ? 10 : 16;
        }

        public int getIconHeight() {
            return 16;
        }

        public void paintIcon(Component c, Graphics g, int x, int y) {
            Graphics2D g2 = (Graphics2D) g.create();
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setColor(color);
            g2.setStroke(new BasicStroke(2f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
            g2.translate(x, y);
            switch (kind) {
                case ARROW:
                    g2.drawPolyline(new int[]{3, 7, 3}, new int[]{4, 8, 12}, 3);
                    break;
                case REFRESH:
                    g2.drawArc(2, 2, 12, 12, 60, 280);
                    g2.fillPolygon(new int[]{9, 15, 14}, new int[]{1, 2, 8}, 3);
                    break;
                case CHECK:
                    g2.drawPolyline(new int[]{3, 7, 13}, new int[]{8, 12, 4}, 3);
                    break;
                default:
                    g2.fillOval(5, 5, 6, 6);
            }
            g2.dispose();
        }
    }
}
