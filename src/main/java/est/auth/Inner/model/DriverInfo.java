/*
 * Mutable container for a driver's identity document, driving license, registration and actual
 * address, personal details and additional services, mapped field by field to snake_case JSON keys
 * by Gson. Every field is a plain property with a getter and setter and no validation, so any
 * field absent from the JSON stays null. Dates such as document_date, license_begin, license_end
 * and birth_date are kept as raw strings, not parsed, so their format is whatever the JSON
 * carries. The two building title types and the city id are boxed Long, so a missing value stays
 * null instead of becoming 0.
 */
package est.auth.Inner.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DriverInfo {

    /**
     * The SerializedName on each field fixes its JSON key, so renaming a Java field does not
     * change the wire format, while editing a key string does.
     */
    @SerializedName("document_series")
    @Expose
    private String documentSeries;

    @SerializedName("document_number")
    @Expose
    private String documentNumber;

    /**
     * No parsing happens here, so the value keeps whatever date format the JSON used, and callers
     * that compare dates must parse it themselves.
     */
    @SerializedName("document_date")
    @Expose
    private String documentDate;

    @SerializedName("document_issuer_code")
    @Expose
    private String documentIssuerCode;

    @SerializedName("document_issuer")
    @Expose
    private String documentIssuer;

    /**
     * License fields, like the document fields above, are independent strings; nothing here checks
     * that license_end follows license_begin or that series and number are both set.
     */
    @SerializedName("license_series")
    @Expose
    private String licenseSeries;

    @SerializedName("license_number")
    @Expose
    private String licenseNumber;

    @SerializedName("license_begin")
    @Expose
    private String licenseBegin;

    @SerializedName("license_end")
    @Expose
    private String licenseEnd;

    @SerializedName("license_issuer")
    @Expose
    private String licenseIssuer;

    @SerializedName("license_category")
    @Expose
    private String licenseCategory;

    /**
     * The registration address is split into city, street, house, building, building title type
     * and flat. The actual address below repeats the same six parts under actual_ keys, and no
     * code here copies one set into the other.
     */
    @SerializedName("registration_address_city")
    @Expose
    private String registrationAddressCity;

    @SerializedName("registration_address_street")
    @Expose
    private String registrationAddressStreet;

    @SerializedName("registration_address_house")
    @Expose
    private String registrationAddressHouse;

    @SerializedName("registration_address_building")
    @Expose
    private String registrationAddressBuilding;

    /**
     * A boxed Long, unlike a primitive, stays null when the key is absent or null in the JSON,
     * which lets callers tell an unset type from 0. Unboxing it without a null check throws
     * NullPointerException.
     */
    @SerializedName("registration_address_building_title_type")
    @Expose
    private Long registrationAddressBuildingTitleType;

    @SerializedName("registration_address_flat")
    @Expose
    private String registrationAddressFlat;

    /**
     * The actual address parts use the same layout as the registration block, under keys with the
     * actual_ prefix.
     */
    @SerializedName("actual_address_city")
    @Expose
    private String actualAddressCity;

    @SerializedName("actual_address_street")
    @Expose
    private String actualAddressStreet;

    @SerializedName("actual_address_house")
    @Expose
    private String actualAddressHouse;

    @SerializedName("actual_address_building")
    @Expose
    private String actualAddressBuilding;

    @SerializedName("actual_address_building_title_type")
    @Expose
    private Long actualAddressBuildingTitleType;

    @SerializedName("actual_address_flat")
    @Expose
    private String actualAddressFlat;

    /**
     * Starts as null, not an empty list, so a response without additional_services leaves it null
     * and callers must check before iterating. AddService equality is by acronym, so contains or
     * remove on this list match by acronym alone.
     */
    @SerializedName("additional_services")
    @Expose
    private List<AddService> additionalServices = null;

    /**
     * Boxed like the building title types, so an absent id_city remains null.
     */
    @SerializedName("id_city")
    @Expose
    private Long idCity;

    /**
     * Name parts, birth date and gender follow as plain strings; gender is not restricted to any
     * set of values here.
     */
    @SerializedName("last_name")
    @Expose
    private String lastName;

    @SerializedName("first_name")
    @Expose
    private String firstName;

    @SerializedName("middle_name")
    @Expose
    private String middleName;

    @SerializedName("birth_date")
    @Expose
    private String birthDate;

    @SerializedName("gender")
    @Expose
    private String gender;

    public String getDocumentSeries() {
        return documentSeries;
    }

    public void setDocumentSeries(String documentSeries) {
        this.documentSeries = documentSeries;
    }

    public String getDocumentNumber() {
        return documentNumber;
    }

    public void setDocumentNumber(String documentNumber) {
        this.documentNumber = documentNumber;
    }

    public String getDocumentDate() {
        return documentDate;
    }

    public void setDocumentDate(String documentDate) {
        this.documentDate = documentDate;
    }

    public String getDocumentIssuerCode() {
        return documentIssuerCode;
    }

    public void setDocumentIssuerCode(String documentIssuerCode) {
        this.documentIssuerCode = documentIssuerCode;
    }

    public String getDocumentIssuer() {
        return documentIssuer;
    }

    public void setDocumentIssuer(String documentIssuer) {
        this.documentIssuer = documentIssuer;
    }

    public String getLicenseSeries() {
        return licenseSeries;
    }

    public void setLicenseSeries(String licenseSeries) {
        this.licenseSeries = licenseSeries;
    }

    public String getLicenseNumber() {
        return licenseNumber;
    }

    public void setLicenseNumber(String licenseNumber) {
        this.licenseNumber = licenseNumber;
    }

    public String getLicenseBegin() {
        return licenseBegin;
    }

    public void setLicenseBegin(String licenseBegin) {
        this.licenseBegin = licenseBegin;
    }

    public String getLicenseEnd() {
        return licenseEnd;
    }

    public void setLicenseEnd(String licenseEnd) {
        this.licenseEnd = licenseEnd;
    }

    public String getLicenseIssuer() {
        return licenseIssuer;
    }

    public void setLicenseIssuer(String licenseIssuer) {
        this.licenseIssuer = licenseIssuer;
    }

    public String getLicenseCategory() {
        return licenseCategory;
    }

    public void setLicenseCategory(String licenseCategory) {
        this.licenseCategory = licenseCategory;
    }

    public String getRegistrationAddressCity() {
        return registrationAddressCity;
    }

    public void setRegistrationAddressCity(String registrationAddressCity) {
        this.registrationAddressCity = registrationAddressCity;
    }

    public String getRegistrationAddressStreet() {
        return registrationAddressStreet;
    }

    public void setRegistrationAddressStreet(String registrationAddressStreet) {
        this.registrationAddressStreet = registrationAddressStreet;
    }

    public String getRegistrationAddressHouse() {
        return registrationAddressHouse;
    }

    public void setRegistrationAddressHouse(String registrationAddressHouse) {
        this.registrationAddressHouse = registrationAddressHouse;
    }

    public String getRegistrationAddressBuilding() {
        return registrationAddressBuilding;
    }

    public void setRegistrationAddressBuilding(String registrationAddressBuilding) {
        this.registrationAddressBuilding = registrationAddressBuilding;
    }

    /**
     * Returns null when the JSON had no value, so assign it to a long only after a null check.
     */
    public Long getRegistrationAddressBuildingTitleType() {
        return registrationAddressBuildingTitleType;
    }

    public void setRegistrationAddressBuildingTitleType(Long registrationAddressBuildingTitleType) {
        this.registrationAddressBuildingTitleType = registrationAddressBuildingTitleType;
    }

    public String getRegistrationAddressFlat() {
        return registrationAddressFlat;
    }

    public void setRegistrationAddressFlat(String registrationAddressFlat) {
        this.registrationAddressFlat = registrationAddressFlat;
    }

    public String getActualAddressCity() {
        return actualAddressCity;
    }

    public void setActualAddressCity(String actualAddressCity) {
        this.actualAddressCity = actualAddressCity;
    }

    public String getActualAddressStreet() {
        return actualAddressStreet;
    }

    public void setActualAddressStreet(String actualAddressStreet) {
        this.actualAddressStreet = actualAddressStreet;
    }

    public String getActualAddressHouse() {
        return actualAddressHouse;
    }

    public void setActualAddressHouse(String actualAddressHouse) {
        this.actualAddressHouse = actualAddressHouse;
    }

    public String getActualAddressBuilding() {
        return actualAddressBuilding;
    }

    public void setActualAddressBuilding(String actualAddressBuilding) {
        this.actualAddressBuilding = actualAddressBuilding;
    }

    public Long getActualAddressBuildingTitleType() {
        return actualAddressBuildingTitleType;
    }

    public void setActualAddressBuildingTitleType(Long actualAddressBuildingTitleType) {
        this.actualAddressBuildingTitleType = actualAddressBuildingTitleType;
    }

    public String getActualAddressFlat() {
        return actualAddressFlat;
    }

    public void setActualAddressFlat(String actualAddressFlat) {
        this.actualAddressFlat = actualAddressFlat;
    }

    /**
     * Returns the stored list itself, so changes a caller makes through it also change this
     * object's list.
     */
    public List<AddService> getAdditionalServices() {
        return additionalServices;
    }

    /**
     * Stores the given reference without copying; passing null restores the absent state.
     */
    public void setAdditionalServices(List<AddService> additionalServices) {
        this.additionalServices = additionalServices;
    }

    /**
     * Returns null when id_city was absent.
     */
    public Long getIdCity() {
        return idCity;
    }

    public void setIdCity(Long idCity) {
        this.idCity = idCity;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }
}
