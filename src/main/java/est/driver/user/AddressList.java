/*
 * Holds the driver's service options used as addresses and builds filtered views of them. Every
 * query treats a null list as empty.
 */
package est.driver.user;

import est.driver.model.ServiceOption;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class AddressList {

    ArrayList<ServiceOption> addresses;

    public AddressList() {
    }

    public void setAddresses(ArrayList<ServiceOption> addresses) {
        this.addresses = addresses;
    }

    public ArrayList<ServiceOption> getAddresses() {
        return addresses;
    }

    /**
     * Builds a new list on each call, leaving out options whose code is
     * SERVICE_ADDITIONAL_ADDRESS. The stored list is not changed.
     */
    public ArrayList<ServiceOption> getRegularAddresses() {
        ArrayList<ServiceOption> options = new ArrayList<ServiceOption>();

        if (addresses != null)
            for (ServiceOption option : addresses) {
                if (!option.code.equals("SERVICE_ADDITIONAL_ADDRESS"))
                    options.add(option);
            }

        return options;
    }

    /**
     * Collects the codes of options with a quantity above 0, so quantities of 0 or -1 are left
     * out. A set is used, so a repeated code appears once.
     */
    public Set<String> getPickedNames() {
        Set<String> names = new HashSet<>();

        if (addresses != null)
            for (ServiceOption option : addresses) {
                if (option.quantity > 0)
                    names.add(option.code);
            }

        return names;
    }

    /**
     * True as soon as any option has quantity -1. Stops at the first match.
     */
    public boolean hasUnassigned() {
        if (addresses == null) return false;
        for (ServiceOption serviceOption : addresses) {
            if (serviceOption.quantity == -1) return true;
        }

        return false;
    }
}
