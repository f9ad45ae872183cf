/*
 * Holds a millisecond time interval with an optional position and a deleted flag, used for idle
 * and pause records. overlapMillis measures how much of a query range falls inside the interval
 * and counts a deleted span as zero.
 */
package est.driver.gps.storage;

import est.driver.gps.TrackPoint;

public class TimeSpan {
    long timeBegin;
    long timeEnd;
    double lat = 0D;
    double lon = 0D;
    boolean deleted;
    TimeSpan() {}
    /**
     * Leaves lat and lon at 0 and deleted at false.
     */
    TimeSpan(long aTimeBegin, long aTimeEnd) {
        timeBegin = aTimeBegin;
        timeEnd = aTimeEnd;
    }
    /**
     * A null point keeps both coordinates at 0.
     */
    TimeSpan(long aTimeBegin, long aTimeEnd, TrackPoint p) {
        timeBegin = aTimeBegin;
        timeEnd = aTimeEnd;
        if(p != null) {
            lat = p.latitude;
            lon = p.longitude;
        }
    }
    /**
     * Both ends are inclusive.
     */
    boolean contains(long time) {
        return     time >= timeBegin   &&    time <= timeEnd;
    }
    /**
     * Expects t0 <= t1 and timeBegin <= timeEnd. For example, with the span [1000, 5000] and the
     * query [3000, 9000], only t0 lies inside the span, so the result is 5000 - 3000 = 2000.
     */
    long overlapMillis(long t0, long t1) {
        if(deleted) return 0;

        if(t1 <= timeBegin)    return 0; //          [0    1]  [b  e]
        if(t0 >= timeEnd)    return 0; //  [b  e]    [0    1]
        if(contains(t0) && contains(t1)) {
            return t1 - t0; //               [b  [0 1]   e]
        }
                                        //  [b    [0       e]   1]
        if(contains(t0)) {
            return timeEnd - t0;
        }
                                        //  [0    [b    1]   e]
        if(contains(t1)) {
            return t1 - timeBegin;
        }
                                        //         [0 [b  e] 1]
        return timeEnd - timeBegin;
    }
    /**
     * Only ever moves the end later; an earlier value is ignored.
     */
    void extendEnd(long newEnd) {
        if(newEnd > timeEnd) {
            timeEnd = newEnd;
        }
    }
}
