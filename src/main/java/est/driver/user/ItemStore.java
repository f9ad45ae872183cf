/*
 * Keeps two in-memory lists keyed by id: profile items, and item links that also carry a holder
 * (shift) id. The put methods update an existing entry with the same id in place, or append a new
 * one. Removals come either one at a time or in bulk from a delete response. Every method except
 * getProfileItems synchronizes on the store.
 */
package est.driver.user;

import est.driver.json.SellShiftRequest;
import est.driver.json.Shift;
import est.driver.json.ShiftDelete;

import java.util.ArrayList;

public class ItemStore {

    // state
    private ArrayList<Shift> profileItems = new ArrayList<>();
    private ArrayList<SellShiftRequest> itemLinks = new ArrayList<>();

    // -- search ------------------------------------------------------------------------

    public synchronized Shift findProfileItem(long id) {
        // Linear search in which the first item with a matching id wins.
        for (Shift A: profileItems) if (A.getId() == id) return A; return null;
    }

    public synchronized SellShiftRequest findItemLink(long id) {
        for (SellShiftRequest A: itemLinks) if(A.getSellId()==id) return A; return null;
    }

    /**
     * Collects every link whose shift id equals the given id. The list is empty when none match.
     */
    public synchronized ArrayList<SellShiftRequest> findLinksByHolder(long id) {
        ArrayList<SellShiftRequest> result = new ArrayList<>();
        for (SellShiftRequest A: itemLinks)
            if(A.getShiftId()==id)
                result.add(A);
        return result;
    }

    // ---- mutators  --------------------------------------------------------------------------------------------------------------------------------

    public synchronized void putProfileItem(Shift item) {
        // An existing entry receives update(item) and the passed object is not stored, so the
        // caller's reference is not the one kept.
        Shift stored = findProfileItem(item.getId());
        if(stored!=null) stored.update(item);
        else profileItems.add(item);
    }

    public synchronized void putItemLink(SellShiftRequest link) {
        SellShiftRequest stored = findItemLink(link.getSellId());
        if(stored!=null) stored.update(link);
        else itemLinks.add(link);
    }

    public synchronized void removeProfileItem(long id) {
        Shift remove = findProfileItem(id);
        if(remove!=null) profileItems.remove(remove);
    }

    public synchronized void removeItemLink(long id) {
        SellShiftRequest remove = findItemLink(id);
        if(remove!=null) itemLinks.remove(remove);
    }

    /**
     * Null or empty id arrays are skipped, and ids with no stored entry are ignored.
     */
    public synchronized void applyRemovals(ShiftDelete resp) {
        long[] pr = resp.getIds();
        if(pr!=null && pr.length>0)
            for(long id: pr) removeProfileItem(id);
        long[] rl = resp.getSellIds();
        if(rl!=null && rl.length>0) {
            for (long id : rl) removeItemLink(id);
        }
    }

    /**
     * Returns the live list without locking, so callers iterating it can see changes made
     * meanwhile.
     */
    public ArrayList<Shift> getProfileItems() { return profileItems; }

    // ------------------------------------------------------------------------------------------------------------------------

    public synchronized void clearAll() { profileItems.clear(); itemLinks.clear(); }

}
