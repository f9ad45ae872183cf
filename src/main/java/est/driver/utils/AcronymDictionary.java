/*
 * Holds one static, process-wide map from acronym to an entry parsed from JSON; register adds or
 * replaces by acronym, get looks one up, and resolveName falls back to the acronym itself when
 * none is registered.
 */
package est.driver.utils;

import java.util.HashMap;

import org.json.JSONObject;

public class AcronymDictionary {
    static HashMap<String, AcronymEntry> entries = new HashMap<>();
    public static void register(JSONObject obj)
    {
        AcronymEntry el = new AcronymEntry(obj);
        entries.put(el.acronym, el);
    }

    public static AcronymEntry get(String acronym)
    {
        return entries.get(acronym);
    }

    public static String resolveName(String acronym)
    {
        AcronymEntry el = get(acronym);
        return el != null ? el.name : acronym;
    }

    public static class AcronymEntry {
        public String acronym;
        public String name;
        public String description;
        public boolean isAuto;
        public boolean isMultiple;

        AcronymEntry(JSONObject obj)
        {
            try {
                // getString throws on a missing key and the empty catch keeps whatever was set
                // before it, so an object without desc yields acronym and name with both flags
                // false.
                acronym = obj.getString("acronym");
                name = obj.getString("name");
                description = obj.getString("desc");
                int intIsAuto = obj.optInt("is-auto", 0);
                isAuto = intIsAuto != 0;
                isMultiple = obj.optInt("is-multiple", 0) != 0;
            }
            catch (Exception ex)
            {
            }
        }
    }
}
