/*
 * Holds an order's identifiers, fare components and pricing rates, and works out its price.
 * calculateFare and calculateFareByRoute take calculatedPrice as the largest of several candidates
 * and raise price to it, never lowering it. applyRouteCosts reprices each service option and the
 * main fare parts from the rates. The two rescale methods round the parts to the user's currency
 * rate and rebuild price with computeTotal. saveState and restoreState copy a fixed subset of
 * fields out and back.
 */
package est.driver.model;

import est.driver.ESTApp;
import app.driver.common.TextUtils2;
import est.driver.json.DriverCostConfig;
import est.driver.json.ReferenceTariffRequest;
import est.driver.user.Driver;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Order implements Serializable {
    public long orderId;
    public String statusText;
    public String driverName;
    public String clientPhone;
    public int tariffId;
    public int cityId;
    public int zoneId;
    public String carClass;
    public double distance;
    public double price;
    public double routeFare;
    public String startAddress;
    public String endAddress;
    public String paymentType;
    public double minimumPrice = 0;
    public long pickupTime;
    public double roundedPrice;


    public double additionalFee;
    public double tollFee;
    public double waitingFee;
    public double timeFee;
    public double baseFare;
    public double parkingFee;

    /**
     * The snapshot written by saveState and read by restoreState; additionalFee, timeFee,
     * roundedPrice and items are not part of it.
     */
    private double savedWaitingFee;
    private double savedParkingFee;
    private double savedBaseFare;
    private double savedRouteFare;
    private double savedDistance;
    private int savedTariffId;
    private int savedCityId;
    private double savedPrice;
    private int savedZoneId;

    public boolean fixedPrice = false;
    public boolean confirmed = false;
    public int kind;

    public double distanceRate;
    public double areaRate;
    public double timeRate;
    public double scale;
    public double multiplier;

    /**
     * Tariff given to the constructor; no method here changes it afterwards, unlike tariffId.
     */
    private int initialTariffId;

    /**
     * Result of the last calculateFare or calculateFareByRoute call, or 0 when the tariff passed
     * was null.
     */
    public double calculatedPrice;

    public Order(long orderId, double distance, int tariffId, int cityId, double price, int regionId) {
        this.orderId = orderId;
        this.distance = distance;
        this.tariffId = tariffId;
        this.cityId = cityId;
        this.price = price;
        this.zoneId = regionId;
        // roundedPrice starts equal to the unrounded price until setScale or calculateFare rounds
        // it.
        this.roundedPrice = price;
        this.calculatedPrice = 0;
        this.initialTariffId = tariffId;
    }

    public ArrayList<ServiceOption> items;

    public double calculateFare(double minimalTariffResultPrice, ReferenceTariffRequest testTariff, Float testTariffMinPrice) {
        double tariffResult;
        // minimumPrice is set from the argument, or 0, even when testTariff is null and nothing
        // else is computed.
        this.minimumPrice = testTariffMinPrice != null ? testTariffMinPrice.floatValue() : 0;
        if (testTariff == null) {
            this.calculatedPrice = 0;
            return this.calculatedPrice;
        } else {
            // A null min price counts as 0, so it never wins against a non-negative tariff price.
            float isMinimal = testTariffMinPrice != null ? testTariffMinPrice.floatValue() : 0.0F;
            if(testTariff.getPrice() == null) {
                tariffResult = 0.0F;
            } else {
                tariffResult = testTariff.getPrice().floatValue();
            }
            // With min-sum priority 1, minimalTariffResultPrice is ignored: a min of 300, tariff
            // price 250 and minimal 400 gives 300 here but 400 in the other branch.
            if(testTariff.getMinSumPriority() != null && testTariff.getMinSumPriority().intValue() == 1) {
                this.calculatedPrice = Math.max(isMinimal, tariffResult);
            } else {
                this.calculatedPrice = Math.max(Math.max(minimalTariffResultPrice, tariffResult), isMinimal);
            }

            // price only ever rises here, and a lower result leaves price and roundedPrice alone;
            // a result of 300 with parkingFee 50 sets price 350 but returns 300.
            if(this.price < this.calculatedPrice) {
                double finalResult = this.calculatedPrice + this.parkingFee;
                // The parking fee is added to price here, and the rounded value is taken from that
                // price.
                this.price = finalResult;
                // Rounds with the multiplier last stored by setScale, which is 0 until then.
                this.roundedPrice = TextUtils2.roundTo(this.price,multiplier);
            }

            return this.calculatedPrice;
        }
    }

    public double calculateFareByRoute(double minimalTariffResultPrice, DriverCostConfig testTariff, Float testTariffMinPrice) {
        double testPrice;
        if (testTariff == null) {
            this.calculatedPrice = 0;
            return this.calculatedPrice;
        } else {
            // The zone term is zoneId times areaRate; zoneId 3 with areaRate 20 adds 60.
            float minSumPrice = (float)((double)this.zoneId * this.areaRate);
            float td;
            if (testTariff.getCdtu() == 0) {
                td = 0.0F;
            } else {
                // waitingFee is divided by the tariff's Cdtu, and a zero Cdtu gives 0 instead of a
                // division by zero.
                td = (float)(this.waitingFee / testTariff.getCdtu());
            }

            float ptv = (float)((double)td * this.areaRate);
            // Reads the current order of the app-wide user, so ESTApp.instance.user must be set;
            // cost-calc mode 4 or incorrect cost counting makes the minimum 0.
            Driver user = ESTApp.instance.user;
            boolean isServiceLocked;
            if(user.orderQueue.current != null && user.orderQueue.current.getDriverCostTotals() != null) {
                isServiceLocked = user.orderQueue.current.getDriverCostTotals().getCostCalcMode() == 4 || !user.orderQueue.current.correctCostCounting;
            } else {
                isServiceLocked = false;
            }

            double minimum;
            if(testTariffMinPrice != null && !isServiceLocked) {
                minimum = testTariffMinPrice.floatValue() + minSumPrice + ptv;
            } else {
                minimum = 0.0F;
            }

            this.minimumPrice = minimum;

            double secondaryPrice = testTariff.getP();
            // Largest of the passed minimal price, P plus both area terms, and the minimum: P 200
            // plus 60 plus 40 is 300, so a minimum of 350 wins when the minimal price is lower.
            testPrice = this.calculatedPrice = Math.max(Math.max(minimalTariffResultPrice, secondaryPrice + (double)minSumPrice + (double)ptv), this.minimumPrice);

            // Unlike calculateFare, no parking fee is added and roundedPrice is not updated.
            if(this.price < testPrice) {
                this.price = testPrice;
            }

            return testPrice;
        }
    }

    /**
     * Scans trackPoints from the newest end for the first altitude of zero or more; it gives 0 for
     * a null or empty list or when every value is negative.
     */
    private double lastPositiveAltitude() {
        if (trackPoints == null || trackPoints.size() == 0) {
            return 0;
        }
        for (int i = trackPoints.size() - 1; i >= 0; i--) {
            float altitude = trackPoints.get(i).altitude;
            if (altitude >= 0)
                return altitude;
        }
        return 0;
    }

    /**
     * Same scan over longitude; the result stands in for routeFare where baseFare uses the
     * altitude.
     */
    private double lastPositiveLongitude() {
        if (trackPoints == null || trackPoints.size() == 0) {
            return 0;
        }
        for (int i = trackPoints.size() - 1; i >= 0; i--) {
            float longitude = trackPoints.get(i).longitude;
            if (longitude >= 0)
                return longitude;
        }
        return 0;
    }

    public List<TimelinePoint> trackPoints;
    public List<GpsPoint> gpsPoints;

    /**
     * Takes base and route fare from the newest non-negative track values instead of the stored
     * fields, rounds the parts to the currency rate, then rebuilds price; additionalFee enters the
     * sum unrounded and roundedPrice is not touched.
     */
    public void rescaleFromLastPositive() {
        scale = ESTApp.instance.user.defaultCurrency.rate;
        baseFare = TextUtils2.roundTo(lastPositiveAltitude(),scale);
        routeFare = TextUtils2.roundTo(lastPositiveLongitude(), scale);
        waitingFee = TextUtils2.roundTo(waitingFee, scale);
        parkingFee = TextUtils2.roundTo(parkingFee, scale);
        if(items != null) {
            for(ServiceOption so : items) {
                so.total = TextUtils2.roundTo(so.total, scale);
            }
        }
        price = computeTotal();
    }

    /**
     * Same as rescaleFromLastPositive, but it rounds the stored baseFare and routeFare.
     */
    public void rescaleAll() {
        scale = ESTApp.instance.user.defaultCurrency.rate;
        baseFare = TextUtils2.roundTo(baseFare, scale);
        routeFare = TextUtils2.roundTo(routeFare, scale);
        waitingFee = TextUtils2.roundTo(waitingFee, scale);
        parkingFee = TextUtils2.roundTo(parkingFee, scale);
        if(items != null) {
            for(ServiceOption so : items) {
                so.total = TextUtils2.roundTo(so.total, scale);
            }
        }
        price = computeTotal();
    }

    /**
     * The step is stored in multiplier, not in the field named scale, and price is rounded with
     * it.
     */
    public void setScale(double scale) {
        multiplier = scale;
        roundedPrice = TextUtils2.roundTo(price, multiplier);
    }

    public double computeTotal() {
        // Sums the five fee fields and every option total; timeFee is not part of it.
        double getItogo = baseFare + routeFare + waitingFee + parkingFee + additionalFee;
        if (items != null)
            for (ServiceOption item : items)
                getItogo += item.total;

        System.out.println("getItogo = " + getItogo);
        return getItogo;
    }

    public void saveState() {
        this.savedWaitingFee = waitingFee;
        this.savedParkingFee = parkingFee;
        this.savedBaseFare = baseFare;
        this.savedRouteFare = routeFare;
        this.savedDistance = distance;
        this.savedTariffId = tariffId;
        this.savedCityId = cityId;
        this.savedZoneId = zoneId;
        this.savedPrice = price;
    }

    public void restoreState() {
        this.waitingFee = savedWaitingFee;
        this.parkingFee = savedParkingFee;
        this.baseFare = savedBaseFare;
        this.routeFare = savedRouteFare;
        this.distance = savedDistance;
        this.tariffId = savedTariffId;
        this.cityId = savedCityId;
        this.zoneId = savedZoneId;
        this.price = savedPrice;
    }

    public int getInitialTariffId() {
        return initialTariffId;
    }

    public void applyRouteCosts(DriverCostConfig testTariff, boolean altitudesOnly) {
        // Without options it returns at once, so the main fare parts are also left as they are.
        if (items == null || items.size() == 0) {
            return;
        }
        // altitudesOnly takes the distance and route quantities from the newest track values;
        // otherwise the current baseFare and routeFare are used.
        double altCost = altitudesOnly ? lastPositiveAltitude() : baseFare;
        double spdCost = altitudesOnly ? lastPositiveLongitude() : routeFare;
        double parkingCost = parkingFee;
        double waitingCost = waitingFee;

        for (ServiceOption item : items) {
            // Each option restarts from basePrice times quantity, so repeated calls don't
            // compound.
            item.total = (double) (item.basePrice * item.quantity);
            item.surchargeA = 0;
            item.surchargeB = 0;
            if (altCost > 0) {
                // Each term scales a quantity by the option's share of the order rate: option
                // distanceRate 2, quantity 1, order distanceRate 10 and altCost 500 add 100; a
                // zero order rate gives an infinite or NaN total.
                item.total += (double) (item.distanceRate * item.quantity / distanceRate * altCost);
            }
            if (spdCost > 0) {
                item.total += (double) (item.durationRate * item.quantity / timeRate * spdCost);
            }
            if (parkingCost > 0) {
                // Parking and waiting both use fixedRate against areaRate, and their shares are
                // also kept apart in surchargeA and surchargeB.
                item.surchargeA = (double) (item.fixedRate * item.quantity / areaRate * parkingCost);
                item.total += item.surchargeA;
            }
            if (waitingCost > 0) {
                item.surchargeB = (double) (item.fixedRate * item.quantity / areaRate * waitingCost);
                item.total += item.surchargeB;
            }
        }
        // The main parts are replaced only after the loop, so the options were priced from the old
        // values; a quantity of 0 or less keeps its part unchanged, and any positive one needs
        // testTariff to be non-null.
        if (spdCost > 0)
            routeFare = (double) (testTariff.getCtu() / timeRate * spdCost);
        if (altCost > 0)
            baseFare = (double) (testTariff.getCdu() / distanceRate * altCost);
        if (parkingCost > 0)
            parkingFee = (double) (testTariff.getCdtu() / areaRate * parkingCost);
        // Parking and waiting both use the tariff's Cdtu.
        if (waitingCost > 0)
            waitingFee = (double) (testTariff.getCdtu() / areaRate * waitingCost);
    }
}
