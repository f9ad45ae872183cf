/*
 * Builds the close-order request. It sends the order id, the raw downtime values, the distance
 * multiplied by 1000 and a discount flag. It then attaches a charge breakdown under "cd" for the
 * first trip and, when a second trip is given, under "ccd". Each breakdown is either assembled
 * from the trip's own fare fields or, for an unconfirmed trip priced at or below its minimum,
 * taken from the breakdown already stored on ESTApp's current order. The private helpers share the
 * fare and downtime fields, and the second-trip helpers overwrite them, so the first trip must be
 * processed before the second. TripDetails keeps lists of TripItem objects in step with JSON
 * arrays so that lines can be replaced or removed by code.
 */
package est.driver.json;

import est.connection.messages.AbstractMessage;
import est.connection.messages.ApiRequest;
import est.driver.ESTApp;
import app.driver.common.TextUtils2;
import est.driver.model.Order;
import est.driver.model.ServiceOption;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloseOrderRequest extends BlankRequest {

    private String sOid;
    /**
     * Optional discount. When non-null it sets "ucts" to 1 and is added to the breakdowns built by
     * addTripCharges and addSecondTripCharges, but not by the configured helpers.
     */
    private Float discount;
    private Order trip;
    private Order secondTrip;
    /**
     * Working values for the trip being processed. They are loaded from the first trip here and
     * reloaded from the second trip by addSecondTripCharges; addConfiguredSecondCharges reloads
     * only the downtime fields.
     */
    private double distance;
    private double time;
    private double extraDowntime;
    private double extraDowntimeWay;
    /**
     * downtimeWay and downtime hold tariffId and zoneId after TextUtils2.roundTo with the trip's
     * scale, while the "down-time" keys below receive the unrounded values.
     */
    private double downtimeWay;
    private double downtime;
    
    /**
     * first must be non-null because its fields are read at once; second may be null.
     */
    public CloseOrderRequest(String sOid, Float discount, Order first, Order second, int fare) {
        this.sOid = sOid;
        this.discount = discount;
        this.trip = first;
        this.secondTrip = second;
        this.distance = trip.baseFare;
        this.time = trip.routeFare;
        this.extraDowntime = trip.waitingFee;
        this.extraDowntimeWay = trip.parkingFee;         
        this.downtimeWay = trip.tariffId;
        this.downtime = trip.zoneId;
        this.downtimeWay = TextUtils2.roundTo(downtimeWay, trip.scale);
        this.downtime = TextUtils2.roundTo(downtime, trip.scale);
        put("s-oid", sOid);
        put("down-time", trip.zoneId);
        put("down-time-during-the-way", trip.tariffId);
        // The distance is scaled by 1000 and truncated toward zero, so 3.4567 becomes 3456.
        put("dist", (int) (trip.distance*1000d));
        // ucts is 1 when a discount is present and 0 when it is null.
        int ucts = discount!=null? 1 : 0;
        put("ucts", ucts);
        put("f-dt", trip.pickupTime);
        // An unconfirmed trip priced at or below its minimum reuses the stored order breakdown.
        // For example, price 90 with a minimum of 100 goes to addConfiguredCharges, while price
        // 120, or any confirmed trip, goes to addTripCharges.
        boolean shouldAddConfigured = !trip.confirmed && trip.price <= trip.minimumPrice;
        if (shouldAddConfigured) {
            addConfiguredCharges();
        } else {
            addTripCharges();
        }
        // The second trip's helpers must run after the first trip's, because they overwrite the
        // shared working fields.
        if (second != null) {
            boolean shouldAddConfigured2 = !second.confirmed && second.price <= second.minimumPrice;
            if (shouldAddConfigured2) {
                addConfiguredSecondCharges();
            } else {
                addSecondTripCharges();
            }
        }
    }

    /**
     * Writes "sum" and a fresh "cd" breakdown for the first trip. When the stored order has a
     * dispatcher-specified line and the rounded price equals the calculated price, the breakdown
     * holds only that line and downtime. Otherwise it lists the fixed price, distance, time,
     * downtime, the prepaid lines and each service item. Precision lines, the total and any
     * discount are appended in both cases.
     */
    private void addTripCharges() {
        put("sum", trip.roundedPrice);
        TripDetails td = new TripDetails();
        if (hasDispatcherSpecified() && trip.roundedPrice == trip.calculatedPrice) {
            // With no waiting or parking fee, the dispatcher branch adds no lines of its own.
            if (trip.waitingFee != 0f || trip.parkingFee != 0f) {
                double sum = trip.waitingFee + trip.parkingFee;
                double customKmCost = trip.calculatedPrice;
                if (trip.items != null) {
                    for (ServiceOption item: trip.items) {
                        sum += item.surchargeA + item.surchargeB;
                    }
                }
                // The dispatcher line is the calculated price minus fees and surcharges. For
                // example, calculatedPrice 500, waitingFee 30, parkingFee 20 and one item with
                // surcharges 10 and 5 give a sum of 65 and a dispatcher-specified sum of 435.
                customKmCost -= sum;
                TripItem item = new TripItem("dispatcher-specified", customKmCost, 0.0);
                td.addTrip(item );
                sum = TextUtils2.roundTo(sum, trip.scale);
                double nmbr = downtimeWay + downtime;
                // td is new here, so updateTrip finds no "downtime" entry and appends one.
                td.updateTrip(new TripItem("downtime", sum, nmbr));                 
            }
        } else {
            if (trip.fixedPrice) {
                double sum = trip.roundedPrice;
                TripItem fixedPrice = new TripItem("driver-specified", sum, 0.0);
                td.addTrip(fixedPrice);
            }
            // The per-unit rates exclude the rates of every service item; for example, a
            // distanceRate of 20 with one item at 5 leaves 15.
            double customKmCost = trip.distanceRate;
            double customHCost = trip.timeRate;
            if (trip.items != null && trip.items.size() > 0) {
                for (ServiceOption item: trip.items) {
                    customKmCost = customKmCost - item.distanceRate;
                    customHCost = customHCost - item.durationRate;
                }
            }
            // The distance and time lines are skipped when the matching fare is zero.
            if (distance != 0f) {
                double sum = distance;
                // Units are the fare divided by the reduced rate: a baseFare of 150 over 15 gives
                // 10 before TextUtils2.roundTo.
                double nmbr = TextUtils2.roundTo(trip.baseFare/customKmCost,0.01);
                td.addTrip(new TripItem("distance", sum, nmbr));
            }
            if (time != 0f) {
                double sum =  time;
                double nmbr = TextUtils2.roundTo(trip.routeFare/customHCost, 0.01);
                td.addTrip(new TripItem("time", sum, nmbr ));
            }
            // A downtime line is kept only when some downtime value is non-zero; otherwise any
            // entry with that code is dropped. Its sum is the waiting fee plus the parking fee,
            // and its units are the two rounded downtime values added together.
            if (extraDowntime != 0 || downtimeWay != 0 
                    || extraDowntimeWay != 0 || downtime != 0) {
                double sum = extraDowntime + extraDowntimeWay;
                double nmbr = downtimeWay + downtime;
                td.updateTrip( new TripItem("downtime", sum, nmbr));            
            } else {
                td.removeTrip("downtime");
            }
            // The prepay line always appears. TripItem leaves out a zero sum or zero units, so a
            // zero fee yields a line with only its code.
            double sum = trip.additionalFee;
            td.addTrip(new TripItem("prepay", sum, 0.0));
            double nmbr = trip.timeFee;
            td.addTrip(new TripItem("prepaid-distance", 0.0, nmbr));
            sum = trip.tollFee;
            td.addTrip(new TripItem("prepaid-time", 0.0, sum));
            // Each service item becomes an additional line with one unit and its total passed
            // through TextUtils2.roundTo; a repeated code replaces the earlier line in place.
            if (trip.items != null && trip.items.size() > 0) {
                for (ServiceOption item : trip.items) {
                    String code = item.code;
                    sum = TextUtils2.roundTo(item.total, trip.scale);
                    td.updateAdditionalTrip(new TripItem(code, sum, 1.0));
                }
            }            
        }
        // The 0f and the float casts select the float TripItem constructor, so the scale and
        // multiplier become units with no sum.
        double nmbr = trip.scale;
        td.addTrip(new TripItem("item-cost-precision", 0f, (float) nmbr));
        nmbr = trip.multiplier;
        td.addTrip(new TripItem("total-cost-precision", 0f, (float) nmbr));
        // The total cost is the rounded price, the same value sent as "sum".
        td.addTotalCost(trip.roundedPrice);
        if (discount != null) {
            td.addDiscount(discount);
        }
        put("cd", td.toJson());
    }
    
    /**
     * Mirrors addTripCharges for the second trip and writes "ccd", but no top-level "sum". It
     * first reloads the shared working fields from secondTrip, so the first trip's values are gone
     * afterwards.
     */
    private void addSecondTripCharges() {
        if (secondTrip != null) {            
            TripDetails td = new TripDetails();
            distance = secondTrip.baseFare;
            time = secondTrip.routeFare;
            extraDowntime = secondTrip.waitingFee;
            extraDowntimeWay = secondTrip.parkingFee;
            downtimeWay = secondTrip.tariffId;
            downtime = secondTrip.zoneId;
            downtimeWay = TextUtils2.roundTo(downtimeWay, secondTrip.scale);
            downtime = TextUtils2.roundTo(downtime, secondTrip.scale);
            
            // Unlike the first trip, this dispatcher branch also requires secondTrip.fixedPrice;
            // hasDispatcherSpecified still inspects the current order's tripDetails.
            if (secondTrip.fixedPrice && hasDispatcherSpecified() && secondTrip.roundedPrice == secondTrip.calculatedPrice) {
                if (secondTrip.waitingFee != 0f || secondTrip.parkingFee != 0f) { 
                    double sum = secondTrip.waitingFee + secondTrip.parkingFee;
                    double customKmCost = secondTrip.calculatedPrice;
                    if (secondTrip.items != null) {
                        for (ServiceOption item: secondTrip.items) {
                            sum += item.surchargeA + item.surchargeB;
                        }
                    }
                    customKmCost -= sum;
                    TripItem item = new TripItem("dispatcher-specified", customKmCost, 0.0);
                    td.addTrip(item );
                    sum = TextUtils2.roundTo(sum, secondTrip.scale);
                    double nmbr = downtimeWay + downtime;
                    td.updateTrip(new TripItem("downtime",
                            sum,
                            nmbr));              
                }
            } else {
                if (secondTrip.fixedPrice) {
                    double sum = secondTrip.roundedPrice;
                    TripItem fixedPrice = new TripItem("driver-specified", sum, 0.0);
                    td.addTrip(fixedPrice);                                
                }
                
                double customKmCost = secondTrip.distanceRate;
                double customHCost = secondTrip.timeRate;
                if (secondTrip.items != null && secondTrip.items.size() > 0) {
                    for (ServiceOption item: secondTrip.items) {
                        customKmCost = customKmCost - item.distanceRate;
                        customHCost = customHCost - item.durationRate;
                    }
                }
                if (distance != 0f) {
                    double sum = distance;
                    double nmbr = TextUtils2.roundTo(secondTrip.baseFare/customKmCost,0.01);
                    td.addTrip(new TripItem("distance",
                            sum,
                            nmbr));
                }
                if (time != 0f) {
                    double sum = time;
                    double nmbr = TextUtils2.roundTo(secondTrip.routeFare/customHCost, 0.01);
                    td.addTrip(new TripItem("time",
                            sum,
                            nmbr )
                            );
                }
                if (extraDowntime != 0 
                        || downtimeWay != 0
                        || extraDowntimeWay != 0
                        || downtime != 0) {
                    double sum = extraDowntime + extraDowntimeWay;
                    double nmbr = downtimeWay + downtime;
                    td.updateTrip(new TripItem("downtime",
                            sum,
                            nmbr
                    )); 
                } else {
                    td.removeTrip("downtime");
                }
                double sum = secondTrip.additionalFee;
                td.addTrip(new TripItem("prepay", sum, 0.0));
                double nmbr = secondTrip.timeFee;
                td.addTrip(new TripItem("prepaid-distance",
                        0.0,
                        nmbr));
                sum = secondTrip.tollFee;
                td.addTrip(new TripItem("prepaid-time",
                        0.0,
                        sum)
                        ); 
                
                if (secondTrip.items != null && secondTrip.items.size() > 0) {
                    for (ServiceOption item : secondTrip.items) {
                        String code = item.code;
                        sum = TextUtils2.roundTo(item.total, secondTrip.scale);
                        td.updateAdditionalTrip(new TripItem(code, sum, 1.0));
                    }
                }
            }
            double nmbr = secondTrip.scale;
            td.addTrip(new TripItem("item-cost-precision", 0f, (float) nmbr));
            nmbr = secondTrip.multiplier;
            td.addTrip(new TripItem("total-cost-precision", 0f, (float) nmbr));
            td.addTotalCost(secondTrip.roundedPrice);
            if (discount != null) {
                td.addDiscount(discount);
            }
            put("ccd", td.toJson());      
        }
    }
    
    /**
     * Builds "cd" from the breakdown stored on ESTApp's current order, refreshing its downtime
     * line and the lines of matching service items, then sets "total-cost". If the order holds no
     * breakdown, only "sum" is written.
     */
    private void addConfiguredCharges() {
        if (ESTApp.instance.user.orderQueue.current.tripDetails != null) {
            
            TripDetails td = new TripDetails(ESTApp.instance.user.orderQueue.current.tripDetails);
            // This check uses the working fields loaded from the first trip in the constructor.
            if (extraDowntime != 0
                    || downtimeWay != 0 
                    || extraDowntimeWay != 0 
                    || downtime != 0) {
                double sum = trip.waitingFee +
                                trip.parkingFee; 
                // Service surcharges are folded into downtime only when a dispatcher-specified
                // line exists; otherwise they are added to each item's own line below.
                if (hasDispatcherSpecified() && trip.items != null) {
                    for (ServiceOption item : trip.items) {
                        sum += item.surchargeA + item.surchargeB;
                    }
                }
                sum = TextUtils2.roundTo(sum, trip.scale);
                double nmbr = downtime + downtimeWay;
                td.updateTrip(new TripItem("downtime",
                                sum,
                                nmbr
                        )); 
            } else {
                td.removeTrip("downtime");
            }
            if (ESTApp.instance.user.orderQueue.current.tripDetails != null) {                
                try {
                    // getJSONArray throws JSONException when "additional-trip-details" is absent.
                    // The catch then skips the item updates, but the total and "cd" are still
                    // written.
                    JSONArray orderAdditionalJson = ESTApp.instance.user.orderQueue.current.tripDetails.getJSONArray("additional-trip-details");
                    for (int counter = 0; counter < orderAdditionalJson.length(); counter++) {
                        JSONObject itemJson = orderAdditionalJson.getJSONObject(counter);
                        String code = itemJson.optString("code");
                        double sum = itemJson.optDouble("sum", 0d);
                        if (trip.items != null) {
                            for (ServiceOption item : trip.items) {
                                // A stored line whose code matches a service item gets that item's
                                // surcharges added to its stored sum, so stored 40 plus surcharges
                                // 10 and 5 gives 55 before rounding. With a dispatcher-specified
                                // line, the item line is removed instead. Only the first matching
                                // item counts, and lines with no matching item stay as stored.
                                if (item.code.equals(code)) {                                
                                    sum = sum + (item.surchargeA + item.surchargeB);
                                    if (!hasDispatcherSpecified()) {
                                        td.updateAdditionalTrip(new TripItem(item.code, TextUtils2.roundTo(sum, trip.scale), 1.0));
                                    } else {
                                        td.removeAdditionalTrip(code);
                                    }
                                    break; 
                                }
                            }
                        }
                    }
                 } catch (JSONException e) {
                     e.printStackTrace();
                 }
             }
            td.addTotalCost(trip.roundedPrice);
            put("cd", td.toJson());
        }
        // "sum" is the rounded price whether or not a breakdown was found.
        double sum = trip.roundedPrice;
        put("sum", sum);
    }
    
    /**
     * Second-trip counterpart of addConfiguredCharges: it reads contractorTripDetails and writes
     * "ccd". Nothing is written when either that breakdown or secondTrip is null, and no top-level
     * sum or discount is added.
     */
    private void addConfiguredSecondCharges() {
        if (ESTApp.instance.user.orderQueue.current.contractorTripDetails != null && secondTrip != null) {
            TripDetails td = new TripDetails(ESTApp.instance.user.orderQueue.current.contractorTripDetails);
            // Only the downtime fields are reloaded from secondTrip, since this path does not read
            // the distance and time fields.
            extraDowntime = secondTrip.waitingFee;
            extraDowntimeWay = secondTrip.parkingFee;         
            downtimeWay = secondTrip.tariffId;
            downtime = secondTrip.zoneId;
            downtimeWay = TextUtils2.roundTo(downtimeWay, secondTrip.scale);
            downtime = TextUtils2.roundTo(downtime, secondTrip.scale);
            if (extraDowntime != 0
                    || downtimeWay != 0 
                    || extraDowntimeWay != 0 
                    || downtime != 0) {
                double sum = secondTrip.waitingFee +
                                secondTrip.parkingFee;
                // hasDispatcherSpecified still reads tripDetails here, not contractorTripDetails.
                if (hasDispatcherSpecified() && secondTrip.items != null) {
                    for (ServiceOption item : secondTrip.items) {
                        sum += item.surchargeA + item.surchargeB;
                    }
                }
                sum = TextUtils2.roundTo(sum, secondTrip.scale);
                double nmbr = downtime + downtimeWay; 
                td.updateTrip(new TripItem("downtime",
                                sum,
                                nmbr
                        )); 
            } else {
                td.removeTrip("downtime");
            }
            if (ESTApp.instance.user.orderQueue.current.contractorTripDetails != null) {                
                try {
                    JSONArray orderAdditionalJson = ESTApp.instance.user.orderQueue.current.contractorTripDetails.getJSONArray("additional-trip-details");
                    for (int counter = 0; counter < orderAdditionalJson.length(); counter++) {
                        JSONObject itemJson = orderAdditionalJson.getJSONObject(counter);
                        String code = itemJson.optString("code");
                        double sum = itemJson.optDouble("sum", 0d);
                        if (secondTrip.items != null) {
                            for (ServiceOption item : secondTrip.items) {
                                if (item.code.equals(code)) {                                
                                    sum = sum + (item.surchargeA + item.surchargeB);
                                    if (!hasDispatcherSpecified()) {
                                        td.updateAdditionalTrip(new TripItem(item.code, TextUtils2.roundTo(sum, secondTrip.scale), 1.0));
                                    } else {
                                        td.removeAdditionalTrip(code);
                                    }
                                    break; 
                                }
                            }
                        }
                    }
                 } catch (JSONException e) {
                     e.printStackTrace();
                 }
             }
            td.addTotalCost(secondTrip.roundedPrice);
            put("ccd", td.toJson());  
        }
    }
    
    /**
     * True when any entry of the current order's "trip-details" array has the code
     * "dispatcher-specified". A null breakdown gives false. If the array is missing or malformed,
     * the JSONException is caught and whatever was found before the failure is returned.
     */
    private boolean hasDispatcherSpecified() {
        JSONObject order = ESTApp.instance.user.orderQueue.current.tripDetails;
        if (order != null) {
            boolean result = false;
            try {
                JSONArray tripDetails = ESTApp.instance.user.orderQueue.current.tripDetails.getJSONArray("trip-details");
                for (int counter = 0; counter < tripDetails.length(); counter++) {
                    JSONObject obj = tripDetails.getJSONObject(counter);
                    if ("dispatcher-specified".equals(obj.optString("code"))) {
                        result = true;
                    }
                }
                return result;
            } catch (JSONException e) {
                e.printStackTrace();
                return result;
            }
        }
        return false;
    }
    
    /**
     * One breakdown line: a code plus an optional "sum" and "units". Lines are equal by code
     * alone, which lets TripDetails find, replace and remove them by code.
     */
    public static class TripItem extends AbstractMessage {
        
        public TripItem(JSONObject obj) {
            setJson(obj);
        }
        
        /**
         * Zero sums and units are left out of the JSON, so ("prepay", 0, 0) produces only the
         * code.
         */
        public TripItem(String code, float sum, float nmbr) {
            put("code", code);
            if (sum != 0f) {
                put("sum", sum);
            }
            if (nmbr != 0f) {
                put("units", nmbr);
            }          
        }
        
        /**
         * Double variant, with the same rule of leaving out zero values.
         */
        public TripItem(String code, double sum, double nmbr) {
            put("code", code);
            if (sum != 0f) {
                put("sum", sum);
            }
            if (nmbr != 0f) {
                put("units", nmbr);
            }          
        }
        
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            TripItem tripItem = (TripItem) o;
            return this.getCode().equals(tripItem.getCode());
        }
        
        public String getCode() {
            return getString("code");
        }

        @Override
        public String getCommand() {
            return null;
        }

        @Override
        public ApiRequest newInstance() {
            return null;
        }
    }
    
    /**
     * Breakdown message with "trip-details" and "additional-trip-details" arrays. Each array is
     * mirrored by a list whose indices must match it, because replacements and removals find the
     * index in the list and apply it to the JSON array.
     */
    public static class TripDetails extends AbstractMessage {
        
        /**
         * The lists stay null until the first add, or until onParsed finds the matching array.
         */
        public ArrayList<TripItem> trips;
        public ArrayList<TripItem> additionalTrips;

        public TripDetails(JSONObject obj) {
            setJson(obj);
        }
        
        public TripDetails() {
            parse((String) null);
        }
        
        /**
         * Appends to both the list and the array. When the JSON array is absent, the list is
         * cleared first so the two start again in step.
         */
        public void addTrip(TripItem item) {
            if (trips == null) {
                trips = new ArrayList<TripItem>();
            }
            JSONArray obj = getArray("trip-details");
            if (obj == null) {
                obj = new JSONArray();
                trips.clear();
            }
            trips.add(item);
            obj.put(item.toJson());
            put("trip-details", obj);
        }
        
        public void updateTrip(TripItem item) {
            JSONArray obj = getArray("trip-details");
            // Falls back to appending when the code is unknown or either side is missing.
            if (trips == null || trips.contains(item) == false || obj == null ) {
                addTrip(item);
            } else {
                // A replacement keeps its position: the entry at index 2 in the list is
                // overwritten at index 2 in the JSON array.
                int index  = trips.indexOf(item);
                trips.remove(index);
                trips.add(index, item);
                try {
                    obj.put(index, item.toJson()); 
                    put("trip-details", obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        
        /**
         * Removes the first line with this code from both sides; an unknown code changes nothing.
         */
        public void removeTrip(String code) {
            JSONArray obj = getArray("trip-details");
            if (trips != null && obj != null) {
                TripItem itemToRemove = null;
                for(TripItem item : trips) {
                    if (item.getCode().equals(code)) {
                        itemToRemove = item;
                        break;
                    }
                }
                if (itemToRemove != null) {
                    int index = trips.indexOf(itemToRemove); 
                    JSONArray result = withoutIndex(obj, index);
                    put("trip-details", result);
                    trips.remove(itemToRemove);
                } 
            }
        }
        
        /**
         * addAdditionalTrip, updateAdditionalTrip and removeAdditionalTrip behave like addTrip,
         * updateTrip and removeTrip, applied to the additional list and "additional-trip-details".
         */
        public void addAdditionalTrip(TripItem item) {
            if (additionalTrips == null) {
                additionalTrips = new ArrayList<TripItem>();
            }
            JSONArray obj = getArray("additional-trip-details");
            if (obj == null) {
                obj = new JSONArray();
                additionalTrips.clear();
            }
            additionalTrips.add(item);
            obj.put(item.toJson());
            put("additional-trip-details", obj);
        }
        
        public void updateAdditionalTrip(TripItem item) {
            JSONArray obj = getArray("additional-trip-details");
            if (additionalTrips == null || additionalTrips.contains(item) == false || obj == null ) {
                addAdditionalTrip(item);
            } else {
                int index  = additionalTrips.indexOf(item);
                additionalTrips.remove(index);
                additionalTrips.add(index, item);
                try {
                    obj.put(index, item.toJson()); 
                    put("additional-trip-details", obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        
        public void removeAdditionalTrip(String code) {
            JSONArray obj = getArray("additional-trip-details");
            if (additionalTrips != null && obj != null) {
                TripItem itemToRemove = null;
                for(TripItem item : additionalTrips) {
                    if (item.getCode().equals(code)) {
                        itemToRemove = item;
                        break;
                    }
                }
                if (itemToRemove != null) {
                    int index = additionalTrips.indexOf(itemToRemove); 
                    JSONArray result = withoutIndex(obj, index);
                    put("additional-trip-details", result);
                    additionalTrips.remove(itemToRemove);
                } 
            }
        }
        
        /**
         * Copies every element except the one at index, in order, so removing index 1 from [a, b,
         * c] gives [a, c].
         */
        private JSONArray withoutIndex(JSONArray obj, int index) {
            JSONArray result = new JSONArray();
            for (int counter = 0; counter < obj.length(); counter++) { 
                if (counter != index) {
                    try {
                        result.put(obj.get(counter));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } 
            }
            return result;
        }

        /**
         * Rebuilds both lists from the parsed JSON; elements that are not JSON objects are skipped
         * without notice.
         */
        @Override
        protected void onParsed() {
            JSONArray arr = getArray("trip-details");
            if (arr != null) {
                trips = new ArrayList<TripItem>(arr.length());
                for (int counter = 0; counter < arr.length(); counter++) {
                    try {
                        TripItem item = new TripItem((JSONObject) arr.get(counter));
                        trips.add(item);
                    } catch (Exception e) {
                        
                    }
                }
            }
            // The additional list is loaded from the parsed object's own additional JSON.
            JSONArray additionalArr = getArray("additional-trip-details");
            if (additionalArr != null) {
                additionalTrips = new ArrayList<TripItem>(additionalArr.length());
                for (int counter = 0; counter < additionalArr.length(); counter++) {
                    try {
                        TripItem item = new TripItem((JSONObject) additionalArr.get(counter));
                        additionalTrips.add(item);
                    } catch (Exception e) {
                        
                    }
                }
            }
        }
        
        /**
         * Stored as a top-level "discount" key beside the arrays.
         */
        public void addDiscount(float discount) {
            put("discount", discount);
        }
        
        public void addTotalCost(double price) {
            put("total-cost", price);
        }

        @Override
        public String getCommand() {
            return null;
        }

        @Override
        public ApiRequest newInstance() {
            return null;
        }
    }

    @Override
    public String getEmptyCommand() {
        return "close-order";
    }

}
