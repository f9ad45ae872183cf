/*
 * Requests a route either between two points, given longitude first, or through an ordered list of
 * coordinates sent as a "coords" array of lat and lon objects.
 */
package est.driver.json;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetRouteRequest extends BlankRequest {

    public GetRouteRequest(double srcLon, double srcLat, double dstLon, double dstLat) {
        put("src-lon", srcLon);
        put("src-lat", srcLat);
        put("dst-lon", dstLon);
        put("dst-lat", dstLat);
    }

    public GetRouteRequest(List<Coordinate> coords) {
        JSONArray coordinates = new JSONArray();
        // Any failure, including a null list, is swallowed before "coords" is set, so the request
        // then goes out without it.
        try {
            for (Coordinate c : coords) {
                JSONObject coord = new JSONObject();
                coord.put("lat", c.lat);
                coord.put("lon", c.lon);
                coordinates.put(coord);
            }
            put("coords", coordinates);
        } catch (Exception e) {

        }
    }

    @Override
    public String getEmptyCommand() {
        return "get-route";
    }

    public static class Coordinate {
        public double lat;
        public double lon;

        /**
         * Unlike the two-point constructor, Coordinate takes latitude before longitude.
         */
        public Coordinate(double latVal, double lonVal) {
            lat = latVal;
            lon = lonVal;
        }
    }
}
