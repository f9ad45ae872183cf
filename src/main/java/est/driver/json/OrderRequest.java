/*
 * Holds one "order" message: simple fields are read from the JSON on demand through the getters,
 * while parseResponse turns nested objects into typed members. Pickup address, destinations, cost
 * totals and tariff are rebuilt on every parse. The add-service list and the initial trip-details
 * snapshot outlive later parses, so a request parsed more than once keeps the first version of
 * each service code and of the first trip details. The cost helpers combine these parsed services
 * and trip details.
 */
package est.driver.json;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import est.connection.messages.AbstractMessage;
import est.connection.messages.ApiRequest;
import app.driver.common.Values;
import est.driver.model.ServiceOption;
import est.driver.user.Driver;

/**
 * Параметры, присылаемые одной командой order
 */
public class OrderRequest extends AbstractMessage {
	/**
	 * These private members are set only by parseResponse; each is null until a parse, and goes
	 * back to null whenever its key is missing or fails to load.
	 */
	private int lineType;
	private String serviceId;
	private PdaAddress pickupAddress = null;
	private PdaAddress[] destinations = null;
	private DriverCostConfig driverCostTotals = null;
	private DriverCostConfig contractorCostTotals = null;
	private Metrics driverTariff = null;
	public JSONObject tripDetails;   //this var will be updated on every parse
	public JSONObject tripDetailsCopy; //this var will be updated only once, this holds initial state
	public JSONObject contractorTripDetails;   // trip details for contractor
	public JSONObject contractorTripDetailsCopy; // initial trip details for contractor
	public boolean forcedFlag = false;
	public boolean correctCostCounting = true;  //correct cost counting option
	
	/**
	 * Never cleared: parseResponse only appends services whose code is not yet present.
	 */
	ArrayList<ServiceOption> addServices = new ArrayList<ServiceOption>();

	@Override
	public ApiRequest newInstance() {
		return new OrderRequest();
	}

	public int getLineType() {
		return lineType;
	}

	public String getServiceId() {
		return serviceId;
	}

	public PdaAddress getPickupAddress() {
		return pickupAddress;
	}

	public PdaAddress[] getDestinations() {
		return destinations;
	}
	public String getInfo() {
		return getString("i");
	}

	public long getTripTime(Driver user) {
		return Values.unboxLong(getLong("tt"));
	}

	public Integer getStatusCode() {
		return getInteger("s");
	}

	public Integer getTariffPrice() {
		return getInteger("ttp");
	}

	public Integer getSmsCount() {
		return getInteger("sms");
	}

	public Integer getCostCount() {
		return getInteger("cc");
	}

	public Integer getCostCountStatus() {
		return getInteger("ccs");
	}

	public Float getCostTime() {
		return getFloat("cts");
	}

	public void setCostTime(Float value) {
		put("cts", value);
	}

	public Integer getState() {
		return getInteger("st");
	}

	public String getStationId() {
		return getString("s-tid");
	}

	public Float getMoneySum() {
		return getFloat("msum");
	}
	
	/**
	 * Returns order flags as long value
	 * */
	public Long getOrderFlags() {
	    return getLong("of");
	}
	
	public Integer getTrade() {
        return getInteger("trade");
    }
	
	public Integer getIncludeLimit() {
        return getInteger("icl");
    }
	
	public Integer getStarRating() {
		return getInteger("star");
	}
	
	public String getClientPhone() {
		return getString("client-phone");
	}
	
	public Integer getDistanceToDriver() {
		return getInteger("dist-to-driver");
	}
	
	public int getOsId() {
        return Values.unboxInt(getInteger("osid"));
    }
	
	public int getDownTime() {
		return optInt("down-time", 0);
	}
	
	public int getEnoughDriverAddServices() {
		return Values.unboxInt(getInteger("enough-driver-add-services"));
	}

	public DriverCostConfig getDriverCostTotals() {
		return driverCostTotals;
	}

