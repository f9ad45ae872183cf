/*
 * Read-only view of a person record deserialized by Gson, with login, name parts, gender, birth
 * date, language, profile picture tag and lists of phones, emails, drivers and clients. Primitive
 * ids default to 0 when their keys are missing. Drivers and clients are declared as List<Object>,
 * so Gson fills their elements with generic maps rather than typed objects.
 */
package est.auth.Inner.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class PersonResponse {

    @SerializedName("person_id")
    @Expose
    private long personId;

    @SerializedName("login")
    @Expose
    private String login;

    @SerializedName("first_name")
    @Expose
    private String firstName;

    @SerializedName("middle_name")
    @Expose
    private String middleName;

    @SerializedName("last_name")
    @Expose
    private String lastName;

    @SerializedName("gender")
    @Expose
    private String gender;

    @SerializedName("birth_date")
    @Expose
    private String birthDate;

    @SerializedName("language_id")
    @Expose
    private long languageId;

    @SerializedName("profile_picture_tag")
    @Expose
    private String profilePictureTag;

    /**
     * Initialized empty, so a response without the phones key yields an empty list; an explicit
     * null in the JSON still replaces it with null.
     */
    @SerializedName("phones")
    @Expose
    private List<PhoneEntry> phones = new ArrayList<>();

    @SerializedName("emails")
    @Expose
    private List<EmailEntry> emails = new ArrayList<>();

    @SerializedName("drivers")
    @Expose
    private List<Object> drivers = new ArrayList<>();

    @SerializedName("clients")
    @Expose
    private List<Object> clients = new ArrayList<>();

    public long getPersonId() {return personId;}

    public String getLogin() {return login;}

    public String getFirstName() {return firstName;}

    public String getMiddleName() {return middleName;}

    public String getLastName() {return lastName;}

    public String getGender() {return gender;}

    public String getBirthDate() {return birthDate;}

    public long getLanguageId() {return languageId;}

    public String getProfilePictureTag() {return profilePictureTag;}

    public List<PhoneEntry> getPhones() {return phones;}

    public List<EmailEntry> getEmails() {return emails;}
}
