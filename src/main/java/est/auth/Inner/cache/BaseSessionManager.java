/*
 * Keeps one user's session in memory and in SharedPreferences: tokens, the current person, the
 * chosen phone and email entries, the nearest city, organizations and credit cards. Almost every
 * call is passed to a RetrofitRequester. The anonymous SessionHost built in the constructor lets
 * the requester read, replace and wipe the tokens held here. The constructor loads saved tokens,
 * calls the subclass hook onSessionInit, creates the PushTokenManager, then starts a nearest-city
 * lookup. startRefreshing reloads the person, derives a numeric status from its phones and emails,
 * and polls every 30 seconds after that. When the person or organizations cannot be fetched,
 * copies cached from an earlier success are used instead, under per-person preference files.
 */
package est.auth.Inner.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import est.auth.Environment;
import est.auth.PhotoType;
import est.auth.Inner.api.callback.ActionErrorCallback;
import est.auth.Inner.api.callback.ActionResultCallback;
import est.auth.Inner.api.callback.CarBrandsCallback;
import est.auth.Inner.api.callback.CarColorsCallback;
import est.auth.Inner.api.callback.CarModelLinesCallback;
import est.auth.Inner.api.callback.CarModelsCallback;
import est.auth.Inner.api.callback.CarRegnumMasksCallback;
import est.auth.Inner.api.callback.CheckDetailsCallback;
import est.auth.Inner.api.callback.CitiesCallback;
import est.auth.Inner.api.callback.CityCallback;
import est.auth.Inner.api.callback.CompletionCallback;
import est.auth.Inner.api.callback.ConfirmCallback;
import est.auth.Inner.api.callback.CountriesCallback;
import est.auth.Inner.api.callback.CreditCardsCallback;
import est.auth.Inner.api.callback.DismissCallback;
import est.auth.Inner.api.callback.DriverInfoCallback;
import est.auth.Inner.api.callback.DriverInviteCallback;
import est.auth.Inner.api.callback.EmptyResultCallback;
import est.auth.Inner.api.callback.LifecycleCallback;
import est.auth.Inner.api.callback.LoadCallback;
import est.auth.Inner.api.callback.LongValueCallback;
import est.auth.Inner.api.callback.ModelCallback;
import est.auth.Inner.api.callback.NotifyCallback;
import est.auth.Inner.api.callback.OrganizationsCallback;
import est.auth.Inner.api.callback.PairResultCallback;
import est.auth.Inner.api.callback.PersonFindCallback;
import est.auth.Inner.api.callback.ProgressErrorCallback;
import est.auth.Inner.api.callback.PushTokenService;
import est.auth.Inner.api.callback.RefreshCallback;
import est.auth.Inner.api.callback.RefreshTokensCallback;
import est.auth.Inner.api.callback.ReloadCallback;
import est.auth.Inner.api.callback.SimpleResultCallback;
import est.auth.Inner.api.callback.StatusCallback;
import est.auth.Inner.api.callback.StringErrorCallback;
import est.auth.Inner.api.callback.StringResultCallback;
import est.auth.Inner.api.callback.TextCallback;
import est.auth.Inner.api.callback.TokenCallback;
import est.auth.Inner.api.callback.TokensCallback;
import est.auth.Inner.api.callback.TripEventCallback;
import est.auth.Inner.api.callback.VoidActionCallback;
import est.auth.Inner.api.callback.VoidCallback;
import est.auth.Inner.api.callback.VoidResultCallback;
import est.auth.Inner.api.result.TimestampCallback;
import est.auth.Inner.location.LocationFinder;
import est.auth.Inner.location.LocationResult;
import est.auth.Inner.model.APIError;
import est.auth.Inner.model.DriverInfo;
import est.auth.Inner.model.EmailEntry;
import est.auth.Inner.model.PersonResponse;
import est.auth.Inner.model.PhoneEntry;
import est.auth.Inner.model.Tokens;
import est.auth.Inner.model.UserProfile;
import est.auth.Inner.model.UserProfileStore;
import est.auth.Responses.City;
import est.auth.Responses.CreditCard;
import est.auth.Responses.Organization;
import est.auth.Responses.PaymentRequest;
import est.auth.callbacks.EmptyListener;
import est.auth.callbacks.ProgressValueCallback;
import est.auth.callbacks.SimpleCallback;
import est.auth.requests.AddPhoneRequest;
import est.auth.requests.ChangePasswordRequest;
import est.auth.requests.ConfirmByCallRequest;
import est.auth.requests.LocationRequest;
import est.auth.requests.LoginRequest;
import est.auth.requests.ConfirmPhoneRequest;
import est.auth.Inner.api.callback.ProgressCallback;
import est.auth.requests.ProfileRequest;
import est.auth.requests.ProfileUpdate;
import est.auth.requests.RegistrationRequest;
import est.auth.requests.RequestBody2;
import est.auth.requests.SendSmsRequest;
import est.auth.requests.SignOutRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Subclasses supply onSessionChanged and onSessionInit and may override initDefaults and
 * findNearestCity; every other member is shared state or a thin wrapper over apiClient.
 */
public abstract class BaseSessionManager {
    /**
     * A null or empty tag means no language is sent: loadRide and loadCurrentProfile test for
     * both, and loadOrganizations turns an empty tag into null.
     */
    String languageTag = null;
    boolean cacheEnabled = true;
    boolean isPassenger = true;
    /**
     * The constructor overwrites this with true. While true, each nearest city received is saved
     * as the default city, and LocationLookupTask may fall back to that saved city.
     */
    boolean cityAutoSelect = false;

    /**
     * Set by loadPersonState from the server, or by refreshPerson's error path from the saved
     * copy; clearSession sets it to null.
     */
    PersonResponse person;
    /**
     * Its user id picks the saved person to restore when the server fails, and clearSession uses
     * it to find the stored profile.
     */
    UserProfile profile;
    UserProfileStore profileStore;

