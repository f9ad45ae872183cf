/*
 * Builds the "add-car" request from a car's brand, model line, model, color, year, registration
 * number mask and registration number.
 */
package est.driver.json;

public class AddCar extends BlankRequest {

	public AddCar(long carBrandId, long carModelLineId, long carModelId,
			long carColorId, long carManufactureYear, long regnumMask,
			String regnum) {
		// Every numeric id is stored as a boxed Long, and the plate text under "regnum" is stored
		// unchanged.
		put("car-brand-id", Long.valueOf(carBrandId));
		put("car-model-line-id", Long.valueOf(carModelLineId));
		put("car-model-id", Long.valueOf(carModelId));
		put("car-color-id", Long.valueOf(carColorId));
		put("car-manufacture-year", Long.valueOf(carManufactureYear));
		put("regnum-mask", Long.valueOf(regnumMask));
		put("regnum", regnum);
	}

	@Override
	public String getEmptyCommand() {
		return "add-car";
	}

}
