/*
 * Wraps the remote calls for sign-in, drivers, cards, car lists, places and media in methods that
 * each enqueue one Retrofit call and turn its outcome into the matching app callback. The
 * constructor picks three server addresses from the environment, then builds one OkHttp client and
 * one Retrofit instance that every call shares, with results delivered on the main thread. An
 * interceptor adds the stored access token to requests marked for it. When such a request comes
 * back 401, an authenticator refreshes the token once through the same API and writes the new
 * tokens to the session host. parseError turns error bodies into APIError, and transport failures
 * become an APIError that carries a fixed connection-error message.
 */
package est.auth.Inner.cache;

import android.content.Context;
import android.util.Log;

import est.auth.Inner.AuthAPI;
import est.auth.Inner.api.callback.DriverInfoCallback;
import est.auth.Inner.api.result.TimestampCallback;
import est.auth.Inner.response.DriverInfoResponse;
import est.auth.Inner.response.DriverInviteResponse;
import est.auth.Inner.response.ItemPayloadResponse;
import est.auth.Inner.response.ResultPayloadResponse;
import est.auth.Inner.response.DataPayloadResponse;
import est.auth.Inner.response.TokensResponse;
import est.auth.Inner.model.APIError;
import est.auth.Inner.model.DriverInfo;
import est.auth.Inner.model.PersonIdHolder;
import est.auth.Inner.model.PersonResponse;
import est.auth.Inner.model.PhoneWithCountry;
import est.auth.Inner.model.Tokens;
import est.auth.Media.Author;
import est.auth.Media.DataResponse;
import est.auth.Media.GroupResponse;
import est.auth.Media.Post;
import est.auth.Media.PostListResponse;
import est.auth.Media.Publication;
import est.auth.Media.PublicationResponse;
import est.auth.PhotoType;
import est.auth.Responses.CarBrand;
import est.auth.Responses.CarColor;
import est.auth.Responses.CarModel;
import est.auth.Responses.CarModelLine;
import est.auth.Responses.CarRegnumMask;
import est.auth.Responses.Check.CheckDetails;
import est.auth.Responses.City;
import est.auth.Responses.Country;
import est.auth.Responses.CreditCard;
import est.auth.Responses.DriverInvite;
import est.auth.Responses.Organization;
import est.auth.Responses.PersonFind;
import est.auth.requests.AddPhoneRequest;
import est.auth.requests.ConfirmPhoneRequest;
import est.auth.requests.SendSmsRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.Authenticator;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.Route;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The constructor is package-private, so instances are created only from within this package. api
 * is protected, so a subclass can issue calls through the same client and authenticator.
 */
public class RetrofitRequester {
    /**
     * The Retrofit proxy over AuthAPI, built in init. Every public method below issues its call
     * through it, and TokenAuthenticator uses it for the blocking token refresh.
     */
    protected AuthAPI api;
    /**
     * A Gson converter taken from the same Retrofit instance in init. parseError uses it to read a
     * non-2xx error body as an APIError.
     */
    private Converter<ResponseBody, APIError> errorConverter;
    /**
     * The Retrofit base address. TokenAuthenticator also builds the login and find paths from it
     * at request time, so it has to keep the value that applyEnvironment set.
     */
    private String baseUrl = "";
    /**
     * The root for the country, city and nearest-city requests, which pass full addresses built on
     * it instead of relying on baseUrl.
     */
    private String apiUrl = "";
    /**
     * The root for the car brand, model, model-line, regnum-mask and colour requests.
     */
    private String carsUrl = "";
    /**
     * Only picks between the two wordings of the status 42 and 46 messages in useRefcode.
     */
    boolean isClient = true;
    private est.auth.Environment environment;
    private boolean debugLog = false;
    /**
     * This field is static, so every instance shares it. Each constructor overwrites it before
     * init reads it in createHttpClient. The most recently constructed requester sets the level
     * for clients built after it, while clients already built keep their own interceptor.
     */
    private static HttpLoggingInterceptor.Level logLevel;
    /**
     * The message of the APIError that callbacks receive when a call fails at the transport level
     * rather than with an HTTP response.
     */
    private String networkErrorMessage = "Ошибка соединения";
    private String logTag = "RetrofitRequester";
    /**
     * Supplies the size string that is sent with the avatar and car image address requests.
     */
    private est.auth.Inner.location.ImageSizeResolver storage;
    /**
     * Holds the access and refresh tokens. AuthInterceptor reads it on every request, and
     * TokenAuthenticator replaces or clears what it holds.
     */
    private SessionHost tokenStorage;
    /**
     * Every server address, the media address included, passes through its localUrl before use.
     */
    private est.driver.utils.DriverProperties properties;

    /**
     * Every field that init depends on is assigned first. applyEnvironment reads environment and
     * properties, and createHttpClient reads logLevel and environment, so init has to stay the
     * last step. With debugLog true the logging interceptor records full request and response
     * bodies; otherwise it records nothing.
     */
    RetrofitRequester(Context context, boolean isClient, est.auth.Environment environment, boolean debugLog, SessionHost tokenStorage) {
        this.tokenStorage = tokenStorage;
        this.isClient = isClient;
        this.environment = environment;
        this.debugLog = debugLog;
        logLevel = debugLog ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE;
        storage = new est.auth.Inner.location.ImageSizeResolver(context);
        properties = est.driver.utils.DriverProperties.getInstance(context);
        init();
    }

