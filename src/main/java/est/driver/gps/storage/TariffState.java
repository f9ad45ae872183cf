/*
 * Holds the fare currently in force: a prepaid amount that covers a distance and a time, rates A,
 * B and C, a ceiling, and bonus add-ons kept apart from the base values. setTariff, setOrderTariff
 * and setBombTariff each load it from a different source, and reset() restores the defaults. The
 * *Total getters add each bonus to its base value. setOrderTariff sets active, and setTariff then
 * returns without changes until reset() clears the flag; setBombTariff does not check it. Setters
 * take the object lock, while the getters and public fields are read without it.
 */
package est.driver.gps.storage;

import android.content.Context;
import android.util.Log;

import est.driver.ESTApp;
import est.driver.json.ReferenceTariffRequest;
import est.driver.json.DriverCostConfig;
import est.driver.user.TariffManager;

public class TariffState {
	/**
	 * Only setOrderTariff sets this and only reset clears it. While it is true, setTariff leaves
	 * every field as it is.
	 */
	public boolean active = false;
	public int distanceStep = 20;
	private float prepay = 0.0F;
	public float prepayDistanceM = 0.0F;
	public float prepayTimeS = 0.0F;
	private float priceA = 0.0F;
	private float priceB = 0.0F;
	private float priceC = 0.0F;
	/**
	 * setOrderTariff, setBombTariff and reset all write -1 here; only setTariff stores another
	 * value, taken from getMaxPaySum.
	 */
	public float limit = -1.0F;
	/**
	 * setTariff and setOrderTariff make this false when rate A or rate B is zero; setBombTariff
	 * copies orderStateOn instead.
	 */
	public boolean pricesValid = true;
	public String description = "";
	/**
	 * 2 * 60 * 1000 = 120000 ms, which is two minutes.
	 */
	public final long idleThresholdMs = 2*60*1000;
	public float extraPriceA = 0.0F;
	public float extraPriceB = 0.0F;
	public float extraPriceC = 0.0F;
	public float extraPrepay = 0.0F;
	/**
	 * Only setOrderTariff and reset write this; the other two setters keep its current value.
	 */
	public int roundDigits = 4;

	public TariffState() {
	}

	/**
	 * Loads a reference tariff and converts its units; for example, 1.5 km becomes 1500 m and 3
	 * min becomes 180 s. Rate C copies rate B, all bonuses are zeroed, and distanceStep takes the
	 * request's speed-limit value. The log line runs even when the active check then skips the
	 * update.
	 */
	synchronized public void setTariff(ReferenceTariffRequest t) {
		Log.e("test", "SET TARIF DrvRefTarif prepay=" + t.getPrice());
		if(active) {
			return;
		}

		prepay = t.getPrice();
		distanceStep = t.getSpeedLimit();
		prepayDistanceM = t.getPriceDistance() * 1000; //km->m
		prepayTimeS     = t.getPriceTime() * 60;		//min->s
		priceA = t.getBtaxDistance();
		priceB = t.getBtaxTime();
		priceC = priceB;
		limit = t.getMaxPaySum();
		pricesValid = (priceA != 0) && (priceB != 0);
		description = t.getName();
			extraPriceA = 0;
			extraPriceB = 0;
			extraPriceC = 0;
			extraPrepay = 0;
	}
	/**
	 * Loads an order tariff, then sets active so that later setTariff calls cannot overwrite it.
	 * Unlike the other setters, it gives rate C its own value and copies all four bonus fields
	 * from bonus, which must be non-null.
	 */
	synchronized public void setOrderTariff(DriverCostConfig t, DriverCostConfig.CostRates bonus) {
		Log.e("test", "SET TARIF OrderTarif20 prepay=" + t.getP());

		active = true;
		prepay = (float)t.getP();
		distanceStep = 20;
		prepayDistanceM = (float)t.getPd() * 1000; //km->m
		prepayTimeS = (float)t.getPt() * 60;		//min->s
		priceA = (float)t.getCdu();
		priceB = (float)t.getCtu();
		priceC = (float)t.getCdtu();
		limit = -1.0f;
		pricesValid = (priceA != 0) && (priceB != 0);
		description = t.getName();
		extraPriceA = bonus.distanceFactor;
		extraPriceB = bonus.timeFactor;
		extraPriceC = bonus.flatFactor;
		extraPrepay = bonus.extraFactor;
		// The order's calculation mode is used only when the profile enables rounding; no profile
		// option the server sends enables it, so it is 4.
		roundDigits = 4;
	}

	/**
	 * Restores every mutable field to its declared initial value. Clearing active lets setTariff
	 * take effect again.
	 */
	synchronized public void reset() {
		Log.e("test", "SET TARIF clear");

		prepay = 0;
		prepayDistanceM = 0;
		prepayTimeS = 0;
		priceA = 0;
		priceB = 0;
		priceC = 0;
		distanceStep = 20;
		limit = -1.0f;
		pricesValid = true;
		description = "";
		extraPriceA = 0;
		extraPriceB = 0;
		extraPriceC = 0;
		extraPrepay = 0;
		roundDigits = 4;
		active = false;
	}


	/**
	 * Neither checks nor changes active, so it replaces an order tariff's values while active
	 * stays true. It zeroes the bonuses and leaves roundDigits as it is.
	 */
	synchronized public void setBombTariff(TariffManager.Tariff tariff, Context c) {
		Log.e("test", "SET TARIF BombTarifs prepay=" + tariff.prepay);

		prepay = tariff.prepay;
		prepayDistanceM = tariff.prepayDistanceKm * 1000.0F;
		prepayTimeS = tariff.prepayTimeMin * 60.0F;
		priceA = tariff.baseTaxDistanceKm;
		priceB = tariff.baseTaxTimeMin;
		priceC = priceB;
		pricesValid = tariff.orderStateOn;
		distanceStep = 20;
		limit = -1;
		extraPriceA = 0;
		extraPriceB = 0;
		extraPriceC = 0;
		extraPrepay = 0;
		description = tariff.getName(c);
	}


	/**
	 * Adds the base prepay and its bonus; for example, 100 plus 20 gives 120.
	 */
	public float getPrepayTotal() {
		return prepay + extraPrepay;
	}

	public float getPrepay() {
		return prepay;
	}


	public float getPriceATotal() {
		return priceA +extraPriceA;
	}

	public float getPriceA() {
		return priceA;
	}


	public float getPriceBTotal() {
		return priceB +extraPriceB;
	}

	public float getPriceB() {
		return priceB;
	}


	/**
	 * Under setTariff and setBombTariff, the base of rate C equals rate B and the bonus is zero,
	 * so this total matches getPriceB.
	 */
	public float getPriceCTotal() {
		return priceC +extraPriceC;
	}

	public float getPriceC() {
		return priceC;
	}

}
