/*
 * Keeps device profiles keyed by org id, loaded from app preferences when the store is created and
 * written back as indexed JSON strings. The active profile id and a driver id are separate
 * preference values. Profile lookups go through a copy of the map.
 */
package est.driver.user;

import android.content.SharedPreferences;

import est.driver.ESTApp;
import app.driver.common.CallController;
import est.driver.json.DeviceServerRequest;

import java.util.HashMap;

public class ProfileStore {

    /**
     * Filled from preferences during construction.
     */
    private HashMap<Long, DeviceServerRequest> profiles = loadProfiles();
    public String region;

    public synchronized HashMap<Long, DeviceServerRequest> copyProfiles() {
        HashMap<Long, DeviceServerRequest> copy = new HashMap<>();
        copy.putAll(profiles);
        return copy;
    }
    /**
     * Reads profilesNum entries named profile<i> and skips missing ones. When two entries share an
     * org id, the one read last is kept.
     */
    private HashMap<Long, DeviceServerRequest> loadProfiles() {
        HashMap<Long, DeviceServerRequest> tfs = new HashMap<>();
        final SharedPreferences pref = ESTApp.instance.getPrefs();
        final int s = pref.getInt("profilesNum", 0);
        if (s == 0) return tfs;
        for (int i = 0; i < s; i++) {
            String js = pref.getString("profile" + i, null);
            if (js != null) {
                DeviceServerRequest profile = new DeviceServerRequest(js);
                tfs.put(profile.getOrgId(), profile);
            }
        }
        return tfs;
    }

    /**
     * Writes the count and the entries from a copy. Indexes follow HashMap iteration order, so the
     * numbering of a profile can change between saves.
     */
    public synchronized void saveProfiles() {
        HashMap<Long, DeviceServerRequest> copy = copyProfiles();
        SharedPreferences.Editor editor = ESTApp.instance.getPrefs().edit()
                .putInt("profilesNum", copy.size());
        int i = 0;
        for (DeviceServerRequest profile : copy.values())
            editor.putString("profile" + i++, profile.toJson().toString());
        editor.commit();
    }

    /**
     * Stores the org id as activeProfile and the entry's time as driverId. region is kept only in
     * memory.
     */
    public void setActiveProfile(DeviceServerRequest org, CallController.CallEntry entry, String region) {
        ESTApp.instance.getPrefs().edit()
                .putLong("activeProfile", org.orgId )
                .putLong("driverId", entry.time).commit();
        this.region = region;
    }

    public long getActiveProfileId() {
         // Returns 0 when no active profile was saved, and getProfile then returns null unless a
         // profile is stored under org id 0.
         return ESTApp.instance.getPrefs().getLong("activeProfile", 0);
    }

    public DeviceServerRequest getActiveProfile() {
        return getProfile(getActiveProfileId());
    }

    public DeviceServerRequest getProfile(long id) {
        return copyProfiles().get(id);
    }

    public synchronized void clearProfiles() {
        profiles = new HashMap<>();
        saveProfiles();
    }

    /**
     * Replaces the map with a new one holding dr's entries and persists it at once.
     */
    public synchronized void replaceProfiles(HashMap<Long, DeviceServerRequest> dr ) {
        profiles = new HashMap<>();
        profiles.putAll(dr);
        saveProfiles();
    }
}
