/*
 * Parses the address strings into Endpoints once, then hands them out in order. next walks forward
 * until the list is used up, retry repeats the last endpoint given, and reset starts the walk
 * over.
 */
package est.connection.endpoint;

/**
 * Walks a list of "host:port" addresses (anything after a second colon is ignored).
 */
public class EndpointProvider {

    public static class Endpoint {
        public String host;
        public int port;

        Endpoint(String address) {
            // Splits on every colon, so "h:80:x" gives host h and port 80. A string with no colon
            // throws ArrayIndexOutOfBoundsException and a non-numeric port throws
            // NumberFormatException, both from the provider's constructor.
            String[] parts = address.trim().split(":");
            host = parts[0];
            port = Integer.parseInt(parts[1]);
        }
    }

    private final Endpoint[] endpoints;
    private int next = 0;
    private Endpoint current;

    public EndpointProvider(String[] addresses) {
        // A null array gives an empty list, so next and retry then return null at once.
        int n = addresses == null ? 0 : addresses.length;
        endpoints = new Endpoint[n];
        for (int i = 0; i < n; i++)
            endpoints[i] = new Endpoint(addresses[i]);
    }

    public void reset() {
        next = 0;
        current = null;
    }

    /** The next endpoint of the walk, or null when all have been tried. */
    public Endpoint next() {
        if (next >= endpoints.length)
            return null;
        current = endpoints[next++];
        return current;
    }

    /** The endpoint last connected to again, or the first one; null when there is none. */
    public Endpoint retry() {
        // Before the first next call, or after reset, this falls back to the first endpoint
        // without moving the walk, so a later next still starts at index 0.
        if (current == null)
            current = endpoints.length > 0 ? endpoints[0] : null;
        return current;
    }
}
