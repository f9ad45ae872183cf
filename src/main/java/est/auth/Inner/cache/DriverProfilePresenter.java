/*
 * Adapts the AuthSession calls onto the request methods and inherited state of BaseSessionManager.
 * Many methods wrap the caller's callback in an inner callback from est.auth.Inner.api.callback
 * and map its outcomes onto the caller's onLoaded, onStart, onError or onFailure. The shared state
 * is inherited: profile, person, tokens, organizations and the city fields. The class adds an
 * in-memory photo map of its own. Login and profile switching go through openSession, and
 * onSessionInit and onSessionChanged keep the stored UserProfile in step with the tokens and the
 * loaded person.
 */
package est.auth.Inner.cache;

import android.content.Context;

import est.auth.AuthSession;
import est.auth.Environment;
import est.auth.PhotoType;
import est.auth.Inner.api.callback.CarBrandsCallback;
import est.auth.Inner.api.callback.CarColorsCallback;
import est.auth.Inner.api.callback.CarModelLinesCallback;
import est.auth.Inner.api.callback.CarModelsCallback;
import est.auth.Inner.api.callback.CarRegnumMasksCallback;
import est.auth.Inner.api.callback.CitiesCallback;
import est.auth.Inner.api.callback.CountriesCallback;
import est.auth.Inner.api.callback.CreditCardsCallback;
import est.auth.Inner.api.callback.EmptyResultCallback;
import est.auth.Inner.api.callback.LifecycleCallback;
import est.auth.Inner.api.callback.LongValueCallback;
import est.auth.Inner.api.callback.NotifyCallback;
import est.auth.Inner.api.callback.PairResultCallback;
import est.auth.Inner.api.callback.PushTokenService;
import est.auth.Inner.api.callback.ReloadCallback;
import est.auth.Inner.api.callback.SimpleResultCallback;
import est.auth.Inner.api.callback.StringErrorCallback;
import est.auth.Inner.api.callback.StringResultCallback;
import est.auth.Inner.api.callback.TaxiListCallback;
import est.auth.Inner.api.callback.TokenCallback;
import est.auth.Inner.api.callback.TripEventCallback;
import est.auth.Inner.api.callback.VoidCallback;
import est.auth.Inner.api.result.TimestampCallback;
import est.auth.Inner.location.PhoneFormatter;
import est.auth.Inner.model.APIError;
import est.auth.Inner.model.DriverInfo;
import est.auth.Inner.model.Tokens;
import est.auth.Inner.model.UserProfile;
import est.auth.Inner.response.FormInfo;
import est.auth.Media.IdListCallback;
import est.auth.Media.ItemCallback;
import est.auth.Media.ListCallback;
import est.auth.Media.LoadCallback;
import est.auth.Responses.CarBrand;
import est.auth.Responses.CarInfo;
import est.auth.Responses.CarColor;
import est.auth.Responses.CarModel;
import est.auth.Responses.CarModelLine;
import est.auth.Responses.CarRegnumMask;
import est.auth.Responses.City;
import est.auth.Responses.Country;
import est.auth.Responses.CreditCard;
import est.auth.Responses.DriverInvite;
import est.auth.Responses.DriverLicense;
import est.auth.Responses.Organization;
import est.auth.Responses.Passport;
import est.auth.Responses.PaymentRequest;
import est.auth.Responses.PersonFind;
import est.auth.Responses.PhotoResponse;
import est.auth.callbacks.ActionCallback;
import est.auth.callbacks.CancelCallback;
import est.auth.callbacks.CarBrandCallback;
import est.auth.callbacks.CarBrandListCallback;
import est.auth.callbacks.CarInfoCallback;
import est.auth.callbacks.CarColorListCallback;
import est.auth.callbacks.CarModelLineListCallback;
import est.auth.callbacks.CarModelListCallback;
import est.auth.callbacks.CarRegnumMaskListCallback;
import est.auth.callbacks.CheckDetailsCallback;
import est.auth.callbacks.CityListCallback;
import est.auth.callbacks.ConfirmCallback;
import est.auth.callbacks.ConnectCallback;
import est.auth.callbacks.CountriesOrganizationsCallback;
import est.auth.callbacks.CountryListCallback;
import est.auth.callbacks.CountryPairCallback;
import est.auth.callbacks.CreditCardCallback;
import est.auth.callbacks.DeleteCardCallback;
import est.auth.callbacks.DismissCallback;
import est.auth.callbacks.DriverInviteCallback;
import est.auth.callbacks.DriverLicenseCallback;
import est.auth.callbacks.EmptyCallback;
import est.auth.callbacks.ErrorStringCallback;
import est.auth.callbacks.LogoutCallback;
import est.auth.callbacks.NavigationCallback;
import est.auth.callbacks.OrganizationsCallback;
import est.auth.callbacks.OrganizationsUpdateCallback;
import est.auth.callbacks.PairCallback;
import est.auth.callbacks.PassportCallback;
import est.auth.callbacks.PersonFindCallback;
import est.auth.callbacks.PollCallback;
import est.auth.callbacks.ProgressValueCallback;
import est.auth.callbacks.ProgressCallback;
import est.auth.callbacks.ReportCallback;
import est.auth.callbacks.ResultFlagsCallback;
import est.auth.callbacks.RetryCallback;
import est.auth.callbacks.SearchCallback;
import est.auth.callbacks.SelectCallback;
import est.auth.callbacks.SimpleCallback;
import est.auth.callbacks.StartCallback;
import est.auth.callbacks.StatusCallback;
import est.auth.callbacks.StopCallback;
import est.auth.callbacks.StringCallback;
import est.auth.callbacks.SubmitCallback;
import est.auth.callbacks.TaskCallback;
import est.auth.callbacks.TextCallback;
import est.auth.requests.AddPhoneRequest;
import est.auth.requests.AuthRequest;
import est.auth.requests.CarRequest;
import est.auth.requests.ChangePasswordRequest;
import est.auth.requests.ConfirmByCallRequest;
import est.auth.requests.ConfirmPhoneRequest;
import est.auth.requests.LocationRequest;
import est.auth.requests.LoginRequest;
import est.auth.requests.ProfileRequest;
import est.auth.requests.RegistrationRequest;
import est.auth.requests.RequestBody2;
import est.auth.requests.SendSmsRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.function.Function;

/**
 * The session AuthSessionFactory creates: the AuthSession calls of the app, done through the
 * REST calls and the saved state of BaseSessionManager.
 */
public class DriverProfilePresenter extends BaseSessionManager implements AuthSession {

    /**
     * Fixed at construction and returned unchanged by isDriver(); the constructor hands the base
     * its negation.
     */
    private final boolean isDriver;
    private String login;
    private String imei;
    /**
     * In-memory photo records keyed by photoKey. requestPhotoUrl and saveResultPayload fill it and
     * loadPhoto reads it, so every new instance starts with an empty map and nothing here is
     * written to profileStore.
     */
    private final HashMap<String, PhotoResponse> photos = new HashMap<>();

