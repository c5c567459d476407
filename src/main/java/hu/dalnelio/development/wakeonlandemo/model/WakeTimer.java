/*
 * One timer entry with an on flag and an hour and minute; Host keeps seven of them.
 */
package hu.dalnelio.development.wakeonlandemo.model;

public class WakeTimer {

    private boolean mHasTimer;
    private int mHour;
    private int mMin;

    public boolean isHasTimer() {
        return mHasTimer;
    }

    public void setHasTimer(boolean hasTimer) {
        mHasTimer = hasTimer;
    }

    public int getHour() {
        return mHour;
    }

    public void setHour(int hour) {
        mHour = hour;
    }

    public int getMin() {
        return mMin;
    }

    public void setMin(int min) {
        mMin = min;
    }

    /**
     * Equal when flag, hour and minute all match; Host.equals relies on this for each of its seven
     * timers.
     */
    public boolean equals(WakeTimer wakeTimer) {
        return wakeTimer.isHasTimer() == mHasTimer
                && wakeTimer.getHour() == mHour
                && wakeTimer.getMin() == mMin;
    }
}
