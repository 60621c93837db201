package com.zalvolia.my.desktop.widgets.edit;

import com.zalvolia.my.desktop.widgets.WMView;

import javax.swing.JTextField;

/**
 * A text input row. getValue() is the text, never null; Enter fires the text field's
 * ActionListeners.
 */
public class WMEditTextItem extends WMEditItem {
    private final JTextField field;
    /**
     * Text set off the event thread that the field does not show yet.
     */
    private volatile String pending;

    public WMEditTextItem(String title, String hint, String value) {
        this(title, hint, value, new JTextField());
    }

    protected WMEditTextItem(String title, String hint, String value, JTextField field) {
        super(title, hint);
        this.field = field;
        field.setText(value);
        field.setColumns(12);
        setEditor(field);
    }

    public JTextField getTextField() {
        return field;
    }

    @Override
    public Object getValue() {
        return getText();
    }

    /**
     * Replaces the text; null clears it.
     */
    @Override
    public void setValue(Object value) {
        setText(value == null ? "" : value.toString());
    }

    @Override
    public boolean isEmpty() {
        return getText().trim().isEmpty();
    }

    @Override
    public void setFieldEnabled(final boolean enabled) {
        WMView.onEdt(new Runnable() {
            public void run() {
                field.setEditable(enabled);
            }
        });
    }

    /**
     * The text, including one just set from another thread.
     */
    protected String getText() {
        String p = pending;
        return p != null ? p : field.getText();
    }

    protected void setText(final String text) {
        pending = text;
        WMView.onEdt(new Runnable() {
            public void run() {
                applyText(text);
                if (pending == text) pending = null;
            }
        });
    }

    /**
     * Puts the text into the field; on the event thread.
     */
    protected void applyText(String text) {
        field.setText(text);
    }
}
