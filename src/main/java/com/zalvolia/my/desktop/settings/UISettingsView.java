/*
 * Settings page with one checkbox that sets whether lists open on a double click, stored in the UI
 * group of SettingsManager. The box is loaded from the stored value, false when none exists,
 * during initUI. Only afterwards does initActions attach the listener, so loading does not write
 * the value back. From then on every change event of the box saves its current selected state.
 */
package com.zalvolia.my.desktop.settings;

import com.alee.laf.separator.WebSeparator;
import com.alee.managers.settings.SettingsManager;
import com.zalvolia.my.desktop.core.WMSettings;
import com.zalvolia.my.desktop.util.TextLabelUtils;

import javax.swing.JCheckBox;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.miginfocom.swing.MigLayout;

public class UISettingsView extends BaseSettingPagePanel implements ChangeListener {
    JCheckBox chkOpenListsWithDblClick = new JCheckBox("Открывать списки по двойному клику");

    public interface UISettingsListener{

    }

    private UISettingsListener listener;

    public UISettingsView(UISettingsListener listener) {
        this.listener = listener;
        initUI();
        initActions();
    }

    private void initUI() {
        setLayout(new MigLayout("", "[max]", "[pref]"));
        add(TextLabelUtils.createSectionTitle("Списки"), "align left, wrap");
        add(WebSeparator.createHorizontal(), "wrap");

        add(chkOpenListsWithDblClick, "align left,wrap");
        getSettings();
    }
    private void initActions() {
        chkOpenListsWithDblClick.addChangeListener(this);
    }

    @Override
    public void stateChanged(ChangeEvent changeEvent) {
        setSettings();
    }

    private void getSettings() {
        chkOpenListsWithDblClick.setSelected(SettingsManager.get(WMSettings.Groups.UI.name, WMSettings.Groups.UI.openListsWithDoubleClicks, false));
    }

    private void setSettings(){
        SettingsManager.set(WMSettings.Groups.UI.name, WMSettings.Groups.UI.openListsWithDoubleClicks, chkOpenListsWithDblClick.isSelected());
    }

}