    /**
     * Gets onStart and onFinish through startRefresh and stopRefresh, which use the refreshing
     * flag to pair them: a second start before a stop sends nothing.
     */
    SimpleCallback stateListener = null;

    ProgressValueCallback statusListener = null;

    EmptyListener uploadManager = null;

    /**
     * Values set by the shown code: 0 after clearSession; after a person refresh, 3 for no phones,
     * 4 for phones with no default, 5 for a default phone with no email, 6 for an unverified
     * email, 7 for a verified one. The periodic task polls only while this is above 1.
     */
    int status = 0;

    /**
     * Stores the value before notifying, so a listener that reads status sees the new value; the
     * listener is called on whatever thread called setStatus.
     */
    void setStatus(int newStatus) {
        this.status = newStatus;
        if (statusListener != null) {
            statusListener.onProgress(newStatus);
        }
    }

    /**
     * When non-null, loadNearestCity queries the city for these coordinates directly and skips
     * both the cached city and the location lookup.
     */
    Location lastLocation = null;

    City nearestCity;
    City cachedCity;

    /**
     * Reset to null by clearSession together with the other selections.
     */
    PhoneEntry selectedRegion;

    /**
     * Holds the default email of the person, or the first email when none is marked default;
     * removePerson clears it when the matching email is deleted.
     */
    EmailEntry selectedAddress;

    /**
     * Holds the person's default phone entry, or null; refreshPerson bases the status on whether
     * this is set.
     */
    PhoneEntry selectedOrganization;

    /**
     * Replaced with a copy on each received list, whether it came from the server or the cache;
     * clearSession resets it to an empty list.
     */
    ArrayList<Organization> organizations = new ArrayList<>();

    /**
     * Null until the first successful loadCreditCards; deleteCard removes entries from it after
     * the server confirms the deletion.
     */
    ArrayList<CreditCard> creditCards = null;

    protected String deviceToken = null;

    /**
     * Set at the start of a request, before any reply. loadPersonState asks for cards when this is
     * false or creditCards is still null, so a failed first load is retried on the next person
     * refresh.
     */
    private boolean creditCardsLoaded = false;

    /**
     * Created in initSession; after each person refresh it receives the current refresh token.
     */
    PushTokenManager sessionMonitor;

    Context context;

    /**
     * apiClient must exist before initSession runs, because initDefaults starts a city lookup that
     * ends in findNearestCity, and that calls apiClient.
     */
    BaseSessionManager(
            Context context,
            Environment environment,
            boolean isPassenger,
            boolean isDebugMode,
            boolean isCacheEnabled) {
        this.context = context;
        cacheEnabled = isCacheEnabled;
        this.isPassenger = isPassenger;
        // Forces auto selection on, whatever the field initializer says.
        this.cityAutoSelect = true;
        profileStore = new UserProfileStore(context);

        // Bridges the requester to this session: setTokens persists at once, and onSessionCleared
        // runs the full clearSession.
        SessionHost host = new SessionHost() {
            @Override
            public Tokens getTokens() {
                return BaseSessionManager.this.tokens;
            }

            @Override
            public void setTokens(Tokens tokens) {
                BaseSessionManager.this.tokens = tokens;
                BaseSessionManager.this.saveTokens();
            }

            @Override
            public void onSessionCleared() {
                BaseSessionManager.this.clearSession();
            }
        };

        apiClient = new RetrofitRequester(
                context,
                isPassenger,
                environment,
                isDebugMode,
                host
        );

        initSession();
    }

    /**
     * Order matters here. Tokens and lastProfileId are restored first, so onSessionInit and
     * PushTokenManager see the saved session; the nearest-city lookup starts last.
     */
    private void initSession() {
        loadSavedTokens();
        onSessionInit();

        sessionMonitor = new PushTokenManager(this, context);

        initDefaults();
    }

