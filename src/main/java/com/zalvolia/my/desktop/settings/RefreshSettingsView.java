/*
 * Shows a 0 to 60 slider for the data refresh interval in minutes, with a label under it that
 * spells out the chosen value. Each slider change updates the label and saves the value through
 * WMSettings. The saved value is loaded when the page is built.
 */
package com.zalvolia.my.desktop.settings;

import com.alee.laf.separator.WebSeparator;
import com.zalvolia.my.desktop.core.WMSettings;
import com.zalvolia.my.desktop.util.TextLabelUtils;

import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.miginfocom.swing.MigLayout;

public class RefreshSettingsView extends BaseSettingPagePanel {
    /**
     * A new slider starts at the middle of its range, 30.
     */
    private JSlider refreshInterval = new JSlider(0,60);
    private JLabel currentIntervalInfo = new JLabel("10 минут");
    private RefreshSettingsListener listener;

    public interface RefreshSettingsListener {
    }

    public RefreshSettingsView(RefreshSettingsListener listener){
        this.listener = listener;
        initUI();
        initActions();
    }
    private void initUI() {
        setLayout(new MigLayout("","[max]","[pref]"));

        add(TextLabelUtils.createSectionTitle("Частота обновлений данных"), "align left, wrap");
        add(WebSeparator.createHorizontal(), "wrap");
        add(refreshInterval, "growx,wrap");
        add(currentIntervalInfo, "align center,wrap");

        currentIntervalInfo.setFont(TextLabelUtils.fontFooter);

        refreshInterval.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent changeEvent) {
                updateInfoLabel();
                setSettings();
            }
        });
        // The change listener is already attached, so setValue here also refreshes the label and
        // writes the loaded value back.
        getSettings();
        // Needed when the stored value equals the slider's current value, because setValue then
        // fires no change event and the label would keep its initial text.
        updateInfoLabel();
    }

    private void getSettings() {
        refreshInterval.setValue(WMSettings.getRefreshIntervalInMinutes());
    }

    private void setSettings() {
        WMSettings.setRefreshInterval(refreshInterval.getValue());
    }

    private void updateInfoLabel() {
        int minutes = refreshInterval.getValue();
        // Zero is shown as disabled; otherwise 21 becomes "21 минута", 3 becomes "3 минуты" and 15
        // becomes "15 минут".
        if (minutes > 0)
            currentIntervalInfo.setText(String.format("%s минут%s", minutes, getMinTextEnding(minutes)));
        else
            currentIntervalInfo.setText("Отключено.");
    }

    // Russian plural ending for the word "минут", chosen by the last digit
    private String getMinTextEnding(int minutes) {
        int lastDigit = Integer.parseInt("" + ("" + minutes).charAt(("" + minutes).length() - 1));
        // Numbers 10 to 20 take the plain form, so 11 gets no ending even though its last digit is
        // 1; outside that range a last digit of 1 adds "а", 2 to 4 add "ы", and anything else adds
        // nothing.
        if (minutes >= 10 && minutes <= 20) return "";
        if (lastDigit == 1) return "а";
        else if (lastDigit > 1 && lastDigit < 5) return "ы";
        return "";
    }

    private void initActions() {
    }
}
