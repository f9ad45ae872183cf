/*
 * Keeps records in a linked list that is created on first add, and updates existing records in
 * place by id. getRecords returns null until the first record is added.
 */
package est.driver.user;

import est.driver.json.ReferenceRateRequest;
import est.driver.json.RivRequest;

import java.util.LinkedList;

public class RecordList {

    private LinkedList<ReferenceRateRequest> entries = null;

    public synchronized ReferenceRateRequest findRecord(long id) {
        if(entries==null) return null;
        for(ReferenceRateRequest record: entries)
            if(record.getId()==id) return record;
        return null;
    }

    public synchronized void addOrUpdate(ReferenceRateRequest note) {
        if(entries==null) { entries = new LinkedList<>(); entries.add(note); }
        else {
            ReferenceRateRequest curr = findRecord(note.getId());
            if(curr==null) entries.add(note);
            else curr.update(note);
        }
    }

    public LinkedList<ReferenceRateRequest> getRecords() { return entries; }

    public synchronized void applyUpdate(RivRequest riv) {
        ReferenceRateRequest curr = findRecord(riv.getId());
        // Only the defaultMax field of a matching record is set, taken from the request's version.
        // Unknown ids are ignored.
        if(curr!=null) curr.defaultMax = riv.getVersion();
    }
}
