/*
 * Gson model of a driver's personal record: name, birth date, gender, document and license data,
 * and two address groups, the addrreg-* set and the addrfact-* set. Each field is bound to its
 * hyphenated JSON key by @SerializedName, so DriverInfoResponse fills it from JSON and
 * UpdateDriverInfoRequest copies it back out under the same keys. Only the city, name, birth date
 * and gender fields have setters; all others are filled only by deserialization. hasRequiredFields
 * checks just four of them.
 */
package est.driver.json;

import com.google.gson.annotations.SerializedName;

public class DriverInfo2 {

    /**
     * Boxed Long, so a missing or null "city-id" stays null instead of becoming 0.
     */
    @SerializedName("city-id")
    private Long cityId;

    @SerializedName("last-name")
    private String lastName;

    @SerializedName("first-name")
    private String firstName;

    @SerializedName("middle-name")
    private String middleName;

    /**
     * Dates are held as the raw strings from the JSON; nothing here parses or checks their format.
     */
    @SerializedName("birth-date")
    private String birthDate;

    @SerializedName("gender")
    private String gender;

    /**
     * The doc-* fields are stored as strings exactly as received, with getters only.
     */
    @SerializedName("doc-ser")
    private String docSer;

    @SerializedName("doc-num")
    private String docNum;

    @SerializedName("doc-date")
    private String docDate;

    @SerializedName("doc-place-code")
    private String docPlaceCode;

    @SerializedName("doc-place")
    private String docPlace;

    /**
     * The license-* fields, like the doc-* ones, are strings that can be changed only through
     * deserialization.
     */
    @SerializedName("license-ser")
    private String licenseSer;

    @SerializedName("license-num")
    private String licenseNum;

    @SerializedName("license-begin")
    private String licenseBegin;

    @SerializedName("license-end")
    private String licenseEnd;

    @SerializedName("license-place")
    private String licensePlace;

    @SerializedName("license-category")
    private String licenseCategory;

    /**
     * The addrreg-* group and the addrfact-* group below have the same six keys apart from the
     * prefix and are handled identically by UpdateDriverInfoRequest.
     */
    @SerializedName("addrreg-city")
    private String addrregCity;

    @SerializedName("addrreg-street")
    private String addrregStreet;

    @SerializedName("addrreg-house")
    private String addrregHouse;

    @SerializedName("addrreg-building")
    private String addrregBuilding;

    /**
     * Boxed Integer so an absent value stays null rather than 0; the same holds for the addrfact
     * twin.
     */
    @SerializedName("addrreg-building-title-type")
    private Integer addrregBuildingTitleType;

    @SerializedName("addrreg-flat")
    private String addrregFlat;

    @SerializedName("addrfact-city")
    private String addrfactCity;

    @SerializedName("addrfact-street")
    private String addrfactStreet;

    @SerializedName("addrfact-house")
    private String addrfactHouse;

    @SerializedName("addrfact-building")
    private String addrfactBuilding;

    @SerializedName("addrfact-building-title-type")
    private Integer addrfactBuildingTitleType;

    @SerializedName("addrfact-flat")
    private String addrfactFlat;

    /**
     * Gson calls this no-argument constructor when it builds an instance, so every field starts
     * null until a matching key is present.
     */
    public DriverInfo2() {
    }

    public Long getCityId() {
        return cityId;
    }

    public void setCityId(Long cityId) {
        this.cityId = cityId;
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

    /**
     * From here on only getters exist, so these fields change only through Gson filling the object
     * from JSON.
     */
    public String getDocSer() {
        return docSer;
    }

    public String getDocNum() {
        return docNum;
    }

    public String getDocDate() {
        return docDate;
    }

    public String getDocPlaceCode() {
        return docPlaceCode;
    }

    public String getDocPlace() {
        return docPlace;
    }

    public String getLicenseSer() {
        return licenseSer;
    }

    public String getLicenseNum() {
        return licenseNum;
    }

    public String getLicenseBegin() {
        return licenseBegin;
    }

    public String getLicenseEnd() {
        return licenseEnd;
    }

    public String getLicensePlace() {
        return licensePlace;
    }

    public String getLicenseCategory() {
        return licenseCategory;
    }

    public String getAddrregCity() {
        return addrregCity;
    }

    public String getAddrregStreet() {
        return addrregStreet;
    }

    public String getAddrregHouse() {
        return addrregHouse;
    }

    public String getAddrregBuilding() {
        return addrregBuilding;
    }

    public Integer getAddrregBuildingTitleType() {
        return addrregBuildingTitleType;
    }

    public String getAddrregFlat() {
        return addrregFlat;
    }

    public String getAddrfactCity() {
        return addrfactCity;
    }

    public String getAddrfactStreet() {
        return addrfactStreet;
    }

    public String getAddrfactHouse() {
        return addrfactHouse;
    }

    public String getAddrfactBuilding() {
        return addrfactBuilding;
    }

    public Integer getAddrfactBuildingTitleType() {
        return addrfactBuildingTitleType;
    }

    public String getAddrfactFlat() {
        return addrfactFlat;
    }

    /**
     * Only first name, last name, birth date and gender are checked, and only for null. An empty
     * string counts as present, and city, documents and addresses are not checked at all.
     */
    public boolean hasRequiredFields() {
        return firstName != null && lastName != null && birthDate != null && gender != null;
    }
}
