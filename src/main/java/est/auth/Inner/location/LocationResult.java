/*
 * An immutable latitude/longitude pair with a flag that tells a real fix apart from the shared
 * EMPTY instance, whose coordinates stay 0.0 and whose isDefined is false.
 */
package est.auth.Inner.location;

public class LocationResult {
    static final LocationResult EMPTY = new LocationResult();

    private boolean defined;

    private double latitude;
    private double longitude;

    private LocationResult() {this.defined = false;}

    LocationResult(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.defined = true;
    }

    public double getLatitude() {return this.latitude;}

    public double getLongitude() {return this.longitude;}

    public boolean isDefined() {return this.defined;}
}
