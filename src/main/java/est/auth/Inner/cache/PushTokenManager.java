package est.auth.Inner.cache;

import android.content.Context;
import android.content.SharedPreferences;

import est.auth.Inner.api.callback.CompletionCallback;
import est.auth.Inner.model.APIError;

/**
 * {@link PushTokenManager} registers push and refresh tokens at the backend.
 * <p>
 * The last sent tokens are kept in shared preferences. Every time {@link PushTokenManager#updateRefreshToken} is called
 * the current tokens are compared with the saved ones. If one of them has been changed a new request to backend is made.
 */
class PushTokenManager {
    private final static String PREFS_NAME = "pushTokenManagerPrefs";
    private final static String LAST_SEND_PUSH_TOKEN = "lastSendPushToken";
    private final static String LAST_SEND_REFRESH_TOKEN = "lastSendRefreshToken";

    private BaseSessionManager pushTokenService;
    private SharedPreferences prefs;

    private String lastSentPushToken = null;
    private String lastSentRefreshToken = null;
    private String pushToken = null;
    private String refreshToken = null;

    /**
     * Loads the last sent tokens at construction, so a token unchanged since the previous app run
     * is not sent again.
     */
    public PushTokenManager(BaseSessionManager baseSessionManager, Context context) {
        this.pushTokenService = baseSessionManager;
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        loadSavedTokens();
    }


    /**
     * {@link PushTokenManager#updateRefreshToken} stores the refresh token and registers the tokens if they have changed.
     * @param refreshToken to be sent to backend.
     */
    public void updatePushToken(String pushToken) {
        this.pushToken = pushToken;
        updateRefreshToken(refreshToken);
    }

    public void updateRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;

        // Both checks must pass: a push token and a refresh token must each be known, and at least
        // one must differ from what was last sent.
        if (hasAnyToken() && needsPushRegistration()) {
            // The request is asynchronous; the tokens are saved only once it succeeds, so a failed
            // request is retried on the next update.
            if (pushToken == null) pushToken = lastSentPushToken;
            if (this.refreshToken == null) this.refreshToken = lastSentRefreshToken;
            registerPushToken();
        }
    }

    /**
     * {@link PushTokenManager#needsPushRegistration}
     * @return true if previous sent tokens are not the same as new push and refresh tokens.
     * False if there are no new tokens to send, i.e. both were sent previously
     */
    private boolean needsPushRegistration() {
        // A null new token never counts as a change, so clearing a token never triggers a request.
        boolean pushTokenChanged = (lastSentPushToken == null && pushToken != null)
                || (lastSentPushToken != null && pushToken != null && !lastSentPushToken.equals(pushToken));

        boolean refreshTokenChanged = (lastSentRefreshToken == null && refreshToken != null)
                || (lastSentRefreshToken != null && refreshToken != null && !lastSentRefreshToken.equals(refreshToken));


        return pushTokenChanged || refreshTokenChanged;
    }

    /**
     * @return true if a push token and a refresh token are known, either sent before or new.
     */
    private boolean hasAnyToken() {
        // For example, a saved push token plus a new refresh token passes, while a refresh token
        // with no push token ever known does not.
        return (lastSentPushToken != null || pushToken != null) && (lastSentRefreshToken != null || refreshToken != null);
    }

    /**
     * Load sent tokens from shared preferences.
     */
    private void loadSavedTokens() {
        lastSentPushToken = prefs.getString(LAST_SEND_PUSH_TOKEN, null);
        lastSentRefreshToken = prefs.getString(LAST_SEND_REFRESH_TOKEN, null);
    }

    /**
     * Save sent tokens to shared preferences for future retrieve.
     */
    private void saveSentTokens() {
        // A null field here replaces the saved value, so the next comparison treats that token as
        // never sent.
        lastSentRefreshToken = refreshToken;
        lastSentPushToken = pushToken;
        prefs.edit().putString(LAST_SEND_PUSH_TOKEN, lastSentPushToken)
                .putString(LAST_SEND_REFRESH_TOKEN, lastSentRefreshToken)
                .commit();
    }

    /**
     * To register tokens a request is made to backend.
     */
    private void registerPushToken() {
        PushTokenRequest request = new PushTokenRequest();
        // The app type is never set here, so that field stays null in this request.
        request.setPushToken(pushToken);
        request.setRefreshToken(refreshToken);

        pushTokenService.setupProfile(request, new CompletionCallback() {
            @Override
            public void onSuccess() {
                System.out.println("onPushTokenRegisterSuccess + pu");
                saveSentTokens();
            }

            @Override
            public void onError(APIError apiError) {
                System.out.println("onPushTokenRegisterFailure");
            }
        });
    }
}
