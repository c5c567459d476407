package hu.dalnelio.development.wakeonlandemo.util;

/**
 * Helper class to check MAC addresses
 */
public class MacUtil {

    /**
     * Check a MAC address
     *
     * @param mac MAC address, as six hex pairs joined by ':' or '-', or as twelve hex digits
     * @return true if the MAC address is valid
     */
    public static boolean isValidMac(String mac) {
        return mac != null && (mac.matches("([0-9a-fA-F]{2}:){5}[0-9a-fA-F]{2}")
                || mac.matches("([0-9a-fA-F]{2}-){5}[0-9a-fA-F]{2}")
                || mac.matches("[0-9a-fA-F]{12}"));
    }
}
