/*
 * Holds one entry of the navigator picker: the navigator app it stands for, a display label,
 * whether the app was found usable when the entry was built, whether it is the stored default, and
 * an int that the launcher fills with an icon resource id. Equality and hashing use only the app,
 * so two entries for the same app with different flags are equal. The parcel form writes the app
 * as its enum code and each boolean as 1 or 0, and the private parcel constructor reads them back
 * in the same order.
 */
package est.driver.utils.externalNavigation;

import android.os.Parcel;
import android.os.Parcelable;

public class ExternalNavigator implements Parcelable {
    NavigatorLauncher.NavigatorApp app;
    private String label;
    boolean installed;
    boolean defaultFlag;
    /**
     * NavigatorLauncher.createNavigator fills this with the entry's icon drawable id (0 for the
     * None entry), so it is not the same value as app.code.
     */
    int code;

    public ExternalNavigator(NavigatorLauncher.NavigatorApp app, String label, boolean installed, boolean def, int code) {
        this.app = app;
        this.label = label;
        this.installed = installed;
        this.defaultFlag = def;
        this.code = code;
    }

    public NavigatorLauncher.NavigatorApp getApp() {
        return app;
    }

    public String getLabel() {
        return label;
    }

    public boolean isInstalled() {
        return installed;
    }

    public boolean isDefault() {
        return defaultFlag;
    }

    /**
     * Changes only this object; the stored default is kept separately through
     * NavigatorLauncher.saveDefaultNavigator.
     */
    public void setDefault(boolean isDef) {
        this.defaultFlag = isDef;
    }

    public int getCode() { return code; }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ExternalNavigator that = (ExternalNavigator) o;
        return app == that.app;
    }

    @Override
    public int hashCode() {
        return app != null ? app.hashCode() : 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(app.code);
        parcel.writeString(label);
        parcel.writeInt(installed ? 1 : 0);
        parcel.writeInt(defaultFlag ? 1 : 0);
        parcel.writeInt(code);
    }

    public static final Creator<ExternalNavigator> CREATOR = new Creator<ExternalNavigator>() {
        public ExternalNavigator createFromParcel(Parcel in) {
            return new ExternalNavigator(in);
        }

        public ExternalNavigator[] newArray(int size) {
            return new ExternalNavigator[size];
        }
    };

    private ExternalNavigator(Parcel in) {
        // A code with no matching enum constant gives a null app here.
        this.app = NavigatorLauncher.NavigatorApp.fromCode(in.readInt());
        this.label = in.readString();
        this.installed = in.readInt() == 1;
        this.defaultFlag = in.readInt() == 1;
        this.code = in.readInt();
    }
}