    /**
     * The base constructor receives !isDriver as its third argument, so a driver session and a
     * non-driver session differ in that base flag as well as in this field.
     */
    public DriverProfilePresenter(Context context, Environment env, boolean debug, boolean useCache, boolean isDriver) {
        super(context, env, !isDriver, debug, useCache);
        this.isDriver = isDriver;
    }

    /**
     * The stored profile whose tokens the session starts with becomes the current profile.
     */
    @Override
    protected void onSessionInit() {
        // The loop has no break, so when several stored profiles carry the same access token, the
        // last one in getProfiles2 order becomes current. With no match, or with a null access
        // token, profile keeps whatever value it already had.
        Tokens tokens = getTokens();
        for (UserProfile stored : profileStore.getProfiles2()) {
            if (stored.getTokens() != null && tokens.getAccessToken() != null
                    && tokens.getAccessToken().equals(stored.getTokens().getAccessToken())) {
                profile = stored;
            }
        }
    }

    /**
     * The loaded person becomes the current profile, with the session's tokens, and is stored.
     */
    @Override
    protected void onSessionChanged() {
        // With no person loaded nothing is written, so the stored profile keeps its previous names
        // and tokens.
        if (person == null) {
            return;
        }
        // A fresh UserProfile is started whenever the current one belongs to another id, so one
        // person's names and tokens never overwrite another person's stored record.
        if (profile == null || profile.getUserId() != person.getPersonId()) {
            profile = new UserProfile();
            profile.setUserId(person.getPersonId());
        }
        profile.setFirstName(person.getFirstName());
        profile.setLastName(person.getLastName());
        profile.setLogin(person.getLogin());
        // With no organization selected, the profile keeps the phone number it already had instead
        // of being cleared.
        if (selectedOrganization != null) {
            profile.setPhoneNumber(selectedOrganization.getPhoneNumber());
        }
        // The tokens are copied on every change, so the stored profile holds the latest access
        // token that onSessionInit matches against on the next start.
        profile.setTokens(getTokens());
        profileStore.saveProfile(profile);
    }

    /**
     * The type's string form and the id, joined by a colon. The same id under two photo types
     * therefore gives two separate map entries.
     */
    private static String photoKey(PhotoType photoType, long metaId) {
        return photoType + ":" + metaId;
    }

    /**
     * A photo not seen yet comes back without file name and address.
     */
    @Override
    public PhotoResponse loadPhoto(PhotoType photoType, long metaId) {
        // The placeholder is built fresh on each call and is not put into the map, so a miss stays
        // a miss until requestPhotoUrl or saveResultPayload stores an entry.
        PhotoResponse photo = photos.get(photoKey(photoType, metaId));
        return photo != null ? photo : new PhotoResponse(photoType, metaId, null, null);
    }

    @Override
    public void saveResultPayload(PhotoResponse payload, String value) {
        // The entry is rebuilt from the payload's type and owner id, with value as the new file
        // name and the payload's url kept. An existing entry for the same key is replaced.
        photos.put(photoKey(payload.getType(), payload.getOwnerId()),
                new PhotoResponse(payload.getType(), payload.getOwnerId(), value, payload.getUrl()));
    }

    @Override
    public PhotoResponse getResultPayload() {
        // The avatar of the current profile. With no profile, getProfileId gives 0, so the lookup
        // is for owner 0 and normally returns the empty placeholder.
        return loadPhoto(PhotoType.Avatar, getProfileId());
    }

    @Override
    public String getLogin() {
        // The loaded person's login takes precedence, so a value given to setLogin is only visible
        // while no person is loaded.
        return person != null ? person.getLogin() : login;
    }

    @Override
    public void setLogin(String login) {
        this.login = login;
    }

    @Override
    public String getTokenOrRefresh(boolean oldTokenRefresh) {
        // refreshSession discards every outcome of the refresh, so this returns whatever
        // getAccessToken holds once refreshSession returns. With false, no refresh is asked for at
        // all.
        if (oldTokenRefresh) {
            refreshSession();
        }
        return getAccessToken();
    }

    @Override
    public void loadMediaList(long metaId, final ListCallback callback) {
        // Two steps: the metadata call yields the ids, then the list overload loads the items for
        // those ids with the same caller callback. An empty id answer ends straight in onDone.
        loadMediaMeta(metaId, new IdListCallback() {
            @Override
            public void onIds(ArrayList<Long> list) {
                loadMediaList(list, callback);
            }

            @Override
            public void onEmpty() {
                callback.onDone();
            }
        });
    }

    @Override
    public void loadMedia(long metaId, LoadCallback callback) {
        loadMediaBytes(metaId, callback);
    }

    /**
     * The address of a person's avatar or of a car photo; it is kept with the photo's file name.
     */
    @Override
    public void requestPhotoUrl(final PhotoType photoType, final long ownerId, String fileName, final PairCallback callback) {
        // One result handler serves both request kinds, so the caching and forwarding below are
        // the same for avatars and for other photo types.
        PairResultCallback result = new PairResultCallback() {
            @Override
            public void onResult(String url, String fileName) {
                // The map is written before the caller hears of success, so a loadPhoto made
                // inside the caller's onSuccess already sees the new url and file name.
                photos.put(photoKey(photoType, ownerId), new PhotoResponse(photoType, ownerId, fileName, url));
                callback.onSuccess(url, fileName);
            }

            @Override
            public void onError(APIError error) {
                callback.onError(error);
            }
        };
        // Only PhotoType.Avatar goes through loadAvatarUrl. Every other type goes through
        // uploadAvatar, which also receives the type.
        if (photoType == PhotoType.Avatar) {
            loadAvatarUrl(ownerId, fileName, result);
        } else {
            uploadAvatar(ownerId, photoType, fileName, result);
        }
    }

    /**
     * The single way the document methods below obtain a DriverInfo; each of them passes its own
     * adapter.
     */
    private void loadDriver(long id, final est.auth.Inner.api.callback.DriverInfoCallback callback) {
        loadPersonById(id, callback);
    }

    @Override
    public void loadPassport(long id, final PassportCallback loadCallback) {
        loadDriver(id, new est.auth.Inner.api.callback.DriverInfoCallback() {
            @Override
            public void onDriverInfoReceived(DriverInfo info) {
                // A new Passport is filled field by field from the driver record, so fields that
                // DriverInfo lacks stay at the Passport defaults.
                Passport passport = new Passport();
                passport.setSeries(info.getDocumentSeries());
                passport.setNumber(info.getDocumentNumber());
                passport.setIssuer(info.getDocumentIssuer());
                passport.setIssuerCode(info.getDocumentIssuerCode());
                passport.setIssueDate(info.getDocumentDate());
                passport.setCity(info.getRegistrationAddressCity());
                passport.setStreet(info.getRegistrationAddressStreet());
                passport.setHouse(info.getRegistrationAddressHouse());
                passport.setBuilding(info.getRegistrationAddressBuilding());
                passport.setFlat(info.getRegistrationAddressFlat());
                // The passport's address type is the record's registration building title type.
                // submitPassport writes it back to the same field, so the two directions stay
                // symmetric.
                passport.setAddressType(info.getRegistrationAddressBuildingTitleType());
                loadCallback.onLoaded(passport);
            }

            @Override
            public void onError(APIError error) {
                loadCallback.onError(error);
            }
        });
    }

