/*
 * Describes one extra service on an order, with its pricing rates and computed totals, and maps
 * its code to a drawable resource id. The copy constructor duplicates every field, so changes to
 * the copy leave the source alone. The instance iconFor passes this option's code to the static
 * one. The static one builds five code-to-drawable tables on first use and then picks one by layer
 * number. Layers 0 to 2 fall back to a generic icon, layers 3 and 4 to 0, and any other layer
 * behaves like layer 2.
 */
package est.driver.model;

import est.driver.plus.R;

import java.io.Serializable;
import java.util.HashMap;

public class ServiceOption implements Serializable {
    public String code;
    /**
     * Multiplies basePrice and every rate when Order.applyRouteCosts reprices this option.
     */
    public int quantity;
    /**
     * The flat part of total, before any rate term is added.
     */
    public double basePrice;
    /**
     * Compared with the order's own rates to take a share of each main fare part: distanceRate
     * against the distance quantity, durationRate against the route quantity, and fixedRate
     * against both parking and waiting.
     */
    public double distanceRate;
    public double durationRate;
    public double fixedRate;
    /**
     * Recomputed by Order.applyRouteCosts, rounded by the order's rescale methods, and added to
     * the order total by Order.computeTotal.
     */
    public double total;
    /**
     * The parking share from the last repricing; it is reset to 0 on each repricing and stays 0
     * when there is no parking cost.
     */
    public double surchargeA;
    /**
     * The waiting share, reset and filled the same way as surchargeA.
     */
    public double surchargeB;

    public ServiceOption() {
    }

    /**
     * Copies field by field: code shares the same immutable String, and the numbers are copied by
     * value.
     */
    public ServiceOption(ServiceOption item) {
        this.code = item.code;
        this.quantity = item.quantity;
        this.basePrice = item.basePrice;
        this.distanceRate = item.distanceRate;
        this.durationRate = item.durationRate;
        this.fixedRate = item.fixedRate;
        this.total = item.total;
        this.surchargeA = item.surchargeA;
        this.surchargeB = item.surchargeB;
    }

    /**
     * Lazily built tables from service code to drawable id, one per layer; they are static, so all
     * instances share them, and each is created on the first iconFor call that finds it null.
     */
    static HashMap<String, Integer> iconsD;
    static HashMap<String, Integer> iconsA;
    static HashMap<String, Integer> iconsR;
    /**
     * inactiveIcons and activeIcons hold 17 codes, including SERVICE_LUGGAGE_INSIDE, which the
     * other three tables lack; those hold 16.
     */
    static HashMap<String, Integer> inactiveIcons;
    static HashMap<String, Integer> activeIcons;

    @Override
    public String toString() {
        // Returns the raw code, which is null for an option made with the no-argument constructor
        // until code is set.
        return code;
    }

    public int iconFor(int layer) {
        // A null code finds no entry, so the chosen layer's fallback comes back.
        return iconFor(code, layer);
    }

