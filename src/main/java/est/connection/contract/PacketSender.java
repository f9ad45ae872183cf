/*
 * One method that hands a whole Packet, header and body together, off to be sent.
 */
package est.connection.contract;

import est.connection.model.Packet;

public interface PacketSender {
    void send(Packet p);
}
