/*
 * Keeps a settlement border polygon in memory and in SharedPreferences, and tests whether a
 * coordinate lies inside it. storeBorder writes a per-city index file that lists settlement keys
 * with their versions. It also writes a per-settlement file with the points, and replaces the
 * in-memory list. When the list is empty, containsPoint, getPoints and getBounds reload it from
 * the first settlement listed for the active profile's city, which comes from the owner's
 * credentials. The synchronized blocks lock on the point list itself.
 */
package est.driver.user;

import android.content.Context;
import android.content.SharedPreferences;

import est.driver.ESTApp;
import app.driver.common.Values;
import est.driver.json.DeviceServerRequest;
import est.driver.json.ScLocation;
import est.driver.json.SettlementBorder;

import java.util.ArrayList;

public class GeoFence {

    /**
     * Border vertices in polygon order. The list object is also the lock for the synchronized
     * blocks.
     */
    private ArrayList<GeoPoint2> points = new ArrayList<>();
    Driver owner;

    GeoFence(Driver owner) { this.owner = owner; }

    public void storeBorder(SettlementBorder geo) {
        if(geo==null) return;
        Long ver = geo.getVersion();
        ScLocation[] polygon = geo.getBorder();
        // A border without a version or polygon is ignored, leaving the stored data and the
        // in-memory list untouched.
        if(ver==null||polygon==null) return;
        synchronized(points) {
            // The city file is named "bordercity" plus the unboxed city id. The settlement key
            // built next is both the name recorded in that file and the name of the file holding
            // the points.
            String cityeId = "bordercity" + Values.unboxLong(geo.getCityId());
            String key = "bordersetl" + Values.unboxLong(geo.getSettlementId());
            Context ctx = ESTApp.instance;
            boolean found = false;
            // save version
            SharedPreferences store = ctx.getSharedPreferences(cityeId, 0);
            // The city file holds setlNums entries, each stored as setlName<i> and setlVer<i>. A
            // matching name gets its version overwritten; otherwise a new entry is appended at
            // index num and the count is raised.
            int num = store.getInt("setlNums", 0);
            for (int i = 0; i < num; i++)
                if (!key.equals(store.getString("setlName" + i, ""))) continue;
                else {
                    found = true;
                    SharedPreferences.Editor edt = store.edit();
                    edt.putLong("setlVer" + i, Values.unboxLong(ver));
                    edt.commit();
                    break;
                }
            if (!found) {
                SharedPreferences.Editor edt = store.edit();
                edt.putLong("setlVer" + num, Values.unboxLong(ver));
                edt.putString("setlName" + num, key);
                edt.putInt("setlNums", num + 1);
                edt.commit();
            }
            // save points
            store = ctx.getSharedPreferences(key, 0);
            SharedPreferences.Editor edt = store.edit();
            edt.putInt("len", polygon.length);
            points.clear();
            int j = 0;
            for (ScLocation sc : polygon) {
                GeoPoint2 gp = new GeoPoint2(sc);
                points.add(gp);
                // Stores the same values as the GeoPoint2 constructor, so a missing coordinate is
                // saved as 0.
                edt.putFloat("lon" + j, (float) gp.lon);
                // Coordinates are narrowed to float here, so reloaded points can differ slightly
                // from the in-memory values.
                edt.putFloat("lat" + j++, (float) gp.lat);
            }
            edt.commit();
        }
    }

    /**
     * Reads only the first settlement entry (setlName0) of the active profile's city. It returns
     * with the list unchanged when there is no profile, no entry or no stored key.
     */
    void loadPointsFromPrefs() {
        DeviceServerRequest auth = owner.credentials.getActiveProfile();
        if(auth==null) return;
        final String cityeId = "bordercity" + Values.unboxLong(auth.getCityId());
        SharedPreferences store = ESTApp.instance.getSharedPreferences(cityeId, 0);
        int num = store.getInt("setlNums",0);
        if(num==0) return;
        String key = store.getString("setlName0",null);
        if(key==null) return;
        synchronized(points) {
            store = ESTApp.instance.getSharedPreferences(key, 0);
            int len = store.getInt("len", 0);
            // Returning before clear keeps any current points when the stored length is 0.
            if (len == 0) return;
            points.clear();
            for (int i = 0; i < len; i++) {
                double lo = store.getFloat("lon" + i, 0);
                double la = store.getFloat("lat" + i, 0);
                points.add(new GeoPoint2(lo, la));
            }
        }
    }

