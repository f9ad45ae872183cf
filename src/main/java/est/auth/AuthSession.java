/*
 * Declares the session API a host app uses for sign-in, tokens, stored profiles, the person's
 * phones and e-mail, documents, cards and cars, photo and media loading, and reference lists such
 * as countries, cities and taxi services. Most operations return void and report through a
 * callback type dedicated to that operation. A smaller set are getters and setters that answer
 * directly. AuthSessionFactory.create supplies a DriverProfilePresenter as the implementation.
 * Several parameters use fully qualified callback names because another type with the same simple
 * name is imported from est.auth.callbacks.
 */
package est.auth;

import android.content.Context;

import est.auth.Inner.model.UserProfile;
import est.auth.Media.ItemCallback;
import est.auth.Media.ListCallback;
import est.auth.Responses.City;
import est.auth.Responses.CreditCard;
import est.auth.Responses.DriverLicense;
import est.auth.Responses.Organization;
import est.auth.Responses.Passport;
import est.auth.Responses.PaymentRequest;
import est.auth.Responses.PhotoResponse;
import est.auth.callbacks.EmptyCallback;
import est.auth.callbacks.PairCallback;
import est.auth.callbacks.CarBrandCallback;
import est.auth.callbacks.CarBrandListCallback;
import est.auth.callbacks.CarInfoCallback;
import est.auth.callbacks.CarColorListCallback;
import est.auth.callbacks.CarModelLineListCallback;
import est.auth.callbacks.CarModelListCallback;
import est.auth.callbacks.CarRegnumMaskListCallback;
import est.auth.callbacks.PollCallback;
import est.auth.callbacks.ProgressValueCallback;
import est.auth.callbacks.CheckDetailsCallback;
import est.auth.callbacks.DeleteCardCallback;
import est.auth.callbacks.CityListCallback;
import est.auth.callbacks.ActionCallback;
import est.auth.callbacks.RefreshCallback;
import est.auth.callbacks.ReportCallback;
import est.auth.callbacks.SearchCallback;
import est.auth.callbacks.CancelCallback;
import est.auth.callbacks.CountryListCallback;
import est.auth.callbacks.CreditCardCallback;
import est.auth.callbacks.DismissCallback;
import est.auth.callbacks.ConnectCallback;
import est.auth.callbacks.ResultFlagsCallback;
import est.auth.callbacks.DriverInviteCallback;
import est.auth.callbacks.DriverLicenseCallback;
import est.auth.callbacks.ConfirmCallback;
import est.auth.callbacks.StartCallback;
import est.auth.callbacks.StopCallback;
import est.auth.callbacks.ProgressCallback;
import est.auth.callbacks.StringCallback;
import est.auth.callbacks.TextCallback;
import est.auth.callbacks.CountriesOrganizationsCallback;
import est.auth.callbacks.LoadCallback;
import est.auth.callbacks.LogoutCallback;
import est.auth.callbacks.OrganizationsCallback;
import est.auth.callbacks.OrganizationsUpdateCallback;
import est.auth.callbacks.PassportCallback;
import est.auth.callbacks.RetryCallback;
import est.auth.callbacks.TaskCallback;
import est.auth.callbacks.PersonFindCallback;
import est.auth.callbacks.NavigationCallback;
import est.auth.callbacks.CountryPairCallback;
import est.auth.callbacks.SelectCallback;
import est.auth.callbacks.SimpleCallback;
import est.auth.callbacks.ErrorStringCallback;
import est.auth.callbacks.SubmitCallback;
import est.auth.callbacks.StatusCallback;
import est.auth.requests.AddPhoneRequest;
import est.auth.requests.AuthRequest;
import est.auth.requests.CarRequest;
import est.auth.requests.ChangePasswordRequest;
import est.auth.requests.ConfirmByCallRequest;
import est.auth.requests.ConfirmPhoneRequest;
import est.auth.requests.LocationRequest;
import est.auth.requests.LoginRequest;
import est.auth.requests.RegistrationRequest;
import est.auth.requests.SendSmsRequest;

import java.io.File;
import java.util.ArrayList;

public interface AuthSession {

    /**
     * One of the few loaders that returns its result directly instead of through a callback, so
     * the PhotoResponse is available as soon as the call returns.
     */
    PhotoResponse loadPhoto(PhotoType photoType, long metaId);

    String getLogin();

    /**
     * Synchronous: the token comes back as the return value, whereas refreshToken reports through
     * a StatusCallback.
     */
    String getTokenOrRefresh(boolean oldTokenRefresh);

    void loadMediaList(long metaId, ListCallback callback);

