package com.albeto.notification;

/**
 * The notification hub's path and its full-access connection string
 * (Endpoint=sb://NAMESPACE/;SharedAccessKeyName=NAME;SharedAccessKey=KEY), read from the settings
 * easytrading.hubName and easytrading.hubFullAccess.
 */
public class NotificationSettings {
    public static String HubName = System.getProperty("easytrading.hubName", "easytrading");
    public static String HubFullAccess = System.getProperty("easytrading.hubFullAccess",
            "Endpoint=sb://easytrading.servicebus.windows.net/;SharedAccessKeyName=DefaultFullSharedAccessSignature;SharedAccessKey=");
}
