package est.auth;

import android.content.Context;

import est.auth.Inner.model.UserProfile;
import est.auth.Media.ItemCallback;
import est.auth.Media.ListCallback;
import est.auth.Media.MediaLoadCallback;
import est.auth.Responses.City;
import est.auth.Responses.CreditCard;
import est.auth.Responses.DriverLicense;
import est.auth.Responses.Organization;
import est.auth.Responses.Passport;
import est.auth.Responses.PaymentRequest;
import est.auth.Responses.ResultPayload;
import est.auth.callbacks.AddPhoneCallback;
import est.auth.callbacks.AuthRequestCallback;
import est.auth.callbacks.AvatarUrlCallback;
import est.auth.callbacks.CarBrandCallback;
import est.auth.callbacks.CarBrandListCallback;
import est.auth.callbacks.CarColorListCallback;
import est.auth.callbacks.CarModelLineListCallback;
import est.auth.callbacks.CarModelListCallback;
import est.auth.callbacks.CarRegnumMaskListCallback;
import est.auth.callbacks.CardBindingCallback;
import est.auth.callbacks.CardCallback;
import est.auth.callbacks.CardDeleteCallback;
import est.auth.callbacks.CheckDetailsCallback;
import est.auth.callbacks.CityListCallback;
import est.auth.callbacks.CodeCheckCallback;
import est.auth.callbacks.CommitCallback;
import est.auth.callbacks.ConfirmPhoneCallback;
import est.auth.callbacks.ConfirmationMailCallback;
import est.auth.callbacks.CountryListCallback;
import est.auth.callbacks.CreditCardsCallback;
import est.auth.callbacks.DefaultCardCallback;
import est.auth.callbacks.DefaultInviteCallback;
import est.auth.callbacks.DriverInfoCallback;
import est.auth.callbacks.DriverInviteCallback;
import est.auth.callbacks.DriverLicenseCallback;
import est.auth.callbacks.DriverLicenseSubmitCallback;
import est.auth.callbacks.DriverPasswordCallback;
import est.auth.callbacks.DriverRegistrationCallback;
import est.auth.callbacks.EmailCallback;
import est.auth.callbacks.FileUploadCallback;
import est.auth.callbacks.FormCallback;
import est.auth.callbacks.ImageUploadCallback;
import est.auth.callbacks.LoginCallback;
import est.auth.callbacks.LogoutCallback;
import est.auth.callbacks.NearestCityCallback;
import est.auth.callbacks.OrganizationsCallback;
import est.auth.callbacks.PassportCallback;
import est.auth.callbacks.PasswordCallback;
import est.auth.callbacks.PasswordRecoveryCallback;
import est.auth.callbacks.PersonCallback;
import est.auth.callbacks.PersonFindCallback;
import est.auth.callbacks.PersonUpdateCallback;
import est.auth.callbacks.PhoneCallback;
import est.auth.callbacks.PhotoCallback;
import est.auth.callbacks.RefcodeCallback;
import est.auth.callbacks.RegistrationCallback;
import est.auth.callbacks.RequestConfirmationCallback;
import est.auth.callbacks.SelectCityCallback;
import est.auth.callbacks.SendRecoveryCallback;
import est.auth.callbacks.SmsRequestCallback;
import est.auth.callbacks.TaxiServicesCallback;
import est.auth.callbacks.TokenRefreshCallback;
import est.auth.requests.AddPhoneRequest;
import est.auth.requests.AuthRequest;
import est.auth.requests.ChangePasswordRequest;
import est.auth.requests.ConfirmByCallRequest;
import est.auth.requests.ConfirmPhoneRequest;
import est.auth.requests.LocationRequest;
import est.auth.requests.LoginRequest;
import est.auth.requests.RegistrationRequest;
import est.auth.requests.SendSmsRequest;

import java.io.File;
import java.util.ArrayList;

/**
 * Single entry point for authentication, profile, payment-card, driver and reference-data
 * operations. Methods taking a callback report their result through it; the remaining methods
 * return state directly.
 */
public interface AuthSession {

    /**
     * Returns its result directly rather than through a callback, unlike uploadPhoto, which takes
     * the same photo type and meta id.
     */
    ResultPayload loadPhoto(PhotoType photoType, long metaId);

    String getLogin();

    /**
     * The flag selects whether an old token should be refreshed before a token is returned.
     */
    String getTokenOrRefresh(boolean oldTokenRefresh);

    void loadMediaList(long metaId, ListCallback callback);

    void loadMedia(long metaId, MediaLoadCallback callback);

    void loadMediaItem(long id, ItemCallback callback);

    void loadAvatarUrl(long personId, AvatarUrlCallback callback);

    /**
     * The final modifiers on the parameters here and elsewhere in this interface have no effect on
     * implementers, who may declare their own.
     */
    void loadPassport(final long id, final PassportCallback loadCallback);

    void loadDriverLicense(long id, DriverLicenseCallback loadCallback);

    void loadCard(long metaId, CardCallback loadCallback);

    void loadCarBrand(long id, CarBrandCallback loadCallback);

    void loadCheckDetails(long paymentId, final CheckDetailsCallback loadCallback);

    void loadCities(long countryId, CityListCallback listCallback);

    void deleteCard(long cardId, final CardDeleteCallback callback);

    void loadDriverInfo(long driverId, DriverInfoCallback callback);