    /**
     * This LoadCallback is est.auth.Media.LoadCallback. It is not the
     * est.auth.callbacks.LoadCallback imported above and taken by applyInvite; the two are
     * distinct types that share a simple name.
     */
    void loadMedia(long metaId, est.auth.Media.LoadCallback callback);

    void loadMediaItem(long id, ItemCallback callback);

    void requestPhotoUrl(PhotoType photoType, long ownerId, String fileName, PairCallback callback);

    void loadPassport(final long id, final PassportCallback loadCallback);

    void loadDriverLicense(long id, DriverLicenseCallback loadCallback);

    /**
     * Both loadCard and loadCheckDetails report through CheckDetailsCallback, so one handler type
     * serves either. loadCard is keyed by a meta id and loadCheckDetails by a payment id.
     */
    void loadCard(long metaId, CheckDetailsCallback loadCallback);

    void loadCarBrand(long id, CarBrandCallback loadCallback);

    void loadCheckDetails(long paymentId, final CheckDetailsCallback loadCallback);

    void loadCities(long countryId, CityListCallback listCallback);

    void deleteCard(long cardId, final DeleteCardCallback callback);

    void loadDriverInfo(long driverId, ResultFlagsCallback callback);

    void setDefaultCard(long cardId, final DismissCallback callback);

    /**
     * Hands the session an Android Context. The factory already passes one to the implementation's
     * constructor, so this call supplies a context after the object exists.
     */
    void attach(Context context);

    void saveProfile(UserProfile profile);

    /**
     * Takes a force flag and reports through a CountriesOrganizationsCallback, so switching profiles goes through
     * the login result path.
     */
    void switchProfile(UserProfile profile, boolean force, CountriesOrganizationsCallback callback);

    void selectCity(City city, OrganizationsCallback callback);

    void addDriverLicense(DriverLicense driverLicense, final ConfirmCallback commitCallback);

    void submitPassport(Passport passport, final ReportCallback commitCallback);

    void saveResultPayload(PhotoResponse payload, String value);

    void updatePerson(PaymentRequest person, NavigationCallback callback);

    void loadCreditCards(CreditCardCallback callback);

    void loadPerson(TaskCallback callback);

    void loadCountries(CountryListCallback countryListCallback);

    void loadOrganizations(OrganizationsUpdateCallback callback);

    /**
     * Its callback comes from est.auth.Inner.api.callback, not from the est.auth.callbacks package
     * that most methods here use.
     */
    void loadNearestCity(est.auth.Inner.api.callback.LifecycleCallback callback);

    /**
     * Registers the driver in an organization with the invite requestDriverInvite gave.
     */
    void applyInvite(long inviteId, LoadCallback callback);

    /**
     * Reports through DriverInviteCallback. In AuthAPI, inviteDriver is the endpoint typed with
     * DriverInviteResponse.
     */
    void requestDriverInvite(long organizationId, DriverInviteCallback callback);

    void loadTaxiServices(est.auth.Inner.api.callback.TaxiListCallback callback);

    void getPhoneByDeviceId(CountryPairCallback callback);

    /**
     * The five car reference loaders share one shape: a list-specific callback first, then the
     * loadNew flag.
     */
    void loadCarBrands(CarBrandListCallback loadCallback, boolean loadNew);

    void loadCarColors(CarColorListCallback loadCallback, boolean loadNew);

    void loadCarModelLines(CarModelLineListCallback loadCallback, boolean loadNew);

    void loadCarModels(CarModelListCallback loadCallback, boolean loadNew);

    void loadCarRegnumMasks(CarRegnumMaskListCallback loadCallback, boolean loadNew);

    /**
     * The car's brand, model line, model, colour and plate mask, looked up by the request's ids.
     */
    void loadCarInfo(CarRequest request, CarInfoCallback callback);

    /**
     * Takes est.auth.Inner.api.result.TimestampCallback, the same type as setDriverPassword, so
     * one handler type covers both device-password calls.
     */
    void setPasswordByDeviceId(est.auth.Inner.api.result.TimestampCallback callback);

    void logout(boolean othersAsWell, final LogoutCallback callback);

    void refreshToken(StatusCallback callback);

    /**
     * The StatusCallback here is est.auth.Inner.api.callback.StatusCallback, while refreshToken
     * takes the imported est.auth.callbacks.StatusCallback. A handler for one does not compile
     * where the other is expected.
     */
    void sendAuthRequest(AuthRequest request, est.auth.Inner.api.callback.StatusCallback callback);

    void confirmByCall(ConfirmByCallRequest request, ErrorStringCallback callback);