    @Override
    public void submitPassport(final Passport passport, final ReportCallback commitCallback) {
        // The driver is the current profile's id, not one chosen by the caller. With no profile
        // this is 0, which loadPassport would not normally be asked for.
        final long id = getProfileId();
        loadDriver(id, new est.auth.Inner.api.callback.DriverInfoCallback() {
            @Override
            public void onDriverInfoReceived(DriverInfo info) {
                // Read-modify-write: the full record is fetched, only the passport fields are
                // overwritten, and the whole record is saved. Licence fields and anything else
                // keep the values the server returned.
                info.setDocumentSeries(passport.getSeries());
                info.setDocumentNumber(passport.getNumber());
                info.setDocumentIssuer(passport.getIssuer());
                info.setDocumentIssuerCode(passport.getIssuerCode());
                info.setDocumentDate(passport.getIssueDate());
                info.setRegistrationAddressCity(passport.getCity());
                info.setRegistrationAddressStreet(passport.getStreet());
                info.setRegistrationAddressHouse(passport.getHouse());
                info.setRegistrationAddressBuilding(passport.getBuilding());
                info.setRegistrationAddressFlat(passport.getFlat());
                info.setRegistrationAddressBuildingTitleType(passport.getAddressType());
                // The loaded adapter turns the save's onLoaded into commitCallback.onStart and
                // passes any save error to commitCallback.onError. A failure of the first read
                // goes to onError below instead.
                saveDriverInfo(id, info, loaded(commitCallback::onStart, commitCallback::onError));
            }

            @Override
            public void onError(APIError error) {
                commitCallback.onError(error);
            }
        });
    }

    @Override
    public void loadDriverLicense(long id, final DriverLicenseCallback loadCallback) {
        loadDriver(id, new est.auth.Inner.api.callback.DriverInfoCallback() {
            @Override
            public void onDriverInfoReceived(DriverInfo info) {
                // Mapped the same way as the passport: the licence begin and end become the start
                // and end dates, and the category field carries the categories.
                DriverLicense license = new DriverLicense();
                license.setSeries(info.getLicenseSeries());
                license.setNumber(info.getLicenseNumber());
                license.setIssuer(info.getLicenseIssuer());
                license.setStartDate(info.getLicenseBegin());
                license.setEndDate(info.getLicenseEnd());
                license.setCategories(info.getLicenseCategory());
                loadCallback.onLoaded(license);
            }

            @Override
            public void onError(APIError error) {
                loadCallback.onError(error);
            }
        });
    }

    @Override
    public void addDriverLicense(final DriverLicense driverLicense, final ConfirmCallback commitCallback) {
        // Same read-modify-write as submitPassport, touching only the six licence fields of the
        // current profile's record and leaving the passport data as loaded.
        final long id = getProfileId();
        loadDriver(id, new est.auth.Inner.api.callback.DriverInfoCallback() {
            @Override
            public void onDriverInfoReceived(DriverInfo info) {
                info.setLicenseSeries(driverLicense.getSeries());
                info.setLicenseNumber(driverLicense.getNumber());
                info.setLicenseIssuer(driverLicense.getIssuer());
                info.setLicenseBegin(driverLicense.getStartDate());
                info.setLicenseEnd(driverLicense.getEndDate());
                info.setLicenseCategory(driverLicense.getCategories());
                saveDriverInfo(id, info, loaded(commitCallback::onStart, commitCallback::onError));
            }

            @Override
            public void onError(APIError error) {
                commitCallback.onError(error);
            }
        });
    }

    @Override
    public void loadDriverInfo(long driverId, final ResultFlagsCallback callback) {
        loadDriver(driverId, new est.auth.Inner.api.callback.DriverInfoCallback() {
            @Override
            public void onDriverInfoReceived(DriverInfo info) {
                // A null record is reported as onStart rather than as two false flags, so callers
                // can tell "no record" apart from "record without documents".
                if (info == null) {
                    callback.onStart();
                    return;
                }
                // Each flag only checks for a non-null number. For example, a record with a
                // document number but no licence number gives onResult(true, false).
                callback.onResult(info.getDocumentNumber() != null, info.getLicenseNumber() != null);
            }

            @Override
            public void onError(APIError error) {
                callback.onError(error);
            }
        });
    }

    /**
     * A single-method shape, so that method references such as commitCallback::onError can be
     * passed to the loaded and status adapters.
     */
    private interface ErrorHandler {
        void onError(APIError error);
    }

    /**
     * Adapts a Runnable and an error handler to the inner LoadCallback. Success runs done with no
     * arguments, which is why the callers pass zero-argument methods such as onStart.
     */
    private static est.auth.Inner.api.callback.LoadCallback loaded(final Runnable done, final ErrorHandler error) {
        return new est.auth.Inner.api.callback.LoadCallback() {
            @Override
            public void onLoaded() {
                done.run();
            }

            @Override
            public void onError(APIError apiError) {
                error.onError(apiError);
            }
        };
    }

    /**
     * The same adaptation for the inner StatusCallback, used by applyInvite, confirmPhone,
     * addEmail, deleteEmail and sendConfirmationMail.
     */
    private static est.auth.Inner.api.callback.StatusCallback status(final Runnable done, final ErrorHandler error) {
        return new est.auth.Inner.api.callback.StatusCallback() {
            @Override
            public void onSuccess() {
                done.run();
            }

            @Override
            public void onError(APIError apiError) {
                error.onError(apiError);
            }
        };
    }

    /**
     * Delegates to loadCheckDetails with the same id. That method then calls the loadCard overload
     * that takes the inner CheckDetailsCallback, which is a different method from this one.
     */
    @Override
    public void loadCard(long metaId, CheckDetailsCallback loadCallback) {
        loadCheckDetails(metaId, loadCallback);
    }

    @Override
    public void loadCheckDetails(long paymentId, final CheckDetailsCallback loadCallback) {
        // The overload is chosen by the callback type: the inner CheckDetailsCallback picks the
        // inherited request method, and its received list is forwarded unchanged to onLoaded.
        loadCard(paymentId, new est.auth.Inner.api.callback.CheckDetailsCallback() {
            @Override
            public void onCheckDetailsReceived(ArrayList<est.auth.Responses.Check.CheckDetails> array) {
                loadCallback.onLoaded(array);
            }

            @Override
            public void onError(APIError error) {
                loadCallback.onError(error);
            }
        });
    }

    @Override
    public void loadCarBrand(long id, final CarBrandCallback loadCallback) {
        // The id is boxed because the car-brand request takes a Long. Only the first brand of a
        // non-empty answer is delivered, and an empty answer is reported the same way as onEmpty.
        loadRide(Long.valueOf(id), new CarBrandsCallback() {
            @Override
            public void onCarBrandsReceived(ArrayList<CarBrand> carBrands) {
                if (carBrands == null || carBrands.isEmpty()) {
                    loadCallback.onStart();
                } else {
                    loadCallback.onLoaded(carBrands.get(0));
                }
            }

            @Override
            public void onEmpty() {
                loadCallback.onStart();
            }
        });
    }

