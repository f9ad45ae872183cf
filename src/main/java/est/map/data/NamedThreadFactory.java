/*
 * An atomic counter numbers threads from 1, so names stay unique even when threads are made
 * concurrently.
 */
package est.map.data;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Makes daemon threads named &lt;name&gt;-1, &lt;name&gt;-2, ... at the given priority.
 */
public class NamedThreadFactory implements ThreadFactory {
	private final int priority;
	private final String name;
	private final AtomicInteger count = new AtomicInteger();

	public NamedThreadFactory(int priority, String name) {
		this.priority = priority;
		this.name = name;
	}

	@Override
	public Thread newThread(Runnable r) {
		Thread t = new Thread(r, name + "-" + count.incrementAndGet());
		// setPriority throws IllegalArgumentException for values outside Thread.MIN_PRIORITY to
		// Thread.MAX_PRIORITY.
		t.setPriority(priority);
		// Daemon threads do not keep the JVM alive, so work still running on them stops at exit.
		t.setDaemon(true);
		return t;
	}
}
