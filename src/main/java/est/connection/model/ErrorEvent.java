/*
 * Holds no state; process forwards a fixed code to reportStatus on whichever dispatcher runs it.
 */
package est.connection.model;

import est.connection.contract.Dispatcher;
import est.connection.contract.FactTask;

/**
 * A frame could not be read: reported as status 3, which the manager treats as a lost link.
 */
public class ErrorEvent implements FactTask {
    @Override
    public void process(Dispatcher d) {
        d.reportStatus(3);
    }
}