    @Override
    public void loadCities(long countryId, final CityListCallback listCallback) {
        // The country id goes to loadHistory. The city list is passed on as received, and an empty
        // answer becomes onStart.
        loadHistory(countryId, new CitiesCallback() {
            @Override
            public void onCitiesReceived(ArrayList<City> cities) {
                listCallback.onLoaded(cities);
            }

            @Override
            public void onEmpty() {
                listCallback.onStart();
            }
        });
    }

    @Override
    public void deleteCard(long cardId, final DeleteCardCallback callback) {
        // Calls the deleteCard overload that takes an EmptyResultCallback, which is chosen by the
        // callback type. Its success is reported as onStart.
        deleteCard(cardId, new EmptyResultCallback() {
            @Override
            public void onSuccess() {
                callback.onStart();
            }

            @Override
            public void onError(APIError error) {
                callback.onError(error);
            }
        });
    }

    @Override
    public void setDefaultCard(long cardId, final DismissCallback callback) {
        // The card id is sent through loadReview. Success is reported as onStart and errors are
        // passed through.
        loadReview(cardId, new ReloadCallback() {
            @Override
            public void onSuccess() {
                callback.onStart();
            }

            @Override
            public void onError(APIError error) {
                callback.onError(error);
            }
        });
    }

    @Override
    public void attach(Context context) {
        // Replaces the context that getDeviceId later uses. The base may still hold objects built
        // with the earlier context.
        this.context = context;
    }

    @Override
    public void saveProfile(UserProfile profile) {
        // Writes through profileStore only; the current profile field is not changed, so this does
        // not switch sessions.
        profileStore.saveProfile(profile);
    }

    @Override
    public void switchProfile(UserProfile profile, boolean force, CountriesOrganizationsCallback callback) {
        // The profile and its tokens are set before openSession, because the refresh inside
        // openSession works with whatever tokens are current at that moment.
        this.profile = profile;
        setTokens(profile.getTokens());
        // Dropping the person makes getLogin, getFullName, getPersonInfo and the phone checks stop
        // reporting the previous profile's person until a new one is loaded.
        if (force) {
            person = null;
        }
        openSession(callback);
    }

    /**
     * After the tokens: the person, then the organizations of the city, or the countries to pick
     * a city from when none is known. A person without a confirmed default phone ends in onStart.
     */
    private void openSession(final CountriesOrganizationsCallback callback) {
        // The three refresh outcomes lead different ways: success ends in onStart, an error in
        // onFailure, and cancellation goes on to load countries or organizations.
        startRefreshing(new TripEventCallback() {
            @Override
            public void onSuccess() {
                callback.onStart();
            }

            @Override
            public void onError(APIError error) {
                callback.onFailure(error);
            }

            @Override
            public void onCancelled() {
                // With neither a chosen city nor a nearest one there is nothing to ask
                // organizations for, so the country list is loaded for the user to pick a city. An
                // empty country answer ends in onFinish.
                if (getCity() == null) {
                    loadLocation(new CountriesCallback() {
                        @Override
                        public void onCountriesReceived(ArrayList<Country> countries) {
                            callback.onCountriesLoaded(countries);
                        }

                        @Override
                        public void onEmpty() {
                            callback.onFinish();
                        }
                    });
                    return;
                }
                loadOrganizations(new est.auth.Inner.api.callback.OrganizationsCallback() {
                    @Override
                    public void onOrganizationsReceived(ArrayList<Organization> organizations) {
                        callback.onOrganizationsLoaded(organizations);
                    }

                    @Override
                    public void onError(APIError error) {
                        callback.onFailure(error);
                    }
                });
            }
        });
    }

    @Override
    public void login(ChangePasswordRequest request, final CountriesOrganizationsCallback callback) {
        // An authentication failure reaches onError. Failures later inside openSession reach
        // onFailure, so callers can tell the two stages apart.
        authenticateWithToken(request, new VoidCallback() {
            @Override
            public void onSuccess() {
                openSession(callback);
            }

            @Override
            public void onError(APIError error) {
                callback.onError(error);
            }
        });
    }

    @Override
    public void selectCity(City city, final OrganizationsCallback callback) {
        // cachedCity is set first because the private loadOrganizations reads getCity, which
        // prefers cachedCity over nearestCity. This makes the request use the city just chosen.
        cachedCity = city;
        saveDefaultCity(city);
        loadOrganizations(new est.auth.Inner.api.callback.OrganizationsCallback() {
            @Override
            public void onOrganizationsReceived(ArrayList<Organization> organizations) {
                callback.onLoaded(organizations);
            }

            @Override
            public void onError(APIError error) {
                callback.onError(error);
            }
        });
    }

    @Override
    public void updatePerson(final PaymentRequest person, final NavigationCallback callback) {
        // The person data is sent first and the session is refreshed only after it succeeds. A
        // send error goes to onError, while a refresh error goes to onFailure.
        sendPayment(person, new est.auth.Inner.api.callback.ProgressCallback() {
            @Override
            public void onSuccess() {
                // Both the refresh's success and its cancellation end in onStart, so the caller
                // hears the same thing whichever way the refresh finishes.
                startRefreshing(new TripEventCallback() {
                    @Override
                    public void onSuccess() {
                        callback.onStart();
                    }

                    @Override
                    public void onError(APIError error) {
                        callback.onFailure(error);
                    }

                    @Override
                    public void onCancelled() {
                        callback.onStart();
                    }
                });
            }

            @Override
            public void onError(APIError error) {
                callback.onError(error);
            }
        });
    }

    @Override
    public void loadCreditCards(final CreditCardCallback callback) {
        // Calls the inherited overload that takes the inner CreditCardsCallback and forwards the
        // list or the error unchanged.
        loadCreditCards(new CreditCardsCallback() {
            @Override
            public void onCreditCardsReceived(ArrayList<CreditCard> cards) {
                callback.onLoaded(cards);
            }

            @Override
            public void onError(APIError error) {
                callback.onError(error);
            }
        });
    }

    @Override
    public void loadPerson(final TaskCallback callback) {
        // Unlike openSession, cancellation loads nothing further; success and cancellation both
        // end in onStart.
        startRefreshing(new TripEventCallback() {
            @Override
            public void onSuccess() {
                callback.onStart();
            }

            @Override
            public void onError(APIError error) {
                callback.onError(error);
            }

            @Override
            public void onCancelled() {
                // A person with a default phone (status 5 to 7) is reloaded too: the screens read it in onStart.
                callback.onStart();
            }
        });
    }

    @Override
    public void loadCountries(final CountryListCallback countryListCallback) {
        // An empty answer becomes onStart. getPhoneByDeviceId relies on this by treating onStart
        // as an empty list.
        loadLocation(new CountriesCallback() {
            @Override
            public void onCountriesReceived(ArrayList<Country> countries) {
                countryListCallback.onLoaded(countries);
            }

            @Override
            public void onEmpty() {
                countryListCallback.onStart();
            }
        });
    }

