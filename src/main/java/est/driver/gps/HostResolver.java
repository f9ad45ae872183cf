/*
 * Keeps the API host's resolved addresses in a static list. resolve looks the host up once and
 * returns the head of the list. rotate moves the head to the end, so the next resolve hands out a
 * different address.
 */
package est.driver.gps;

import est.driver.user.Driver;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

public class HostResolver {


    private static List<InetAddress> addresses = new ArrayList<InetAddress>();

    public static InetAddress resolve() {
        if (!addresses.isEmpty()) {
            return addresses.get(0);
        } else {
            try {
                InetAddress reslist[] = InetAddress.getAllByName(Driver.propertiesLoader.getApiHost());
                for (InetAddress addr : reslist) {
                    addresses.add(addr);
                }
                return addresses.get(0);
            } catch (Exception e) {
                // On a failed lookup the list is emptied and null is returned, so the next resolve
                // tries the lookup again.
                addresses.clear();
            }
        }

        return null;
    }

    public static void rotate() {
        // With fewer than two addresses there is nothing to rotate to.
        if (addresses.size() < 2) {
            return;
        }

        addresses.add(addresses.remove(0));
    }

}
