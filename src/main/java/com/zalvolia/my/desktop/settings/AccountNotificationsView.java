/*
 * Builds a settings page with four checkboxes: dock badges, dock animation, sounds and Growl
 * messages. The constructor lays out the page and loads the saved values into the boxes. Only
 * after that does it attach this panel as the change listener of each box. From then on, any
 * change to any box writes all four values to the Notifications settings group and asks the
 * dashboard to refresh its unread items.
 */
package com.zalvolia.my.desktop.settings;

import com.alee.laf.separator.WebSeparator;
import com.alee.managers.settings.SettingsManager;
import com.zalvolia.my.desktop.MyWMDesktopApp;
import com.zalvolia.my.desktop.core.WMSettings;
import com.zalvolia.my.desktop.util.TextLabelUtils;

import javax.swing.JCheckBox;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.miginfocom.swing.MigLayout;

public class AccountNotificationsView extends BaseSettingPagePanel implements ChangeListener {
    JCheckBox chkShowBadgeInDock = new JCheckBox("Показывать количество новых событий в доке.");
    JCheckBox chkBounceDock = new JCheckBox("Анимировать док при поступлении нового события.");
    JCheckBox chkSounds = new JCheckBox("Проигрывать звуки.");
    JCheckBox chkGrowl = new JCheckBox("Показывать сообщения через Growl App.");
    /**
     * Kept from the constructor; the listener interface declares no methods, so nothing is called
     * on it.
     */
    private NotificationsSettingsListener listener;

    public interface NotificationsSettingsListener {
    }

    public AccountNotificationsView(NotificationsSettingsListener listener) {
        this.listener = listener;
        initUI();
        initActions();
    }

    private void initUI() {
        setLayout(new MigLayout("", "[max]", "[pref]"));
        add(TextLabelUtils.createSectionTitle("Новые события"), "align left, wrap");
        add(WebSeparator.createHorizontal(), "wrap");
        add(chkShowBadgeInDock, "align left,wrap");
        add(chkBounceDock, "align left,wrap");
        add(chkSounds, "align left,wrap");
        add(chkGrowl, "align left,wrap");
        // Runs before initActions attaches the listeners, so loading the stored values does not
        // trigger a write back.
        getSettings();
    }

    private void initActions() {
        chkBounceDock.addChangeListener(this);
        chkShowBadgeInDock.addChangeListener(this);
        chkSounds.addChangeListener(this);
        chkGrowl.addChangeListener(this);
    }

    /**
     * A checkbox change listener fires on any button model change, such as press or rollover, not
     * only on selection, so one click can write the settings several times.
     */
    public void stateChanged(ChangeEvent changeEvent) {
        setSettings();
    }

    /**
     * Growl, dock animation and badges default to true when nothing is stored; the sound state
     * comes from WMSettings instead.
     */
    private void getSettings() {
        chkSounds.setSelected(WMSettings.isAudioNotificationsEnabled());
        chkGrowl.setSelected(SettingsManager.get(WMSettings.Groups.Notifications.name, WMSettings.Groups.Notifications.enableGrowl, true));
        chkBounceDock.setSelected(SettingsManager.get(WMSettings.Groups.Notifications.name, WMSettings.Groups.Notifications.bounceDock, true));
        chkShowBadgeInDock.setSelected(SettingsManager.get(WMSettings.Groups.Notifications.name, WMSettings.Groups.Notifications.showBadges, true));
    }

    /**
     * Writes all four boxes together whichever one changed, then refreshes the dashboard's unread
     * items.
     */
    private void setSettings() {
        SettingsManager.set(WMSettings.Groups.Notifications.name, WMSettings.Groups.Notifications.bounceDock, chkBounceDock.isSelected());
        SettingsManager.set(WMSettings.Groups.Notifications.name, WMSettings.Groups.Notifications.showBadges, chkShowBadgeInDock.isSelected());
        SettingsManager.set(WMSettings.Groups.Notifications.name, WMSettings.Groups.Notifications.enableGrowl, chkGrowl.isSelected());
        SettingsManager.set(WMSettings.Groups.Notifications.name, WMSettings.Groups.Notifications.enableSound, chkSounds.isSelected());
        MyWMDesktopApp.getDashboard().updateUnreadItems();
    }

}
