/*
 * Reports a GPS fix with altitude fixed at 0, speed and accuracy truncated to whole numbers (12.9
 * becomes 12), and the azimuth as given.
 */
package est.driver.json;

import est.driver.gps.TrackPoint;

public class GpsPositionRequest extends BlankRequest {

    public GpsPositionRequest(TrackPoint p, double az) {
        put("long", p.longitude);
        put("lat", p.latitude);
        put("alt", 0);
        put("speed", (int) p.speed);
        put("p", (int) p.accuracy);
        put("az", az);
    }

    @Override
    public String getEmptyCommand() {
        return "gps-position";
    }

}
