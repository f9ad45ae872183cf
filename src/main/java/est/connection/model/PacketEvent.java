/*
 * Carries one received Packet; process passes it unchanged to Dispatcher.dispatch.
 */
package est.connection.model;

import est.connection.contract.Dispatcher;
import est.connection.contract.FactTask;

public class PacketEvent implements FactTask {
    private final Packet packet;

    public PacketEvent(Packet p) {
        packet = p;
    }

    @Override
    public void process(Dispatcher d) {
        d.dispatch(packet);
    }
}