    public boolean containsPoint(double lo, double la) {
        synchronized(points) {
            if (points.size() == 0) loadPointsFromPrefs();
            if (points.size() == 0) return true; // no border known: every point counts as inside

            // Ray casting algorithm
            GeoPoint2 p1 = null;
            GeoPoint2 p2 = null;

            GeoPoint2 pp = new GeoPoint2(lo, la);
            int tot = points.size();
            int ints = 0;

            // Each edge runs from point i to point i+1, and the last index wraps to 0, so the
            // polygon closes without repeating its first vertex.
            for (int i = 0; i < tot; i++) {
                int i1 = i + 1;
                if (i1 >= tot) i1 = 0;
                p1 = points.get(i);
                p2 = points.get(i1);
                double x = pp.lon;
                double x1 = p1.lon;
                double x2 = p2.lon;
                double y = pp.lat;
                double y1 = p1.lat;
                double y2 = p2.lat;
                // Edges whose longitude range does not strictly contain x are skipped. This also
                // skips vertical edges, so the division on the next line never has x2 equal to x1.
                if (x <= Math.min(x1, x2)) continue;
                if (x >= Math.max(x1, x2)) continue;

                // Gives the edge's latitude at longitude x by linear interpolation, and the edge
                // is counted when that point lies above the tested point. For example, edge
                // (0,0)-(2,2) and point (1,0.5) give y0 = 1 > 0.5, so it is counted.
                double y0 = (y2 - y1) / (x2 - x1) * (x - x1) + y1;
                if (y0 > y) ints++;
            }

            // An odd count means inside. For the square (0,0),(2,0),(2,2),(0,2) and the point
            // (1,1), the bottom edge gives y0 = 0 and is not counted, the top edge gives y0 = 2
            // and is counted, and the vertical edges are skipped, so the count is 1 and the point
            // is inside.
            ints = ints % 2;
            return (ints % 2) == 1;
        }
    }

    /**
     * Returns the highest version stored for any settlement of the city. It returns null when the
     * id is null, when there are no entries, when all versions are 0, or when reading throws.
     */
    public Long getBorderVersion(Long cityId) {
        try {
            if(cityId==null) return null;
            final String cityeId = "bordercity" + cityId;
            Context ctx = ESTApp.instance;
            SharedPreferences store = ctx.getSharedPreferences(cityeId, 0);
            long found = 0;
            int num = store.getInt("setlNums", 0);
            if(num==0) return null;
            for (int i = 0; i < num; i++) {
                long val = store.getLong("setlVer" + i, 0);
                if (val > found) found = val;
            }
            return (found!=0)? found: null;
        } catch(Exception ex) { return null; }
    }

    public void clearPoints() { synchronized (points) { points.clear(); } }

    /**
     * Returns the internal list itself, reloaded first if it is empty, so callers see later
     * changes to it.
     */
    public ArrayList<GeoPoint2> getPoints() {
        if(points.size()==0) loadPointsFromPrefs();
        return points;
    }

    /**
     * Builds the bounding box of the loaded border for the active profile's city. It returns null
     * when there are no points, no profile, or a city id of 0.
     */
    public GeoBounds getBounds() {

        if(points.size()==0)
            loadPointsFromPrefs();

        if(points.size()==0)
            return null;

        DeviceServerRequest auth = owner.credentials.getActiveProfile();
        if(auth==null) return null;

        long cityId = Values.unboxLong(auth.getCityId());
        String city = auth.cityName;

        if(cityId==0) return null;
        // A fixed fallback name is used when the profile carries no city name.
        if(city==null) city = "Ваш Город";

        GeoBounds out = new GeoBounds();
        out.cityId = cityId;
        out.cityName = city;

        synchronized (points) {
            // Starts the minimum and maximum at the first vertex, then widens them over all
            // points.
            out.minLat = points.get(0).lat;
            out.maxLat = out.minLat;
            out.minLon = points.get(0).lon;
            out.maxLon = out.minLon;

            for (GeoPoint2 p : points) {
                if (p.lat < out.minLat) out.minLat = p.lat;
                if (p.lat > out.maxLat) out.maxLat = p.lat;
                if (p.lon < out.minLon) out.minLon = p.lon;
                if (p.lon > out.maxLon) out.maxLon = p.lon;
            }

        }

        return out;
    }

    /**
     * Plain result holder for getBounds.
     */
    public static class GeoBounds {
        public long cityId;
        public String cityName;
        public double minLat, maxLat;
        public double minLon, maxLon;
    }

    /**
     * A non-static inner class, so each point is tied to the GeoFence that created it.
     */
    public class GeoPoint2 {

        public double lon; public double lat;

        GeoPoint2(ScLocation sc) {
            // A missing longitude or latitude becomes 0.
            this.lon = (sc.getLongitude()!=null)? sc.getLongitude(): 0d;
            this.lat = (sc.getLatitude()!=null)? sc.getLatitude(): 0d;
        }
        GeoPoint2(double lon, double lat) { this.lon = lon; this.lat = lat; }
    }


}
