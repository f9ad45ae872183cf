// Stand-in for the Odnoklassniki Android SDK's client (not served by any registry): there is no
// Odnoklassniki service here, so there is never a valid token, no authorisation or posting
// screen is started, and the token check reports "not available" to its listener.
package ru.ok.android.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import ru.ok.android.sdk.util.OkAuthType;

import java.util.HashMap;

public class Odnoklassniki {
    private static final String NOT_AVAILABLE = "Odnoklassniki is not available";
    private static Odnoklassniki instance;

    protected Odnoklassniki(Context context, String appId, String appKey) {
    }

    public static Odnoklassniki createInstance(Context context, String appId, String appKey) {
        instance = new Odnoklassniki(context, appId, appKey);
        return instance;
    }

    public static Odnoklassniki getInstance() {
        if (instance == null) {
            throw new IllegalStateException("No instance available. Odnoklassniki.createInstance() needs to be called before Odnoklassniki.getInstance()");
        }
        return instance;
    }

    public void checkValidTokens(OkListener listener) {
        listener.onError(NOT_AVAILABLE);
    }

    /**
     * Only logs a warning; unlike the real SDK, it starts no authorisation screen and no listener
     * ever hears back.
     */
    public void requestAuthorization(Activity activity, String redirectUri, OkAuthType authType, String... scopes) {
        Log.w("Odnoklassniki", NOT_AVAILABLE);
    }

    public void performPosting(Activity activity, String attachment, boolean userTextEnabled, HashMap<String, String> args) {
        Log.w("Odnoklassniki", NOT_AVAILABLE);
    }

    /** No authorisation screen is ever started, so no result is one of its. */
    public boolean isActivityRequestOAuth(int requestCode) {
        return false;
    }

    /** No posting screen is ever started, so no result is one of its. */
    public boolean isActivityRequestViral(int requestCode) {
        return false;
    }

    /**
     * Reports an error and returns true for any request code, whereas the real SDK answers only
     * its own requests.
     */
    public boolean onAuthActivityResult(int requestCode, int resultCode, Intent data, OkAuthListener listener) {
        listener.onError(NOT_AVAILABLE);
        return true;
    }

    public boolean onActivityResultResult(int requestCode, int resultCode, Intent data, OkListener listener) {
        listener.onError(NOT_AVAILABLE);
        return true;
    }
}
