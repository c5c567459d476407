/*
 * Describes a wake target by ref, MAC, IP and port, plus a flag and seven WakeTimer entries for
 * timed wakes. equals compares all of these, and getAsString formats the address part for display.
 */
package hu.dalnelio.development.wakeonlandemo.model;

public class Host {

    private String mRef;
    private String mMac;
    private String mIp;
    private int mPort;

    private boolean mHasTimer;
    /**
     * The constructor fills this with seven non-null entries; equals reads indexes 0 to 6 of both
     * arrays.
     */
    private WakeTimer[] mWakeTimerArray;

    public Host() {
        initWakeTimer();
    }

    public String getRef() {
        return mRef;
    }

    public void setRef(String ref) {
        mRef = ref;
    }

    public String getMac() {
        return mMac;
    }

    public void setMac(String mac) {
        mMac = mac;
    }

    public String getIp() {
        return mIp;
    }

    public void setIp(String ip) {
        mIp = ip;
    }

    public int getPort() {
        return mPort;
    }

    public void setPort(int port) {
        mPort = port;
    }

    public boolean isHasTimer() {
        return mHasTimer;
    }

    public void setHasTimer(boolean hasTimer) {
        mHasTimer = hasTimer;
    }

    public WakeTimer[] getWakeTimerArray() {
        return mWakeTimerArray;
    }

    /**
     * Stores the given array as is, and equals then needs it to hold at least seven entries.
     */
    public void setWakeTimerArray(WakeTimer[] wakeTimerArray) {
        mWakeTimerArray = wakeTimerArray;
    }

    public void initWakeTimer() {
        mWakeTimerArray = new WakeTimer[7];
        for(int i = 0; i < 7; i++) {
            WakeTimer wakeTimer = new WakeTimer();
            mWakeTimerArray[i] = wakeTimer;
        }
    }

    /**
     * Compares ref, MAC and IP case-insensitively and port and flag exactly, then each of the
     * seven timers through WakeTimer.equals. Because it takes a Host parameter, this overloads
     * Object.equals rather than overriding it.
     */
    public boolean equals(Host host) {
        if(host != null
                && host.getRef().equalsIgnoreCase(mRef)
                && host.getMac().equalsIgnoreCase(mMac)
                && host.getIp().equalsIgnoreCase(mIp)
                && host.getPort() == mPort
                && host.isHasTimer() == mHasTimer) {

            for(int i = 0; i < 7; i++) {
                if(!getWakeTimerArray()[i].equals(host.getWakeTimerArray()[i])) {
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Produces four lines with no trailing newline: the ref on its own, then the labeled MAC, IP
     * and port.
     */
    public String getAsString() {
        String result = "";
        result += mRef +  "\n";
        result += "MAC address: " + mMac +  "\n";
        result += "IP address: " + mIp +  "\n";
        result += "Port: " + mPort;
        return result;
    }
}
