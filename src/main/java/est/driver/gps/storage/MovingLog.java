/*
 * Each mutating method changes the in-memory list and writes the affected span to the store in the
 * same synchronized call, so the two stay in step. Only the latest span is ever extended, dropped
 * or measured from. clear touches the list only, and setSpans refills it from loaded rows without
 * writing back. The totals sum over the live list, so dropped stops never count.
 */
package est.driver.gps.storage;

import est.driver.gps.TrackPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the trip's stop spans (the car standing idle) in memory and mirrors them into the idles
 * table: a stop is added when it begins, its end is moved on with each fix, and a stop dropped as
 * too short is kept in the table marked deleted.
 */
public class MovingLog {
	/**
	 * The last entry is the one that extend, dropLast and distanceFrom act on.
	 */
	final ArrayList<TimeSpan> spans = new ArrayList<TimeSpan>();
	TripDatabase store;

	MovingLog(TripDatabase store) {
		this.store = store;
	}

	synchronized void clear() {
		spans.clear();
	}

	/** Begins a stop at the given place (null leaves it at 0,0). */
	synchronized void startSpan(long timeBegin, long timeEnd, TrackPoint at) {
		TimeSpan ts = new TimeSpan(timeBegin, timeEnd, at);
		spans.add(ts);
		store.addIdle(ts);
	}

	/** Moves the end of the latest stop on to the given time. */
	synchronized void extend(long time) {
		// With no stop begun there is nothing to move, and the store is not touched.
		if (spans.isEmpty()) return;
		TimeSpan last = spans.get(spans.size() - 1);
		last.extendEnd(time);
		store.updateIdle(last);
	}

	/** Forgets the latest stop; the table keeps it, marked deleted. */
	synchronized void dropLast() {
		if (spans.isEmpty()) return;
		TimeSpan last = spans.remove(spans.size() - 1);
		// The flag is set before the write, so the table row is kept but marked, and setSpans
		// skips it on reload.
		last.deleted = true;
		store.updateIdle(last);
	}

	/** Metres from the place where the latest stop began; 0 with no stop or no fix. */
	synchronized double distanceFrom(TrackPoint fix) {
		if (spans.isEmpty() || fix == null) return 0;
		TimeSpan last = spans.get(spans.size() - 1);
		return fix.distanceToCoords(last.lat, last.lon);
	}

	/** Whole seconds of all stops. */
	public synchronized long totalSeconds() {
		long ret = 0;
		for (TimeSpan s : spans) {
			ret += s.timeEnd - s.timeBegin;
		}
		// Milliseconds are summed first and divided once, so fractions from separate stops add up:
		// stops of 1500 ms and 1500 ms give 3, not 2.
		return ret / 1000;
	}

	/** Seconds of stopping billed: of each stop, the part beyond the free first freeMillis. */
	synchronized long chargeableSeconds(long freeMillis) {
		long ret = 0;
		for (TimeSpan s : spans) {
			// With freeMillis 60000, stops of 90 s and 40 s give 30000 + 0 ms, which is 30
			// seconds. The max keeps short stops from subtracting from the total.
			ret += Math.max(0, s.timeEnd - s.timeBegin - freeMillis);
		}
		return ret / 1000;
	}

	/** Replaces the list with spans loaded from the store, leaving out the deleted ones. */
	synchronized void setSpans(List<TimeSpan> loaded) {
		spans.clear();
		for (TimeSpan s : loaded) {
			if (!s.deleted) spans.add(s);
		}
	}
}
