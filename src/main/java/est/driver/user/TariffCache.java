/*
 * In-memory cache of three lists looked up by id: groups, items and parts. Type 2 groups list
 * child ids in a JSON array that name type 1 groups, and countMatches checks those ids against a
 * target id and the parts' counts. Items and parts merge by id, while the group list is replaced
 * as a whole.
 */
package est.driver.user;

import est.driver.json.AdcRequest;
import est.driver.json.NdaRequest;
import est.driver.json.ReferenceAreaRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class TariffCache {

    // inner state
    private ArrayList<ReferenceAreaRequest> groups = new ArrayList<>();
    private ArrayList<NdaRequest> items = new ArrayList<>();
    private ArrayList<AdcRequest> parts = new ArrayList<>();

    // ------------------------------------------------------------------------
    public synchronized void setGroups (List<ReferenceAreaRequest> list) {
        // Copies the given list, so later changes to the caller's list do not reach the cache.
        groups = new ArrayList<>(list);
    }

    public synchronized ReferenceAreaRequest findGroup(long id) {
        // Id 0 never matches.
        if(id==0) return null;
        for(ReferenceAreaRequest ra: groups)
            if(ra.getId()==id) return ra;
        return null;
    }

    /**
     * Returns null when there are no groups at all, but an empty list when groups exist and none
     * has type 2.
     */
    public synchronized ArrayList<ReferenceAreaRequest> getGroupsOfType2() {
        if(groups.size()==0) return null;
        ArrayList<ReferenceAreaRequest> result = new ArrayList<>();
        for(ReferenceAreaRequest ra: groups)
            if(ra.getType()==2) result.add(ra);
        return result;
    }

    /**
     * Finds the first type 2 group with the id and returns the type 1 groups named by its child
     * ids, in child order. Ids without a type 1 group are skipped, and a failure reading an id
     * stops the scan while keeping what was found so far.
     */
    public synchronized ArrayList<ReferenceAreaRequest> getChildren (long id) {
        if(groups.size()==0) return null;
        ArrayList<ReferenceAreaRequest> result = new ArrayList<>();
        for(ReferenceAreaRequest ra: groups)
            if(ra.getType()==2 && ra.getId()==id) {
                JSONArray childs = ra.getCids();
                for(int i=0,s=childs.length(); i<s; i++)
                    try {
                        long cid = childs.getLong(i);
                        for(ReferenceAreaRequest inner: groups)
                            if(inner.getType()==1 && inner.getId()==cid) {
                                result.add(inner); break;
                            }
                    } catch (Exception e) { break; }
                break;
            }
        return result;
    }

    public synchronized ArrayList<ReferenceAreaRequest> getType1Groups() {
        ArrayList<ReferenceAreaRequest> result = new ArrayList<>();
        for(ReferenceAreaRequest ar: groups)
            if(ar.getType()==1) result.add(ar);
        return result;
    }

    /**
     * Returns 2 as soon as a child id equals rid. It returns 1 when no child matched but some
     * child names a part with a non-zero count, and 0 otherwise or for an unknown group. For
     * example, children [5,7] with rid 7 give 2, while rid 9 with part 5 holding count 3 gives 1.
     * A failure reading an id stops the scan.
     */
    public synchronized int countMatches(long gid, long rid) {
        ReferenceAreaRequest group = findGroup(gid);
        if(group==null) return 0;
        JSONArray cids = group.getCids();
        boolean contains = false;
        for(int i=0, n=cids.length(); i<n; i++)
            try {
                long child = cids.getLong(i);
                if(child==rid) return 2;
                AdcRequest ar = findPart(child);
                boolean itemHasOrders = (ar!=null && ar.getCountQ()!=null && ar.getCountQ()!=0);
                if(itemHasOrders) contains = true;
            } catch (Exception e) { break; }
        return (contains)? 1: 0;
    }

    public synchronized NdaRequest findItem(long id) {
        for(NdaRequest item: items)
            if(item.getId()==id) return item;
        return null;
    }

    public synchronized AdcRequest findPart(long id) {
        for(AdcRequest part: parts)
            if(part.getId()==id) return part;
        return null;
    }

    // ------------------------------------------------------------------------

    synchronized void clearAll() {
        // Package-private. It empties all three lists.
        items.clear(); parts.clear();
        groups.clear();
    }

    /**
     * An existing item is updated in place; otherwise the given object is appended.
     */
    public synchronized void putItem(NdaRequest item) {
        NdaRequest found = findItem(item.getId());
        if(found!=null) found.update(item);
        else items.add(item);
    }

    /**
     * Same merge rule as putItem, applied to parts.
     */
    public synchronized void putPart(AdcRequest item) {
        AdcRequest found = findPart(item.getId());
        if(found!=null) found.update(item);
        else parts.add(item);
    }

}
