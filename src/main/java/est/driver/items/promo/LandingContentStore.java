/*
 * Nothing is cached: every lookup re-reads and re-parses the asset, so each Landing is fresh and
 * reflects the current sequence number and stored post times. Share state lives under three kinds
 * of preference keys: shared_ plus an id holds a comma-joined network list, posted_ plus an id
 * holds a timestamp, and lastSharedSubjectId holds the pending id. setSequenceNumber has to run
 * before getLandings for the urls to carry a number other than 0.
 */
package est.driver.items.promo;

import android.content.SharedPreferences;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import est.driver.ESTApp;

/**
 * The promo landings of a driver's referral code, read from assets/landings.json (each subject's
 * url has {refcode} and {sequence} filled in), and which networks each subject was shared to.
 * The last shared subject stays pending (its share time kept) until it is cleared; all of this is
 * kept in preferences per referral code. Landings and their content items are numbered by
 * position; subjects by their id.
 */
public class LandingContentStore {

    /**
     * The networks a subject was shared to.
     */
    public static class SharedNetworks {
        private final List<String> networks;

        SharedNetworks(List<String> networks) {
            this.networks = networks;
        }

        public List<String> getNetworks() {
            return networks;
        }
    }

    private final String refcode;
    /**
     * Starts at 0 and is substituted into urls only at the moment they are built.
     */
    private long sequenceNumber;
    private final SharedPreferences prefs;

    public LandingContentStore(String refcode) {
        this.refcode = refcode;
        // Mode 0 is the private mode. Each referral code gets its own file, so switching codes
        // does not mix share records.
        prefs = ESTApp.instance.getSharedPreferences("landings_" + refcode, 0);
    }

    public void setSequenceNumber(long sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }

    public Landings getLandings() {
        List<Landing> landings = new ArrayList<>();
        // Any read or parse failure is printed and ends parsing, but the landings built so far are
        // kept. A missing key anywhere throws JSONException, which drops that landing and all the
        // ones after it.
        try {
            InputStream in = ESTApp.instance.getAssets().open("landings.json");
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies the asset in 4 KB chunks until read reports no more bytes.
            for (int n; (n = in.read(buffer)) > 0; ) data.write(buffer, 0, n);
            in.close();
            JSONArray array = new JSONObject(data.toString("UTF-8")).getJSONArray("landings");
            for (int i = 0; i < array.length(); i++) {
                JSONObject l = array.getJSONObject(i);
                List<LandingContentItem> items = new ArrayList<>();
                JSONArray itemArray = l.getJSONArray("items");
                for (int j = 0; j < itemArray.length(); j++) {
                    JSONObject it = itemArray.getJSONObject(j);
                    List<LandingContentItemSubject> subjects = new ArrayList<>();
                    JSONArray subjectArray = it.getJSONArray("subjects");
                    for (int k = 0; k < subjectArray.length(); k++) {
                        subjects.add(toSubject(subjectArray.getJSONObject(k)));
                    }
                    items.add(new LandingContentItem(it.getString("title"), it.getString("subtitle"),
                            it.getString("image"), it.getDouble("score"), subjects));
                }
                landings.add(new Landing(l.getString("title"), l.getString("subtitle"), l.getString("image"),
                        new LandingContent(items)));
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        return new Landings(landings);
    }

    private LandingContentItemSubject toSubject(JSONObject s) throws JSONException {
        int id = s.getInt("id");
        // Both placeholders are replaced wherever they occur: with refcode AB and sequence 7,
        // r={refcode}&s={sequence} becomes r=AB&s=7.
        String url = s.getString("url").replace("{refcode}", refcode)
                .replace("{sequence}", String.valueOf(sequenceNumber));
        // The post time comes from preferences and stays null until addSharedNetwork has run for
        // this id.
        return new LandingContentItemSubject(id, s.getString("title"), s.getString("imageUrl"),
                s.getString("description"), s.getDouble("score"), prefs.getString("posted_" + id, null), url);
    }

    public Landing getLanding(int landingId) {
        // Ids are list positions. An out-of-range id throws IndexOutOfBoundsException, and so does
        // any id when the asset failed to load.
        return getLandings().getLandings().get(landingId);
    }

    public LandingContentItem getContentItem(int landingId, int itemId) {
        return getLanding(landingId).getContent().getItems().get(itemId);
    }

    /**
     * Null for an id that no subject has.
     */
    public LandingContentItemSubject getSubject(int subjectId) {
        // Linear search over a freshly parsed tree; if ids repeat, the first match wins.
        for (Landing landing : getLandings().getLandings()) {
            for (LandingContentItem item : landing.getContent().getItems()) {
                for (LandingContentItemSubject subject : item.getSubjects()) {
                    if (subject.getId() == subjectId) return subject;
                }
            }
        }
        return null;
    }

    public SharedNetworks getSharedNetworks(int subjectId) {
        String stored = prefs.getString("shared_" + subjectId, "");
        // Splitting an empty string would give one empty entry, hence the isEmpty check. Copying
        // into an ArrayList makes the fixed-size asList result growable, which addSharedNetwork
        // relies on.
        return new SharedNetworks(stored.isEmpty() ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(stored.split(","))));
    }

    /**
     * Records the share and makes the subject the pending one, posted now.
     */
    public void addSharedNetwork(int subjectId, String network) {
        List<String> networks = getSharedNetworks(subjectId).getNetworks();
        // Duplicate networks are skipped, but the post time and the pending id are updated on
        // every call.
        if (!networks.contains(network)) networks.add(network);
        // XXX writes the zone offset as +03:00, or Z for UTC. Locale.US keeps the digits ASCII.
        String now = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.US).format(new Date());
        // apply writes to disk asynchronously, but the in-memory preferences see the values at
        // once, so a following getSharedNetworks reads them.
        prefs.edit().putString("shared_" + subjectId, TextUtils.join(",", networks))
                .putString("posted_" + subjectId, now)
                .putInt("lastSharedSubjectId", subjectId).apply();
    }

    /**
     * -1 when no share is pending.
     */
    public int getLastSharedSubjectId() {
        return prefs.getInt("lastSharedSubjectId", -1);
    }

    public void clearSharedSubject(int subjectId) {
        // Clears only when the given id is the pending one, so a stale clear does not cancel a
        // later share.
        if (getLastSharedSubjectId() == subjectId) prefs.edit().putInt("lastSharedSubjectId", -1).apply();
    }
}
