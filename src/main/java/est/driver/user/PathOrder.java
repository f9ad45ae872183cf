/*
 * Holds a named, typed path as PointF points, with x set to latitude and y to longitude.
 */
package est.driver.user;

import android.graphics.PointF;

import est.driver.json.GpLocation;

public class PathOrder {
    public String name;
    public int type;

    public PointF[] points;

    public void reset() {
        type = -1;
        points = null;
    }

    /**
     * Null or empty input, or any failure while reading a coordinate, leaves points null rather
     * than a partly filled array.
     */
    public void setPoints(GpLocation[] locations) {
        if (locations == null || locations.length == 0)
            points = null;
        else
            try {
                points = new PointF[locations.length];
                for (int i = 0; i < points.length; i++)
                    points[i] = new PointF(locations[i].getLatitude().floatValue(),
                            locations[i].getLongitude().floatValue());
            } catch (Exception e) {
                points = null;
            }
    }
}
