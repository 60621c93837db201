package com.zalvolia.my.desktop.screen;

import com.zalvolia.my.desktop.widgets.WMItem;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import static com.zalvolia.my.desktop.screen.activation.AppFixture.waitFor;

/** Reads what a window shows, on the event thread, for the screen tests. */
public final class ScreenProbe {
    private ScreenProbe() {
    }

    public static void edt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    /** The visible texts of labels, fields and choosers (all their choices) under c, joined by "|". */
    public static String text(Component c) throws Exception {
        final StringBuilder b = new StringBuilder();
        edt(() -> collect(c, b));
        return b.toString();
    }

    private static void collect(Component c, StringBuilder b) {
        if (!c.isVisible())
            return;
        if (c instanceof JLabel)
            add(b, ((JLabel) c).getText());
        else if (c instanceof JTextComponent)
            add(b, ((JTextComponent) c).getText());
        else if (c instanceof JComboBox)
            for (int i = 0; i < ((JComboBox<?>) c).getItemCount(); i++)
                add(b, String.valueOf(((JComboBox<?>) c).getItemAt(i)));
        if (c instanceof Container)
            for (Component child : ((Container) c).getComponents())
                collect(child, b);
    }

    private static void add(StringBuilder b, String s) {
        if (s != null && !s.trim().isEmpty())
            b.append(s.trim()).append('|');
    }

    /** Waits for the visible row of c that shows the text and returns it. */
    public static WMItem row(Component c, String shown) throws Exception {
        final WMItem[] found = new WMItem[1];
        waitFor(() -> {
            List<WMItem> rows = new ArrayList<>();
            edt(() -> rows(c, rows));
            for (WMItem r : rows)
                if (("|" + text(r)).contains("|" + shown + "|"))
                    return (found[0] = r) != null;
            return false;
        });
        return found[0];
    }

    private static void rows(Component c, List<WMItem> out) {
        if (c instanceof WMItem && c.isVisible())
            out.add((WMItem) c);
        else if (c instanceof Container)
            for (Component child : ((Container) c).getComponents())
                rows(child, out);
    }

    /** Waits for a showing window of that type other than the ones given, and returns it. */
    public static <T extends Window> T window(Class<T> type, Window... not) throws Exception {
        final List<T> found = new ArrayList<>();
        waitFor(() -> {
            for (Window w : Window.getWindows())
                if (type.isInstance(w) && w.isShowing() && !List.of(not).contains(w))
                    return found.add(type.cast(w));
            return false;
        });
        return found.get(0);
    }

    /** Waits until c shows the text. */
    public static void shows(Component c, String shown) throws Exception {
        waitFor(() -> text(c).contains(shown));
    }
}
