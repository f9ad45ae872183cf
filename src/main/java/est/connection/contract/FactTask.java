/*
 * PacketEvent, DisconnectEvent and ErrorEvent implement it, and each calls exactly one Dispatcher
 * method.
 */
package est.connection.contract;

/**
 * One event from the reader or writer, run on the dispatcher's thread.
 */
public interface FactTask {
    void process(Dispatcher d);
}