    /**
     * Takes a ChangePasswordRequest, the same body type that AuthAPI.login posts, and ends in a
     * CountriesOrganizationsCallback, like switchProfile.
     */
    void login(ChangePasswordRequest request, CountriesOrganizationsCallback callback);

    void addPhone(AddPhoneRequest request, EmptyCallback addPhoneCallback);

    void confirmPhone(ConfirmPhoneRequest request, SearchCallback callback);

    void recoverPasswordBySms(RegistrationRequest request, RetryCallback callback);

    /**
     * Takes a LoginRequest, matching the body of AuthAPI.registerUser, and reports through the
     * inner-package NotifyCallback.
     */
    void register(LoginRequest registrationRequest, final est.auth.Inner.api.callback.NotifyCallback registrationCallback);

    void requestSms(SendSmsRequest request, SubmitCallback callback);

    void setDriverPassword(LocationRequest request, est.auth.Inner.api.result.TimestampCallback callback);

    /**
     * Names its target by a meta id and a path string and reports through
     * est.auth.Inner.api.callback.TextCallback. uploadImage below takes a File and the imported
     * est.auth.callbacks.TextCallback instead.
     */
    void uploadPhoto(PhotoType photoType, long metaId, String path, est.auth.Inner.api.callback.TextCallback callback);

    /**
     * carId is a boxed Long, so callers may pass null; driverId is a primitive and always carries
     * a number.
     */
    void uploadImage(PhotoType photoType, Long carId, long driverId, File file, TextCallback callback);

    /**
     * id is boxed as well and may be null. Progress is reported through ProgressCallback.
     */
    void uploadFile(Long id, File file, ProgressCallback callback);

    void registerPushToken(String token);

    void addEmail(String email, StartCallback callback);

    void useRefcode(String code, SelectCallback callback);

    void sendConfirmationMail(final String login, final RefreshCallback callback);

    void finishCardBinding(String code, final PollCallback callback);

    /**
     * The acronym parameter lines up with the application_acronym query of
     * AuthAPI.inviteDriverDefault.
     */
    void inviteDriverDefault(String acronym, ConnectCallback callback);

    void checkPasswordRecoveryCode(String phone, String code, final ActionCallback callback);

    void findPerson(String email, String phone, PersonFindCallback callback);

    /**
     * AuthAPI has separate SMS (phone) and e-mail recovery endpoints. This one method takes the
     * login string plus an is_phone flag.
     */
    void sendPasswordRecovery(final String login, final boolean is_phone, final CancelCallback callback);

    void bindCard(boolean postGet, StringCallback formCallback);

    /**
     * getProfileCount, getProfiles, saveProfiles and removeProfile all work with UserProfile
     * entries and answer without a callback.
     */
    int getProfileCount();

    String getDocumentUrl(boolean is_vendor);

    void setLogin(String login);

    void deleteEmail(String email, StopCallback callback);

    long getProfileId();

    /**
     * isPhoneConfirmed, isEmailConfirmed and isPhoneAdded each take the exact value to check and
     * return a boolean directly.
     */
    boolean isPhoneConfirmed(String phone);

    String getAccessToken();

    boolean isEmailConfirmed(String email);

    String getRefreshToken();

    void setApplicationAcronym(String acronym);

    City getCity();

    PaymentRequest getPersonInfo();

    void clearTokens();

    /**
     * Returns an ArrayList of CreditCard directly. loadCreditCards is the callback-based
     * counterpart.
     */
    ArrayList<CreditCard> getCreditCards();

    PhotoResponse getResultPayload();

    String getDeviceId();

    ArrayList<UserProfile> getProfiles();

    void refreshSession();

    UserProfile getProfile();

    boolean isLoggedIn();

    boolean isDriver();

    /** Whether the driver's profile in an organization of the session is active. */
    boolean isProfileActive();

    ArrayList<Organization> getOrganizations();

    /**
     * 0 without a session; 3 to 7 as the person's phones and e-mail are confirmed.
     */
    int getAuthStatus();

    void setStatusListener(ProgressValueCallback listener);

    void setProgressListener(SimpleCallback listener);

    String getEmail();

    String getFullName();

    /**
     * The person's default phone, formatted for its country when the flag is set.
     */
    String getPhoneNumber(boolean formatted);

    boolean isPhoneAdded(String phone);

    void saveProfiles();

    void removeProfile(UserProfile profile);

    /**
     * Stops the periodic reload of the person.
     */
    void cancelRefresh();

    /**
     * The tag of the current person's photo, null when the person has none.
     */
    String getCurrentPersonImageTag();

}