    /**
     * The organizations of the default phone in the current city.
     */
    private void loadOrganizations(est.auth.Inner.api.callback.OrganizationsCallback callback) {
        // A missing city is sent as city id 0, and a missing selected organization as a null
        // phone. The request is still made in both cases.
        City city = getCity();
        String phone = selectedOrganization != null ? selectedOrganization.getPhoneNumber() : null;
        loadOrganizations(phone, city != null ? city.getCityId() : 0, callback);
    }

    /**
     * A list that replaces one the session already held comes as onUpdated, a first one as
     * onLoaded; an empty answer is onStart.
     */
    @Override
    public void loadOrganizations(final OrganizationsUpdateCallback callback) {
        // Captured before the request, so the flag reflects the list held when the call started,
        // whatever the answer does to the inherited list. For example, with three organizations
        // already held, a non-empty answer goes to onUpdated.
        final boolean held = !organizations.isEmpty();
        loadOrganizations(new est.auth.Inner.api.callback.OrganizationsCallback() {
            @Override
            public void onOrganizationsReceived(ArrayList<Organization> result) {
                if (result == null || result.isEmpty()) {
                    callback.onStart();
                } else if (held) {
                    callback.onUpdated(result);
                } else {
                    callback.onLoaded(result);
                }
            }

            @Override
            public void onError(APIError error) {
                callback.onError(error);
            }
        });
    }

    @Override
    public void loadNearestCity(LifecycleCallback callback) {
        // Always passes false as the second argument of the inherited overload.
        loadNearestCity(callback, false);
    }

    @Override
    public void applyInvite(long inviteId, final est.auth.callbacks.LoadCallback callback) {
        // The request body carries only the invite id. sendRequest's success becomes onStart
        // through the status adapter.
        RequestBody2 request = new RequestBody2();
        request.setDriverInviteId(inviteId);
        sendRequest(request, status(callback::onStart, callback::onError));
    }

    @Override
    public void requestDriverInvite(long organizationId, final DriverInviteCallback callback) {
        // The organization id goes to the loadRide overload that takes an inner
        // DriverInviteCallback. An invite-specific error goes to onFailure, and any other error
        // goes to onError.
        loadRide(organizationId, new est.auth.Inner.api.callback.DriverInviteCallback() {
            @Override
            public void onInviteReceived(DriverInvite invite) {
                callback.onLoaded(invite);
            }

            @Override
            public void onInviteError(APIError error) {
                callback.onFailure(error);
            }

            @Override
            public void onError(APIError error) {
                callback.onError(error);
            }
        });
    }

    @Override
    public void loadTaxiServices(TaxiListCallback callback) {
        // Answers at once on the calling thread, without any request.
        callback.onEmpty();
    }

    @Override
    public void getPhoneByDeviceId(final CountryPairCallback callback) {
        // The device id is looked up first. The phone and country id from that answer then drive a
        // second lookup of the country list.
        loadCardByReference(getDeviceId(), imei, new LongValueCallback() {
            @Override
            public void onLongValueReceived(final String phone, final long countryId) {
                // The country with that id from the country list, as the phone add screen finds it.
                loadCountries(new CountryListCallback() {
                    @Override
                    public void onLoaded(ArrayList<Country> countries) {
                        // A blank Country is the fallback when no id matches. Without a break, the
                        // last match wins if ids repeat, so the callback always receives a
                        // non-null country object.
                        Country country = new Country();
                        for (Country cc : countries) {
                            if (cc.getCountryId() == countryId) {
                                country = cc;
                            }
                        }
                        callback.onLoaded(country, phone);
                    }

                    @Override
                    public void onStart() {
                        // An empty country answer is handled as an empty list, so the caller still
                        // gets onLoaded with a blank Country and the phone.
                        onLoaded(new ArrayList<Country>());
                    }
                });
            }

            @Override
            public void onError(APIError error) {
                // Both kinds of lookup failure end in the same onStart, with no error passed on.
                callback.onStart();
            }

            @Override
            public void onFinalError(APIError error) {
                callback.onStart();
            }
        });
    }

    @Override
    public void loadCarBrands(final CarBrandListCallback loadCallback, boolean loadNew) {
        // Passes a null id, unlike loadCarBrand and loadCarInfo. The whole answer goes to
        // onLoaded, and onEmpty becomes onStart.
        loadRide((Long) null, new CarBrandsCallback() {
            @Override
            public void onCarBrandsReceived(ArrayList<CarBrand> carBrands) {
                loadCallback.onLoaded(carBrands);
            }

            @Override
            public void onEmpty() {
                loadCallback.onStart();
            }
        });
    }

    @Override
    public void loadCarColors(final CarColorListCallback loadCallback, boolean loadNew) {
        // Same shape as loadCarBrands, with the colour request called through loadOffer and a null
        // id.
        loadOffer(null, new CarColorsCallback() {
            @Override
            public void onCarColorsReceived(ArrayList<CarColor> carColors) {
                loadCallback.onLoaded(carColors);
            }

            @Override
            public void onEmpty() {
                loadCallback.onStart();
            }
        });
    }

    @Override
    public void loadCarModelLines(final CarModelLineListCallback loadCallback, boolean loadNew) {
        // Same shape, with model lines called through loadVenue and a null id.
        loadVenue(null, new CarModelLinesCallback() {
            @Override
            public void onCarModelLinesReceived(ArrayList<CarModelLine> carModelLines) {
                loadCallback.onLoaded(carModelLines);
            }

            @Override
            public void onEmpty() {
                loadCallback.onStart();
            }
        });
    }

    @Override
    public void loadCarModels(final CarModelListCallback loadCallback, boolean loadNew) {
        // Same shape, with models called through loadBranch and a null id.
        loadBranch(null, new CarModelsCallback() {
            @Override
            public void onCarModelsReceived(ArrayList<CarModel> carModels) {
                loadCallback.onLoaded(carModels);
            }

            @Override
            public void onEmpty() {
                loadCallback.onStart();
            }
        });
    }

    @Override
    public void loadCarRegnumMasks(final CarRegnumMaskListCallback loadCallback, boolean loadNew) {
        // Same shape, with registration number masks called through loadRoute and a null id.
        loadRoute(null, new CarRegnumMasksCallback() {
            @Override
            public void onRegnumMasksReceived(ArrayList<CarRegnumMask> carRegnumMasks) {
                loadCallback.onLoaded(carRegnumMasks);
            }

            @Override
            public void onEmpty() {
                loadCallback.onStart();
            }
        });
    }

