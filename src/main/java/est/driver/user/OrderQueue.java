/*
 * Routes incoming orders by line type: type 4 is the single current order, 2 is the active list, 3
 * is the done list, and any other type goes to pending. addOrUpdate merges an order into its list
 * by service id or inserts it at the front, then sorts the active and done lists by trip time and
 * reports whether the order is new. A static list of seen ids, shared by all instances, keeps
 * types 1 and 2 from counting as new twice. The list methods synchronize on the queue.
 */
package est.driver.user;

import android.util.Log;

import est.driver.json.LineTypeRequest;
import est.driver.json.OrderRequest;

import java.util.ArrayList;
import java.util.Iterator;

public class OrderQueue {


    // состояние
    private ArrayList<OrderRequest> pendingOrders = new ArrayList<>();
    private ArrayList<OrderRequest> activeOrders = new ArrayList<>();
    private ArrayList<OrderRequest> doneOrders = new ArrayList<>();
    /**
     * The type 4 order. It is set when null and otherwise updated in place.
     */
    public OrderRequest current;
    /**
     * The previous current order, kept across reset(true) for advanceLastOrder.
     */
    private OrderRequest lastOrder = null;

    // ids already seen, used to filter out duplicates
    private static ArrayList<String> seenIds = new ArrayList<>();

    // ---------------------------------------------------------------------------------------------------------------

    public synchronized ArrayList<OrderRequest> getOrders (int listName) {
        // 2 selects the active list, 3 the done list, and any other value pending. A shallow clone
        // is returned, so callers iterate a separate list but share the order objects.
        ArrayList<OrderRequest> collection = pendingOrders;
        if(listName == 2) collection = activeOrders;
        else if(listName == 3) collection = doneOrders;
        return (ArrayList<OrderRequest>)(collection.clone());
    }

    public synchronized boolean addOrUpdate(OrderRequest ord, Driver driver) {

        boolean isNew = false;

        final String id = ord.getServiceId();

        final int type = ord.getLineType();

        if(type==4) {
            if(current==null) current = ord;
            else {
                // correctCostCounting is copied explicitly after update.
                current.update(ord);
                current.correctCostCounting = ord.correctCostCounting;
            }
            return false;
        }

        ArrayList<OrderRequest> collection = pendingOrders;
        if(type==2) collection = activeOrders;
        else if(type==3) collection = doneOrders;

        boolean found = false;

        for(OrderRequest order: collection)
            if(order.getServiceId().equals(id)) {
                order.update(ord); found = true;
                break;
            }

        if(!found) {
            // New orders go to the front, and only arrivals in the done list start driver retries.
            collection.add(0, ord);
            if(type==3) driver.startRetries();
        }

        if(type==2 || type==3) {
            sortByTime(collection, driver);
        }

        // For types 1 and 2, an order is new only if it was not found in its list and its id was
        // never seen. The non-short-circuit | makes markSeen record the id even when the order was
        // found. For example, pending order "A" arriving first gives true, but arriving again
        // after removal gives false. Other types are new whenever not found.
        isNew = ((type==1) || (type==2)) ? !(found | markSeen(ord.getServiceId()))
            : !found;

        return isNew;
    }

    /**
     * Bubble sort in ascending getTripTime order, repeating passes until one makes no swap. Equal
     * times keep their order.
     */
    synchronized void sortByTime(ArrayList<OrderRequest> list, Driver driver) {
        int tot = list.size();
        if (tot < 2) return;
        boolean again = true;
        while(again) {
            again = false;
            for (int i = 0; i < tot - 1; i++) {
                long t1 = list.get(i).getTripTime(driver);
                long t2 = list.get(i + 1).getTripTime(driver);
                if (t1 > t2) {
                    OrderRequest tm = list.get(i);
                    list.set(i, list.get(i + 1));
                    list.set(i + 1, tm); again = true;
                }
            }
        }
    }

    /**
     * Type 4 clears current and lastOrder and returns true. Other types remove the first order for
     * each listed id and return false.
     */
    public synchronized boolean removeOrders(LineTypeRequest list) {

        int type = list.getLineType();
        if(type==4) {
            current = null; lastOrder = null; return true;
        }

        ArrayList<OrderRequest> collection = pendingOrders;
        if(type==2) collection = activeOrders;
        else if(type==3)  collection = doneOrders;

        String[] tbr = list.getServiceIds();
        // The loop breaks right after remove, so iteration never continues over the modified list.
        if(tbr!=null)
            for(String id: tbr)
                for(OrderRequest el: collection)
                    if(el.getServiceId().equals(id))
                    { collection.remove(el); break; }

        return false;
    }

    public synchronized OrderRequest findOrder(int type, String id) {
        // The scan runs on getOrders' copy, but the returned order is the stored object.
        ArrayList<OrderRequest> collection = getOrders(type);
        for(OrderRequest ord: collection)
            if(ord.getServiceId().equals(id))
                return ord;
        return null;
    }

    /**
     * Searches the pending list, then the active list. Done orders and current are not searched.
     */
    public synchronized OrderRequest findOrderAnyList(String id) {
        OrderRequest result = null;
        if((result=findOrder(1,id))!=null) return result;
        return findOrder(2,id);
    }

    public synchronized boolean hasPendingDispatch() {
        if(doneOrders.size()==0) return false;
        for (OrderRequest o : doneOrders)
            if (o.getTariffPrice() == null || o.getTariffPrice() == 0) return true;
        return false;
    }
// --------------------------------------------------------------------------------------------------------------
// ----  service methods ------------------------------------------------------------------------------------------------

    public synchronized void reset(boolean keepCurrent) {
        // With keepCurrent, current is saved into lastOrder and the seen ids are kept. Otherwise
        // the seen ids are forgotten. current is cleared in both cases.
        if(keepCurrent) lastOrder = current;
        if(!keepCurrent) seenIds.clear();
        pendingOrders.clear(); activeOrders.clear(); doneOrders.clear();
        current = null;
    }

    /**
     * Reports whether current has the same service id as lastOrder, then makes current the new
     * lastOrder. It reports false when either is null.
     */
    public boolean advanceLastOrder() {
        final boolean same = (lastOrder!=null && current!=null)?
                current.getServiceId().equals(lastOrder.getServiceId()): false;
        lastOrder = current;
        return same;
    }

    /**
     * Returns 0 for an empty done list. It returns 2 after showing the first status-6 order whose
     * remaining trip time is at most 2,100,000 ms (35 minutes), such as one with 1,800,000 ms
     * left. Otherwise it returns 1.
     */
    synchronized int pickNextOrder(Driver driver) {
        if(doneOrders.size()==0) return 0;
        for (OrderRequest order: doneOrders) {
            Log.w("anddr", "ORDER status= " + order.getStatusCode());
            if(order.getStatusCode()!=null && order.getStatusCode()==6 ) {
                long time = order.getTripTimeLeft(driver);
                // Logged in whole minutes by integer division.
                Log.w("anddr", "ORDER IN "+time/60000);
                if (time <= 2100000) {
                    driver.showOrder(order); return 2;
                }
            }
        }
        return 1;
    }

// ------------------------------------------------------------------------------------------------------------------------------------
// ---- information hadling ------------------------------------------------------------------------------------------------

    boolean markSeen(String id) {
        // Returns true when the id was already recorded; otherwise it records the id and returns
        // false. The lookup is a linear search.
        if(seenIds.contains(id)) return true;
        seenIds.add(id); return false;
    }

}
