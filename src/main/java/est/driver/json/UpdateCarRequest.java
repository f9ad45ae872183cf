/*
 * Request for the "update-car" command that puts every car attribute and all four photo tags as
 * given, with no checks or omissions.
 */
package est.driver.json;

public class UpdateCarRequest extends BlankRequest {

    public UpdateCarRequest(long carId, long carBrandId, long carModelLineId, long carModelId,
            long carColorId, long carManufactureYear, long regnumMask, String regnum,
            String frontLeftPhotoTag, String backRightPhotoTag, String frontSeatPhotoTag,
            String backSeatPhotoTag) {

        put("car-id", carId);
        put("car-brand-id", carBrandId);
        put("car-model-line-id", carModelLineId);
        put("car-model-id", carModelId);
        put("car-color-id", carColorId);
        put("car-manufacture-year", carManufactureYear);
        // The mask and regnum go under "regnum-mask" and "regnum", while DriverCar reads them from
        // "car-regnum-mask" and "car-regnum". The id, brand, model, color and year keys, and the
        // four photo tag keys, match DriverCar's.
        put("regnum-mask", regnumMask);
        put("regnum", regnum);
        put("front-left-photo-tag", frontLeftPhotoTag);
        put("back-right-photo-tag", backRightPhotoTag);
        put("front-seat-photo-tag", frontSeatPhotoTag);
        put("back-seat-photo-tag", backSeatPhotoTag);
    }

    @Override
    public String getEmptyCommand() {
        return "update-car";
    }
}
