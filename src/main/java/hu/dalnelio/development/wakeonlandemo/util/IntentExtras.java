/*
 * Holds the extra keys shared by the receivers, services, notifications and activity launchers.
 */
package hu.dalnelio.development.wakeonlandemo.util;

/**
 * Intent extra keys
 */
public class IntentExtras {
    public static final String EXTRA_WIDGET_ID = "widget_id";
    public static final String EXTRA_HOST_REF = "host_ref";
    public static final String EXTRA_WAKE_TYPE = "wake_type";
    public static final String EXTRA_PAGE_NUM = "page_num";
}
