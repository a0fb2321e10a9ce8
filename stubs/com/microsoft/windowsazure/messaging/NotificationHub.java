/*
 * Stand-in for the Azure Notification Hubs client (not served here): a push service is not rebuilt.
 * It records the last registration it is given and delivers nothing.
 */
package com.microsoft.windowsazure.messaging;

import android.content.Context;

public class NotificationHub {
    public final String path;
    public String registeredHandle;
    public String[] registeredTags;

    public NotificationHub(String notificationHubPath, String connectionString, Context context) {
        this.path = notificationHubPath;
    }

    public void register(String pnsHandle, String... tags) {
        registeredHandle = pnsHandle;
        registeredTags = tags;
    }
}
