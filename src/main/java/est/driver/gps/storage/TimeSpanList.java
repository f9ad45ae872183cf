/*
 * Keeps the in-memory list of pause spans. addSpan also writes each new span to TripDatabase, and
 * setSpans replaces the list without writing anything.
 */
package est.driver.gps.storage;

import java.util.ArrayList;
import java.util.List;

public class TimeSpanList {
	final ArrayList<TimeSpan>	spans	= new ArrayList<TimeSpan>();
	TripDatabase store;

	/**
	 * store must be non-null, because addSpan writes through it.
	 */
	TimeSpanList(TripDatabase store) {
		this.store = store;
	}

	synchronized void clear() {
		spans.clear();
	}

	/**
	 * The span is written with no position and deleted set to false.
	 */
	synchronized void addSpan(long timeBegin, long timeEnd) {
		TimeSpan ts = new TimeSpan(timeBegin, timeEnd);
		spans.add(ts);
		store.addPause(ts);
	}

	/**
	 * Sums every span, deleted ones included, and then truncates; for example, 2500 ms gives 2.
	 */
	public synchronized long getTotalSeconds() {
		long ret = 0;
		for (TimeSpan s : spans) {
			ret += (s.timeEnd - s.timeBegin);
		}
		return ret / 1000;
	}

	synchronized void setSpans(List<TimeSpan> aRoute) {
		spans.clear();
		spans.addAll(aRoute);
	}


}
