/*
 * Holds one driver's car as JSON key/values kept by ApiRequest under the "driver-car" command,
 * plus four photo bitmaps kept outside the JSON. Typed getters read the car-* ids, year, regnum
 * and four photo tags, and setters write the tags and the car id. A photo slot counts as present
 * when its bitmap is set, its tag is non-null, or the app notifier's hasCar reports it, and
 * countPhotos and hasPhotos sum those slots. Parceling writes the serialized JSON first and then
 * the four bitmaps, and the Parcel constructor reads them back in that same order.
 */
package est.driver.json;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import est.connection.messages.ApiRequest;
import est.auth.PhotoType;
import est.driver.ESTApp;

public class DriverCar extends ApiRequest implements Parcelable {

    /**
     * The four bitmaps live only in memory and are not part of the JSON; they travel next to it in
     * a Parcel and are dropped by clearPhotos.
     */
    Bitmap frontLeftPhoto = null;
    Bitmap backRightPhoto = null;
    Bitmap frontSeatPhoto = null;
    Bitmap backSeatPhoto = null;

    public DriverCar() {
        super();
    }

    /**
     * Android uses this creator to rebuild cars from a Parcel; newArray only allocates, leaving
     * every slot null.
     */
    public static final Parcelable.Creator<DriverCar> CREATOR = new Parcelable.Creator<DriverCar>() {
        @Override
        public DriverCar createFromParcel(Parcel source) {
            return new DriverCar(source);
        }

        @Override
        public DriverCar[] newArray(int size) {
            return new DriverCar[size];
        }
    };

    /**
     * Reads in exactly the order writeToParcel writes: the JSON string, then front-left,
     * back-right, front-seat and back-seat bitmaps. Changing either side alone would shift every
     * later value.
     */
    private DriverCar (Parcel parcel) {
        parse(parcel.readString());
        frontLeftPhoto = parcel.readParcelable(Bitmap.class.getClassLoader());
        backRightPhoto = parcel.readParcelable(Bitmap.class.getClassLoader());
        frontSeatPhoto = parcel.readParcelable(Bitmap.class.getClassLoader());
        backSeatPhoto = parcel.readParcelable(Bitmap.class.getClassLoader());
    }

    @Override
    public ApiRequest newInstance() {
        return new DriverCar();
    }

    @Override
    public String getCommand() {
        return "driver-car";
    }

    /**
     * The car id is read from "car-id", the same key setId writes and equals compares.
     */
    public long getId() {
        return getLong("car-id");
    }

    public long getBrandId() {
        return getLong("car-brand-id");
    }

    public long getModelId() {
        return getLong("car-model-id");
    }

    public long getModelLineId() {
        return getLong("car-model-line-id");
    }

    public long getRegnumMask() {
        return getLong("car-regnum-mask");
    }

    public long getColorId() {
        return getLong("car-color-id");
    }

    public long getManufactureYear() {
        return getLong("car-manufacture-year");
    }

    public String getRegnum() {
        return getString("car-regnum");
    }

    /**
     * Tags are plain strings in the JSON; a non-null tag alone is enough for countPhotos to count
     * that slot, even with no bitmap loaded.
     */
    public String getFrontLeftPhotoTag() {
        return getString("front-left-photo-tag");
    }

    public String getBackRightPhotoTag() {
        return getString("back-right-photo-tag");
    }

    public String getFrontSeatPhotoTag() {
        return getString("front-seat-photo-tag");
    }

