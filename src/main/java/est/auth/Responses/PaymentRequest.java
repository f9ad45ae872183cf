/*
 * Holds the person fields that Gson sends and receives under snake_case keys, with setters to
 * build or edit a request. equals and hashCode compare all seven fields null-safely, so two
 * requests are equal exactly when every field matches. isSaved tests only the two name fields.
 */
package est.auth.Responses;

import java.util.Objects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The person info sent by PUT auth/persons/: names, gender, birth date, avatar and card.
 */
public class PaymentRequest {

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

    /**
     * avatarId and cardId are boxed Longs, so an unset id stays null rather than 0.
     */
    @SerializedName("avatar_id")
    @Expose
    private Long avatarId;

    @SerializedName("card_id")
    @Expose
    private Long cardId;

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

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public Long getAvatarId() {
        return avatarId;
    }

    public void setAvatarId(Long avatarId) {
        this.avatarId = avatarId;
    }

    public Long getCardId() {
        return cardId;
    }

    public void setCardId(Long cardId) {
        this.cardId = cardId;
    }

    /**
     * The person counts as saved on the server once it has a first and a last name.
     */
    public boolean isSaved() {
        // Only null counts as missing here; the middle name, gender, birth date and both ids play
        // no part.
        return firstName != null && lastName != null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses instanceof rather than getClass, so a subclass instance with the same seven values
        // also compares equal.
        if (!(o instanceof PaymentRequest)) return false;
        PaymentRequest p = (PaymentRequest) o;
        // Objects.equals treats two nulls as equal. For example, two fresh requests that each have
        // only firstName set, to the same value, are equal.
        return Objects.equals(firstName, p.firstName) && Objects.equals(middleName, p.middleName)
                && Objects.equals(lastName, p.lastName) && Objects.equals(gender, p.gender)
                && Objects.equals(birthDate, p.birthDate) && Objects.equals(avatarId, p.avatarId)
                && Objects.equals(cardId, p.cardId);
    }

    @Override
    public int hashCode() {
        // Hashes the same seven fields that equals compares, so equal objects always get the same
        // hash code, which hash-based collections rely on.
        return Objects.hash(firstName, middleName, lastName, gender, birthDate, avatarId, cardId);
    }
}
