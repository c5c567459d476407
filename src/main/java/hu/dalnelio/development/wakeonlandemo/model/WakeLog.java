/*
 * Record of one wake attempt: when it happened, for which host ref, whether it succeeded, what
 * started it and any error message.
 */
package hu.dalnelio.development.wakeonlandemo.model;

public class WakeLog {

    private long mTimestamp;
    private String mRef;
    private boolean mIsSuccess;
    private WakeType mWakeType;
    private String mErrorMessage;

    public long getTimestamp() {
        return mTimestamp;
    }

    public void setTimestamp(long timestamp) {
        mTimestamp = timestamp;
    }

    public String getRef() {
        return mRef;
    }

    public void setRef(String ref) {
        mRef = ref;
    }

    public boolean isSuccess() {
        return mIsSuccess;
    }

    public void setSuccess(boolean success) {
        mIsSuccess = success;
    }

    public WakeType getWakeType() {
        return mWakeType;
    }

    public void setWakeType(WakeType wakeType) {
        mWakeType = wakeType;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        mErrorMessage = errorMessage;
    }

    /**
     * Names the trigger that started a wake attempt; it is stored per log in mWakeType, which
     * stays null until set.
     */
    public enum WakeType {
        APP,
        WIDGET,
        GEOFENCE,
        TIMER
    }
}
