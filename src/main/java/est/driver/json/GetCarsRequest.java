/*
 * Requests cars, filtered by car-id only when the id is non-zero.
 */
package est.driver.json;

public class GetCarsRequest extends BlankRequest {

    public GetCarsRequest(long carId) {
        if (carId != 0) {
            put("car-id", carId);
        }
    }

    @Override
    public String getEmptyCommand() {
        return "get-cars";
    }

}
