/*
 * Stores and reads one integer filter value per index in the private "settingsManagerState"
 * preferences, under the key "filter_" plus the index given to setFilterIndex. Writing needs only
 * a current activity. Reading also needs a non-null user, and otherwise falls back to the
 * defaults.
 */
package app.driver.common;

import android.content.Context;
import android.content.SharedPreferences;

import est.driver.ESTApp;

public class FilterSettings {
    private Context context;
    /**
     * Starts at 0, so every call uses the key filter_0 until setFilterIndex is called.
     */
    private long filterIndex = 0;

    public FilterSettings(Context context) {
        this.context = context;
    }

    public void setFilterIndex(long filterIndex) {
        this.filterIndex = filterIndex;
    }

    public void saveFilter(int filter) {
        // Without an activity nothing is saved. apply writes to disk in the background, so the
        // call returns at once.
        if (ESTApp.instance.getActivity() != null) {
            SharedPreferences sp = ESTApp.instance.getActivity().getSharedPreferences("settingsManagerState", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt("filter_" + filterIndex, filter);
            editor.apply();
        }
    }

    public int loadFilter() {
        if (ESTApp.instance.getActivity() != null && ESTApp.instance.user != null) {
            SharedPreferences sp = ESTApp.instance.getActivity().getSharedPreferences("settingsManagerState", Context.MODE_PRIVATE);
            // Returns 1 when nothing was saved for this index, the same value given when there is
            // no activity or user.
            return sp.getInt("filter_" + filterIndex, 1);
        } else {
            return 1;
        }
    }

    /**
     * Lets callers tell a stored 1 apart from the default, since loadFilter returns 1 in both
     * cases.
     */
    public boolean hasFilter() {
        if (ESTApp.instance.getActivity() != null && ESTApp.instance.user != null) {
            SharedPreferences sp = ESTApp.instance.getActivity().getSharedPreferences("settingsManagerState", Context.MODE_PRIVATE);
            return sp.contains("filter_" + filterIndex);
        }
        return false;
    }
}