    public static int iconFor(String code, int layer) {
        // Each table is filled only while its field is still null, so after the first call these
        // checks all skip.
        if (iconsD == null) {
            iconsD = new HashMap<>();
            // Keys must match the code exactly, case included; the drawable numbers don't follow
            // the code order, for example the child seat maps to 06 and the foreign-car option to
            // 01.
            iconsD.put("SERVICE_CHILD_SEAT", R.drawable.ic_addservice_06_d);
            iconsD.put("SERVICE_FEMALE_DRIVER", R.drawable.ic_addservice_05_d);
            iconsD.put("SERVICE_LARGE_TRUNK", R.drawable.ic_addservice_03_d);
            iconsD.put("SERVICE_UNIVERSAL_CAR", R.drawable.ic_addservice_04_d);
            iconsD.put("SERVICE_FOREIGN_CAR_ONLY", R.drawable.ic_addservice_01_d);
            iconsD.put("SERVICE_AIR_CONDITIONING", R.drawable.ic_addservice_02_d);
            iconsD.put("SERVICE_CHILD_BOOSTER", R.drawable.ic_addservice_07_d);
            iconsD.put("SERVICE_SMOKING_INTERIOR", R.drawable.ic_addservice_08_d);
            iconsD.put("SERVICE_ANIMAL_TRANSPORTATION", R.drawable.ic_addservice_09_d);
            iconsD.put("SERVICE_NEWSPAPERS", R.drawable.ic_addservice_10_d);
            iconsD.put("SERVICE_MEETING_WITH_PLATE", R.drawable.ic_addservice_11_d);
            iconsD.put("SERVICE_QUIET_DRIVER", R.drawable.ic_addservice_12_d);
            iconsD.put("SERVICE_NO_BRANDING", R.drawable.ic_addservice_13_d);
            iconsD.put("SERVICE_WIFI", R.drawable.ic_addservice_14_d);
            iconsD.put("SERVICE_LUGGAGE_CARRYING", R.drawable.ic_addservice_15_d);
            iconsD.put("SERVICE_ADDITIONAL_ADDRESS", R.drawable.ic_addservice_17_d);
        }
        // The same 16 codes, mapped to the _a drawables.
        if (iconsA == null) {
            iconsA = new HashMap<>();
            iconsA.put("SERVICE_CHILD_SEAT", R.drawable.ic_addservice_06_a);
            iconsA.put("SERVICE_FEMALE_DRIVER", R.drawable.ic_addservice_05_a);
            iconsA.put("SERVICE_LARGE_TRUNK", R.drawable.ic_addservice_03_a);
            iconsA.put("SERVICE_UNIVERSAL_CAR", R.drawable.ic_addservice_04_a);
            iconsA.put("SERVICE_FOREIGN_CAR_ONLY", R.drawable.ic_addservice_01_a);
            iconsA.put("SERVICE_AIR_CONDITIONING", R.drawable.ic_addservice_02_a);
            iconsA.put("SERVICE_CHILD_BOOSTER", R.drawable.ic_addservice_07_a);
            iconsA.put("SERVICE_SMOKING_INTERIOR", R.drawable.ic_addservice_08_a);
            iconsA.put("SERVICE_ANIMAL_TRANSPORTATION", R.drawable.ic_addservice_09_a);
            iconsA.put("SERVICE_NEWSPAPERS", R.drawable.ic_addservice_10_a);
            iconsA.put("SERVICE_MEETING_WITH_PLATE", R.drawable.ic_addservice_11_a);
            iconsA.put("SERVICE_QUIET_DRIVER", R.drawable.ic_addservice_12_a);
            iconsA.put("SERVICE_NO_BRANDING", R.drawable.ic_addservice_13_a);
            iconsA.put("SERVICE_WIFI", R.drawable.ic_addservice_14_a);
            iconsA.put("SERVICE_LUGGAGE_CARRYING", R.drawable.ic_addservice_15_a);
            iconsA.put("SERVICE_ADDITIONAL_ADDRESS", R.drawable.ic_addservice_17_a);
        }
        // The same 16 codes, mapped to the _r drawables; this table also serves unknown layers at
        // the end.
        if (iconsR == null) {
            iconsR = new HashMap<>();
            iconsR.put("SERVICE_CHILD_SEAT", R.drawable.ic_addservice_06_r);
            iconsR.put("SERVICE_FEMALE_DRIVER", R.drawable.ic_addservice_05_r);
            iconsR.put("SERVICE_LARGE_TRUNK", R.drawable.ic_addservice_03_r);
            iconsR.put("SERVICE_UNIVERSAL_CAR", R.drawable.ic_addservice_04_r);
            iconsR.put("SERVICE_FOREIGN_CAR_ONLY", R.drawable.ic_addservice_01_r);
            iconsR.put("SERVICE_AIR_CONDITIONING", R.drawable.ic_addservice_02_r);
            iconsR.put("SERVICE_CHILD_BOOSTER", R.drawable.ic_addservice_07_r);
            iconsR.put("SERVICE_SMOKING_INTERIOR", R.drawable.ic_addservice_08_r);
            iconsR.put("SERVICE_ANIMAL_TRANSPORTATION", R.drawable.ic_addservice_09_r);
            iconsR.put("SERVICE_NEWSPAPERS", R.drawable.ic_addservice_10_r);
            iconsR.put("SERVICE_MEETING_WITH_PLATE", R.drawable.ic_addservice_11_r);
            iconsR.put("SERVICE_QUIET_DRIVER", R.drawable.ic_addservice_12_r);
            iconsR.put("SERVICE_NO_BRANDING", R.drawable.ic_addservice_13_r);
            iconsR.put("SERVICE_WIFI", R.drawable.ic_addservice_14_r);
            iconsR.put("SERVICE_LUGGAGE_CARRYING", R.drawable.ic_addservice_15_r);
            iconsR.put("SERVICE_ADDITIONAL_ADDRESS", R.drawable.ic_addservice_17_r);
        }
        // These two tables use separately named drawables, each with an _active twin in the next
        // table.
        if (inactiveIcons == null) {
            inactiveIcons = new HashMap<>();
            inactiveIcons.put("SERVICE_LUGGAGE_INSIDE",R.drawable.ic_add_service_luggage_inside);
            inactiveIcons.put("SERVICE_QUIET_DRIVER",R.drawable.ic_add_service_quiet_driver);
            inactiveIcons.put("SERVICE_MEETING_WITH_PLATE",R.drawable.ic_add_service_meeting_with_plate);
            inactiveIcons.put("SERVICE_CHILD_BOOSTER",R.drawable.ic_add_service_child_booster);
            inactiveIcons.put("SERVICE_AIR_CONDITIONING",R.drawable.ic_add_service_air_conditioning);
            inactiveIcons.put("SERVICE_LUGGAGE_CARRYING",R.drawable.ic_add_service_luggage_carrying);
            inactiveIcons.put("SERVICE_SMOKING_INTERIOR",R.drawable.ic_add_service_smoking);
            inactiveIcons.put("SERVICE_ANIMAL_TRANSPORTATION",R.drawable.ic_add_service_animal);
            inactiveIcons.put("SERVICE_LARGE_TRUNK",R.drawable.ic_add_service_large_trunk);
            inactiveIcons.put("SERVICE_CHILD_SEAT",R.drawable.ic_add_service_child_seat);
            inactiveIcons.put("SERVICE_NO_BRANDING",R.drawable.ic_add_service_no_branding);
            inactiveIcons.put("SERVICE_NEWSPAPERS",R.drawable.ic_add_service_newspapers);
            inactiveIcons.put("SERVICE_WIFI",R.drawable.ic_add_service_wifi);
            inactiveIcons.put("SERVICE_ADDITIONAL_ADDRESS",R.drawable.ic_add_service_additional_address);
            inactiveIcons.put("SERVICE_UNIVERSAL_CAR",R.drawable.ic_add_service_universal_car);
            inactiveIcons.put("SERVICE_FEMALE_DRIVER",R.drawable.ic_add_service_female_driver);
            inactiveIcons.put("SERVICE_FOREIGN_CAR_ONLY",R.drawable.ic_add_service_foreign_car);
        }
        if (activeIcons == null) {
            activeIcons = new HashMap<>();
            activeIcons.put("SERVICE_LUGGAGE_INSIDE",R.drawable.ic_add_service_luggage_inside_active);
            activeIcons.put("SERVICE_QUIET_DRIVER",R.drawable.ic_add_service_quiet_driver_active);
            activeIcons.put("SERVICE_MEETING_WITH_PLATE",R.drawable.ic_add_service_meeting_with_plate_active);
            activeIcons.put("SERVICE_CHILD_BOOSTER",R.drawable.ic_add_service_child_booster_active);
            activeIcons.put("SERVICE_AIR_CONDITIONING",R.drawable.ic_add_service_air_conditioning_active);
            activeIcons.put("SERVICE_LUGGAGE_CARRYING",R.drawable.ic_add_service_luggage_carrying_active);
            activeIcons.put("SERVICE_SMOKING_INTERIOR",R.drawable.ic_add_service_smoking_active);
            activeIcons.put("SERVICE_ANIMAL_TRANSPORTATION",R.drawable.ic_add_service_animal_active);
            activeIcons.put("SERVICE_LARGE_TRUNK",R.drawable.ic_add_service_large_trunk_active);
            activeIcons.put("SERVICE_CHILD_SEAT",R.drawable.ic_add_service_child_seat_active);
            activeIcons.put("SERVICE_NO_BRANDING",R.drawable.ic_add_service_no_branding_active);
            activeIcons.put("SERVICE_NEWSPAPERS",R.drawable.ic_add_service_newspapers_active);
            activeIcons.put("SERVICE_WIFI",R.drawable.ic_add_service_wifi_active);
            activeIcons.put("SERVICE_ADDITIONAL_ADDRESS",R.drawable.ic_add_service_additional_address_active);
            activeIcons.put("SERVICE_UNIVERSAL_CAR",R.drawable.ic_add_service_universal_car_active);
            activeIcons.put("SERVICE_FEMALE_DRIVER",R.drawable.ic_add_service_female_driver_active);
            activeIcons.put("SERVICE_FOREIGN_CAR_ONLY",R.drawable.ic_add_service_foreign_car_active);
        }


        // For layer 0, an unknown code falls back to the generic 18 icon of the same variant;
        // layers 1 and 2 below do the same.
        if (layer == 0) {
            Integer res = iconsD.get(code);
            if (res != null)
                return res;
            return R.drawable.ic_addservice_18_d;
        }
        if (layer == 1) {
            Integer res = iconsA.get(code);
            if (res != null)
                return res;
            return R.drawable.ic_addservice_18_a;
        }
        if (layer == 2) {
            Integer res = iconsR.get(code);
            if (res != null)
                return res;
            return R.drawable.ic_addservice_18_r;
        }
        // Layers 3 and 4 have no generic icon and return 0 for an unknown code, which is never a
        // valid resource id.
        if (layer == 3) {
            Integer res = inactiveIcons.get(code);
            if (res != null)
                return res;
            return 0;
        }
        if (layer == 4) {
            Integer res = activeIcons.get(code);
            if (res != null)
                return res;
            return 0;
        }
        // Any other layer, negative ones included, behaves like layer 2: layer 7 with SERVICE_WIFI
        // returns ic_addservice_14_r.
        Integer res = iconsR.get(code);
        if (res != null)
            return res;
        return R.drawable.ic_addservice_18_r;
    }
}