    /**
     * Returns the first item whose id, read through idOf, equals id. A null list, a null id, or no
     * match all give null, and a later item with the same id is never returned.
     */
    private static <T> T withId(ArrayList<T> list, Long id, Function<T, Long> idOf) {
        if (list != null && id != null) {
            for (T item : list) {
                // equals on the boxed Long compares values rather than references. For example, id
                // 300 still matches an item whose getter returns a different Long object holding
                // 300.
                if (id.equals(idOf.apply(item))) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * The five lists are asked for the request's ids at once; the info is handed on with the
     * objects found once all have answered. The production year is kept as the info's region code.
     */
    @Override
    public void loadCarInfo(final CarRequest request, final CarInfoCallback callback) {
        // Plate number and year are set before any request, so they are present even if every list
        // comes back empty.
        final CarInfo info = new CarInfo();
        info.setPlateNumber(request.getRegnum());
        info.setRegionCode(request.getManufactureYear());
        // A one-element array, because the anonymous Runnable can only use effectively final
        // locals yet must count down. It starts at 5, one for each request below.
        final int[] waiting = {5};
        final Runnable answered = new Runnable() {
            @Override
            public void run() {
                // Each answer, whether a list or empty, decrements once. The fifth brings the
                // count to 0, and only then are saveSnapshot and onLoaded called, exactly once. An
                // object whose list was empty stays unset.
                if (--waiting[0] == 0) {
                    info.saveSnapshot();
                    callback.onLoaded(info);
                }
            }
        };
        loadRide(request.getBrandId(), new CarBrandsCallback() {
            @Override
            public void onCarBrandsReceived(ArrayList<CarBrand> carBrands) {
                // withId picks the brand matching the request's brand id from the answer, or null
                // when it is absent. The four lookups below do the same for their own lists.
                info.setBrand(withId(carBrands, request.getBrandId(), CarBrand::getBrandId));
                answered.run();
            }

            @Override
            public void onEmpty() {
                answered.run();
            }
        });
        loadVenue(request.getModelLineId(), new CarModelLinesCallback() {
            @Override
            public void onCarModelLinesReceived(ArrayList<CarModelLine> carModelLines) {
                info.setModelLine(withId(carModelLines, request.getModelLineId(), CarModelLine::getModelLineId));
                answered.run();
            }

            @Override
            public void onEmpty() {
                answered.run();
            }
        });
        loadBranch(request.getModelId(), new CarModelsCallback() {
            @Override
            public void onCarModelsReceived(ArrayList<CarModel> carModels) {
                info.setModel(withId(carModels, request.getModelId(), CarModel::getModelId));
                answered.run();
            }

            @Override
            public void onEmpty() {
                answered.run();
            }
        });
        loadOffer(request.getColorId(), new CarColorsCallback() {
            @Override
            public void onCarColorsReceived(ArrayList<CarColor> carColors) {
                info.setColor(withId(carColors, request.getColorId(), CarColor::getColorId));
                answered.run();
            }

            @Override
            public void onEmpty() {
                answered.run();
            }
        });
        loadRoute(request.getRegnumMask(), new CarRegnumMasksCallback() {
            @Override
            public void onRegnumMasksReceived(ArrayList<CarRegnumMask> masks) {
                info.setRegnumMask(withId(masks, request.getRegnumMask(), CarRegnumMask::getRegnumMaskId));
                answered.run();
            }

            @Override
            public void onEmpty() {
                answered.run();
            }
        });
    }

    @Override
    public void setPasswordByDeviceId(TimestampCallback callback) {
        // Sends an empty LocationRequest through setDriverPassword, which passes it on to
        // sendLocation.
        setDriverPassword(new LocationRequest(), callback);
    }

    @Override
    public void setDriverPassword(LocationRequest request, TimestampCallback callback) {
        sendLocation(request, callback);
    }

    @Override
    public void logout(boolean all, final LogoutCallback callback) {
        ProfileRequest request = new ProfileRequest();
        // The id is null when no profile is current. Whether every session or only this one ends
        // is left to the all flag passed on to updateProfile.
        request.setProfileId(profile != null ? profile.getUserId() : null);
        updateProfile(all, request, new est.auth.Inner.api.callback.VoidActionCallback() {
            @Override
            public void onSuccess() {
                callback.onSuccess();
            }

            @Override
            public void onError(APIError error) {
                callback.onError(error);
            }
        });
    }

    @Override
    public void refreshToken(final StatusCallback callback) {
        // Calls the overload that takes a StringResultCallback. The new token goes to onSuccess, a
        // token-specific error to onFailure, and other errors to onError.
        refreshToken(new StringResultCallback() {
            @Override
            public void onStringReceived(String token) {
                callback.onSuccess(token);
            }

            @Override
            public void onStringError(APIError error) {
                callback.onFailure(error);
            }

            @Override
            public void onError(APIError error) {
                callback.onError(error);
            }
        });
    }

    @Override
    public void refreshSession() {
        // Every outcome is dropped, so the caller learns nothing of success or failure here.
        // Callers such as getTokenOrRefresh read the token afterwards instead.
        refreshToken(new StringResultCallback() {
            @Override
            public void onStringReceived(String token) {
            }

            @Override
            public void onStringError(APIError error) {
            }

            @Override
            public void onError(APIError error) {
            }
        });
    }

    /**
     * The service has no endpoint for this request.
     */
    @Override
    public void sendAuthRequest(AuthRequest request, est.auth.Inner.api.callback.StatusCallback callback) {
        // Reports the error synchronously on the calling thread, and no request is sent.
        callback.onError(new APIError("sendAuthRequest: no such request in the service"));
    }

    @Override
    public void confirmByCall(ConfirmByCallRequest request, final ErrorStringCallback callback) {
        // The phone string that submitReview returns is handed to onSuccess.
        submitReview(request, new StringErrorCallback() {
            @Override
            public void onStringReceived(String phone) {
                callback.onSuccess(phone);
            }

            @Override
            public void onError(APIError error) {
                callback.onError(error);
            }
        });
    }

    @Override
    public void addPhone(AddPhoneRequest request, final EmptyCallback addPhoneCallback) {
        // Only after fetchProfile succeeds is the person reloaded, and the caller hears onStart
        // only after that reload.
        fetchProfile(request, new est.auth.Inner.api.callback.ProgressCallback() {
            @Override
            public void onSuccess() {
                // The person is reloaded first, so that the session knows the phone just added.
                loadPerson(new TaskCallback() {
                    @Override
                    public void onStart() {
                        addPhoneCallback.onStart();
                    }

                    @Override
                    public void onError(APIError error) {
                        addPhoneCallback.onError(error);
                    }

                    // The reload's onFinish is ignored, so addPhoneCallback hears only onStart or
                    // onError.
                    @Override
                    public void onFinish() {
                    }
                });
            }

            @Override
            public void onError(APIError error) {
                addPhoneCallback.onError(error);
            }
        });
    }

    @Override
    public void confirmPhone(ConfirmPhoneRequest request, final SearchCallback callback) {
        // A failure of fetchPerson goes to onError through the status adapter, while a failure of
        // the reload afterwards goes to onFailure.
        fetchPerson(request, status(new Runnable() {
            @Override
            public void run() {
                loadPerson(new TaskCallback() {
                    @Override
                    public void onStart() {
                        callback.onStart();
                    }

                    @Override
                    public void onError(APIError error) {
                        callback.onFailure(error);
                    }

                    @Override
                    public void onFinish() {
                        callback.onFinish();
                    }
                });
            }
        }, callback::onError));
    }

    @Override
    public void recoverPasswordBySms(RegistrationRequest request, final RetryCallback callback) {
        // The request goes through registerDevice, and its confirmation becomes onStart.
        registerDevice(request, new est.auth.Inner.api.callback.ConfirmCallback() {
            @Override
            public void onConfirmed() {
                callback.onStart();
            }

            @Override
            public void onError(APIError error) {
                callback.onError(error);
            }
        });
    }

    @Override
    public void register(LoginRequest registrationRequest, NotifyCallback registrationCallback) {
        // Hands the request and callback unchanged to the inherited login overload that takes a
        // LoginRequest.
        login(registrationRequest, registrationCallback);
    }

    @Override
    public void requestSms(SendSmsRequest request, final SubmitCallback callback) {
        // A regular error goes to onError and a final error goes to onFailure.
        updateSettings(request, new SimpleResultCallback() {
            @Override
            public void onSuccess() {
                callback.onStart();
            }

            @Override
            public void onError(APIError error) {
                callback.onError(error);
            }

            @Override
            public void onFinalError(APIError error) {
                callback.onFailure(error);
            }
        });
    }

    @Override
    public void uploadPhoto(PhotoType photoType, long metaId, final String path, final est.auth.Inner.api.callback.TextCallback callback) {
        // The upload address comes from loadDocument, and the file at path is then sent there with
        // the caller's inner TextCallback.
        loadDocument(new TokenCallback() {
            @Override
            public void onTokenReceived(String url) {
                uploadFile(url, new File(path), callback);
            }

            @Override
            public void onError(APIError error) {
                callback.onSuccess();
            }
        });
    }

    @Override
    public void uploadImage(PhotoType photoType, Long carId, long driverId, final File file, final TextCallback callback) {
        // A null carId is sent as 0. The address is fetched for this car, driver and photo type,
        // and the upload's outcome is translated by text.
        uploadDocument(carId != null ? carId : 0, driverId, photoType, new TokenCallback() {
            @Override
            public void onTokenReceived(String url) {
                uploadFile(url, file, text(callback));
            }

            @Override
            public void onError(APIError error) {
                // Failing to get an upload address is reported as onStart, the same as a failed
                // upload in text.
                callback.onStart();
            }
        });
    }

    /**
     * The upload's ETag goes to onText; a failed upload reports onStart.
     */
    private static est.auth.Inner.api.callback.TextCallback text(final TextCallback callback) {
        return new est.auth.Inner.api.callback.TextCallback() {
            @Override
            public void onSuccess() {
                callback.onStart();
            }

            @Override
            public void onTextReceived(String text) {
                callback.onText(text);
            }
        };
    }

    @Override
    public void uploadFile(Long id, final File file, final ProgressCallback callback) {
        // The upload's tag is forwarded as progress and its end as onFinish. A failure to get the
        // address also ends in onFinish.
        loadDocument(new TokenCallback() {
            @Override
            public void onTokenReceived(String url) {
                uploadFile(url, file, new est.auth.Inner.api.callback.TextCallback() {
                    @Override
                    public void onSuccess() {
                        callback.onFinish();
                    }

                    @Override
                    public void onTextReceived(String tag) {
                        callback.onProgress(tag);
                    }
                });
            }

            @Override
            public void onError(APIError error) {
                callback.onFinish();
            }
        });
    }

    @Override
    public void registerPushToken(String token) {
        // Hands the token to sessionMonitor, and no callback is involved.
        sessionMonitor.updatePushToken(token);
    }

    @Override
    public void addEmail(String email, final StartCallback callback) {
        // addContact's success becomes onStart through the status adapter.
        addContact(email, status(callback::onStart, callback::onError));
    }

    @Override
    public void deleteEmail(String email, final StopCallback callback) {
        // The email goes to removePerson, and its success becomes onStart through the status
        // adapter.
        removePerson(email, status(callback::onStart, callback::onError));
    }

    @Override
    public void useRefcode(String code, final SelectCallback callback) {
        // The code goes to signOut with false as the second argument. Errors reach onFailure, not
        // onError.
        signOut(code, false, new est.auth.Inner.api.callback.RefreshCallback() {
            @Override
            public void onSuccess() {
                callback.onStart();
            }

            @Override
            public void onError(APIError error) {
                callback.onFailure(error);
            }
        });
    }

    @Override
    public void sendConfirmationMail(String login, final est.auth.callbacks.RefreshCallback callback) {
        // The login goes to fetchContacts, and success becomes onStart.
        fetchContacts(login, status(callback::onStart, callback::onError));
    }

    @Override
    public void finishCardBinding(String code, final PollCallback callback) {
        // Calls the overload that takes the inner ProgressErrorCallback, and its success becomes
        // onStart.
        finishCardBinding(code, new est.auth.Inner.api.callback.ProgressErrorCallback() {
            @Override
            public void onSuccess() {
                callback.onStart();
            }

            @Override
            public void onError(APIError error) {
                callback.onError(error);
            }
        });
    }

    @Override
    public void inviteDriverDefault(String acronym, final ConnectCallback callback) {
        // A non-null acronym replaces languageTag before the request is made, while null keeps the
        // previous tag.
        if (acronym != null) {
            languageTag = acronym;
        }
        loadCurrentProfile(new est.auth.Inner.api.callback.ActionErrorCallback() {
            @Override
            public void onSuccess() {
                callback.onStart();
            }

            @Override
            public void onError(APIError error) {
                callback.onError(error);
            }

            @Override
            public void onFinalError(APIError error) {
                callback.onFailure(error);
            }
        });
    }

    @Override
    public void checkPasswordRecoveryCode(String phone, String code, final ActionCallback callback) {
        // The phone and code go to changePassword, and its onDismissed becomes onStart.
        changePassword(phone, code, new est.auth.Inner.api.callback.DismissCallback() {
            @Override
            public void onDismissed() {
                callback.onStart();
            }

            @Override
            public void onError(APIError error) {
                callback.onError(error);
            }
        });
    }

    @Override
    public void findPerson(String email, String phone, final PersonFindCallback callback) {
        // The phone takes precedence: the email is sent only when the phone is null, and the flag
        // tells the request which kind was sent.
        boolean isPhone = phone != null;
        findPerson(isPhone ? phone : email, isPhone, new est.auth.Inner.api.callback.PersonFindCallback() {
            @Override
            public void onPersonFound(PersonFind found) {
                callback.onLoaded(found);
            }

            @Override
            public void onFindError(APIError error) {
                callback.onFailure(error);
            }

            @Override
            public void onError(APIError error) {
                callback.onError(error);
            }
        });
    }

    @Override
    public void sendPasswordRecovery(String login, boolean is_phone, final CancelCallback callback) {
        est.auth.Inner.api.callback.ActionResultCallback result = new est.auth.Inner.api.callback.ActionResultCallback() {
            @Override
            public void onSuccess() {
                callback.onStart();
            }

            @Override
            public void onError(APIError error) {
                callback.onError(error);
            }

            @Override
            public void onFinalError(APIError error) {
                callback.onFailure(error);
            }
        };
        // One result handler serves both routes, so a phone and an email recovery report success
        // and errors the same way.
        if (is_phone) {
            resendCode(login, result);
        } else {
            sendPasswordRecoveryMail(login, result);
        }
    }

    @Override
    public void bindCard(boolean postGet, final StringCallback formCallback) {
        // Only the form URL from the FormInfo reaches the caller.
        loadAccount(new PushTokenService() {
            @Override
            public void onTokenResponse(FormInfo info) {
                formCallback.onSuccess(info.getFormUrl());
            }

            @Override
            public void onError(APIError error) {
                formCallback.onError(error);
            }
        });
    }

    @Override
    public int getProfileCount() {
        // Counts the stored profiles, which need not include the current profile if it was never
        // saved.
        return profileStore.getProfiles2().size();
    }

    @Override
    public String getDocumentUrl(boolean is_vendor) {
        return null;
    }

    @Override
    public long getProfileId() {
        // 0 stands for "no current profile" here and in every caller, such as getResultPayload,
        // submitPassport and getDeviceId.
        return profile != null ? profile.getUserId() : 0;
    }

    @Override
    public boolean isPhoneConfirmed(String phone) {
        if (person != null && person.getPhones() != null) {
            for (est.auth.Inner.model.PhoneEntry entry : person.getPhones()) {
                // The argument is stripped to digits before comparing, so "+7 (916) 123" is
                // compared as "7916123". The stored number is compared as is, and the first match
                // decides. The argument must be non-null, because replaceAll is called on it.
                if (entry.getPhoneNumber() != null && entry.getPhoneNumber().equals(phone.replaceAll("\\D", ""))) {
                    return entry.isVerified();
                }
            }
        }
        return false;
    }

    @Override
    public boolean isEmailConfirmed(String email) {
        if (person != null && person.getEmails() != null) {
            for (est.auth.Inner.model.EmailEntry entry : person.getEmails()) {
                // Emails must match exactly, including letter case, and the first matching entry
                // decides. With no person or no match the answer is false.
                if (entry.getEmail() != null && entry.getEmail().equals(email)) {
                    return entry.isVerified();
                }
            }
        }
        return false;
    }

    @Override
    public String getAccessToken() {
        // Null when no tokens are set. isLoggedIn builds on this value.
        return getTokens() != null ? getTokens().getAccessToken() : null;
    }

    @Override
    public String getRefreshToken() {
        return getTokens() != null ? getTokens().getRefreshToken() : null;
    }

    @Override
    public void setApplicationAcronym(String acronym) {
        languageTag = acronym;
    }

    @Override
    public City getCity() {
        // A city chosen through selectCity takes precedence over the nearest city, and the result
        // is null when neither is set.
        return cachedCity != null ? cachedCity : nearestCity;
    }

    @Override
    public PaymentRequest getPersonInfo() {
        // A new PaymentRequest holding only the person's names, gender and birth date, or null
        // when no person is loaded.
        if (person == null) {
            return null;
        }
        PaymentRequest info = new PaymentRequest();
        info.setFirstName(person.getFirstName());
        info.setMiddleName(person.getMiddleName());
        info.setLastName(person.getLastName());
        info.setGender(person.getGender());
        info.setBirthDate(person.getBirthDate());
        return info;
    }

    @Override
    public void clearTokens() {
        // Replaces the tokens with a new Tokens object rather than null, so getAccessToken and
        // getRefreshToken read that object's values.
        setTokens(new Tokens());
    }

    @Override
    public ArrayList<CreditCard> getCreditCards() {
        // Returns the inherited list itself, not a copy.
        return creditCards;
    }

    @Override
    public String getDeviceId() {
        // The id depends on the current profile id, so switching profiles can change it, and with
        // no profile the id for 0 is used.
        return est.auth.Inner.location.DeviceIdentity.getDeviceId(context, getProfileId());
    }

    @Override
    public ArrayList<UserProfile> getProfiles() {
        return profileStore.getProfiles2();
    }

    @Override
    public UserProfile getProfile() {
        return profile;
    }

    @Override
    public boolean isLoggedIn() {
        // Both a null token and an empty token count as logged out.
        String token = getAccessToken();
        return token != null && token.length() != 0;
    }

    @Override
    public boolean isDriver() {
        return isDriver;
    }

    @Override
    public boolean isProfileActive() {
        // True as soon as one organization has a profile id and is active. An empty list gives
        // false.
        for (Organization organization : organizations) {
            if (organization.getProfileId() != null && organization.isActive()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public ArrayList<Organization> getOrganizations() {
        return organizations;
    }

    @Override
    public int getAuthStatus() {
        return status;
    }

    @Override
    public void setStatusListener(ProgressValueCallback listener) {
        statusListener = listener;
    }

    @Override
    public void setProgressListener(SimpleCallback listener) {
        stateListener = listener;
    }

    @Override
    public String getEmail() {
        // Null when no address is selected.
        return selectedAddress != null ? selectedAddress.getEmail() : null;
    }

    @Override
    public String getFullName() {
        // Missing parts become empty strings and trim removes the spare space, so a first name
        // "Ann" with no last name gives "Ann", and a person with neither name gives "".
        if (person == null) {
            return "";
        }
        String first = person.getFirstName() != null ? person.getFirstName() : "";
        String last = person.getLastName() != null ? person.getLastName() : "";
        return (first + " " + last).trim();
    }

    @Override
    public String getPhoneNumber(boolean formatted) {
        // Null when no organization is selected. The raw number is returned when formatting is not
        // asked for, or when the mask or the phone is missing.
        if (selectedOrganization == null) {
            return null;
        }
        String phone = selectedOrganization.getPhoneNumber();
        String mask = PhoneFormatter.getPhoneMask(selectedOrganization.getCountryId());
        if (!formatted || mask == null || phone == null) {
            return phone;
        }
        // The dial code before the national number stays in front, as the login screen shows it.
        int prefix = Math.max(0, phone.length() - mask.replaceAll("[^0]", "").length());
        String national = PhoneFormatter.formatPhone(phone.substring(prefix), selectedOrganization.getCountryId());
        return prefix > 0 ? phone.substring(0, prefix) + " " + national : national;
    }

    @Override
    public boolean isPhoneAdded(String phone) {
        if (person != null && person.getPhones() != null) {
            for (est.auth.Inner.model.PhoneEntry entry : person.getPhones()) {
                // Matches the same way as isPhoneConfirmed, but any matching entry counts,
                // verified or not.
                if (entry.getPhoneNumber() != null && entry.getPhoneNumber().equals(phone.replaceAll("\\D", ""))) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void cancelRefresh() {
        // Only calls the base implementation.
        super.cancelRefresh();
    }

    @Override
    public String getCurrentPersonImageTag() {
        return person != null ? person.getProfilePictureTag() : null;
    }

    @Override
    public void saveProfiles() {
        // Writes the profile list through profileStore. Single changes are made with saveProfile
        // and removeProfile.
        profileStore.persistProfiles();
    }

    @Override
    public void removeProfile(UserProfile profile) {
        // Removes the profile only from profileStore. If it is the current profile, the profile
        // field still refers to it.
        profileStore.deleteProfile(profile);
    }
}
