/*
 * Collects the fields of one GPS fix across several NMEA sentences. setGpsTime opens a new fix by
 * clearing everything whenever the sentence time changes. The other setters fill in values and
 * raise their has-flags, and isComplete reports when the five required ones are present.
 * NmeaParser turns a complete builder into a TrackPoint and sets valid so the same fix is emitted
 * only once; the next new time resets valid along with the rest.
 */
package est.driver.gps;

import java.util.GregorianCalendar;
import java.util.TimeZone;

public class FixBuilder {
    public float accuracy;
    public float climb;
    public long dateMillis;
    public int fixType;
    public float heading;
    public double latitude;
    public double longitude;
    public float speed;
    public int satellites = 0;
    public long receivedAt = 0;
    public long gpsTime = 0;
    public boolean hasLatitude = false;
    public boolean hasLongitude = false;
    public boolean hasAccuracy = false;
    public boolean hasSpeed = false;
    public boolean hasGpsTime = false;
    /**
     * Set by the caller once the fix has been emitted; reset clears it.
     */
    public boolean valid = false;

    public void reset() {
        this.hasLatitude = false;
        this.hasLongitude = false;
        this.hasAccuracy = false;
        this.hasSpeed = false;
        this.hasGpsTime = false;
        this.valid = false;
        this.latitude = 0.0d;
        this.longitude = 0.0d;
        this.accuracy = 0.0f;
        this.speed = 0.0f;
        this.receivedAt = 0l;
        this.gpsTime = 0l;
        this.heading = 0.0f;
        this.climb = 0.0f;
        this.satellites = 0;
        this.fixType = 0;
        this.dateMillis = 0l;
    }

    public boolean isComplete() {
        // Requires latitude, longitude, accuracy, speed and GPS time. Heading, climb, satellites,
        // fixType and date are not required.
        return this.hasLatitude & this.hasLongitude & this.hasAccuracy & this.hasSpeed & this.hasGpsTime;
    }

    public void setLongitude(double value) {
        this.longitude = value;
        this.hasLongitude = true;
    }

    public void setLatitude(double value) {
        this.latitude = value;
        this.hasLatitude = true;
    }

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
        this.hasAccuracy = true;
    }

    public void setSpeed(float value) {
        this.speed = value;
        this.hasSpeed = true;
    }

    public void setGpsTime(long gpsCurrentTime) {
        // A time of 0 is ignored, and a repeat of the current time keeps the fields already
        // gathered. Only a new time starts a fresh fix and stamps receivedAt with the wall clock,
        // so it must arrive before the other values of that fix.
        if (gpsCurrentTime != 0) {
            if (!this.hasGpsTime || this.gpsTime != gpsCurrentTime) {
                reset();
                this.gpsTime = gpsCurrentTime;
                this.receivedAt = System.currentTimeMillis();
                this.hasGpsTime = true;
            }
        }
    }

    public void setDate(long time, long date) {
        // time is hhmmss held as a number: for example, 123456 gives hour 12, minute 34 and second
        // 56. date is split the same way into day, month and a two-digit year, to which 2000 is
        // added. The month is lowered by one for the calendar.
        int aTime = (int) time;
        int hr = aTime / 10000;
        int minute = (int) (time % 10000L) / 100;
        int sec = aTime % 100;
        int ddmmyy = (int) date;
        int day = ddmmyy / 10000;
        int month = (int) (date % 10000L) / 100;
        int year = ddmmyy % 100;
        // The calendar works in GMT, so dateMillis is the UTC instant of the fix.
        GregorianCalendar calc = new GregorianCalendar(TimeZone.getTimeZone("GMT00"));
        calc.set(year + 2000, month - 1, day, hr, minute, sec);
        this.dateMillis = calc.getTimeInMillis();
    }
}