	public DriverCostConfig getContractorCostTotals() {
		return contractorCostTotals;
	}

	public Metrics getDriverTariff() {
		return driverTariff;
	}

	/**
	 * Each section has its own try, so a bad section does not stop the rest. Contractor trip
	 * details share a try with "trip-details" and are read only after it succeeds.
	 */
	@Override
	protected void parseResponse() {
		lineType = optInt("l-type", 0);
		serviceId = getString("s-id");

		try {
			// If load fails after the address object was created, the catch still clears it.
			JSONObject addressJson = json.getJSONObject("af");
			this.pickupAddress = new PdaAddress();
			this.pickupAddress.load(addressJson);
		} catch (Exception e) {
			pickupAddress = null;
		}

		try {
			// A failure on any destination discards the whole array instead of keeping the entries
			// already loaded.
			JSONArray ja = json.getJSONArray("at");
			int count = ja.length();
			this.destinations = new PdaAddress[count];
			for (int i = 0; i < count; i++) {
				destinations[i] = new PdaAddress();
				destinations[i].load(ja.getJSONObject(i));
			}
		} catch (Exception e) {
			destinations = null;
		}

		try {
			JSONObject driverCostJson = json.getJSONObject("dct");
			driverCostTotals = new DriverCostConfig(driverCostJson);
		} catch (Exception e) {
			driverCostTotals = null;
		}

		try {
			JSONObject contractorCostJson = json.getJSONObject("cct");
			contractorCostTotals = new DriverCostConfig(contractorCostJson);
		} catch (Exception e) {
			contractorCostTotals = null;
		}

		try {
			JSONObject tariffJson = json.getJSONObject("dt");
			driverTariff = new Metrics(tariffJson);
		} catch (Exception e) {
			driverTariff = null;
		}
		
		// Each entry needs "add-service-acronym", "nmbr" and a "desc" object, whose rates default
		// to 0; a failing entry silently ends the loop and keeps the services added before it.
		try {
			JSONArray ja = json.getJSONArray("add-services");
			JSONObject jo;
			for (int i = 0; i < ja.length(); i++) {
				jo = ja.getJSONObject(i);
				ServiceOption so = new ServiceOption();
				so.code = jo.getString("add-service-acronym");
				so.quantity = jo.getInt("nmbr");
				JSONObject addChargeObject = jo.getJSONObject("desc");
				so.basePrice = addChargeObject.optDouble("c", 0);
				so.distanceRate = addChargeObject.optDouble("cdu", 0);
				so.durationRate = addChargeObject.optDouble("ctu", 0);
				so.fixedRate = addChargeObject.optDouble("cdtu", 0);
				// skip services whose code is already in the list
				boolean addFlag = true;
				// With A and B already stored, an incoming B that has a new quantity is dropped,
				// and the stored B stays as it was.
				for (ServiceOption plusOpt: addServices) {
					if (plusOpt.code.equals(so.code)) {
						addFlag = false;
						break;
					}
				}
				if (addFlag) {
					addServices.add(so);
				}
			}
		}
		catch (Exception e) {

		}

        //trip details
        //fill tripDetailsCopy only once
        try {
            // A missing "trip-details" throws before the assignment, so tripDetails keeps its
            // previous value and contractor details are not read in this parse.
            this.tripDetails = json.getJSONObject("trip-details");
            if (tripDetailsCopy == null && tripDetails != null) {
                // The copy goes through the string form, so later changes to tripDetails don't
                // reach the snapshot.
                tripDetailsCopy = new JSONObject(tripDetails.toString());
                try {
                    int isCorrect = tripDetails.getInt("is-correct-cost-counting");
                    // Read only when the snapshot is first made: 0 gives false, any other integer
                    // gives true.
                    correctCostCounting = isCorrect == 0 ? false : true;
                } catch (JSONException je) {
                    //was not sent. skip it
                    correctCostCounting = true;
                }
            }
			// If this key is absent, contractorTripDetails keeps its previous value, while
			// tripDetails has already been updated.
			this.contractorTripDetails = json.getJSONObject("contractor-trip-details");
			if (contractorTripDetailsCopy == null && contractorTripDetails != null) {
				contractorTripDetailsCopy = new JSONObject(contractorTripDetails.toString());
			}
        } catch (Exception e) {

        }
	}
	
