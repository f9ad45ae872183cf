/*
 * Takes FactTasks to run, hands received packets to dispatch, and accepts status codes; the event
 * classes call back into it.
 */
package est.connection.contract;

import est.connection.model.Packet;

public interface Dispatcher {
    void enqueue(FactTask task);

    void dispatch(Packet p);

    void reportStatus(int status);
}
