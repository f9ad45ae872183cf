/*
 * Keeps one account's local state: id, names, phone, login, PIN, token pair, an active flag and a
 * confirmation code guarded by a limit on recent attempts. registerAttempt and canRequestCode
 * share the attempt list, and both prune it to a 30-minute window before use. Once three attempts
 * fall in that window, the code is cleared. Identity for equals and hashCode is the user id alone.
 */
package est.auth.Inner.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;

public class UserProfile implements Parcelable {

    private long userId;
    private String firstName = "";
    private String lastName  = "";
    private String phoneNumber;
    private String login;
    private String confirmationCode = "";
    private String pin;
    private Tokens tokens;
    private boolean active = true;
    private ArrayList<Long> attemptTimestamps = new ArrayList<>();

    public UserProfile() {}

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {this.userId = userId;}

    /**
     * Returns the first name, plus a space and the last name when both are non-empty. For example,
     * first "A" and last "B" give "A B", while an empty first name gives "" even if the last name
     * is set.
     */
    public String getFullName() {
        String name = "";
        if (firstName != null && !firstName.equals("")) {
            name += firstName;
            if (lastName != null && !lastName.equals(""))
                name += " " + lastName;
        }
        return name;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getConfirmationCode() {
        return confirmationCode;
    }

    public void setConfirmationCode(String confirmationCode) {
        this.confirmationCode = confirmationCode;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public Tokens getTokens() {
        return tokens;
    }

    public void setTokens(Tokens tokens) {
        this.tokens = tokens;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void toggle() {
        active = !active;
    }

    /**
     * Tokens count as valid when a non-empty refresh token is present; the access token is not
     * checked.
     */
    public boolean hasValidTokens() {
        return tokens != null && tokens.getRefreshToken() != null && !tokens.getRefreshToken().equals("");
    }

    /**
     * Clears the code and starts a fresh attempt list, so the limit restarts from zero.
     */
    public void resetConfirmationCode() {
        confirmationCode = "";
        attemptTimestamps = new ArrayList<>();
    }

    public void setAttemptTimestamps(ArrayList<Long> attemptTimestamps) {
        this.attemptTimestamps = attemptTimestamps;
    }

    public ArrayList<Long> getAttemptTimestamps() {
        return attemptTimestamps;
    }

    /**
     * Prunes, records the current time, then rechecks. With a code set and two attempts already in
     * the window, this third attempt makes the size 3, canRequestCode returns false, and the code
     * is cleared.
     */
    public void registerAttempt() {
        pruneAttempts();
        attemptTimestamps.add(new Date().getTime());
        if (!canRequestCode()) confirmationCode = "";
    }

    public boolean canRequestCode() {
        // A null or empty code returns false before any pruning, so no request is allowed until a
        // code is set.
        if (confirmationCode == null || confirmationCode.equals("")) return false;
        pruneAttempts();
        return attemptTimestamps.size() < 3;
    }

    // Keeps only the attempts made within the last 30 minutes.
    private void pruneAttempts() {
        // Builds a new list and rebinds the field instead of removing entries in place, so a list
        // obtained earlier from getAttemptTimestamps is no longer the one being updated.
        ArrayList<Long> pruned = new ArrayList<>();
        long now = new Date().getTime();
        for (Long ts : attemptTimestamps) {
            // An attempt made 31 minutes ago gives a difference of 1860000, which is not below the
            // limit, so it is dropped.
            if (now - ts < 1800000) pruned.add(ts);
        }
        attemptTimestamps = pruned;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UserProfile that = (UserProfile) o;

        return userId == that.userId;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int, so equal ids give equal hashes; id 5 hashes to 5.
        return (int) (userId ^ (userId >>> 32));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The parcel constructor reads these fields back in exactly this order, so a new field
        // must be added at the same place in both.
        parcel.writeLong(this.userId);
        parcel.writeString(this.firstName);
        parcel.writeString(this.lastName);
        parcel.writeString(this.phoneNumber);
        parcel.writeString(this.login);
        parcel.writeString(this.confirmationCode);
        parcel.writeString(this.pin);
        parcel.writeParcelable(tokens, flags);
        parcel.writeList(attemptTimestamps);
    }

    public static final Creator<UserProfile> CREATOR = new Creator<UserProfile>() {

        @Override
        public UserProfile createFromParcel(Parcel parcel) {
            return createItem(parcel);
        }

        @Override
        public UserProfile[] newArray(int i) {
            return createArray(i);
        }

        public UserProfile createItem(Parcel parcel) {return new UserProfile(parcel);}

        public UserProfile[] createArray(int i) {return new UserProfile[i];}
    };

    private UserProfile(Parcel parcel) {
        this.userId = parcel.readLong();
        this.firstName = parcel.readString();
        this.lastName = parcel.readString();
        this.phoneNumber = parcel.readString();
        this.login = parcel.readString();
        this.confirmationCode = parcel.readString();
        this.pin = parcel.readString();
        this.tokens = parcel.readParcelable(Tokens.class.getClassLoader());
        this.attemptTimestamps = parcel.readArrayList(Long.class.getClassLoader());
    }
}