	/**
	 * True only if every bit of flag is set: flags 11 (1011) with flag 3 (0011) gives 11 & 3 = 3,
	 * so true; with flag 4 the result is 0, so false.
	 */
	public boolean hasFlag(long flag) {
	    Long flags = getOrderFlags();
	    if (flags == null) {
	        return false;
	    }
	    return (flags & flag) == flag;
	}
	
	/**
	 * Zero and absence both count as no trade; hasIncludeLimit applies the same rule to "icl".
	 */
	public boolean hasTrade() {
	    Integer trade = getTrade();
	    return (trade != null && trade != 0);
	}
	
	public boolean hasIncludeLimit() {
        Integer limit = getIncludeLimit();
        return (limit != null && limit != 0);
    }
	
	/**
	 * "tt" is unboxed through Values.unboxLong and the driver state's elapsed time is subtracted
	 * from it; the result goes negative once elapsed time passes it, e.g. 600 − 650 = −50.
	 */
	public long getTripTimeLeft(Driver user) {
	    long currentTime = user.driverState.getElapsedTime();
	    return Values.unboxLong(getLong("tt")) - currentTime;
	}
	
	/**
	 * @return 0 if driverCostTotals is null,
	 * 			1 if driverCostTotals is not null
	 * */
	public int getDriverCostState() {
	    return (driverCostTotals == null) ? 0 : 1;
	}
	public ArrayList<ServiceOption> getServicesCopy() {
		return copyServices(addServices);
	}
	/**
	 * Each element is a new ServiceOption built from the stored one through its copy constructor,
	 * unlike the shallow addAll copy in AddServicesRequest.
	 */
	private static ArrayList<ServiceOption> copyServices( ArrayList<ServiceOption> source) {
		ArrayList<ServiceOption> copy = new ArrayList<ServiceOption>(source.size());
		for (ServiceOption s: source) {
			copy.add(new ServiceOption(s));
		}
		return copy;
	}

	/**
	 * Sums each rate weighted by quantity: quantity 2 with distanceRate 1.5 adds 3.0 to
	 * distanceFactor. basePrice feeds extraFactor and fixedRate feeds flatFactor.
	 */
	public DriverCostConfig.CostRates getServiceTotals(){
		DriverCostConfig.CostRates totals = new DriverCostConfig.CostRates();
		for (ServiceOption option:getServicesCopy()){
			totals.distanceFactor += option.distanceRate*option.quantity;
			totals.timeFactor += option.durationRate*option.quantity;
			totals.flatFactor += option.fixedRate*option.quantity;
			totals.extraFactor += option.basePrice*option.quantity;
		}
		return totals;
	}
	
    /**
     * Returns 0 when no trip details were parsed or "total-cost" is missing or not numeric; the
     * double is narrowed to float.
     */
    public float getTotalCost () {
    	if (tripDetails == null) {
    		return 0;
    	}
    	try {
    		return (float)tripDetails.getDouble("total-cost");
    	}
    	catch (Exception e) {
    		return 0;
    	}
    }
	/**
	 * Same rule as getTotalCost, applied to the contractor trip details.
	 */
	public float getContractorTotalCost () {
		if (contractorTripDetails == null) {
			return 0;
		}
		try {
			return (float)contractorTripDetails.getDouble("total-cost");
		}
		catch (Exception e) {
			return 0;
		}
	}
    
	@Override
	public String getCommand() {
		return "order";
	}
}
