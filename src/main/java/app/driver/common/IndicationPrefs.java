/*
 * Remembers, for each signed-in profile, which of four hint cards have been hidden. Each flag is a
 * boolean in the private "ESTIndicationManager" preferences file, keyed by a card prefix followed
 * by the profile id. A card counts as shown until it is hidden. Without a usable profile, every
 * card reads as hidden and the hide calls do nothing.
 */
package app.driver.common;

import android.content.Context;
import android.content.SharedPreferences;

import est.driver.ESTApp;

public class IndicationPrefs {
    private Context context;

    public IndicationPrefs(Context context) {
        this.context = context;
    }

    public boolean isAccountsCardShown() {
        Long currentUserId = currentUserId();
        if (currentUserId == null) {
            return false;
        }
        // For profile 42 the key is "accounts42"; a missing key defaults to shown.
        return preferences().getBoolean("accounts" + currentUserId, true);
    }

    public boolean isAboutMeCardShown() {
        Long currentUserId = currentUserId();
        if (currentUserId == null) {
            return false;
        }
        return preferences().getBoolean("aboutMe_card" + currentUserId, true);
    }

    public boolean isAboutMeEditCardShown() {
        Long currentUserId = currentUserId();
        if (currentUserId == null) {
            return false;
        }
        return preferences().getBoolean("aboutMeEdit_card" + currentUserId, true);
    }

    public boolean isAddCardShown() {
        Long currentUserId = currentUserId();
        if (currentUserId == null) {
            return false;
        }
        return preferences().getBoolean("addCard" + currentUserId, true);
    }

    public void hideAccountsCard() {
        Long currentUserId = currentUserId();
        if (currentUserId == null) {
            return;
        }
        SharedPreferences.Editor edit = preferences().edit();
        edit.putBoolean("accounts" + currentUserId, false);
        // apply writes to disk in the background, but readers of these preferences see the new
        // value at once.
        edit.apply();
    }

    public void hideAboutMeCard() {
        Long currentUserId = currentUserId();
        if (currentUserId == null) {
            return;
        }
        SharedPreferences.Editor edit = preferences().edit();
        edit.putBoolean("aboutMe_card" + currentUserId, false);
        edit.apply();
    }

    public void hideAboutMeEditCard() {
        Long currentUserId = currentUserId();
        if (currentUserId == null) {
            return;
        }
        SharedPreferences.Editor edit = preferences().edit();
        edit.putBoolean("aboutMeEdit_card" + currentUserId, false);
        edit.apply();
    }

    public void hideAddCard() {
        Long currentUserId = currentUserId();
        if (currentUserId == null) {
            return;
        }
        SharedPreferences.Editor edit = preferences().edit();
        edit.putBoolean("addCard" + currentUserId, false);
        edit.apply();
    }

    private Long currentUserId() {
        // A profile id is used only when the app and its auth client exist and the auth status is
        // above 3.
        if (ESTApp.instance == null || ESTApp.instance.authClient == null || ESTApp.instance.authClient.getAuthStatus() <= 3) {
            return null;
        }
        return Long.valueOf(ESTApp.instance.authClient.getProfileId());
    }

    private SharedPreferences preferences() {
        // Mode 0 is Context.MODE_PRIVATE.
        return context.getSharedPreferences("ESTIndicationManager", 0);
    }
}
