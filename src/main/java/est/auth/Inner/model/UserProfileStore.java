/*
 * Keeps UserProfile objects in memory and mirrors them as one Gson JSON string under
 * "userProfilesListStr" in the private preferences file "userProfilesPrefs". Each change copies
 * the list with getProfiles2, edits the copy, swaps it into profiles and then calls
 * persistProfiles, so storage follows memory. Methods are synchronized on the instance, yet
 * callers share the stored profile objects themselves.
 */
package est.auth.Inner.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import est.auth.Inner.location.SessionManager;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class UserProfileStore {

    com.google.gson.GsonBuilder gsonBuilder = new com.google.gson.GsonBuilder();
    com.google.gson.Gson gson = gsonBuilder.create();
    Context c;
    SharedPreferences prefs;
    private ArrayList<UserProfile> profiles = new ArrayList<>();

    public UserProfileStore(Context c) {
        gsonBuilder = new com.google.gson.GsonBuilder();
        gson = gsonBuilder.create();

        this.c = c;
        prefs = c.getSharedPreferences("userProfilesPrefs", Context.MODE_PRIVATE);

        // Preferences are read only here; afterwards the in-memory list is authoritative and
        // overwrites the stored string on every change.
        profiles = loadProfiles();
    }

    private ArrayList<UserProfile> loadProfiles() {
        ArrayList<UserProfile> list;
        String profilesList = prefs.getString("userProfilesListStr", "");
        // A missing key yields the default "", which returns an empty list without parsing
        // anything.
        if (profilesList.equals("")) {
            return new ArrayList<>();
        }
        try {

            Type type = new com.google.gson.reflect.TypeToken<ArrayList<UserProfile>>() {
            }.getType();
            list = gson.fromJson(profilesList, type);
        } catch (Exception e) {
            // Stored data in the old format is converted to UserProfile.
            list = new ArrayList<>();
            Type type = new com.google.gson.reflect.TypeToken<ArrayList<UserProfile>>() {
            }.getType();
            ArrayList<UserProfile> oldList = (ArrayList<UserProfile>) gson.fromJson(profilesList, type);
            // Each entry is rebuilt as a new UserProfile from ten copied fields.
            for (UserProfile p : oldList) {
                UserProfile userProfile = new UserProfile();
                userProfile.setUserId(p.getUserId());
                userProfile.setFirstName(p.getFirstName());
                userProfile.setLastName(p.getLastName());
                userProfile.setPhoneNumber(p.getPhoneNumber());
                userProfile.setLogin(p.getLogin());
                userProfile.setConfirmationCode(p.getConfirmationCode());
                userProfile.setPin(p.getPin());
                userProfile.setTokens(p.getTokens());
                userProfile.setAttemptTimestamps(p.getAttemptTimestamps());
                userProfile.setActive(p.isActive());
                list.add(userProfile);
            }
        }

        return list;
    }

    /**
     * Returns a new ArrayList of the same profile objects: adding or removing on it leaves the
     * store alone, but editing a profile in it does not.
     */
    public synchronized ArrayList<UserProfile> getProfiles2() {
        ArrayList<UserProfile> list = new ArrayList<>();
        list.addAll(profiles);
        System.out.println("getProfiles() " + profiles.size());
        return list;
    }

    public synchronized void clearProfiles() {
        this.profiles = new ArrayList<>();
        // The empty list is written out before SessionManager.refresh() runs, so storage is
        // already cleared at that point.
        persistProfiles();
        SessionManager.refresh();
    }

    public synchronized void saveProfile(UserProfile profile) {
        // Profiles are marked active only when the store will then hold more than one: an empty
        // store, or one stored profile with the same id, gives false; one with a different id, or
        // two or more, sets the new and every stored profile to true.
        if (profiles.size() != 0 && (profiles.size() != 1 || profiles.get(0).getUserId() != profile.getUserId())) {
            profile.setActive(true);
            for (UserProfile profile1 : profiles) {
                profile1.setActive(true);
            }
        } else {
            profile.setActive(false);
        }
        ArrayList<UserProfile> list = getProfiles2();
        UserProfile userProfileToDelete = null;
        // If several entries share the id, the last one found is the one replaced.
        for (UserProfile userProfile : list) {
            if (userProfile.getUserId() == profile.getUserId()) {
                userProfileToDelete = userProfile;
            }
        }
        // Keep the pin of the profile already stored.
        if (userProfileToDelete != null) {
            profile.setPin(userProfileToDelete.getPin());
        }
        list.remove(userProfileToDelete);
        // The saved profile is appended, so replacing an entry moves it to the end: [A, B, C]
        // saving B gives [A, C, B].
        list.add(profile);
        this.profiles = list;
        persistProfiles();
    }

    /**
     * Matches by user id and writes storage only when a match is removed; an unknown id changes
     * nothing.
     */
    public synchronized void deleteProfile(UserProfile profile) {
        ArrayList<UserProfile> list = getProfiles2();
        UserProfile tokensToDelete = null;
        for (UserProfile userProfile : list) {
            if (userProfile.getUserId() == profile.getUserId()) {
                tokensToDelete = userProfile;
            }
        }

        if (tokensToDelete != null) {
            list.remove(tokensToDelete);
            this.profiles = list;
            persistProfiles();
        }

        System.out.println("deleteUserProfile() " + profiles.size());
    }

    /**
     * Matches on the stored access token rather than the user id; TextUtils.equals also treats two
     * null tokens as equal.
     */
    public synchronized void deleteProfileById(String at) {
        ArrayList<UserProfile> list = getProfiles2();
        UserProfile tokensToDelete = null;
        for (UserProfile t : list) {
            if (TextUtils.equals(t.getTokens().getAccessToken(), at)) {
                tokensToDelete = t;
            }
        }
        if (tokensToDelete != null) {
            list.remove(tokensToDelete);
            this.profiles = list;
            persistProfiles();
        }
        System.out.println("deleteUserProfile() " + profiles.size());
    }

    public synchronized void persistProfiles() {
        String json = gson.toJson(this.profiles);
        // commit writes the whole list synchronously on the calling thread; its boolean success
        // result is ignored.
        prefs.edit().putString("userProfilesListStr", json).commit();
    }
}
