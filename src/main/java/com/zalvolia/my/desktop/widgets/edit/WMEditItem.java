package com.zalvolia.my.desktop.widgets.edit;

import com.zalvolia.my.desktop.widgets.WMItem;
import com.zalvolia.my.desktop.widgets.WMView;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * A labelled input row: the title on the left, the editor, and a hint line under it. Setters and
 * requestFocus may be called from any thread; requestFocus moves the focus into the editor.
 */
public abstract class WMEditItem extends WMItem {
    private final JLabel title = new JLabel();
    private final JLabel hint = new JLabel();
    private JComponent editor;
    private volatile String hintText = "";
    private volatile boolean hintVisible = true;

    protected WMEditItem(String title, String hint) {
        setLayout(new BorderLayout(10, 2));
        this.title.setText(title);
        this.hint.setFont(this.hint.getFont().deriveFont(Font.PLAIN, 11f));
        this.hint.setForeground(GRAY);
        add(this.title, BorderLayout.WEST);
        add(this.hint, BorderLayout.SOUTH);
        setHint(hint);
    }

    /**
     * Called by subclasses once to place their editor.
     */
    protected void setEditor(JComponent editor) {
        this.editor = editor;
        add(editor, BorderLayout.CENTER);
    }

    public abstract Object getValue();

    public abstract void setValue(Object value);

    public abstract boolean isEmpty();

    /**
     * false makes the value read-only.
     */
    public abstract void setFieldEnabled(boolean enabled);

    public void setTitle(final String text) {
        WMView.onEdt(new Runnable() {
            public void run() {
                title.setText(text);
            }
        });
    }

    public void setHint(String text) {
        hintText = text == null ? "" : text;
        updateHint();
    }

    public void setHintVisible(boolean visible) {
        hintVisible = visible;
        updateHint();
    }

    private void updateHint() {
        WMView.onEdt(new Runnable() {
            public void run() {
                hint.setText(hintText);
                hint.setVisible(hintVisible && !hintText.trim().isEmpty());
                revalidate();
            }
        });
    }

    @Override
    public void requestFocus() {
        WMView.onEdt(new Runnable() {
            public void run() {
                editor.requestFocusInWindow();
            }
        });
    }
}