    /**
     * The order matters. The addresses must be resolved before Retrofit receives baseUrl, and
     * Retrofit rejects a base address whose path does not end with a slash. Whatever localUrl
     * returns for baseUrl must therefore still end with one, or construction throws.
     */
    private void init() {
        applyEnvironment();
        OkHttpClient httpClient = createHttpClient();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient)
                // callbacks touch views: on the main thread, as Retrofit gives them on a device
                .callbackExecutor(new android.os.Handler(android.os.Looper.getMainLooper())::post)
                .build();
        // An empty annotation array is enough here because the Gson converter factory ignores
        // annotations. The same converter instance is reused for every error body.
        errorConverter = retrofit.responseBodyConverter(APIError.class, new Annotation[0]);
        api = retrofit.create(AuthAPI.class);
    }

    /**
     * Each environment case sets all three addresses together. A null environment makes the switch
     * throw a NullPointerException, which aborts construction.
     */
    private void applyEnvironment() {
        switch (environment) {
            case TEST:
                baseUrl = "https://192.168.8.30:8443/api/";
                apiUrl = "http://192.168.8.30:8200";
                carsUrl = "https://192.168.8.30:8244";
                break;
            case DEV:
                baseUrl = "https://192.168.8.14:8443/api/";
                apiUrl = "http://192.168.8.14:8300";
                carsUrl = "https://192.168.8.14:8244";
                break;
            case PROD:
                baseUrl = "https://auth.provider.example:8443/api/";
                apiUrl = "http://api.provider.example:8200";
                carsUrl = "https://api.provider.example:8244";
                break;
        }
        // The stored addresses are whatever localUrl returns for the defaults chosen above. Every
        // later request address is built from these results.
        baseUrl = properties.localUrl(baseUrl);
        apiUrl = properties.localUrl(apiUrl);
        carsUrl = properties.localUrl(carsUrl);
    }

    /**
     * Failures split three ways. A 2xx response delivers the invite payload, and HTTP 409 alone
     * goes to onError. Every other HTTP error, as well as a transport failure, goes to
     * onInviteError.
     */
    public void inviteDriver(est.auth.requests.ProfileUpdate requestModel, final est.auth.Inner.api.callback.DriverInviteCallback callback) {
        api.inviteDriver(requestModel).enqueue(new Callback<DriverInviteResponse>() {
            @Override
            public void onResponse(Call<DriverInviteResponse> call, Response<DriverInviteResponse> response) {
                if (response.isSuccessful()) {
                    DriverInvite invite = response.body().getPayload();
                    callback.onInviteReceived(invite);
                    return;
                }
                if (response.code() == 409) {
                    callback.onError(parseError(response));
                    return;
                }
                callback.onInviteError(parseError(response));
            }

            @Override
            public void onFailure(Call<DriverInviteResponse> call, Throwable t) {
                if (debugLog) {
                    logDebug("inviteDriverBase onFailure");
                }
                callback.onInviteError(new APIError(networkErrorMessage));
            }
        });
    }

    /**
     * On a non-2xx response, only an error body with status 37 goes to onError. Any other status,
     * and any transport failure, goes to onFinalError. For example, an HTTP 400 whose body carries
     * status 12 ends in onFinalError.
     */
    public void inviteDriverDefault(String taxiDriverId, final est.auth.Inner.api.callback.ActionErrorCallback callback) {
        this.api.inviteDriverDefault(taxiDriverId).enqueue(new Callback<est.auth.Inner.response.BaseResponse>() {

            @Override
            public void onResponse(Call<est.auth.Inner.response.BaseResponse> call, Response<est.auth.Inner.response.BaseResponse> response) {
                if (response.isSuccessful()) {
                    callback.onSuccess();
                    return;
                }
                APIError error = parseError(response);
                if (error.getStatus() == 37) {
                    callback.onError(error);
                } else {
                    callback.onFinalError(error);
                }
            }

            @Override
            public void onFailure(Call<est.auth.Inner.response.BaseResponse> call, Throwable t) {
                if (debugLog) {
                    logDebug("inviteDriverDefault onFailure");
                }
                callback.onFinalError(new APIError(networkErrorMessage));
            }
        });
    }

    /**
     * Success only signals completion and the response body is never read. HTTP errors and
     * transport failures both reach onError and can be told apart only through the APIError.
     */
    public void registerDriver(est.auth.requests.RequestBody2 requestModel, final est.auth.Inner.api.callback.StatusCallback callback) {
        this.api.registerDriver(requestModel).enqueue(new Callback<est.auth.Inner.response.BaseResponse>() {

            @Override
            public void onResponse(Call<est.auth.Inner.response.BaseResponse> call, Response<est.auth.Inner.response.BaseResponse> response) {
                if (response.isSuccessful()) {
                    callback.onSuccess();
                } else {
                    callback.onError(parseError(response));
                }
            }

            @Override
            public void onFailure(Call<est.auth.Inner.response.BaseResponse> call, Throwable t) {
                if (debugLog) {
                    logDebug("registerDriverBase onFailure");
                }
                callback.onError(new APIError(networkErrorMessage));
            }
        });
    }

    /**
     * A 2xx response hands the body's payload straight to onDriverInfoReceived. Non-2xx responses
     * go through parseError, and transport failures carry the fixed connection message.
     */
    public void getDriverInfo(long personId, final DriverInfoCallback callback) {
        this.api.getDriverInfo(personId).enqueue(new Callback<DriverInfoResponse>() {
            @Override
            public void onResponse(Call<DriverInfoResponse> call, Response<DriverInfoResponse> response) {
                if (response.isSuccessful()) {
                    DriverInfo driver = response.body().getPayload();
                    callback.onDriverInfoReceived(driver);
                } else {
                    callback.onError(parseError(response));
                }
            }

            @Override
            public void onFailure(Call<DriverInfoResponse> call, Throwable t) {
                if (debugLog) {
                    logDebug("getDriverInfoBase onFailure");
                }
                callback.onError(new APIError(networkErrorMessage));
            }
        });
    }

    /**
     * Sends the whole DriverInfo for the given person id. Success ends in onLoaded without reading
     * the response body.
     */
    public void updateDriverInfo(long personId, DriverInfo driverInfo, final est.auth.Inner.api.callback.LoadCallback callback) {
        api.updateDriverInfo(personId, driverInfo).enqueue(new Callback<est.auth.Inner.response.BaseResponse>() {

            @Override
            public void onResponse(Call<est.auth.Inner.response.BaseResponse> call, Response<est.auth.Inner.response.BaseResponse> response) {
                if (response.isSuccessful()) {
                    callback.onLoaded();
                } else {
                    callback.onError(parseError(response));
                }
            }

            @Override
            public void onFailure(Call<est.auth.Inner.response.BaseResponse> call, Throwable t) {
                if (debugLog) {
                    logDebug("updateDriverInfoBase onFailure");
                }
                callback.onError(new APIError(networkErrorMessage));
            }
        });
    }

    /**
     * Passes the criterion, value and order arguments through unchanged. A 2xx response delivers
     * the body's list as it arrives, with no filtering or sorting here.
     */
    public void getOrganizations(String criterion, long value, String order, final est.auth.Inner.api.callback.OrganizationsCallback callback) {
        api.getOrganizations(criterion, value, order).enqueue(new Callback<est.auth.Inner.response.OrganizationsResponse>() {
            @Override
            public void onResponse(Call<est.auth.Inner.response.OrganizationsResponse> call, Response<est.auth.Inner.response.OrganizationsResponse> response) {
                if (response.isSuccessful()) {
                    ArrayList<Organization> items = response.body().getPayload();
                    callback.onOrganizationsReceived(items);
                } else {
                    callback.onError(parseError(response));
                }
            }

            @Override
            public void onFailure(Call<est.auth.Inner.response.OrganizationsResponse> call, Throwable t) {
                if (debugLog) {
                    logDebug("getOrganizationsBase onFailure");
                }
                callback.onError(new APIError(networkErrorMessage));
            }
        });
    }

    /**
     * A 401 on login is never retried by TokenAuthenticator, because its path is excluded there,
     * so the error reaches onTokensError directly. The tokens received are only handed to the
     * callback. AuthInterceptor sees them only once something stores them in tokenStorage.
     */
    public void login(est.auth.requests.ChangePasswordRequest requestModel, final est.auth.Inner.api.callback.TokensCallback callback) {
        api.login(requestModel).enqueue(new Callback<TokensResponse>() {

            @Override
            public void onResponse(Call<TokensResponse> call, Response<TokensResponse> response) {
                if (response.isSuccessful()) {
                    Tokens tokens = response.body().getPayload();
                    callback.onTokensReceived(tokens);
                } else {
                    callback.onTokensError(parseError(response));
                }
            }

            @Override
            public void onFailure(Call<TokensResponse> call, Throwable t) {
                if (debugLog) {
                    logDebug("loginBase onFailure");
                }
                callback.onTokensError(new APIError(networkErrorMessage));
            }
        });
    }

    /**
     * The request body is built from the device id and IMEI. A 2xx response with a body still
     * fails when the body's own status is non-zero. Otherwise, HTTP 404 is the only case that goes
     * to onError, and every other failure goes to onFinalError.
     */
    public void getPhoneByDeviceId(String deviceId, String deviceImei, final est.auth.Inner.api.callback.LongValueCallback callback) {
        est.auth.requests.DriverPhoneRequest requestModel = new est.auth.requests.DriverPhoneRequest();
        requestModel.setDeviceId(deviceId);
        requestModel.setImei(deviceImei);
        api.getPhoneByDeviceId(requestModel).enqueue(new Callback<ResultPayloadResponse>() {

            @Override
            public void onResponse(Call<ResultPayloadResponse> call, Response<ResultPayloadResponse> response) {
                // A 2xx response without a body skips this branch. Unless its code is 404, it ends
                // in onFinalError through parseError.
                if (response.isSuccessful() && response.body() != null) {
                    ResultPayloadResponse resultResponse = response.body();
                    if (resultResponse.getStatus() != 0) {
                        // The error is built from the body's own status and message plus the HTTP
                        // code, because parseError reads only error bodies. For example, a 200
                        // response with status 5 yields an APIError with status 5 and HTTP code
                        // 200.
                        APIError error = new APIError();
                        error.setStatus(resultResponse.getStatus());
                        error.setMessage(resultResponse.getMessage());
                        error.setHttpCode(response.code());
                        callback.onFinalError(error);
                    } else {
                        PhoneWithCountry resp = response.body().getPayload();
                        // The payload's phone number and country id are passed as the callback's
                        // two values.
                        callback.onLongValueReceived(resp.getPhoneNumber(), resp.getCountryId());
                    }
                } else if (response.code() == 404) {
                    callback.onError(parseError(response));
                } else {
                    callback.onFinalError(parseError(response));
                }
            }

            @Override
            public void onFailure(Call<ResultPayloadResponse> call, Throwable t) {
                if (debugLog) {
                    logDebug("getPhoneByDeviceIdClientBase onFailure");
                }
                callback.onFinalError(new APIError(networkErrorMessage));
            }
        });
    }

    /**
     * Only the person id from the payload is delivered, through onTimestamp. A 2xx response with
     * no body is treated like an HTTP error and goes through parseError.
     */
    public void setPasswordByDeviceIdAndImei(est.auth.requests.LocationRequest requestModel, final TimestampCallback callback) {
        api.setPasswordByDeviceIdAndImei(requestModel).enqueue(new Callback<ItemPayloadResponse>() {

            @Override
            public void onResponse(Call<ItemPayloadResponse> call, Response<ItemPayloadResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    PersonIdHolder resp = response.body().getPayload();
                    callback.onTimestamp(resp.getPersonId());
                } else {
                    callback.onFailure(parseError(response));
                }
            }

            @Override
            public void onFailure(Call<ItemPayloadResponse> call, Throwable t) {
                if (debugLog) {
                    logDebug("setPasswordByDeviceId onFailure");
                }
                callback.onFailure(new APIError(networkErrorMessage));
            }
        });
    }

    /**
     * A single callback object serves both endpoints, so both report success and failure in
     * exactly the same way.
     */
    public void logout(boolean othersAsWell, est.auth.requests.ProfileRequest requestModel, final est.auth.Inner.api.callback.VoidActionCallback callback) {
        Callback<est.auth.Inner.response.BaseResponse> retrofitCallback = new Callback<est.auth.Inner.response.BaseResponse>() {

            @Override
            public void onResponse(Call<est.auth.Inner.response.BaseResponse> call, Response<est.auth.Inner.response.BaseResponse> response) {
                if (response.isSuccessful()) {
                    callback.onSuccess();
                } else {
                    callback.onError(parseError(response));
                }
            }

            @Override
            public void onFailure(Call<est.auth.Inner.response.BaseResponse> call, Throwable t) {
                if (debugLog) {
                    logDebug("logoutBase onFailure");
                }
                callback.onError(new APIError(networkErrorMessage));
            }
        };
        // othersAsWell selects the logoutAll endpoint instead of logout. The same request model is
        // sent unchanged to either one.
        if (othersAsWell)
            api.logoutAll(requestModel).enqueue(retrofitCallback);
        else
            api.logout(requestModel).enqueue(retrofitCallback);
    }

    /**
     * On a non-2xx response, status 60 in the error body is the one case reported through onError.
     * Every other status and every transport failure go to onFinalError.
     */
    public void sendPasswordRecoveryMail(String email, final est.auth.Inner.api.callback.ActionResultCallback callback) {
        this.api.sendPasswordRecoveryMail(email).enqueue(new Callback<est.auth.Inner.response.BaseResponse>() {

            @Override
            public void onResponse(Call<est.auth.Inner.response.BaseResponse> call, Response<est.auth.Inner.response.BaseResponse> response) {
                if (response.isSuccessful()) {
                    callback.onSuccess();
                } else {
                    APIError error = parseError(response);
                    if (error.getStatus() == 60) {
                        callback.onError(error);
                    } else {
                        callback.onFinalError(error);
                    }
                }
            }

            @Override
            public void onFailure(Call<est.auth.Inner.response.BaseResponse> call, Throwable t) {
                if (debugLog) {
                    logDebug("sendPasswordRecoveryMailBase onFailure");
                }
                callback.onFinalError(new APIError(networkErrorMessage));
            }
        });
    }

    /**
     * Uses the same status 60 split as sendPasswordRecoveryMail, but for a phone number instead of
     * an email address.
     */
    public void sendPasswordRecoverySms(String phone, final est.auth.Inner.api.callback.ActionResultCallback callback) {
        api.sendPasswordRecoverySMS(phone).enqueue(new Callback<est.auth.Inner.response.BaseResponse>() {

            @Override
            public void onResponse(Call<est.auth.Inner.response.BaseResponse> call, Response<est.auth.Inner.response.BaseResponse> response) {
                if (response.isSuccessful()) {
                    callback.onSuccess();
                } else {
                    APIError error = parseError(response);
                    if (error.getStatus() == 60) {
                        callback.onError(error);
                    } else {
                        callback.onFinalError(error);
                    }
                }
            }

            @Override
            public void onFailure(Call<est.auth.Inner.response.BaseResponse> call, Throwable t) {
                if (debugLog) {
                    logDebug("sendPasswordRecoveryMailBase onFailure");
                }
                callback.onFinalError(new APIError(networkErrorMessage));
            }
        });
    }

    /**
     * Completion is reported through onConfirmed. The body of a 2xx response is not read.
     */
    public void recoverPasswordBySms(est.auth.requests.RegistrationRequest requestModel, final est.auth.Inner.api.callback.ConfirmCallback callback) {
        api.recoverPasswordBySMS(requestModel).enqueue(new Callback<est.auth.Inner.response.BaseResponse>() {

            @Override
            public void onResponse(Call<est.auth.Inner.response.BaseResponse> call, Response<est.auth.Inner.response.BaseResponse> response) {
                if (response.isSuccessful()) {
                    callback.onConfirmed();
                } else {
                    callback.onError(parseError(response));
                }
            }

            @Override
            public void onFailure(Call<est.auth.Inner.response.BaseResponse> call, Throwable t) {
                if (debugLog) {
                    logDebug("recoverPasswordBySMSBase onFailure");
                }
                callback.onError(new APIError(networkErrorMessage));
            }
        });
    }

    /**
     * Sends the phone and the entered key together. A 2xx response ends in onDismissed, and
     * everything else, network failures included, ends in onError.
     */
    public void recoverPasswordCheckCode(String phone, String authKey, final est.auth.Inner.api.callback.DismissCallback callback) {
        api.recoverPasswordCheckCode(phone, authKey).enqueue(new Callback<est.auth.Inner.response.BaseResponse>() {
            @Override
            public void onResponse(Call<est.auth.Inner.response.BaseResponse> call, Response<est.auth.Inner.response.BaseResponse> response) {
                if (response.isSuccessful()) {
                    callback.onDismissed();
                } else {
                    callback.onError(parseError(response));
                }
            }

            @Override
            public void onFailure(Call<est.auth.Inner.response.BaseResponse> call, Throwable t) {
                if (debugLog) {
                    logDebug("recoverPasswordCheckCodeBase onFailure");
                }
                callback.onError(new APIError(networkErrorMessage));
            }
        });
    }

    /**
     * Any 2xx response counts as sent, and no field of the body is checked.
     */
    public void sendConfirmationMail(String email, final est.auth.Inner.api.callback.StatusCallback callback) {
        api.sendConfirmationMail(email).enqueue(new Callback<est.auth.Inner.response.BaseResponse>() {

            @Override
            public void onResponse(Call<est.auth.Inner.response.BaseResponse> call, Response<est.auth.Inner.response.BaseResponse> response) {
                if (response.isSuccessful()) {
                    callback.onSuccess();
                } else {
                    callback.onError(parseError(response));
                }
            }

            @Override
            public void onFailure(Call<est.auth.Inner.response.BaseResponse> call, Throwable t) {
                if (debugLog) {
                    logDebug("sendConfirmationMailBase onFailure");
                }
                callback.onError(new APIError(networkErrorMessage));
            }
        });
    }

    /**
     * Unlike in login, the tokens sit one level deeper, inside the payload's tokens object. As
     * with login, they are passed to the callback without being stored.
     */
    public void registerUser(est.auth.requests.LoginRequest requestModel, final est.auth.Inner.api.callback.TokensCallback callback) {
        api.registerUser(requestModel).enqueue(new Callback<DataPayloadResponse>() {

            @Override
            public void onResponse(Call<DataPayloadResponse> call, Response<DataPayloadResponse> response) {
                if (response.isSuccessful()) {
                    Tokens result = response.body().getPayload().getTokens();
                    callback.onTokensReceived(result);
                } else {
                    callback.onTokensError(parseError(response));
                }
            }

            @Override
            public void onFailure(Call<DataPayloadResponse> call, Throwable t) {
                if (debugLog) {
                    logDebug("registerUserBase onFailure");
                }
                callback.onTokensError(new APIError(networkErrorMessage));
            }
        });
    }

    /**
     * Every outcome is reported as onSuccess or as onError with a fixed message, never with
     * parseError's result, so callers receive no HTTP code or server status. ignoreStatus turns
     * any 2xx response with a body into success whatever its status. Without it, status 0
     * succeeds, and statuses 41, 42, 43, 44 and 46 each get their own message.
     */
    public void useRefcode(est.auth.requests.SignOutRequest requestModel, final boolean ignoreStatus, final est.auth.Inner.api.callback.RefreshCallback callback) {
        api.useRefcode(requestModel).enqueue(new Callback<est.auth.Inner.response.BaseResponse>() {

            @Override
            public void onResponse(Call<est.auth.Inner.response.BaseResponse> call, Response<est.auth.Inner.response.BaseResponse> response) {
                if (response.isSuccessful()) {
                    est.auth.Inner.response.BaseResponse resp = response.body();
                    // A 2xx response without a body counts as a failure to apply the code.
                    if (resp == null) {
                        callback.onError(new APIError("Не удалось применить промокод"));
                    } else if (resp.getStatus() == 0 || ignoreStatus) {
                        callback.onSuccess();
                    } else if (resp.getStatus() == 41) {
                        callback.onError(new APIError("Ошибка. Не указан номер телефона персоны"));
                    } else if (resp.getStatus() == 42) {
                        callback.onError(new APIError("Ошибка. Вы уже являетесь " + (isClient ? "клиентом данной службы такси" : "водителем данной организации")));
                    } else if (resp.getStatus() == 43) {
                        callback.onError(new APIError("Ошибка. Вы ввели водительский промокод"));
                    } else if (resp.getStatus() == 44) {
                        callback.onError(new APIError("Ошибка. Вы уже использовали данный промокод"));
                    } else if (resp.getStatus() == 46) {
                        callback.onError(new APIError("Ошибка. Вы уже приглашены в данную " + (isClient ? "службу такси" : "организацию")));
                    } else {
                        callback.onError(new APIError("Не удалось применить промокод"));
                    }
                } else {
                    // On a non-2xx response, status 45 read from the error body is the only status
                    // with its own message. Every other status gets the generic one.
                    if (parseError(response).getStatus() == 45) {
                        callback.onError(new APIError("Промокод недействителен"));
                    } else {
                        callback.onError(new APIError("Ошибка. Не удалось применить промокод"));
                    }
                }
            }

            @Override
            public void onFailure(Call<est.auth.Inner.response.BaseResponse> call, Throwable t) {
                // Transport failures are not logged here, even with debugLog on. They use a
                // message of their own instead of networkErrorMessage.
                callback.onError(new APIError("Ошибка применение промокода"));
            }
        });
    }

    /**
     * The request body is sent as given. A 2xx response ends in onSuccess without reading the
     * body, and any other result goes to onError.
     */
    public void addPhone(AddPhoneRequest body, final est.auth.Inner.api.callback.ProgressCallback callback) {
        api.addPhone(body).enqueue(new Callback<est.auth.Inner.response.BaseResponse>() {
            @Override
            public void onResponse(Call<est.auth.Inner.response.BaseResponse> call, Response<est.auth.Inner.response.BaseResponse> response) {
                if (response.isSuccessful()) {
                    callback.onSuccess();
                } else {
                    callback.onError(parseError(response));
                }
            }

            @Override
            public void onFailure(Call<est.auth.Inner.response.BaseResponse> call, Throwable t) {
                if (debugLog) {
                    logDebug("addPhoneBase onFailure");
                }
                callback.onError(new APIError(networkErrorMessage));
            }
        });
    }

    /**
     * Adds the email address to the profile. A 2xx response counts as success and the body is not
     * inspected.
     */
    public void addEmail(String email, final est.auth.Inner.api.callback.StatusCallback callback) {
        api.addEmail(email).enqueue(new Callback<est.auth.Inner.response.BaseResponse>() {
            @Override
            public void onResponse(Call<est.auth.Inner.response.BaseResponse> call, Response<est.auth.Inner.response.BaseResponse> response) {
                if (response.isSuccessful()) {
                    callback.onSuccess();
                } else {
                    callback.onError(parseError(response));
                }
            }

            @Override
            public void onFailure(Call<est.auth.Inner.response.BaseResponse> call, Throwable t) {
                if (debugLog) {
                    logDebug("addEmailBase onFailure");
                }
                callback.onError(new APIError(networkErrorMessage));
            }
        });
    }

    /**
     * Mirrors addEmail for removal, with the same success and error routing.
     */
    public void deleteEmail(String email, final est.auth.Inner.api.callback.StatusCallback callback) {
        api.deleteEmail(email).enqueue(new Callback<est.auth.Inner.response.BaseResponse>() {
            @Override
            public void onResponse(Call<est.auth.Inner.response.BaseResponse> call, Response<est.auth.Inner.response.BaseResponse> response) {
                if (response.isSuccessful()) {
                    callback.onSuccess();
                } else {
                    callback.onError(parseError(response));
                }
            }

            @Override
            public void onFailure(Call<est.auth.Inner.response.BaseResponse> call, Throwable t) {
                if (debugLog) {
                    logDebug("deleteEmailBase onFailure");
                }
                callback.onError(new APIError(networkErrorMessage));
            }
        });
    }

    /**
     * On a non-2xx response, status 48 in the error body goes to onError. Every other status and
     * any transport failure go to onFinalError.
     */
    public void requestSms(SendSmsRequest body, final est.auth.Inner.api.callback.SimpleResultCallback callback) {
        api.requestSMS(body).enqueue(new Callback<est.auth.Inner.response.BaseResponse>() {

            @Override
            public void onResponse(Call<est.auth.Inner.response.BaseResponse> call, Response<est.auth.Inner.response.BaseResponse> response) {
                if (response.isSuccessful()) {
                    callback.onSuccess();
                } else {
                    APIError error = parseError(response);
                    if (error.getStatus() == 48) {
                        callback.onError(error);
                    } else {
                        callback.onFinalError(error);
                    }
                }
            }

            @Override
            public void onFailure(Call<est.auth.Inner.response.BaseResponse> call, Throwable t) {
                if (debugLog) {
                    logDebug("deleteEmailBase onFailure");
                }
                callback.onFinalError(new APIError(networkErrorMessage));
            }
        });
    }

    /**
     * The confirmation request is forwarded as given. Only the HTTP outcome decides between
     * onSuccess and onError.
     */
    public void confirmPhone(ConfirmPhoneRequest body, final est.auth.Inner.api.callback.StatusCallback callback) {
        api.confirmPhone(body).enqueue(new Callback<est.auth.Inner.response.BaseResponse>() {
            @Override
            public void onResponse(Call<est.auth.Inner.response.BaseResponse> call, Response<est.auth.Inner.response.BaseResponse> response) {
                if (response.isSuccessful()) {
                    callback.onSuccess();
                } else {
                    callback.onError(parseError(response));
                }
            }

            @Override
            public void onFailure(Call<est.auth.Inner.response.BaseResponse> call, Throwable t) {
                if (debugLog) {
                    logDebug("confirmPhoneBase onFailure");
                }
                callback.onError(new APIError(networkErrorMessage));
            }
        });
    }

    /**
     * Only the reply phone from the payload is delivered, as the string result.
     */
    public void requestCallConfirmation(est.auth.requests.ConfirmByCallRequest body, final est.auth.Inner.api.callback.StringErrorCallback callback) {
        api.requestCallConfirmation(body).enqueue(new Callback<est.auth.Inner.response.CallConfirmationPhoneResponse>() {

            @Override
            public void onResponse(Call<est.auth.Inner.response.CallConfirmationPhoneResponse> call, Response<est.auth.Inner.response.CallConfirmationPhoneResponse> response) {
                if (response.isSuccessful()) {
                    String token = response.body().getPayload().getReplyPhone();
                    callback.onStringReceived(token);
                } else {
                    callback.onError(parseError(response));
                }
            }

            @Override
            public void onFailure(Call<est.auth.Inner.response.CallConfirmationPhoneResponse> call, Throwable t) {
                if (debugLog) {
                    logDebug("requestCallConfirmationBase onFailure");
                }
                callback.onError(new APIError(networkErrorMessage));
            }
        });
    }

    /**
     * Success only signals completion, and the response body is ignored.
     */
    public void registerPushToken(PushTokenRequest body, final est.auth.Inner.api.callback.CompletionCallback callback) {
        api.registerPushToken(body).enqueue(new Callback<est.auth.Inner.response.BaseResponse>() {
            @Override
            public void onResponse(Call<est.auth.Inner.response.BaseResponse> call, Response<est.auth.Inner.response.BaseResponse> response) {
                if (response.isSuccessful()) {
                    callback.onSuccess();
                } else {
                    callback.onError(parseError(response));
                }
            }

            @Override
            public void onFailure(Call<est.auth.Inner.response.BaseResponse> call, Throwable t) {
                if (debugLog) {
                    logDebug("registerPushTokenBase onFailure");
                }
                callback.onError(new APIError(networkErrorMessage));
            }
        });
    }

    /**
     * isPhone decides how the criterion goes out: as exactly one of phone or email, with the other
     * passed as null. For example, findPerson("abc", false, cb) sends phone null and email "abc".
     */
    public void findPerson(String criterion, boolean isPhone, final est.auth.Inner.api.callback.PersonFindCallback callback) {
        String phone = isPhone ? criterion : null;
        String email = isPhone ? null : criterion;
        api.findPerson(phone, email).enqueue(new Callback<est.auth.Inner.response.PersonFindResponse>() {
            @Override
            public void onResponse(Call<est.auth.Inner.response.PersonFindResponse> call, Response<est.auth.Inner.response.PersonFindResponse> response) {
                if (response.isSuccessful()) {
                    // A 2xx response can still carry status 15, which goes to onError. A
                    // successful response has no error body, so parseError returns only the
                    // fallback error that holds the HTTP code.
                    if (response.body().getStatus() == 15) {
                        callback.onError(parseError(response));
                    } else {
                        PersonFind models = response.body().getPayload();
                        callback.onPersonFound(models);
                    }
                } else if (response.code() == 401) {
                    callback.onFindError(parseError(response));
                } else {
                    callback.onFindError(parseError(response));
                }
            }

            @Override
            public void onFailure(Call<est.auth.Inner.response.PersonFindResponse> call, Throwable t) {
                if (debugLog) {
                    logDebug("findPersonBase onFailure");
                }
                callback.onFindError(new APIError(networkErrorMessage));
            }
        });
    }

    /**
     * Takes no id. The payload is delivered as a PersonResponse through onModelReceived.
     */
    public void getPerson(final est.auth.Inner.api.callback.ModelCallback callback) {
        api.getPerson().enqueue(new Callback<est.auth.Inner.response.ObjectPayloadResponse>() {
            @Override
            public void onResponse(Call<est.auth.Inner.response.ObjectPayloadResponse> call, Response<est.auth.Inner.response.ObjectPayloadResponse> response) {
                if (response.isSuccessful()) {
                    PersonResponse profile = response.body().getPayload();
                    callback.onModelReceived(profile);
                } else {
                    callback.onError(parseError(response));
                }
            }

            @Override
            public void onFailure(Call<est.auth.Inner.response.ObjectPayloadResponse> call, Throwable t) {
                if (debugLog) {
                    logDebug("requestPersonBase onFailure");
                }
                callback.onError(new APIError(networkErrorMessage));
            }
        });
    }

    /**
     * Sends the PaymentRequest body. Completion and errors are reported the same way as in
     * addPhone.
     */
    public void putPersonInfo(est.auth.Responses.PaymentRequest body, final est.auth.Inner.api.callback.ProgressCallback callback) {
        api.putPersonInfo(body).enqueue(new Callback<est.auth.Inner.response.BaseResponse>() {
            @Override
            public void onResponse(Call<est.auth.Inner.response.BaseResponse> call, Response<est.auth.Inner.response.BaseResponse> response) {
                if (response.isSuccessful()) {
                    callback.onSuccess();
                } else {
                    callback.onError(parseError(response));
                }
            }

            @Override
            public void onFailure(Call<est.auth.Inner.response.BaseResponse> call, Throwable t) {
                if (debugLog) {
                    logDebug("putPersonInfoBase onFailure");
                }
                callback.onError(new APIError(networkErrorMessage));
            }
        });
    }

    /**
     * The request address is built from carsUrl rather than baseUrl. Success needs both a 2xx
     * response and a result state of 0. Anything else, a transport failure included, ends in
     * onEmpty with no error detail.
     */
    public void getCarBrandList(Long countryId, final est.auth.Inner.api.callback.CarBrandsCallback callback) {
        this.api.getCarBrandList(carsUrl + "/est-taxi/cars/brands/1.0/", countryId).enqueue(new Callback<est.auth.Inner.response.CarBrandsResponse>() {

            @Override
            public void onResponse(Call<est.auth.Inner.response.CarBrandsResponse> call, Response<est.auth.Inner.response.CarBrandsResponse> response) {
                if (response.isSuccessful() && response.body().getResult().getResultState() == 0) {
                    ArrayList<CarBrand> items = response.body().getCarBrands();
                    callback.onCarBrandsReceived(items);
                } else {
                    callback.onEmpty();
                }
            }

            @Override
            public void onFailure(Call<est.auth.Inner.response.CarBrandsResponse> call, Throwable t) {
                callback.onEmpty();
            }
        });
    }

    /**
     * The same rule as for car brands: models arrive only when the HTTP status is 2xx and the
     * result state is 0, and every other case ends in onEmpty.
     */
    public void getCarModelList(Long countryId, final est.auth.Inner.api.callback.CarModelsCallback callback) {
        this.api.getCarModelList(carsUrl + "/est-taxi/cars/models/1.0/", countryId).enqueue(new Callback<est.auth.Inner.response.CarModelsResponse>() {
            @Override
            public void onResponse(Call<est.auth.Inner.response.CarModelsResponse> call, Response<est.auth.Inner.response.CarModelsResponse> response) {
                if (response.isSuccessful() && response.body().getResult().getResultState() == 0) {
                    ArrayList<CarModel> items = response.body().getCarModels();
                    callback.onCarModelsReceived(items);
                } else {
                    callback.onEmpty();
                }
            }

            @Override
            public void onFailure(Call<est.auth.Inner.response.CarModelsResponse> call, Throwable t) {
                callback.onEmpty();
            }
        });
    }

    /**
     * Model lines are looked up by model id, using the same result-state check and the same
     * fallback to onEmpty.
     */
    public void getCarModelLineList(Long modelId, final est.auth.Inner.api.callback.CarModelLinesCallback callback) {
        this.api.getCarModelLineList(carsUrl + "/est-taxi/cars/model-lines/1.0/", modelId).enqueue(new Callback<est.auth.Inner.response.CarModelLinesResponse>() {
            @Override
            public void onResponse(Call<est.auth.Inner.response.CarModelLinesResponse> call, Response<est.auth.Inner.response.CarModelLinesResponse> response) {
                if (response.isSuccessful() && response.body().getResult().getResultState() == 0) {
                    ArrayList<CarModelLine> items = response.body().getCarModelLines();
                    callback.onCarModelLinesReceived(items);
                } else {
                    callback.onEmpty();
                }
            }

            @Override
            public void onFailure(Call<est.auth.Inner.response.CarModelLinesResponse> call, Throwable t) {
                callback.onEmpty();
            }
        });
    }

    /**
     * Registration-number masks are looked up by car model id, with the same result-state check as
     * the other car lists.
     */
    public void getCarRegnumMaskList(Long carModelId, final est.auth.Inner.api.callback.CarRegnumMasksCallback callback) {
        this.api.getCarRegnumMaskList(carsUrl + "/est-taxi/cars/regnum-masks/1.0/", carModelId).enqueue(new Callback<est.auth.Inner.response.CarRegnumMasksResponse>() {
            @Override
            public void onResponse(Call<est.auth.Inner.response.CarRegnumMasksResponse> call, Response<est.auth.Inner.response.CarRegnumMasksResponse> response) {
                if (response.isSuccessful() && response.body().getResult().getResultState() == 0) {
                    ArrayList<CarRegnumMask> items = response.body().getCarRegnumMasks();
                    callback.onRegnumMasksReceived(items);
                } else {
                    callback.onEmpty();
                }
            }

            @Override
            public void onFailure(Call<est.auth.Inner.response.CarRegnumMasksResponse> call, Throwable t) {
                callback.onEmpty();
            }
        });
    }

    /**
     * Colours are looked up by country id. As with the other car lists, a result state other than
     * 0 counts as empty.
     */
    public void getCarColorList(Long countryId, final est.auth.Inner.api.callback.CarColorsCallback callback) {
        this.api.getCarColorList(carsUrl + "/est-taxi/cars/colors/1.0/", countryId).enqueue(new Callback<est.auth.Inner.response.CarColorsResponse>() {

            @Override
            public void onResponse(Call<est.auth.Inner.response.CarColorsResponse> call, Response<est.auth.Inner.response.CarColorsResponse> response) {
                if (response.isSuccessful() && response.body().getResult().getResultState() == 0) {
                    ArrayList<CarColor> items = response.body().getCarColors();
                    callback.onCarColorsReceived(items);
                } else {
                    callback.onEmpty();
                }
            }

            @Override
            public void onFailure(Call<est.auth.Inner.response.CarColorsResponse> call, Throwable t) {
                callback.onEmpty();
            }
        });
    }

    /**
     * The address is built on apiUrl. Unlike the car lists, only the HTTP status is checked and no
     * result state, and any failure ends in onEmpty.
     */
    public void getCountryList(final est.auth.Inner.api.callback.CountriesCallback callback) {
        api.getCountryList(apiUrl + "/est-taxi/get-est-country/1.0/").enqueue(new Callback<est.auth.Inner.response.CountriesResponse>() {

            @Override
            public void onResponse(Call<est.auth.Inner.response.CountriesResponse> call, Response<est.auth.Inner.response.CountriesResponse> response) {
                if (response.isSuccessful()) {
                    ArrayList<Country> items = response.body().getCountries();
                    callback.onCountriesReceived(items);
                } else {
                    callback.onEmpty();
                }
            }

            @Override
            public void onFailure(Call<est.auth.Inner.response.CountriesResponse> call, Throwable t) {
                callback.onEmpty();
            }
        });
    }

    /**
     * Cities are filtered by organisation id on apiUrl, with the same all-or-onEmpty handling as
     * getCountryList.
     */
    public void getCityList(long orgId, final est.auth.Inner.api.callback.CitiesCallback callback) {
        api.getCityList(apiUrl + "/est-taxi/get-est-city/1.0/", orgId).enqueue(new Callback<est.auth.Inner.response.CitiesResponse>() {
            @Override
            public void onResponse(Call<est.auth.Inner.response.CitiesResponse> call, Response<est.auth.Inner.response.CitiesResponse> response) {
                if (response.isSuccessful()) {
                    ArrayList<City> items = response.body().getCities();
                    callback.onCitiesReceived(items);
                } else {
                    callback.onEmpty();
                }
            }

            @Override
            public void onFailure(Call<est.auth.Inner.response.CitiesResponse> call, Throwable t) {
                callback.onEmpty();
            }
        });
    }

    /**
     * Takes no arguments. The payload is a FormInfo handed to onTokenResponse.
     */
    public void bindCard(final est.auth.Inner.api.callback.PushTokenService callback) {
        api.bindCard().enqueue(new Callback<est.auth.Inner.response.FormResponse>() {

            @Override
            public void onResponse(Call<est.auth.Inner.response.FormResponse> call, Response<est.auth.Inner.response.FormResponse> response) {
                if (response.isSuccessful()) {
                    est.auth.Inner.response.FormInfo tokenResponse = response.body().getPayload();
                    callback.onTokenResponse(tokenResponse);
                } else {
                    callback.onError(parseError(response));
                }
            }

            @Override
            public void onFailure(Call<est.auth.Inner.response.FormResponse> call, Throwable t) {
                if (debugLog) {
                    logDebug("bindCardBase onFailure");
                }
                callback.onError(new APIError(networkErrorMessage));
            }
        });
    }

    /**
     * Marks the card with the given id as default. Only the HTTP outcome is reported, so the
     * caller has to reload the card list to see the change.
     */
    public void setDefaultCard(long cardId,
                               final est.auth.Inner.api.callback.ReloadCallback callback) {
        api.setDefaultCard(cardId).enqueue(new Callback<est.auth.Inner.response.BaseResponse>() {

            @Override
            public void onResponse(Call<est.auth.Inner.response.BaseResponse> call,
                                   Response<est.auth.Inner.response.BaseResponse> response) {
                if (response.isSuccessful()) {
                    callback.onSuccess();
                } else {
                    callback.onError(parseError(response));
                }
            }

            @Override
            public void onFailure(Call<est.auth.Inner.response.BaseResponse> call,
                                  Throwable t) {
                if (debugLog) {
                    logDebug("setDefaultCardBase onFailure");
                }
                callback.onError(new APIError(networkErrorMessage));
            }
        });
    }

    /**
     * Deletes the card with the given id. The body of a 2xx response is not read.
     */
    public void deleteCard(long cardId, final est.auth.Inner.api.callback.EmptyResultCallback callback) {
        api.deleteCard(cardId).enqueue(new Callback<est.auth.Inner.response.BaseResponse>() {
            @Override
            public void onResponse(Call<est.auth.Inner.response.BaseResponse> call,
                                   Response<est.auth.Inner.response.BaseResponse> response) {
                if (response.isSuccessful()) {
                    callback.onSuccess();
                } else {
                    callback.onError(parseError(response));
                }
            }

            @Override
            public void onFailure(Call<est.auth.Inner.response.BaseResponse> call,
                                  Throwable t) {
                if (debugLog) {
                    logDebug("deleteCardBase onFailure");
                }
                callback.onError(new APIError(networkErrorMessage));
            }
        });
    }

    /**
     * The payload must be an ArrayList at runtime, because it is cast to one before being handed
     * to the callback.
     */
    public void getCheckDetails(long orderId,
                                final est.auth.Inner.api.callback.CheckDetailsCallback callback) {
        api.getCheckDetails(orderId).enqueue(new Callback<est.auth.Inner.response.CheckDetailsResponse>() {
            @Override
            public void onResponse(Call<est.auth.Inner.response.CheckDetailsResponse> call,
                                   Response<est.auth.Inner.response.CheckDetailsResponse> response) {
                if (response.isSuccessful()) {
                    ArrayList<CheckDetails> items = (ArrayList<CheckDetails>) response.body().getPayload();
                    callback.onCheckDetailsReceived(items);
                } else {
                    callback.onError(parseError(response));
                }
            }

            @Override
            public void onFailure(Call<est.auth.Inner.response.CheckDetailsResponse> call,
                                  Throwable t) {
                if (debugLog) {
                    logDebug("getCheckDetailsBase onFailure");
                }
                callback.onError(new APIError(networkErrorMessage));
            }
        });
    }

    /**
     * Reorders the payload so that default cards come first, while the other cards keep the
     * server's order.
     */
    public void getCreditCards(final est.auth.Inner.api.callback.CreditCardsCallback callback) {
        api.getCreditCards().enqueue(new Callback<est.auth.Inner.response.CreditCardsResponse>() {

            @Override
            public void onResponse(Call<est.auth.Inner.response.CreditCardsResponse> call,
                                   Response<est.auth.Inner.response.CreditCardsResponse> response) {
                if (response.isSuccessful()) {
                    ArrayList<CreditCard> list = new ArrayList<>();
                    for (CreditCard card : response.body().getPayload()) {
                        // For example, a payload [A, B(default), C] becomes [B, A, C]. With two
                        // defaults, A(default) then B(default), the later one is inserted at index
                        // 0 last, giving [B, A].
                        if (card.isDefault()) {
                            list.add(0, card);
                        } else {
                            list.add(card);
                        }
                    }
                    ArrayList<CreditCard> items = new ArrayList<>();
                    for (CreditCard c : list) {
                        items.add(c);
                    }
                    // The reordered list is what the callback receives.
                    callback.onCreditCardsReceived(list);
                } else {
                    callback.onError(parseError(response));
                }
            }

            @Override
            public void onFailure(Call<est.auth.Inner.response.CreditCardsResponse> call, Throwable t) {
                if (debugLog) {
                    logDebug("getCreditCardBase onFailure");
                }
                callback.onError(new APIError(networkErrorMessage));
            }
        });
    }

    /**
     * The size string from storage is the one for PhotoType.Avatar. tag is returned unchanged
     * alongside the URL, so a result can be matched to the request that produced it.
     */
    public void getPersonAvatarUrl(long ownerId, String tag, final est.auth.Inner.api.callback.PairResultCallback callback) {
        String type = storage.getSizeString(PhotoType.Avatar);
        api.getPersonAvatarUrl(ownerId, type).enqueue(new Callback<est.auth.Inner.response.StringPayloadResponse>() {

            @Override
            public void onResponse(Call<est.auth.Inner.response.StringPayloadResponse> call, Response<est.auth.Inner.response.StringPayloadResponse> response) {
                if (response.isSuccessful()) {
                    String url = response.body().getPayload();
                    callback.onResult(url, tag);
                } else {
                    callback.onError(parseError(response));
                }
            }

            @Override
            public void onFailure(Call<est.auth.Inner.response.StringPayloadResponse> call, Throwable t) {
                if (debugLog) {
                    logDebug("getPersonAvatarUrlBase onFailure");
                }
                callback.onError(new APIError(networkErrorMessage));
            }
        });
    }

    /**
     * Takes no arguments. The returned address is delivered as plain text through onTokenReceived.
     */
    public void getPersonAvatarUploadUrl(final est.auth.Inner.api.callback.TokenCallback callback) {
        api.getPersonAvatarUploadUrl().enqueue(new Callback<est.auth.Inner.response.StringPayloadResponse>() {

            @Override
            public void onResponse(Call<est.auth.Inner.response.StringPayloadResponse> call, Response<est.auth.Inner.response.StringPayloadResponse> response) {
                if (response.isSuccessful()) {
                    String url = response.body().getPayload();
                    callback.onTokenReceived(url);
                } else {
                    callback.onError(parseError(response));
                }
            }

            @Override
            public void onFailure(Call<est.auth.Inner.response.StringPayloadResponse> call, Throwable t) {
                if (debugLog) {
                    logDebug("getCurrentPersonAvatarUploadUrlBase onFailure");
                }
                callback.onError(new APIError(networkErrorMessage));
            }
        });
    }

    /**
     * Maps the four car photo types to the side name the server expects. Any other PhotoType, such
     * as Avatar, is sent with type left at its initial value.
     */
    public void getPersonCarImageUploadUrl(PhotoType photoType, long carId, long carRegimenId, final est.auth.Inner.api.callback.TokenCallback callback) {
        String type = "";
        switch (photoType) {
            case CarFrontLeft:
                type = "frontleft";
                break;
            case CarBackSeat:
                type = "backseat";
                break;
            case CarBackRight:
                type = "backright";
                break;
            case CarFrontSeat:
                type = "frontseat";
                break;
        }
        // The car id, the side name and the regimen id go out together, and the payload string is
        // delivered as the upload address.
        api.getPersonCarImageUploadUrl(carId, type, carRegimenId).enqueue(new Callback<est.auth.Inner.response.StringPayloadResponse>() {

            @Override
            public void onResponse(Call<est.auth.Inner.response.StringPayloadResponse> call, Response<est.auth.Inner.response.StringPayloadResponse> response) {
                if (response.isSuccessful()) {
                    String url = response.body().getPayload();
                    callback.onTokenReceived(url);
                } else {
                    callback.onError(parseError(response));
                }
            }

            @Override
            public void onFailure(Call<est.auth.Inner.response.StringPayloadResponse> call, Throwable t) {
                if (debugLog) {
                    logDebug("getCurrentPersonAvatarUploadUrlBase onFailure");
                }
                callback.onError(new APIError(networkErrorMessage));
            }
        });
    }

    /**
     * snapshot names the car side, just as in getPersonCarImageUploadUrl. filename is the size
     * string for the same PhotoType. The owner id and both strings go to the server, and tag is
     * returned with the URL.
     */
    public void getCarImageUrl(PhotoType type, long ownerId, String tag, final est.auth.Inner.api.callback.PairResultCallback callback) {
        String snapshot = "";
        switch (type) {
            case CarFrontLeft:
                snapshot = "frontleft";
                break;
            case CarBackSeat:
                snapshot = "backseat";
                break;
            case CarBackRight:
                snapshot = "backright";
                break;
            case CarFrontSeat:
                snapshot = "frontseat";
                break;
        }
        String filename = storage.getSizeString(type);
        api.getCarImageUrl(ownerId, snapshot, filename).enqueue(new Callback<est.auth.Inner.response.StringPayloadResponse>() {

            @Override
            public void onResponse(Call<est.auth.Inner.response.StringPayloadResponse> call, Response<est.auth.Inner.response.StringPayloadResponse> response) {
                if (response.isSuccessful()) {
                    String url = response.body().getPayload();
                    callback.onResult(url, tag);
                } else {
                    callback.onError(parseError(response));
                }
            }

            @Override
            public void onFailure(Call<est.auth.Inner.response.StringPayloadResponse> call, Throwable t) {
                if (debugLog) {
                    logDebug("getCarImageUrlBase onFailure");
                }
                callback.onError(new APIError(networkErrorMessage));
            }
        });
    }

    /**
     * There are three outcomes. A 2xx response delivers the new tokens, and HTTP 401 goes to
     * onTokensError. Any other HTTP error, or a transport failure, goes to onRefreshError. Unlike
     * in TokenAuthenticator, nothing is stored here.
     */
    public void updateToken(String refreshToken, final est.auth.Inner.api.callback.RefreshTokensCallback callback) {
        api.updateToken(refreshToken).enqueue(new Callback<TokensResponse>() {

            @Override
            public void onResponse(Call<TokensResponse> call, Response<TokensResponse> response) {
                if (response.isSuccessful()) {
                    Tokens newTokens = response.body().getPayload();
                    callback.onTokensReceived(newTokens);
                   return;
                }
                if (response.code() == 401) {
                    callback.onTokensError(parseError(response));
                    return;
                }
                callback.onRefreshError(parseError(response));
            }

            @Override
            public void onFailure(Call<TokensResponse> call, Throwable t) {
                if (debugLog) {
                    logDebug("refreshAccessTokenBase onFailure");
                }
                callback.onRefreshError(new APIError(networkErrorMessage));
            }
        });
    }

    /**
     * Reads the file fully into memory and sends it as application/octet-stream to the given
     * address. Only a 2xx response with an ETag ends in onTextReceived. HTTP errors, transport
     * failures and exceptions while reading the file are all reported as onSuccess.
     */
    public void uploadBinaryContent(String url, File file, final est.auth.Inner.api.callback.TextCallback callback) {
        // started records whether the call was enqueued. onSuccess is called at the end only when
        // an exception stopped the method before that point; once the call is enqueued, its
        // callback reports instead. That early onSuccess runs on the calling thread, while the
        // others run on the main thread.
        boolean started = false;
        try {
            InputStream imageStream = new FileInputStream(file);
            // available() sets the buffer size. For a zero-length file the buffer is empty and the
            // upload sends an empty body.
            byte[] bytes = new byte[imageStream.available()];
            int offset = 0;
            int read;
            // fills the buffer until it is full or the stream ends; an empty buffer is not read at all
            while (offset < bytes.length && (read = imageStream.read(bytes, offset, bytes.length - offset)) != -1) {
                offset += read;
            }
            imageStream.close();
            RequestBody body = RequestBody.create(MediaType.parse("application/octet-stream"), bytes);
            started = true;
            api.uploadBinaryContent(url, body).enqueue(new Callback<Void>() {
                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {
                    if (response.isSuccessful()) {
                        String eTag = response.headers().get("ETag");
                        // Drops the first and last characters. For an ETag header of "abc123" with
                        // its quotes, the callback receives abc123.
                        eTag = eTag.substring(1, eTag.length() - 1);
                        callback.onTextReceived(eTag);
                    } else {
                        callback.onSuccess();
                    }
                }

                @Override
                public void onFailure(Call<Void> call, Throwable t) {
                    callback.onSuccess();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!started) {
            callback.onSuccess();
        }
    }

    /**
     * The address is built on apiUrl. Any failure, HTTP or transport, ends in onEmpty rather than
     * in an error callback.
     */
    public void getNearestCity(Double latitude, Double longitude, final est.auth.Inner.api.callback.CityCallback callback) {
        this.api.getNearestCity(apiUrl + "/est-taxi/find-nearest-city/1.0/", latitude, longitude).enqueue(new Callback<est.auth.Inner.response.NearestCityResponse>() {

            @Override
            public void onResponse(Call<est.auth.Inner.response.NearestCityResponse> call, Response<est.auth.Inner.response.NearestCityResponse> response) {
                if (response.isSuccessful()) {
                    City item = response.body().getNearestCity();
                    callback.onCityReceived(item);
                } else {
                    callback.onEmpty();
                }
            }

            @Override
            public void onFailure(Call<est.auth.Inner.response.NearestCityResponse> call, Throwable t) {
                callback.onEmpty();
            }
        });
    }

    /**
     * The idempotency key is forwarded unchanged, and the response body is not read.
     */
    public void finishCardBinding(String idempotencyKey, final est.auth.Inner.api.callback.ProgressErrorCallback callback) {
        this.api.finishCardBinding(idempotencyKey).enqueue(new Callback<est.auth.Inner.response.BaseResponse>() {

            @Override
            public void onResponse(Call<est.auth.Inner.response.BaseResponse> call, Response<est.auth.Inner.response.BaseResponse> response) {
                if (response.isSuccessful()) {
                    callback.onSuccess();
                } else {
                    callback.onError(parseError(response));
                }
            }

            @Override
            public void onFailure(Call<est.auth.Inner.response.BaseResponse> call, Throwable t) {
                if (debugLog) {
                    logDebug("finishCardBinding onFailure");
                }
                callback.onError(new APIError(networkErrorMessage));
            }
        });
    }

    /**
     * Callers check debugLog before calling this, so the method itself always logs at debug level
     * under logTag.
     */
    private void logDebug(String message) {
        Log.d(logTag, message);
    }

    /**
     * Starts from a fresh APIError that holds only the HTTP code. If reading the error body throws
     * an IOException or a NullPointerException, as happens when there is no error body, the caller
     * still gets that code. When conversion succeeds, the converted error replaces it and receives
     * the code again.
     */
    private APIError parseError(Response<?> response) {
        APIError error = new APIError();
        try {
            error.setHttpCode(response.code());
            error = errorConverter.convert(response.errorBody());
            error.setHttpCode(response.code());
        } catch (IOException | NullPointerException ignored) {
        }
        return error;
    }

    /**
     * OkHttp calls authenticate after a 401 response. Returning null gives up and passes the 401
     * on to the caller, while returning a request retries with that request.
     */
    private class TokenAuthenticator implements Authenticator {
        @Override
        public Request authenticate(Route route, okhttp3.Response response) throws IOException {

            String loginPath = baseUrl + "auth/users/login";
            String findPath = baseUrl + "auth/users/find";
            Tokens currentTokens = tokenStorage.getTokens();
            // Query parameters are removed so that the login and find requests match their paths
            // whatever is appended. For example, base + "auth/users/find?phone=1" compares as base
            // + "auth/users/find".
            String reqUrl = response.request().url().newBuilder().query(null).build().toString();
            boolean isLoginRequest = reqUrl.equals(loginPath);
            boolean isFindRequest = reqUrl.equals(findPath);
            // Gives up for login and find, for a request that is already a retry (priorResponse is
            // set) and when no access token is stored. The priorResponse check limits each request
            // to a single refresh attempt.
            if (isLoginRequest || isFindRequest || !(response.priorResponse() == null) || currentTokens == null || currentTokens.getAccessToken() == null)
                return null;

            String currentJwt = "Bearer " + currentTokens.getAccessToken();
            // The refresh runs only if the rejected request carried the current token. If it
            // carried an older token, another request has already refreshed, so the request is
            // simply retried with the stored token.
            boolean havePush = currentJwt.equals(response.request().header("Authorization"));
            if (havePush) {
                // A blocking call on OkHttp's thread, made through the same client. On success,
                // its tokens replace those in tokenStorage before the retry request is built.
                Response<TokensResponse> result = api.updateToken(currentTokens.getRefreshToken()).execute();
                if (result.isSuccessful()) {
                    TokensResponse body = result.body();
                    Tokens tk = body.getPayload();
                    tokenStorage.setTokens(tk);
                    currentTokens = tk;
                } else {
                    // при 401 удаляем текущие токены. Прекращаем запросы к API
                    if (result.code() == 401) {
                        tokenStorage.onSessionCleared();
                    }
                    // Any failed refresh gives up on the original request. Only a 401 from the
                    // refresh also clears the session.
                    return null;
                }
            }
            String refreshed = "Bearer " + currentTokens.getAccessToken();
            // The retry replaces any existing Authorization header with the current access token.
            return response.request().newBuilder().header("Authorization", refreshed).build();
        }
    }

    /**
     * Reads tokens on every request, so tokens stored by TokenAuthenticator apply to the next
     * request without rebuilding the client.
     */
    private class AuthInterceptor implements Interceptor {
        @Override
        public okhttp3.Response intercept(Chain chain) throws IOException {
            Request request = chain.request();

            List<String> headerValues = request.headers().values("@");
            // A request asks for a token by carrying the header "@" with the value NeedAuth. Other
            // values of that header do not count.
            boolean needAuth = headerValues.contains("NeedAuth");

            Tokens tokens = tokenStorage.getTokens();
            // дополняем заголовки токеном доступа, если в запросе указан @NeedAuth.
            if (needAuth && tokens != null && tokens.getAccessToken() != null) {
                request = chain.request().newBuilder()
                        .addHeader("Authorization", "Bearer " + tokens.getAccessToken())
                        .build();
            }

            // удаление служебного заголовка "@" с сигнатурой @NeedAuth перед отправкой запроса.
            return chain.proceed(request.newBuilder()
                    .removeHeader("@")
                    .build());
        }

    }


    /**
     * AuthInterceptor is added before the logging interceptor, so logged requests already carry
     * the Authorization header and no longer carry "@". The 120-second limit applies to reads
     * only. Checked exceptions thrown while the client is set up are rethrown unchecked, which
     * makes the constructor fail.
     */
    private OkHttpClient createHttpClient() {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(logLevel);

        try {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // the production servers are checked with the platform's default certificate and host name validation
            if (environment != est.auth.Environment.PROD) {
                installLocalServerTrust(builder);
            }

            OkHttpClient httpClient = builder
                    .addInterceptor(new AuthInterceptor())
                    .authenticator(new TokenAuthenticator())
                    .addInterceptor(logging)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .build();

            return httpClient;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private void installLocalServerTrust(OkHttpClient.Builder builder) throws Exception {
        {
            // The test and development servers on the local network use certificates of their own,
            // so a trust manager that does not validate certificate chains is used for them
            TrustManager[] trustAllCerts = new TrustManager[]{
                    new X509TrustManager() {
                        public java.security.cert.X509Certificate[] getAcceptedIssuers() {
                            return new java.security.cert.X509Certificate[]{};
                        }

                        public void checkClientTrusted(X509Certificate[] chain,
                                                       String authType) {
                        }

                        public void checkServerTrusted(X509Certificate[] chain,
                                                       String authType) {
                        }
                    }
            };

            // Install the all-trusting trust manager
            final SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, trustAllCerts, new SecureRandom());
            // Create an ssl socket factory with our all-trusting manager
            final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

            builder.sslSocketFactory(sslSocketFactory)
                    .hostnameVerifier(new HostnameVerifier() {
                        @Override
                        public boolean verify(String arg0, SSLSession arg1) {
                            return true;
                        }
                    });
        }
    }

    /**
     * Media requests go to a single address passed through localUrl. They send the resource, the
     * action, the id and a JSON list of extra fields as parameters, and here the field list is
     * empty. Any failure ends in onCleared.
     */
    public void getMediaPost(long postId, final est.auth.Media.ItemCallback callback) {
        api.getMediaPost(properties.localUrl("https://media.provider.example/sys/index.php"), "posts", "get_by_id", postId, "[]")
                .enqueue(new Callback<PostListResponse>() {
            @Override
            public void onResponse(Call<PostListResponse> call, Response<PostListResponse> response) {
                if (response.isSuccessful()) {
                    Post post = response.body().getData().getPost();
                    callback.onItem(post);
                } else {
                    callback.onCleared();
                }
            }

            @Override
            public void onFailure(Call<PostListResponse> call, Throwable t) {
                callback.onCleared();
            }

        });
    }

    /**
     * Asks for the group with its icon field included. The page object in the response is
     * delivered as an Author, and any failure ends in onFinished.
     */
    public void getMediaPostGroup(long groupId, final est.auth.Media.LoadCallback callback) {
        api.getMediaPostGroup(properties.localUrl("https://media.provider.example/sys/index.php"), "post-groups", "get_by_id", groupId, "[\"icon\"]")
                .enqueue(new Callback<GroupResponse>() {
            @Override
            public void onResponse(Call<GroupResponse> call, Response<GroupResponse> response) {
                if (response.isSuccessful()) {
                    Author author = response.body().getData().getPage();
                    callback.onResult(author);
                } else {
                    callback.onFinished();
                }
            }

            @Override
            public void onFailure(Call<GroupResponse> call, Throwable t) {
                callback.onFinished();
            }

        });
    }

    /**
     * The options go out as one JSON object string. Of the returned data, only the
     * popularNoOrigAuthor id list is delivered.
     */
    public void getRelativeMediaPosts(long postId, final est.auth.Media.IdListCallback callback) {
        api.getRelativeMediaPosts(
                properties.localUrl("https://media.provider.example/sys/index.php"),
                "posts",
                "get_relative",
                postId,
                "{\"by_tags\":2,\"by_cats\":2,\"popular\":50}")
                .enqueue(new Callback<DataResponse>() {
            @Override
            public void onResponse(Call<DataResponse> call, Response<DataResponse> response) {
                if (response.isSuccessful()) {
                    ArrayList<Long> ids = response.body().getData().getPosts().getPopularNoOrigAuthor();
                    callback.onIds(ids);
                } else {
                    callback.onEmpty();
                }
            }

            @Override
            public void onFailure(Call<DataResponse> call, Throwable t) {
                callback.onEmpty();
            }

        });
    }

    public void getMediaPostsById(ArrayList<Long> ids, final est.auth.Media.ListCallback callback) {
        // Arrays.toString writes the ids as a bracketed, comma-separated list. For example, ids 5,
        // 8 and 13 become "[5, 8, 13]", and an empty list becomes "[]".
        Long[] longs = ids.toArray(new Long[ids.size()]);
        api.getMediaPostsById(
                properties.localUrl("https://media.provider.example/sys/index.php"),
                "posts",
                "get_previews",
                Arrays.toString(longs),
                "[\"owner\",\"cover\",\"text_preview\"]")
                .enqueue(new Callback<PublicationResponse>() {
            @Override
            public void onResponse(Call<PublicationResponse> call, Response<PublicationResponse> response) {
                if (response.isSuccessful()) {
                    // Only the previews list from the response data is delivered. Any failure ends
                    // in onDone.
                    ArrayList<Publication> posts = response.body().getData().getPreviews();
                    callback.onList(posts);
                } else {
                    callback.onDone();
                }
            }

            @Override
            public void onFailure(Call<PublicationResponse> call, Throwable t) {
                callback.onDone();
            }

        });
    }



}
