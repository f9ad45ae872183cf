/*
 * Describes the backend's HTTP endpoints as a Retrofit interface. Each method's annotations give
 * the verb, path, query, path-segment and body parts, and calling it yields a Call that still has
 * to be executed or enqueued. Retrofit adds the NEED_AUTH header line only to methods annotated
 * with it; login, registration, token update, password recovery and the device-id profile calls go
 * without it. Methods with a bare verb and an @Url parameter take their whole address from the
 * caller, as the car, city, country, taxi and media lists do. For images, the upload-URL endpoints
 * return a StringPayloadResponse, and uploadBinaryContent PUTs bytes to any URL it is handed.
 */
package est.auth.Inner;

import est.auth.Inner.cache.PushTokenRequest;
import est.auth.Inner.model.DriverInfo;
import est.auth.Inner.response.BaseResponse;
import est.auth.Inner.response.CallConfirmationPhoneResponse;
import est.auth.Inner.response.CarBrandsResponse;
import est.auth.Inner.response.CarColorsResponse;
import est.auth.Inner.response.CarModelLinesResponse;
import est.auth.Inner.response.CarModelsResponse;
import est.auth.Inner.response.CarRegnumMasksResponse;
import est.auth.Inner.response.CheckDetailsResponse;
import est.auth.Inner.response.CitiesResponse;
import est.auth.Inner.response.CountriesResponse;
import est.auth.Inner.response.CreditCardsResponse;
import est.auth.Inner.response.DataPayloadResponse;
import est.auth.Inner.response.DriverInfoResponse;
import est.auth.Inner.response.DriverInviteResponse;
import est.auth.Inner.response.FormResponse;
import est.auth.Inner.response.ItemPayloadResponse;
import est.auth.Inner.response.NearestCityResponse;
import est.auth.Inner.response.ObjectPayloadResponse;
import est.auth.Inner.response.OrganizationsResponse;
import est.auth.Inner.response.PersonFindResponse;
import est.auth.Inner.response.ResultPayloadResponse;
import est.auth.Inner.response.StringPayloadResponse;
import est.auth.Inner.response.TaxisResponse;
import est.auth.Inner.response.TokensResponse;
import est.auth.Media.DataResponse;
import est.auth.Media.GroupResponse;
import est.auth.Media.PostListResponse;
import est.auth.Media.PublicationResponse;
import est.auth.Responses.PaymentRequest;
import est.auth.requests.AddPhoneRequest;
import est.auth.requests.ChangePasswordRequest;
import est.auth.requests.ClientPasswordRequest;
import est.auth.requests.ClientPhoneRequest;
import est.auth.requests.ConfirmByCallRequest;
import est.auth.requests.ConfirmPhoneRequest;
import est.auth.requests.DriverPhoneRequest;
import est.auth.requests.LocationRequest;
import est.auth.requests.LoginRequest;
import est.auth.requests.ProfileRequest;
import est.auth.requests.ProfileUpdate;
import est.auth.requests.RegistrationRequest;
import est.auth.requests.RequestBody2;
import est.auth.requests.SendSmsRequest;
import est.auth.requests.SignOutRequest;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface AuthAPI {

    /**
     * A header line in Retrofit's Name: value form, so annotated requests go out with a header
     * named @ whose value is NeedAuth.
     */
    public final static String NEED_AUTH = "@: NeedAuth";
    public final static String CONTENT_TYPE = "Content-Type: image/jpeg";

    /**
     * The address travels as a query parameter on a PUT, not in a body. deleteEmail below sends it
     * the same way with DELETE.
     */
    @PUT("auth/persons/email")
    @Headers(NEED_AUTH)
    Call<BaseResponse> addEmail(@Query("email") String email);

    @PUT("auth/persons/phones")
    @Headers(NEED_AUTH)
    Call<BaseResponse> addPhone(@Body AddPhoneRequest request);

    @GET("auth/users/find")
    Call<PersonFindResponse> findPerson(@Query("email") String email, @Query("phone") String phone);

    @DELETE("auth/persons/email")
    @Headers(NEED_AUTH)
    Call<BaseResponse> deleteEmail(@Query("email") String email);

    @POST("auth/persons/phones/confirm/sms")
    @Headers(NEED_AUTH)
    Call<BaseResponse> confirmPhone(@Body ConfirmPhoneRequest request);

    @GET("auth/persons/cards/all")
    @Headers(NEED_AUTH)
    Call<CreditCardsResponse> getCreditCards();

    @POST("auth/persons/cards/add")
    @Headers(NEED_AUTH)
    Call<FormResponse> bindCard();

    @GET("auth/persons/cards/finish-binding")
    @Headers(NEED_AUTH)
    Call<BaseResponse> finishCardBinding(@Query("orderId") String orderId);

    /**
     * cardId is substituted into {cardId}. setDefaultCard PUTs to that card's /default path, and
     * deleteCard sends DELETE to the card path itself.
     */
    @PUT("auth/persons/cards/{cardId}/default")
    @Headers(NEED_AUTH)
    Call<BaseResponse> setDefaultCard(@Path("cardId") long cardId);

    @DELETE("auth/persons/cards/{cardId}")
    @Headers(NEED_AUTH)
    Call<BaseResponse> deleteCard(@Path("cardId") long cardId);

    /**
     * The trailing slash is kept in the path. putPersonInfo PUTs to the same address with a
     * PaymentRequest body.
     */
    @GET("auth/persons/")
    @Headers(NEED_AUTH)
    Call<ObjectPayloadResponse> getPerson();

    @GET("auth/persons/drivers/{driverId}")
    @Headers(NEED_AUTH)
    Call<DriverInfoResponse> getDriverInfo(@Path("driverId") long driverId);

    /**
     * Shares its path with getDriverInfo above; only the verb and the DriverInfo body differ.
     */
    @PUT("auth/persons/drivers/{driverId}")
    @Headers(NEED_AUTH)
    Call<BaseResponse> updateDriverInfo(@Path("driverId") long driverId, @Body DriverInfo driverInfo);

    @GET("auth/persons/drivers/organizations")
    @Headers(NEED_AUTH)
    Call<OrganizationsResponse> getOrganizations(@Query("phone") String phone, @Query("city_id") long city_id, @Query("application_acronym") String acronym);

    @POST("auth/persons/drivers/register")
    @Headers(NEED_AUTH)
    Call<BaseResponse> registerDriver(@Body RequestBody2 requestBody2);

    /**
     * Takes no person id, unlike the avatar read below, which puts the person and resolution in
     * the path.
     */
    @PUT("image/persons/photo")
    Call<StringPayloadResponse> getPersonAvatarUploadUrl();

    @GET("image/persons/{personId}/photo/{resolution}")
    Call<StringPayloadResponse> getPersonAvatarUrl(@Path("personId") long personId, @Path("resolution") String resolution);

    @GET("image/cars/{carId}/{imageType}")
    @Headers(NEED_AUTH)
    Call<StringPayloadResponse> getCarImageUrl(@Path("carId") long carId, @Path("imageType") String type);

    /**
     * Overload of the call above: Java picks the form by argument count, and this one adds the
     * {resolution} path segment.
     */
    @GET("image/cars/{carId}/{imageType}/{resolution}")
    @Headers(NEED_AUTH)
    Call<StringPayloadResponse> getCarImageUrl(@Path("carId") long carId, @Path("imageType") String type, @Path("resolution") String resolution);

    /**
     * Same path as the two-argument getCarImageUrl, but sent as a PUT with driver_id added as a
     * query.
     */
    @PUT("image/cars/{carId}/{imageType}")
    @Headers(NEED_AUTH)
    Call<StringPayloadResponse> getPersonCarImageUploadUrl(@Path("carId") long carId, @Path("imageType") String type, @Query("driver_id") long driverId);

    /**
     * Accepts a full or relative URL. Call<Void> yields no parsed body, so only the call's success
     * or failure is observable.
     */
    @GET
    @Headers(NEED_AUTH)
    Call<Void> performGetRequest(@Url String url);

    /**
     * Sends the RequestBody unchanged to the given URL, and without the NEED_AUTH header that
     * performGetRequest above carries.
     */
    @PUT
    @Headers(CONTENT_TYPE)
    Call<Void> uploadBinaryContent(@Url String url, @Body RequestBody requestBody);

    @GET("auth/users/password/recovery/sms")
    Call<BaseResponse> sendPasswordRecoverySMS(@Query("phone") String phone);

    /**
     * Sends the phone and recovery_key as query values on a GET, with no NEED_AUTH header.
     */
    @GET("auth/users/password/recovery/sms/check")
    Call<BaseResponse> recoverPasswordCheckCode(@Query("phone") String phone, @Query("recovery_key") String recoveryKey);

    @GET("auth/users/password/recovery/email")
    Call<BaseResponse> sendPasswordRecoveryMail(@Query("email") String email);

    /**
     * Same path as sendPasswordRecoverySMS, but POST with a RegistrationRequest body; the verb
     * alone decides which endpoint is hit.
     */
    @POST("auth/users/password/recovery/sms")
    Call<BaseResponse> recoverPasswordBySMS(@Body RegistrationRequest request);

    @GET("auth/users/registration/verify")
    Call<BaseResponse> sendConfirmationMail(@Query("login") String login);

    /**
     * Puts the refresh token in the query string on a GET with no NEED_AUTH header, and answers
     * with a TokensResponse, as login does.
     */
    @GET("auth/users/access_token/update")
    Call<TokensResponse> updateToken(@Query("refresh_token") String refresh_token);

    @POST("auth/users/logout")
    @Headers(NEED_AUTH)
    Call<BaseResponse> logout(@Body ProfileRequest request);

    /**
     * Differs from logout only by the /all path segment; both send a ProfileRequest body.
     */
    @POST("auth/users/logout/all")
    @Headers(NEED_AUTH)
    Call<BaseResponse> logoutAll(@Body ProfileRequest request);

    /**
     * registerUser posts a LoginRequest and login posts a ChangePasswordRequest. Pass the body
     * types exactly as declared.
     */
    @POST("auth/users/registration")
    Call<DataPayloadResponse> registerUser(@Body LoginRequest request);

    @POST("auth/users/login")
    Call<TokensResponse> login(@Body ChangePasswordRequest request);

    @POST("auth/persons/drivers/invite")
    @Headers(NEED_AUTH)
    Call<DriverInviteResponse> inviteDriver(@Body ProfileUpdate request);

    @POST("auth/persons/drivers/invite/default")
    @Headers(NEED_AUTH)
    Call<BaseResponse> inviteDriverDefault(@Query("application_acronym") String acronym);

    /**
     * The five car list calls share one form: a caller-supplied URL plus one optional id. A null
     * Long is left out of the URL, so passing null for id_car_brand sends no id_car_brand
     * parameter at all.
     */
    @GET
    @Headers(NEED_AUTH)
    Call<CarBrandsResponse> getCarBrandList(@Url String url, @Query("id_car_brand") Long id_car_brand);

    @GET
    @Headers(NEED_AUTH)
    Call<CarModelLinesResponse> getCarModelLineList(@Url String url, @Query("id_car_model_line") Long id_car_model_line);

    @GET
    @Headers(NEED_AUTH)
    Call<CarModelsResponse> getCarModelList(@Url String url, @Query("id_car_model") Long id_car_model);

    @GET
    @Headers(NEED_AUTH)
    Call<CarColorsResponse> getCarColorList(@Url String url, @Query("id_car_color") Long id_car_color);

    @GET
    @Headers(NEED_AUTH)
    Call<CarRegnumMasksResponse> getCarRegnumMaskList(@Url String url, @Query("id_car_regnum_mask") Long id_car_regnum_mask);

    /**
     * Two overloads share a name but not a path. The argument's static type picks the endpoint at
     * compile time: DriverPhoneRequest goes to the driver path, ClientPhoneRequest to the client
     * path.
     */
    @POST("auth/persons/profile/driver/phone")
    Call<ResultPayloadResponse> getPhoneByDeviceId(@Body DriverPhoneRequest request);

    @POST("auth/persons/profile/client/phone")
    Call<ResultPayloadResponse> getPhoneByDeviceId(@Body ClientPhoneRequest request);

    @PUT("auth/persons/profile/client")
    Call<ItemPayloadResponse> setPasswordByDeviceId(@Body ClientPasswordRequest request);

    @PUT("auth/persons/")
    @Headers(NEED_AUTH)
    Call<BaseResponse> putPersonInfo(@Body PaymentRequest request);

    /**
     * Driver counterpart of setPasswordByDeviceId. It takes a LocationRequest body and, like that
     * method, returns an ItemPayloadResponse without the NEED_AUTH header.
     */
    @PUT("auth/persons/profile/driver")
    Call<ItemPayloadResponse> setPasswordByDeviceIdAndImei(@Body LocationRequest request);

    @POST("auth/persons/phones/confirm/call/request")
    @Headers(NEED_AUTH)
    Call<CallConfirmationPhoneResponse> requestCallConfirmation(@Body ConfirmByCallRequest request);

    @POST("auth/persons/phones/confirm/sms/request")
    @Headers(NEED_AUTH)
    Call<BaseResponse> requestSMS(@Body SendSmsRequest request);

    /**
     * Sits outside the auth/ and image/ prefixes but is still resolved against the base URL.
     */
    @GET("carder/fiscalization/receipt")
    @Headers(NEED_AUTH)
    Call<CheckDetailsResponse> getCheckDetails(@Query("est_payment_id") long paymentId);

    /**
     * The annotation holds an absolute URL, so Retrofit does not use the base URL for this call.
     * Call<Object> leaves the response shape to the converter.
     */
    @GET("http://siteapi.geo-service.example/maps/geocoder/")
    Call<Object> getRegion(@Query("geocode") String locationString);


    @GET
    Call<CitiesResponse> getCityList(@Url String url, @Query("country_id") long countryId);

    /**
     * lat and lon are boxed Doubles, so a null coordinate is left out of the query.
     */
    @GET
    Call<NearestCityResponse> getNearestCity(@Url String url, @Query("lat") Double lat, @Query("lon") Double lon);

    @GET
    Call<CountriesResponse> getCountryList(@Url String url);

    /**
     * The query keys are upper case, unlike every other call here, and are sent exactly as
     * written. city_id and settlement_id are primitives, so they are always included.
     */
    @GET
    @Headers(NEED_AUTH)
    Call<TaxisResponse> getTaxiServicesList(@Url String url, @Query("PHONE") String phone, @Query("CITY_ID") long city_id, @Query("SETTLEMENT_ID") long settlement_id, @Query("SETTLEMENT_NAME") String settlement, @Query("APPLICATION_ACRONYM") String acronym);

    /**
     * Posts a SignOutRequest body without the NEED_AUTH header.
     */
    @POST("auth/refcodes/use")
    Call<BaseResponse> useRefcode(@Body SignOutRequest request);

    @POST("pusher/apps/register")
    @Headers(NEED_AUTH)
    Call<BaseResponse> registerPushToken(@Body PushTokenRequest request);

    /**
     * The four media calls take the target URL and the c and action values from the caller instead
     * of fixing them here. post_id and id are primitives, so they are always sent.
     */
    @GET
    Call<DataResponse> getRelativeMediaPosts(@Url String url, @Query("c") String c, @Query("action") String action, @Query("post_id") long post_id, @Query("fragments_size") String fragment_size);

    /**
     * ids is a single String query value, so several ids must already be joined into one string by
     * the caller.
     */
    @GET
    Call<PublicationResponse> getMediaPostsById(@Url String url, @Query("c") String c, @Query("action") String action, @Query("ids") String ids, @Query("scope") String scope);

    @GET
    Call<PostListResponse> getMediaPost(@Url String url, @Query("c") String c, @Query("action") String action, @Query("post_id") long post_id, @Query("scope") String scope);

    @GET
    Call<GroupResponse> getMediaPostGroup(@Url String url, @Query("c") String c, @Query("action") String action, @Query("id") long id, @Query("scope") String scope);
}
