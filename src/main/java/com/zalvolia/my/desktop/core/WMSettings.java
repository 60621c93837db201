/*
 * Stores the application's user preferences in WebLaF's SettingsManager, each one addressed by a
 * group name and a key from the nested Groups constants. Static getters and setters wrap those
 * calls, and each getter supplies its own default for when nothing is stored. The notification
 * block list is edited by reading the whole list, changing it and writing it back. The five
 * methods that touch that list are synchronized on the class, so two of these edits never
 * interleave.
 */
package com.zalvolia.my.desktop.core;

import com.alee.managers.settings.SettingsManager;

import java.util.ArrayList;
import java.util.List;

/**
 * WMD Application parameters registry
 */
public class WMSettings
{
    /**
     * Each nested class is one settings group: name is the group id and the other constants are
     * keys inside it, so the same key string in two groups names two separate values.
     */
    public static class Groups
    {
        public static class Notifications
        {
            public final static String name="wmd.notifications";
            /**
             * Key for the list of recipient ids whose notifications are suppressed, edited only
             * through the block and unblock methods below.
             */
            public final static String notificationBlockedRecipients="wmd.nbrcpts";
            public final static String enableSound="sound";
            public final static String enableGrowl="growl";
            public final static String showBadges="showBadges";
            public final static String bounceDock="bounceDock";
        }
        public static class Refresh
        {
            public final static String name="wmd.refresh";
            /**
             * Value in minutes; WMUpdater treats zero or less as no scheduled updates and then
             * rechecks every 10 seconds.
             */
            public final static String refreshIntervalInMinutes="refreshInterval";
            /**
             * Set to true by touchInitialUpdateFlag and back to false by resetInitialUpdateFlag;
             * it reads false until the first touch.
             */
            public final static String initialDataUpdatePerformed="initialUpdateDone";
        }
        public static class Autoupdate
        {
            public final static String name="wmd.autoupdate";
            public final static String autoupdateEnabled="enabled";
        }
        public static class UI
        {
            public final static String name="wmd.ui";
            public final static String openListsWithDoubleClicks="lists.dblclicks";
        }
        public static class FinancialConfirmations
        {
            public final static String name="wmfc";
            public final static String telepayPayment="wmfc.telepay";
            public final static String digisellerPayment="wmfc.digi";
        }
    }

    /**
     * The list's element type is not checked at run time, so a stored value holding other types
     * fails only when an element is used.
     */
    @SuppressWarnings("unchecked")
    public synchronized static List<String> getNotificationBlockedRecipients()
    {
        // When nothing is stored yet, the caller gets a new empty ArrayList.
        return SettingsManager.get(WMSettings.Groups.Notifications.name,WMSettings.Groups.Notifications.notificationBlockedRecipients,new ArrayList<String>());
    }

    public synchronized static void setNotificationBlockedRecipients(List<String> data)
    {
        SettingsManager.set(WMSettings.Groups.Notifications.name,WMSettings.Groups.Notifications.notificationBlockedRecipients,data);
    }

    public synchronized static boolean isRecipientBlockedForNotifications(String wmid)
    {
        return getNotificationBlockedRecipients().contains(wmid);
    }

    public synchronized static void blockRecipientForNotifications(String wmid)
    {
        // Read, change, write: the list is edited locally and then saved whole, and the class lock
        // keeps a concurrent unblock from losing this change.
        List<String> bl=getNotificationBlockedRecipients();
        // Duplicates are skipped, so each id is stored once and a single remove at the unblock
        // step clears it.
        if(!bl.contains(wmid))
        {
            bl.add(wmid);
            setNotificationBlockedRecipients(bl);
        }
    }

    public synchronized static void unblockRecipientForNotifications(String wmid)
    {
        List<String> bl=getNotificationBlockedRecipients();
        // An id that is not in the list leaves the stored setting untouched.
        if(bl.contains(wmid))
        {
            bl.remove(wmid);
            setNotificationBlockedRecipients(bl);
        }
    }

    public static boolean isAudioNotificationsEnabled()
    {
        // Sound is on by default until a false value is stored.
        return SettingsManager.get(WMSettings.Groups.Notifications.name,WMSettings.Groups.Notifications.enableSound,true);
    }

    public static void setAudioNotificationsEnabled(boolean enabled)
    {
        SettingsManager.set(WMSettings.Groups.Notifications.name,WMSettings.Groups.Notifications.enableSound,enabled);
    }

    public static void setRefreshInterval(int min)
    {
        SettingsManager.set(WMSettings.Groups.Refresh.name,WMSettings.Groups.Refresh.refreshIntervalInMinutes, min);
    }

    public static int getRefreshIntervalInMinutes()
    {
        // Defaults to 1 minute, which gives WMUpdater a wait of 60,000 ms between passes.
        return SettingsManager.get(WMSettings.Groups.Refresh.name,WMSettings.Groups.Refresh.refreshIntervalInMinutes,1);
    }

    public static boolean isTelepayPaymentConfirmationRequired()
    {
        // Both payment kinds require confirmation by default.
        return SettingsManager.get(WMSettings.Groups.FinancialConfirmations.name,WMSettings.Groups.FinancialConfirmations.telepayPayment,true);
    }

    public static void setTelepayPaymentConfirmationRequired(boolean r)
    {
        SettingsManager.set(WMSettings.Groups.FinancialConfirmations.name,WMSettings.Groups.FinancialConfirmations.telepayPayment,r);
    }

    public static boolean isDigisellerPaymentConfirmationRequired()
    {
        return SettingsManager.get(WMSettings.Groups.FinancialConfirmations.name,WMSettings.Groups.FinancialConfirmations.digisellerPayment,true);
    }

    public static void setDigisellerPaymentConfirmationRequired(boolean r)
    {
        SettingsManager.set(WMSettings.Groups.FinancialConfirmations.name,WMSettings.Groups.FinancialConfirmations.digisellerPayment,r);
    }

    public static boolean isInitialUpdateDone()
    {
        return SettingsManager.get(WMSettings.Groups.Refresh.name,WMSettings.Groups.Refresh.initialDataUpdatePerformed,false);
    }

    public static void resetInitialUpdateFlag()
    {
        SettingsManager.set(WMSettings.Groups.Refresh.name,WMSettings.Groups.Refresh.initialDataUpdatePerformed,false);
    }

    public static void touchInitialUpdateFlag()
    {
        SettingsManager.set(WMSettings.Groups.Refresh.name,WMSettings.Groups.Refresh.initialDataUpdatePerformed,true);
    }

    public static boolean isAutoupdateEnabled()
    {
        // Automatic updates are enabled by default.
        return SettingsManager.get(WMSettings.Groups.Autoupdate.name,WMSettings.Groups.Autoupdate.autoupdateEnabled,true);
    }

    public static void setAutoupdateEnabled(boolean e)
    {
        SettingsManager.set(WMSettings.Groups.Autoupdate.name,WMSettings.Groups.Autoupdate.autoupdateEnabled,e);
    }
}
