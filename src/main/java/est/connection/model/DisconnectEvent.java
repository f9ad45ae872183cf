/*
 * Carries no data, so any instance stands for any disconnect; processing it makes only the single
 * reportStatus call.
 */
package est.connection.model;

import est.connection.contract.Dispatcher;
import est.connection.contract.FactTask;

/**
 * The stream ended or failed: reported as a lost link (1).
 */
public class DisconnectEvent implements FactTask {
    @Override
    public void process(Dispatcher d) {
        d.reportStatus(1);
    }
}