    void setDefaultCard(long cardId, final DefaultCardCallback callback);

    void attach(Context context);

    void saveProfile(UserProfile profile);

    /**
     * Takes a force flag and reports through a LoginCallback, so switching profiles goes through
     * the login result path.
     */
    void switchProfile(UserProfile profile, boolean force, LoginCallback callback);

    void selectCity(City city, SelectCityCallback callback);

    void addDriverLicense(DriverLicense driverLicense, final DriverLicenseSubmitCallback commitCallback);

    void submitPassport(Passport passport, final CommitCallback commitCallback);

    /**
     * Stores the payload together with a separate string value, and getResultPayload reads back
     * the stored payload.
     */
    void saveResultPayload(ResultPayload payload, String value);

    void updatePerson(PaymentRequest person, PersonUpdateCallback callback);

    void loadCreditCards(CreditCardsCallback callback);

    void loadPerson(PersonCallback callback);

    void loadCountries(CountryListCallback countryListCallback);

    void loadOrganizations(OrganizationsCallback callback);

    void loadNearestCity(NearestCityCallback callback);

    void registerDriver(DriverRegistrationCallback callback);

    void inviteDriver(DriverInviteCallback callback);

    void loadTaxiServices(TaxiServicesCallback callback);

    void getPhoneByDeviceId(PhoneCallback callback);

    /**
     * For each car reference list, the boolean selects whether to load new data. Because the
     * factory passes a cache setting into the session, this likely chooses between cached and
     * fresh lists.
     */
    void loadCarBrands(CarBrandListCallback loadCallback, boolean loadNew);

    void loadCarColors(CarColorListCallback loadCallback, boolean loadNew);

    void loadCarModelLines(CarModelLineListCallback loadCallback, boolean loadNew);

    void loadCarModels(CarModelListCallback loadCallback, boolean loadNew);

    void loadCarRegnumMasks(CarRegnumMaskListCallback loadCallback, boolean loadNew);

    void setPasswordByDeviceId(PasswordCallback callback);

    void logout(final LogoutCallback callback);

    void refreshToken(TokenRefreshCallback callback);

    void sendAuthRequest(AuthRequest request, AuthRequestCallback callback);

    void confirmByCall(ConfirmByCallRequest request, RequestConfirmationCallback callback);

    /**
     * Takes a ChangePasswordRequest; the API maps this same type to the login endpoint, so the
     * name does not describe its use here.
     */
    void login(ChangePasswordRequest request, LoginCallback callback);

    void addPhone(AddPhoneRequest request, AddPhoneCallback addPhoneCallback);

    void confirmPhone(ConfirmPhoneRequest request, ConfirmPhoneCallback callback);

    /**
     * Takes a RegistrationRequest, which the API posts to the SMS password recovery endpoint.
     */
    void recoverPasswordBySms(RegistrationRequest request, PasswordRecoveryCallback callback);

    /**
     * Takes a LoginRequest, which the API posts to the registration endpoint.
     */
    void register(LoginRequest registrationRequest, final RegistrationCallback registrationCallback);

    void requestSms(SendSmsRequest request, SmsRequestCallback callback);

    /**
     * Takes a LocationRequest, which the API sends to the driver profile endpoint that sets the
     * password by device id and IMEI.
     */
    void setDriverPassword(LocationRequest request, DriverPasswordCallback callback);

    void uploadPhoto(PhotoType photoType, long metaId, String path, PhotoCallback callback);

    /**
     * The car id is a nullable Long, while the driver id is always required.
     */
    void uploadImage(PhotoType photoType, Long carId, long driverId, File file, ImageUploadCallback callback);

    void uploadFile(Long id, File file, FileUploadCallback callback);

    void registerPushToken(String token);

    void addEmail(String email, EmailCallback callback);

    void useRefcode(String code, RefcodeCallback callback);

    void sendConfirmationMail(final String login, final ConfirmationMailCallback callback);

    void finishCardBinding(String code, final CardBindingCallback callback);

    void inviteDriverDefault(String acronym, DefaultInviteCallback callback);

    void checkPasswordRecoveryCode(String phone, String code, final CodeCheckCallback callback);

    void findPerson(String email, String phone, PersonFindCallback callback);

    /**
     * The flag chooses between recovery by phone SMS and recovery by email.
     */
    void sendPasswordRecovery(final String login, final boolean is_phone, final SendRecoveryCallback callback);

    void bindCard(boolean postGet, FormCallback formCallback);

    int getProfileCount();

    String getDocumentUrl(boolean is_vendor);

    void logoutAll(final LogoutCallback callback);

    void setLogin(String login);

    void deleteEmail(String email, EmailCallback callback);

    long getProfileId();

    boolean isPhoneConfirmed(String phone);

    String getAccessToken();

    boolean isEmailConfirmed(String email);

    String getRefreshToken();

    void setApplicationAcronym(String acronym);

    City getCity();

    PaymentRequest getPersonInfo();

    /**
     * Clears only the stored tokens; logout and logoutAll report through a callback.
     */
    void clearTokens();

    ArrayList<CreditCard> getCreditCards();

    ResultPayload getResultPayload();

    String getDeviceId();

    ArrayList<UserProfile> getProfiles();

    void refreshSession();

    UserProfile getProfile();

    boolean isLoggedIn();

    boolean isDriver();

    ArrayList<Organization> getOrganizations();

}
