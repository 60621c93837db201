/*
 * Keeps the chosen option as a key and mirrors it in a combo box of display names whose indices
 * line up with the keys list. setDatasource sorts the keys by name, keeps the current choice when
 * a key matches it as a string and otherwise falls back to the first key. The filling flag stops
 * that rebuild from overwriting the choice through the action listener.
 */
package com.zalvolia.my.desktop.widgets.edit;

import com.zalvolia.my.desktop.widgets.WMView;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.swing.JComboBox;

/**
 * A drop-down choice. The datasource maps option values to display names; getValue() is the value
 * of the chosen option (the first one unless setValue picks another), setValue matches values as
 * strings.
 */
public class WMSelectItem extends WMEditItem {
    private final JComboBox<String> combo = new JComboBox<String>();
    /**
     * Sorted in the same order as the combo's items, so a combo index is also a key index.
     */
    private volatile List<Object> keys = new ArrayList<Object>();
    private volatile Object selected;
    private boolean filling;

    public WMSelectItem(String title, String hint, String value) {
        super(title, hint);
        setEditor(combo);
        // Until setDatasource runs, getValue returns this raw value as given.
        selected = value;
        combo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                int i = combo.getSelectedIndex();
                if (!filling && i >= 0) selected = keys.get(i);
            }
        });
    }

    public void setDatasource(final Map<Object, Object> valueToName) {
        final List<Object> k = new ArrayList<Object>(valueToName.keySet());
        // Keys are ordered by the string form of their names; equal names keep the key set's
        // order, since the sort is stable.
        Collections.sort(k, new Comparator<Object>() {
            public int compare(Object a, Object b) {
                return String.valueOf(valueToName.get(a)).compareTo(String.valueOf(valueToName.get(b)));
            }
        });
        keys = k;
        Object match = find(selected);
        // Example: the datasource {1: "B", 2: "A"} with the value "1" gives keys [2, 1], keeps key
        // 1 and selects the second item.
        selected = match != null ? match : k.isEmpty() ? null : k.get(0);
        final Object sel = selected;
        WMView.onEdt(new Runnable() {
            public void run() {
                filling = true;
                combo.removeAllItems();
                for (Object key : k)
                    combo.addItem(String.valueOf(valueToName.get(key)));
                // With an empty datasource sel is null and indexOf gives -1, which leaves the
                // combo with nothing selected.
                combo.setSelectedIndex(k.indexOf(sel));
                filling = false;
            }
        });
    }

    private Object find(Object value) {
        for (Object key : keys)
            if (value != null && String.valueOf(key).equals(String.valueOf(value)))
                return key;
        return null;
    }

    @Override
    public Object getValue() {
        return selected;
    }

    @Override
    public void setValue(Object value) {
        // A value that matches no key leaves nothing selected, and isEmpty then returns true.
        final Object key = find(value);
        selected = key;
        WMView.onEdt(new Runnable() {
            public void run() {
                combo.setSelectedIndex(keys.indexOf(key));
            }
        });
    }

    @Override
    public boolean isEmpty() {
        return selected == null;
    }

    @Override
    public void setFieldEnabled(final boolean enabled) {
        WMView.onEdt(new Runnable() {
            public void run() {
                combo.setEnabled(enabled);
            }
        });
    }
}
