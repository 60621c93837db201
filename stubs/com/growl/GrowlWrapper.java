/*
 * Stand-in for the Growl notification service's Java wrapper, which no registry serves: the
 * constructor and notify that MyWMDesktopApp calls on a Mac. It shows nothing.
 */
package com.growl;

public class GrowlWrapper {
    public GrowlWrapper(String appName, String appId, String[] allNotifications, String[] defaultNotifications) {
    }

    public void notify(String notificationName, String title, String message) {
    }
}
