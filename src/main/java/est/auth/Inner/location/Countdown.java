/*
 * A thread-safe counter that reports when repeated decrements bring it exactly to zero.
 */
package est.auth.Inner.location;

public class Countdown {

    public Countdown() {

    }

    public Countdown(int counter) {
        this.counter = counter;
    }

    public synchronized boolean decrementAndCheck() {
        counter--;
        return counter == 0;
    }

    private int counter;
}