    public String getBackSeatPhotoTag() {
        return getString("back-seat-photo-tag");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Bitmap getFrontLeftPhoto() {
        return frontLeftPhoto;
    }

    public void setFrontLeftPhoto(Bitmap frontLeftPhoto) {
        this.frontLeftPhoto = frontLeftPhoto;
    }

    public Bitmap getBackRightPhoto() {
        return backRightPhoto;
    }

    public void setBackRightPhoto(Bitmap backRightPhoto) {
        this.backRightPhoto = backRightPhoto;
    }

    public Bitmap getFrontSeatPhoto() {
        return frontSeatPhoto;
    }

    public void setFrontSeatPhoto(Bitmap frontSeatPhoto) {
        this.frontSeatPhoto = frontSeatPhoto;
    }

    public Bitmap getBackSeatPhoto() {
        return backSeatPhoto;
    }

    public void setBackSeatPhoto(Bitmap backSeatPhoto) {
        this.backSeatPhoto = backSeatPhoto;
    }

    public void setFrontLeftPhotoTag(String value) {
        setString("front-left-photo-tag", value);
    }

    public void setBackRightPhotoTag(String value) {
        setString("back-right-photo-tag", value);
    }

    public void setFrontSeatPhotoTag(String value) {
        setString("front-seat-photo-tag", value);
    }

    public void setBackSeatPhotoTag(String value) {
        setString("back-seat-photo-tag", value);
    }

    /**
     * Counts filled photo slots, 0 to 4, checking each slot's bitmap, then its tag, then the
     * notifier. Because || stops at the first true test, the notifier through ESTApp.instance is
     * consulted only when both bitmap and tag are null, so it must be ready in that case. Example:
     * front-left bitmap set, back-seat tag set, and the notifier reporting nothing for the other
     * two gives 2.
     */
    public int countPhotos() {
        int result = 0;
        if (getFrontLeftPhoto() != null || getFrontLeftPhotoTag() != null ||
                ESTApp.instance.getNotifier().hasCar(PhotoType.CarFrontLeft, this)) {
            ++result;
        }
        if (getBackRightPhoto() != null || getBackRightPhotoTag() != null ||
                ESTApp.instance.getNotifier().hasCar(PhotoType.CarBackRight, this)) {
            ++result;
        }
        if (getFrontSeatPhoto() != null || getFrontSeatPhotoTag() != null ||
                ESTApp.instance.getNotifier()
                .hasCar(PhotoType.CarFrontSeat, this)) {
            ++result;
        }
        if (getBackSeatPhoto() != null || getBackSeatPhotoTag() != null ||
                ESTApp.instance.getNotifier()
                .hasCar(PhotoType.CarBackSeat, this)) {
            ++result;
        }
        return result;
    }

    /**
     * Maps a photo type to its tag getter; any PhotoType other than the four car slots falls
     * through the switch and yields null.
     */
    public String getPhotoTag(PhotoType photoType) {
        String result = null;
        switch (photoType) {
            case CarFrontLeft:
                result = getFrontLeftPhotoTag();
                break;
            case CarBackRight:
                result = getBackRightPhotoTag();
                break;
            case CarFrontSeat:
                result = getFrontSeatPhotoTag();
                break;
            case CarBackSeat:
                result = getBackSeatPhotoTag();
                break;
        }
        return result;
    }

    /**
     * Same mapping as getPhotoTag but for the in-memory bitmaps; unmatched types yield null.
     */
    public Bitmap getPhoto(PhotoType photoType) {
        Bitmap result = null;
        switch (photoType) {
            case CarFrontLeft:
                result = getFrontLeftPhoto();
                break;
            case CarBackRight:
                result = getBackRightPhoto();
                break;
            case CarFrontSeat:
                result = getFrontSeatPhoto();
                break;
            case CarBackSeat:
                result = getBackSeatPhoto();
                break;
        }
        return result;
    }

    public void setId(long newId) {
        put("car-id", newId);
    }

    /**
     * Goes through countPhotos, so it also consults the notifier for empty slots.
     */
    public boolean hasPhotos() {
        return countPhotos() > 0;
    }

    /**
     * Clears only the bitmaps; the tags stay in the JSON, so countPhotos can still count those
     * slots afterwards.
     */
    public void clearPhotos() {
        frontLeftPhoto = null;
        frontSeatPhoto = null;
        backRightPhoto = null;
        backSeatPhoto = null;
    }

    /**
     * The order here must stay in step with the Parcel constructor; the JSON travels as one string
     * produced by serialize.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(serialize());
        dest.writeParcelable(frontLeftPhoto, flags);
        dest.writeParcelable(backRightPhoto, flags);
        dest.writeParcelable(frontSeatPhoto, flags);
        dest.writeParcelable(backSeatPhoto, flags);
    }

    /**
     * Two cars are equal when their car-id values match; photos, tags and every other field are
     * ignored.
     */
    @Override
    public boolean equals(Object that) {
        if (that == null) return false;
        DriverCar other = (DriverCar) that;
        return this.getId() == other.getId();
    }
}