    /**
     * Calls loadNearestCity with ignorePrevious set to true and a callback that does nothing. The
     * lookup at startup therefore only fills nearestCity and, with auto selection, the saved
     * default city.
     */
    protected void initDefaults() {
        loadNearestCity(new LifecycleCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onPause() {
            }

            @Override
            public void onStop() {
            }
        }, true);
    }

    /**
     * Guards against sending onStart twice or onFinish without a matching onStart.
     */
    private boolean refreshing = false;

    void startRefresh() {
        if (stateListener != null && !refreshing) {
            refreshing = true;
            stateListener.onStart();
        }
    }

    void stopRefresh() {
        if (stateListener != null && refreshing) {
            refreshing = false;
            stateListener.onFinish();
        }
    }

    private static final String SAVED_DATA_KEY = "ESTAuthSavedData";
    /**
     * Used as a prefix, so each person gets a preferences file of its own: person 42 uses
     * ESTAuthPersonData_42.
     */
    private static final String SAVED_PERSON_KEY = "ESTAuthPersonData_";

    private static final String SAVED_PROFILE_ID_KEY = "est_auth_last_profile_id";
    private static final String SAVED_ACCESS_TOKEN_KEY = "est_auth_access_token";
    private static final String SAVED_REFRESH_TOKEN_KEY = "est_auth_refresh_token";

    /**
     * Suffixed with a profile id inside the person's file: person 42 and profile 7 give key
     * est_auth_saved_organizations_7 in ESTAuthPersonData_42.
     */
    private static final String SAVED_ORGANIZATIONS_KEY = "est_auth_saved_organizations_";
    private static final String SAVED_PERSON_ENTRY_KEY = "est_auth_saved_person";

    private boolean notifyCity = true;

    /**
     * Set to false just before a cached list is replayed, so that list is not written back; the
     * replay resets it to true.
     */
    private boolean notifyOrganizations = true;

    /**
     * Plays the same role for the saved person as notifyOrganizations does for organizations.
     */
    private boolean notifyPerson = true;

    protected Tokens getTokens() {
        return tokens;
    }

    /**
     * Unlike a plain field write, this commits the new tokens and the last profile id to
     * preferences.
     */
    protected void setTokens(Tokens tokens) {
        this.tokens = tokens;
        saveTokens();
    }

    /**
     * Non-null after loadSavedTokens, which builds a Tokens from the saved strings or from empty
     * strings; clearSession replaces it with a new empty Tokens.
     */
    private Tokens tokens;

    /**
     * Zero means no known profile; saveProfileId does not write zero, and clearSession falls back
     * to this when no profile is loaded.
     */
    private long lastProfileId = 0;

    private RetrofitRequester apiClient;

    /**
     * Builds a ProfileUpdate holding only the profile id and, when one is set, the language tag,
     * and sends it through inviteDriver.
     */
    void loadRide(long profileId, DriverInviteCallback result) {
        ProfileUpdate update = new ProfileUpdate();
        update.setProfileId(profileId);
        if (this.languageTag != null && !this.languageTag.equals("")) {
            update.setLanguage(this.languageTag);
        }
        apiClient.inviteDriver(update, result);
    }

    /**
     * The local variable shadows the field, so an empty tag is passed as null.
     */
    void loadCurrentProfile(ActionErrorCallback callback) {
        String languageTag = null;
        if (this.languageTag != null && !this.languageTag.equals("")) {
            languageTag = this.languageTag;
        }
        apiClient.inviteDriverDefault(languageTag, callback);
    }

    void sendRequest(RequestBody2 request, StatusCallback result) {
        apiClient.registerDriver(request, result);
    }

    void loadPersonById(long profileId, DriverInfoCallback callback) {
        this.apiClient.getDriverInfo(profileId, callback);
    }

    void saveDriverInfo(long id, DriverInfo request, LoadCallback emptyResult) {
        apiClient.updateDriverInfo(id, request, emptyResult);
    }

    /**
     * On success the list is copied into organizations and, unless it came from the cache, saved
     * under the current person and the given profile id. The caller gets the same list object the
     * requester delivered, not the copy.
     */
    void loadOrganizations(String organizationId, final long profileId, final OrganizationsCallback callback) {
        String languageTag = this.languageTag;
        if (languageTag != null && languageTag.equals("")) {
            languageTag = null;
        }
        apiClient.getOrganizations(organizationId, profileId, languageTag, new OrganizationsCallback() {
            @Override
            public void onOrganizationsReceived(ArrayList<Organization> organizations) {
                BaseSessionManager.this.organizations = new ArrayList(organizations);
                if (BaseSessionManager.this.notifyOrganizations) {
                    BaseSessionManager.this.saveOrganizations(organizations, profileId);
                } else {
                    BaseSessionManager.this.notifyOrganizations = true;
                }
                callback.onOrganizationsReceived(organizations);
            }

            @Override
            public void onError(APIError apiError) {
                // Fall back to the organizations cached for this person
                if (BaseSessionManager.this.person != null) {
                    // Returns null when no person is loaded, when nothing was saved for this
                    // profile id, or when the stored JSON cannot be parsed; each of these reports
                    // the original API error.
                    ArrayList<Organization> organizations = BaseSessionManager.this.loadSavedOrganizations(profileId);
                    if (organizations != null) {
                        // The cached list goes through onOrganizationsReceived, so it also becomes
                        // the in-memory list; the flag stops that method from saving the same list
                        // again.
                        BaseSessionManager.this.notifyOrganizations = false;
                        onOrganizationsReceived(organizations);
                        return;
                    }
                    callback.onError(apiError);
                    return;
                }
                callback.onError(apiError);
            }
        });
    }

    /**
     * The refcode is taken out of the request and nulled before the login call, so it is not sent
     * with the login. After the tokens are stored it is redeemed through signOut. If that fails,
     * the saved tokens are erased but the in-memory tokens stay set.
     */
    void authenticateWithToken(ChangePasswordRequest request, final VoidCallback callback) {
        final String personLogin = request.getRefcode();
        request.setRefcode(null);
        apiClient.login(request, new TokensCallback() {
            @Override
            public void onTokensReceived(Tokens tokens) {
                BaseSessionManager.this.tokens = tokens;
                BaseSessionManager.this.saveTokens();
                if (personLogin != null) {
                    BaseSessionManager.this.signOut(personLogin, false, new RefreshCallback() {
                        @Override
                        public void onSuccess() {
                            callback.onSuccess();
                        }

                        @Override
                        public void onError(APIError apiError) {
                            BaseSessionManager.this.clearSavedTokens();
                            callback.onError(apiError);
                        }
                    });
                } else {
                    callback.onSuccess();
                }
            }

            @Override
            public void onTokensError(APIError apiError) {
                callback.onError(apiError);
            }
        });
    }

    /**
     * Calls the requester's logout and clears the session whether the call succeeds or fails. On
     * success the current profile is written to the store first, while it is still in memory, and
     * clearSession then looks up the stored profile by its user id.
     */
    void updateProfile(boolean isDriver, ProfileRequest profile, VoidActionCallback callback) {
        apiClient.logout(isDriver, profile, new VoidActionCallback() {
            @Override
            public void onSuccess() {
                BaseSessionManager.this.profileStore.saveProfile(BaseSessionManager.this.profile);
                BaseSessionManager.this.clearSession();
                callback.onSuccess();
            }

            @Override
            public void onError(APIError apiError) {
                BaseSessionManager.this.clearSession();
                callback.onError(apiError);
            }
        });
    }

    /**
     * Forwards the session string to sendPasswordRecoveryMail and changes no local state.
     */
    void sendPasswordRecoveryMail(String session, ActionResultCallback result) {
        apiClient.sendPasswordRecoveryMail(session, result);
    }

    /**
     * Forwards the phone to sendPasswordRecoverySms; the result goes straight to the caller.
     */
    void resendCode(String phone, ActionResultCallback result) {
        apiClient.sendPasswordRecoverySms(phone, result);
    }

    /**
     * Forwards the registration request to recoverPasswordBySms.
     */
    void registerDevice(RegistrationRequest request, ConfirmCallback callback) {
        apiClient.recoverPasswordBySms(request, callback);
    }

    /**
     * Passes both session strings to recoverPasswordCheckCode.
     */
    void changePassword(String mailSession, String recoverySession, DismissCallback callback) {
        apiClient.recoverPasswordCheckCode(mailSession, recoverySession, callback);
    }

    /**
     * Forwards the phone id to sendConfirmationMail.
     */
    void fetchContacts(String phoneId, StatusCallback callback) {
        apiClient.sendConfirmationMail(phoneId, callback);
    }

    /**
     * Calls registerUser; the tokens are stored and committed before the caller is notified, so
     * the caller can make authenticated calls at once.
     */
    void login(LoginRequest request, NotifyCallback callback) {
        this.apiClient.registerUser(request, new TokensCallback() {
            @Override
            public void onTokensReceived(Tokens tokens) {
                BaseSessionManager.this.tokens = tokens;
                BaseSessionManager.this.saveTokens();
                callback.onNotified();
            }

            @Override
            public void onTokensError(APIError apiError) {
                callback.onError(apiError);
            }
        });
    }

    /**
     * The user type is 0 for a passenger and 1 for a driver; oneTime is passed on unchanged to
     * useRefcode.
     */
    void signOut(String refToken, boolean oneTime, RefreshCallback callback) {
        SignOutRequest signOut = new SignOutRequest();
        signOut.setRefcode(refToken);
        signOut.setUserType(this.isPassenger ? 0L : 1L);
        apiClient.useRefcode(signOut, oneTime, callback);
    }

    void fetchProfile(AddPhoneRequest request, ProgressCallback result) {
        this.apiClient.addPhone(request, result);
    }

    /**
     * Passes the string to addEmail; selectedAddress is updated only on the next person refresh.
     */
    void addContact(String person, StatusCallback result) {
        apiClient.addEmail(person, result);
    }

    /**
     * After a successful delete, the selected address is cleared only when its email equals the
     * deleted key; the null checks cover a missing selection or a missing email.
     */
    void removePerson(final String personKey, final StatusCallback result) {
        this.apiClient.deleteEmail(personKey, new StatusCallback() {
            @Override
            public void onSuccess() {
                if (BaseSessionManager.this.selectedAddress != null && BaseSessionManager.this.selectedAddress.getEmail() != null && BaseSessionManager.this.selectedAddress.getEmail().equals(personKey)) {
                    BaseSessionManager.this.selectedAddress = null;
                }
                result.onSuccess();
            }

            @Override
            public void onError(APIError apiError) {
                result.onError(apiError);
            }
        });
    }

    void updateSettings(SendSmsRequest request, SimpleResultCallback result) {
        apiClient.requestSms(request, result);
    }

    void fetchPerson(ConfirmPhoneRequest request, StatusCallback result) {
        apiClient.confirmPhone(request, result);
    }

    void submitReview(ConfirmByCallRequest request, StringErrorCallback callback) {
        apiClient.requestCallConfirmation(request, callback);
    }

    /**
     * Sets the app type to passenger or driver from isPassenger before registering the push token.
     */
    void setupProfile(PushTokenRequest request, CompletionCallback result) {
        request.setAppType(this.isPassenger ? "passenger" : "driver");
        apiClient.registerPushToken(request, result);
    }

    void findPerson(String query, boolean loadPerson, PersonFindCallback callback) {
        apiClient.findPerson(query, loadPerson, callback);
    }

    /**
     * Skips the write while tokens is null. The city is stored as Gson JSON under defaultCity in
     * the same preferences file as the tokens, and commit writes synchronously.
     */
    void saveDefaultCity(City city) {
        if (this.tokens != null) {
            SharedPreferences savedData = this.context.getSharedPreferences(SAVED_DATA_KEY, Context.MODE_PRIVATE);
            Gson gson = new GsonBuilder().create();
            String json = gson.toJson(city);
            SharedPreferences.Editor editor = savedData.edit();
            editor.putString("defaultCity", json).commit();
        }
    }

    /**
     * An empty string, which is also the default when the key is missing, means no saved city.
     * Malformed JSON is logged, and null is returned.
     */
    City loadDefaultCity() {
        SharedPreferences savedData = this.context.getSharedPreferences(SAVED_DATA_KEY, Context.MODE_PRIVATE);
        String json = savedData.getString("defaultCity", "");
        if (!json.equals("")) {
            try {
                return new GsonBuilder().create().fromJson(json, City.class);
            } catch (JsonSyntaxException ignored) {
                System.out.println("loadDefaultCity() JsonSyntaxException");
            }
        }

        return null;
    }

    void sendLocation(LocationRequest request, TimestampCallback callback) {
        apiClient.setPasswordByDeviceIdAndImei(request, callback);
    }

    void loadCardByReference(String cardId, String personId, LongValueCallback svcResultsCallback) {
        apiClient.getPhoneByDeviceId(cardId, personId, svcResultsCallback);
    }

    void finishCardBinding(String cardId, ProgressErrorCallback callback) {
        apiClient.finishCardBinding(cardId, callback);
    }

    /**
     * Hands the file to uploadBinaryContent under the given card id; progress and result go to the
     * caller's TextCallback.
     */
    void uploadFile(String cardId, File file, TextCallback result) {
        apiClient.uploadBinaryContent(cardId, file, result);
    }

    /**
     * Needs tokens to be non-null, because the refresh token is read before the call. On success
     * onSessionChanged runs before the new tokens are committed, then the caller gets the new
     * access token. The two error kinds go to different caller methods: onError and onStringError.
     */
    void refreshToken(StringResultCallback result) {
        apiClient.updateToken(tokens.getRefreshToken(), new RefreshTokensCallback() {
            @Override
            public void onTokensReceived(Tokens tokens) {
                BaseSessionManager.this.tokens = tokens;
                onSessionChanged();
                BaseSessionManager.this.saveTokens();
                result.onStringReceived(tokens.getAccessToken());
            }

            @Override
            public void onRefreshError(APIError apiError) {
                result.onError(apiError);
            }

            @Override
            public void onTokensError(APIError apiError) {
                result.onStringError(apiError);
            }
        });
    }

    /**
     * Refreshes the person at once. The flag makes a repeated call reuse the periodic task instead
     * of starting another executor.
     */
    void startRefreshing(TripEventCallback result) {
        this.refreshPerson(true, result);
        if (!refreshScheduled) {
            refreshScheduled = true;
            scheduleRefresh();
        }
    }

    // Resolves the nearest city from the last known location, the cached city or a fresh location lookup
    void loadNearestCity(LifecycleCallback cityCallback, boolean ignorePrevious) {
        // The outcome is reported through three callbacks: onStart for a city with a non-zero id,
        // onPause for a city whose id is 0, and onStop when no city is found.
        if (this.lastLocation != null) {
            findNearestCity(this.lastLocation.getLatitude(), this.lastLocation.getLongitude(), new CityCallback() {
                @Override
                public void onCityReceived(City city) {
                    if (city != null) {
                        nearestCity = city;
                        if (cityAutoSelect) {
                            saveDefaultCity(nearestCity);
                        }

                        if (city.getCityId() != 0) {
                            cityCallback.onStart();
                        } else {
                            cityCallback.onPause();
                        }
                    } else {
                        cityCallback.onStop();
                    }
                }

                @Override
                public void onEmpty() {
                    cityCallback.onStop();
                }
            });
        } else {
            City city = this.nearestCity;
            // With ignorePrevious set to false, a city found earlier is reported again without a
            // lookup; initDefaults passes true, so startup always runs a lookup when no location
            // is stored.
            if (city != null && !ignorePrevious) {
                if (city.getCityId() != 0) {
                    cityCallback.onStart();
                } else {
                    cityCallback.onPause();
                }
            } else {
                // The device location is found on an AsyncTask worker, and the city request is
                // sent from onPostExecute.
                new LocationLookupTask(cityCallback).execute();
            }
        }
    }

    /**
     * Cancels with interruption of a running task; the executor object is left as it is.
     */
    void cancelRefresh() {
        if (this.refreshTask != null) {
            this.refreshTask.cancel(true);
        }
    }

    /**
     * Public pass-through to getRelativeMediaPosts with the given height.
     */
    public void loadMediaMeta(long height, est.auth.Media.IdListCallback result) {
        this.apiClient.getRelativeMediaPosts(height, result);
    }

    public void loadMediaList(ArrayList<Long> sessionId, est.auth.Media.ListCallback result) {
        this.apiClient.getMediaPostsById(sessionId, result);
    }

    /**
     * This overload takes a boxed Long, so a call with a boxed id picks this car-brand version
     * rather than the long driver-invite version.
     */
    void loadRide(Long profileId, CarBrandsCallback result) {
        this.apiClient.getCarBrandList(profileId, result);
    }

    void loadOffer(Long profileId, CarColorsCallback result) {
        this.apiClient.getCarColorList(profileId, result);
    }

    /**
     * Each car lookup in this group forwards its id to the matching requester list call; no result
     * is cached here.
     */
    void loadBranch(Long brandId, CarModelsCallback result) {
        this.apiClient.getCarModelList(brandId, result);
    }

    void loadVenue(Long modelId, CarModelLinesCallback result) {
        this.apiClient.getCarModelLineList(modelId, result);
    }

    void loadRoute(Long categoryId, CarRegnumMasksCallback result) {
        this.apiClient.getCarRegnumMaskList(categoryId, result);
    }

    /**
     * Country and city lists are fetched fresh on every call; the city list depends on the chosen
     * country id.
     */
    void loadLocation(CountriesCallback result) {
        this.apiClient.getCountryList(result);
    }

    void loadHistory(long countryId, CitiesCallback result) {
        this.apiClient.getCityList(countryId, result);
    }

    /**
     * Forwards the card id to setDefaultCard; the local card list is not changed.
     */
    void loadReview(long cardId, ReloadCallback result) {
        apiClient.setDefaultCard(cardId, result);
    }

    /**
     * Removes the card from the local list only after the server confirms the deletion. The
     * removal happens after the loop, which avoids changing the list while iterating it; an empty
     * list stands in when none is loaded.
     */
    void deleteCard(long cardId, final EmptyResultCallback callback) {
        this.apiClient.deleteCard(cardId, new EmptyResultCallback() {
            @Override
            public void onSuccess() {
                CreditCard foundCard = null;

                for (CreditCard card : creditCards != null ? creditCards : new ArrayList<CreditCard>()) {
                    // If several cards had this id, the last one found would be removed, and only
                    // that one.
                    if (card.getPersonCardId() == cardId) {
                        foundCard = card;
                    }
                }

                if (foundCard != null) {
                    creditCards.remove(foundCard);
                }

                callback.onSuccess();
            }

            @Override
            public void onError(APIError apiError) {
                callback.onError(apiError);
            }
        });
    }

    void loadCard(long cardId, CheckDetailsCallback result) {
        apiClient.getCheckDetails(cardId, result);
    }

    void sendPayment(PaymentRequest request, ProgressCallback result) {
        apiClient.putPersonInfo(request, result);
    }

    /**
     * The flag is set before the reply arrives, so loadPersonState does not ask again while this
     * request is pending. On error the old list is kept.
     */
    void loadCreditCards(final CreditCardsCallback callback) {
        creditCardsLoaded = true;

        apiClient.getCreditCards(new CreditCardsCallback() {
            @Override
            public void onCreditCardsReceived(ArrayList<CreditCard> cards) {
                // The cache holds a copy, and the caller gets the list object the requester
                // delivered.
                creditCards = new ArrayList(cards);
                callback.onCreditCardsReceived(cards);
            }

            @Override
            public void onError(APIError apiError) {
                callback.onError(apiError);
            }
        });
    }

    void loadAccount(PushTokenService callback) {
        this.apiClient.bindCard(callback);
    }

    /**
     * With a null extension no request is sent; the error is reported only when a callback exists,
     * so a call with both arguments null does nothing.
     */
    void loadAvatarUrl(long docId, String imageExtension, PairResultCallback result) {
        if (imageExtension != null) {
            this.apiClient.getPersonAvatarUrl(docId, imageExtension, result);
        } else if (result != null) {
            result.onError(new APIError("getPersonAvatarUrlBase newSignature == null"));
        }
    }

    void loadDocument(TokenCallback result) {
        this.apiClient.getPersonAvatarUploadUrl(result);
    }

    /**
     * The photo type, photo id and document id are passed to the requester in a different order
     * from this method's parameters.
     */
    void uploadDocument(long photoId, long docId, PhotoType imageType, TokenCallback result) {
        apiClient.getPersonCarImageUploadUrl(imageType, photoId, docId, result);
    }

    void uploadAvatar(long personId, PhotoType imageType, String imageExtension, PairResultCallback result) {
        this.apiClient.getCarImageUrl(imageType, personId, imageExtension, result);
    }

    private boolean refreshScheduled = false;
    private ScheduledExecutorService refreshExecutor = null;
    ScheduledFuture<?> refreshTask = null;

    // Refreshes the person every 30 seconds while the status is above 1
    private void scheduleRefresh() {
        // Stops any earlier periodic task before a new executor is created, so two polling tasks
        // do not run side by side.
        cancelRefresh();
        refreshExecutor = Executors.newScheduledThreadPool(2);
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // Statuses 0 and 1 pause polling without cancelling it; for example, after
                // clearSession sets 0, each tick does nothing until a refresh raises the status
                // again.
                if (status > 1) {
                    refreshPerson(false, new TripEventCallback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError(APIError apiError) {

                        }

                        @Override
                        public void onCancelled() {

                        }
                    });
                }
            }
        };
        // The first run comes 30 seconds after scheduling and the rest follow at a fixed 30-second
        // rate.
        refreshTask = refreshExecutor.scheduleAtFixedRate(task, 30L, 30L, TimeUnit.SECONDS);
    }

    /**
     * Loads the person, stores and caches it, then derives the selected phone, the selected email
     * and the status. For example, phones [A, B with B default] and one unverified email X give
     * selectedOrganization B, selectedAddress X, status 6 and onCancelled. Without phones the
     * status is 3, and with phones but no default it is 4; both end in onSuccess.
     */
    private void refreshPerson(final boolean forceRefresh, final TripEventCallback callback) {
        loadPersonState(new VoidResultCallback() {
            @Override
            public void onSuccess() {
                // person is non-null here: loadPersonState has just assigned it, or the error
                // branch restored it before calling back into this method.
                lastProfileId = person.getPersonId();

                saveProfileId();

                // Cached data is not written back; the flag goes back to true, so the next fresh
                // person is saved again.
                if (notifyPerson) {
                    savePerson(person);
                } else {
                    notifyPerson = true;
                }

                String refcode;
                // Passes the refresh token to the push token manager only when both tokens and the
                // refresh token exist.
                if (tokens != null && (refcode = tokens.getRefreshToken()) != null) {
                    sessionMonitor.updateRefreshToken(refcode);
                }

                List<PhoneEntry> phoneEntries = person.getPhones();
                if (phoneEntries != null && phoneEntries.size() > 0) {
                    // Cleared before the search, so a person with no default phone does not keep
                    // the phone selected earlier.
                    selectedOrganization = null;
                    for (PhoneEntry entry : phoneEntries) {
                        if (entry.isDefault()) {
                            selectedOrganization = entry;
                            break;
                        }
                    }

                    if (selectedOrganization != null) {
                        onSessionChanged();

                        List<EmailEntry> mails = person.getEmails();
                        if (mails != null && mails.size() > 0) {
                            selectedAddress = null;
                            for (EmailEntry mail : mails) {
                                if (mail.isDefault()) {
                                    selectedAddress = mail;
                                    break;
                                }
                            }

                            // Falls back to the first email when none is marked default; with an
                            // empty email list the earlier selection is kept.
                            if (selectedAddress == null) {
                                selectedAddress = mails.get(0);
                            }
                        }

                        if (selectedAddress != null) {
                            if (selectedAddress.isVerified()) {
                                setStatus(7);
                            } else {
                                setStatus(6);
                            }
                        } else {
                            setStatus(5);
                        }
                        callback.onCancelled();
                    } else {
                        onSessionChanged();
                        setStatus(4);
                        callback.onSuccess();
                    }
                } else {
                    selectedOrganization = null;
                    onSessionChanged();
                    setStatus(3);
                    callback.onSuccess();
                }
            }

            @Override
            public void onError(APIError apiError) {
                // Fall back to the person saved for the current profile
                if (profile != null) {
                    // Looks up the copy saved under the profile's user id. A hit goes back through
                    // onSuccess with notifyPerson set to false, so the status and selections are
                    // derived again from the cached person.
                    PersonResponse person = loadSavedPerson(profile.getUserId());
                    if (person != null) {
                        BaseSessionManager.this.person = person;
                        notifyPerson = false;
                        onSuccess();
                        return;
                    }

                    callback.onError(apiError);
                } else {
                    callback.onError(apiError);
                }
            }
        });
    }

    /**
     * The person counts as loaded even when the card request fails: both card outcomes report
     * success, and only a failed person request reports an error.
     */
    private void loadPersonState(final VoidResultCallback callback) {
        apiClient.getPerson(new ModelCallback() {
            @Override
            public void onModelReceived(PersonResponse response) {
                person = response;
                if (creditCards == null || !creditCardsLoaded) {
                    loadCreditCards(new CreditCardsCallback() {
                        @Override
                        public void onCreditCardsReceived(ArrayList<CreditCard> cards) {
                            callback.onSuccess();
                        }

                        @Override
                        public void onError(APIError apiError) {
                            callback.onSuccess();
                        }
                    });
                } else {
                    callback.onSuccess();
                }
            }

            @Override
            public void onError(APIError apiError) {
                callback.onError(apiError);
            }
        });
    }

    /**
     * Kept separate and overridable, so the location lookup and the cached-location path both
     * resolve cities through one method.
     */
    protected void findNearestCity(Double lat, Double lng, CityCallback callback) {
        this.apiClient.getNearestCity(lat, lng, callback);
    }

    /**
     * Called after a token refresh and after each person refresh, once the selected phone is
     * settled.
     */
    protected abstract void onSessionChanged();

    /**
     * Called once during construction, after the saved tokens and the last profile id are restored
     * and before PushTokenManager is created.
     */
    protected abstract void onSessionInit();

    private void clearSession() {
        // An empty Tokens is saved here. For a passenger its null fields are written, which
        // removes the saved values; for a driver, null fields are skipped and the earlier saved
        // tokens stay.
        this.tokens = new Tokens();
        saveTokens();
        long profileId;

        UserProfile foundProfile = null;
        // The target id is the loaded profile's user id, or lastProfileId when no profile is
        // loaded; if the store held duplicates, the last match would be used.
        for (UserProfile profile : this.profileStore.getProfiles2()) {
            if (this.profile != null) {
                profileId = this.profile.getUserId();
            } else {
                profileId = this.lastProfileId;
            }
            if (profile.getUserId() == profileId) {
                foundProfile = profile;
            }
        }
        // A passenger loses all stored profiles, the saved tokens and the last profile id; a
        // driver's profile is kept in the store with the empty tokens. In both cases that user's
        // person cache file is wiped.
        if (foundProfile != null) {
            if (this.isPassenger) {
                this.lastProfileId = 0;
                this.profileStore.clearProfiles();
                clearSavedTokens();
            } else {
                foundProfile.setTokens(this.tokens);
                this.profileStore.persistProfiles();
            }
            clearPersonData(foundProfile.getUserId());
        }

        // In-memory state is reset even when no stored profile matched; setStatus(0) tells the
        // listener and pauses the periodic polling.
        this.person = null;
        this.selectedOrganization = null;
        this.selectedAddress = null;
        this.nearestCity = null;
        this.cachedCity = null;
        this.selectedRegion = null;
        this.organizations = new ArrayList<>();
        this.creditCards = null;
        this.creditCardsLoaded = false;
        setStatus(0);
    }

    /**
     * Missing keys give empty strings, not null, so tokens is never null after this; a missing
     * profile id gives 0.
     */
    private void loadSavedTokens() {
        SharedPreferences savedData = this.context.getSharedPreferences(SAVED_DATA_KEY, Context.MODE_PRIVATE);
        String accessToken = savedData.getString(SAVED_ACCESS_TOKEN_KEY, "");
        String refreshToken = savedData.getString(SAVED_REFRESH_TOKEN_KEY, "");

        this.tokens = new Tokens();
        this.tokens.setAccessToken(accessToken);
        this.tokens.setRefreshToken(refreshToken);

        this.lastProfileId = savedData.getLong(SAVED_PROFILE_ID_KEY, 0);
    }

    private void saveTokens() {
        if (this.tokens != null) {
            SharedPreferences savedData = this.context.getSharedPreferences(SAVED_DATA_KEY, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = savedData.edit();
            // A null access token is written only for a passenger. For a driver it is skipped, so
            // the value saved earlier survives.
            if (this.tokens.getAccessToken() != null || this.tokens.getAccessToken() == null && this.isPassenger) {
                editor.putString(SAVED_ACCESS_TOKEN_KEY, this.tokens.getAccessToken());
            }
            if (this.tokens.getRefreshToken() != null || this.tokens.getRefreshToken() == null && this.isPassenger) {
                editor.putString(SAVED_REFRESH_TOKEN_KEY, this.tokens.getRefreshToken());
            }

            // saveProfileId commits its own editor, before the tokens in this editor are
            // committed.
            saveProfileId();
            editor.commit();
        }
    }

    /**
     * Writes empty strings rather than removing the token keys, which matches the defaults
     * loadSavedTokens reads; the profile id is removed, so it reads back as 0.
     */
    private void clearSavedTokens() {
        SharedPreferences savedData = this.context.getSharedPreferences(SAVED_DATA_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = savedData.edit();
        editor.putString(SAVED_ACCESS_TOKEN_KEY, "");
        editor.putString(SAVED_REFRESH_TOKEN_KEY, "");
        editor.remove(SAVED_PROFILE_ID_KEY);
        editor.commit();
    }

    /**
     * Stored in the person's own file, keyed by person id, so clearPersonData for that id also
     * removes it; a null response is ignored.
     */
    private void savePerson(PersonResponse response) {
        if (response != null) {
            SharedPreferences personData = this.context.getSharedPreferences(SAVED_PERSON_KEY + response.getPersonId(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = personData.edit();
            Gson gson = new GsonBuilder().create();
            String json = gson.toJson(response);
            editor.putString(SAVED_PERSON_ENTRY_KEY, json).commit();
        }
    }

    /**
     * A missing entry or malformed JSON gives null, and refreshPerson then reports the original
     * API error.
     */
    private PersonResponse loadSavedPerson(long profileId) {
        SharedPreferences personData = this.context.getSharedPreferences(SAVED_PERSON_KEY + profileId, Context.MODE_PRIVATE);
        String json = personData.getString(SAVED_PERSON_ENTRY_KEY, null);
        if (json != null) {
            try {
                return new GsonBuilder().create().fromJson(json, PersonResponse.class);
            } catch (JsonSyntaxException ignored) {
                System.out.println("JsonSyntaxException");
            }
        }

        return null;
    }

    /**
     * The list is stored in the current person's file, so nothing is saved while no person is
     * loaded.
     */
    private void saveOrganizations(ArrayList<Organization> organizations, long profileId) {
        if (this.person != null) {
            SharedPreferences personData = this.context.getSharedPreferences(SAVED_PERSON_KEY + this.person.getPersonId(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = personData.edit();
            Gson gson = new GsonBuilder().create();
            String json = gson.toJson(organizations);
            editor.putString(SAVED_ORGANIZATIONS_KEY + profileId, json).commit();
        }
    }

    /**
     * Reads from the current person's file under the profile id suffix; returns null without a
     * person, without an entry, or on malformed JSON.
     */
    private ArrayList<Organization> loadSavedOrganizations(long profileId) {
        if (this.person != null) {
            SharedPreferences personData = this.context.getSharedPreferences(SAVED_PERSON_KEY + this.person.getPersonId(), Context.MODE_PRIVATE);
            String json = personData.getString(SAVED_ORGANIZATIONS_KEY + profileId, null);
            if (json != null) {
                try {
                    return new GsonBuilder().create().fromJson(json, new TypeToken<ArrayList<Organization>>() {
                    }.getType());
                } catch (JsonSyntaxException ignored) {
                    System.out.println("JsonSyntaxException");
                }
            }
        }

        return null;
    }

    /**
     * Clears the whole file for that id, which holds both the saved person and the cached
     * organization lists.
     */
    protected void clearPersonData(long profileId) {
        SharedPreferences personData = this.context.getSharedPreferences(SAVED_PERSON_KEY + profileId, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = personData.edit();
        editor.clear().commit();
    }

    /**
     * Zero is not written, so an unknown profile never replaces a stored id.
     */
    private void saveProfileId() {
        if (this.lastProfileId != 0) {
            SharedPreferences savedData = this.context.getSharedPreferences(SAVED_DATA_KEY, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = savedData.edit();
            editor.putLong(SAVED_PROFILE_ID_KEY, this.lastProfileId).commit();
        }
    }

    /**
     * Finds the device position off the main thread, then resolves it to a city with the same
     * three-way onStart, onPause and onStop outcome as loadNearestCity.
     */
    private class LocationLookupTask extends AsyncTask<Void, Void, LocationResult> {
        private LifecycleCallback callback;

        LocationLookupTask(LifecycleCallback callback) {
            this.callback = callback;
        }

        @Override
        protected LocationResult doInBackground(Void... params) {
            return detectLocation(params);
        }

        protected LocationResult detectLocation(Void... params) {
            LocationFinder finder = new LocationFinder(BaseSessionManager.this.context);
            // Blocks the worker thread until LocationFinder returns; the two fixed arguments are
            // passed as they stand.
            return finder.getLocation(15000, 3000);
        }

        @Override
        protected void onPostExecute(LocationResult location) {
            handleLocation(location);
        }

        /**
         * Runs on the main thread from onPostExecute. A defined location starts a nearest-city
         * request and returns at once; the outcome is reported later by that request.
         */
        protected void handleLocation(LocationResult location) {
            super.onPostExecute(location);
            if (location.isDefined()) {
                BaseSessionManager.this.findNearestCity(location.getLatitude(), location.getLongitude(), new CityCallback() {
                    @Override
                    public void onCityReceived(City city) {
                        if (city != null) {
                            nearestCity = city;
                            if (cityAutoSelect) {
                                saveDefaultCity(nearestCity);
                            }

                            if (city.getCityId() != 0) {
                                callback.onStart();
                            } else {
                                callback.onPause();
                            }
                        } else {
                            callback.onStop();
                        }
                    }

                    @Override
                    public void onEmpty() {
                        callback.onStop();
                    }
                });
                return;
            }

            // Without a location, the saved default city is used only while auto selection is on;
            // otherwise the lookup ends in onStop.
            City city = BaseSessionManager.this.loadDefaultCity();
            if (!BaseSessionManager.this.cityAutoSelect || city == null) {
                city = null;
            }
            if (city != null) {
                // Unlike the network path, this sets nearestCity without saving the city again,
                // since it was read from that same stored value.
                nearestCity = city;
                if (city.getCityId() != 0) {
                    callback.onStart();
                } else {
                    callback.onPause();
                }
            } else {
                callback.onStop();
            }
        }
    }

    /**
     * Public pass-through to getMediaPost for one item id.
     */
    public void loadMediaItem(long id, est.auth.Media.ItemCallback result) {
        apiClient.getMediaPost(id, result);
    }

    /**
     * Forwards the id to getMediaPostGroup; the loaded data goes to the caller's Media
     * LoadCallback.
     */
    public void loadMediaBytes(long id, est.auth.Media.LoadCallback result) {
        apiClient.getMediaPostGroup(id, result);
    }
}
