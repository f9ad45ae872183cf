/*
 * Two maps keyed by the phone string are kept in step under the object's lock: onSmsSent bumps the
 * count and stamps the time, and onPhoneAdded removes both entries. Times come from the since-boot
 * clock, so changes to the device clock do not move the interval, and nothing survives a process
 * restart.
 */
package est.driver.utils;

import android.os.SystemClock;

import java.util.HashMap;

/**
 * Confirmation SMS sent to each phone number, and when the last one went, so that the phone
 * screens can offer another code or a way on without one. A newly added number starts afresh.
 */
public class PhoneAttempts {

    private final HashMap<String, Integer> smsCounts = new HashMap<>();
    private final HashMap<String, Long> lastSmsTimes = new HashMap<>();

    public synchronized void onPhoneAdded(String phone) {
        smsCounts.remove(phone);
        lastSmsTimes.remove(phone);
    }

    public synchronized void onSmsSent(String phone) {
        // Reads through getSmsCount, so a first send stores 1. The lock is reentrant, so the
        // nested call does not block.
        smsCounts.put(phone, getSmsCount(phone) + 1);
        lastSmsTimes.put(phone, SystemClock.elapsedRealtime());
    }

    public synchronized int getSmsCount(String phone) {
        Integer count = smsCounts.get(phone);
        return count != null ? count : 0;
    }

    /**
     * Integer.MAX_VALUE when no SMS has gone to the number.
     */
    public synchronized int getSecondsSinceLastSms(String phone) {
        Long time = lastSmsTimes.get(phone);
        // Whole seconds, rounded down: 2999 ms since the send gives 2.
        return time != null ? (int) ((SystemClock.elapsedRealtime() - time) / 1000) : Integer.MAX_VALUE;
    }
}
