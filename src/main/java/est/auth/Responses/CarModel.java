/*
 * Holds one car model from JSON, linked to its model line by id, and passes it through Parcels.
 * The three ids go through writeValue and readValue, which carry a type tag and so keep null ids
 * as null, unlike the writeLong calls in CarBrand. Field order must match between writeToParcel
 * and the Parcel constructor.
 */
package est.auth.Responses;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CarModel implements Parcelable {
    @SerializedName("id_car_model_line")
    @Expose
    private Long modelLineId;
    @SerializedName("car_model_name")
    @Expose
    private String modelName;
    @SerializedName("id_car_model")
    @Expose
    private Long modelId;
    @SerializedName("id_car_name_type")
    @Expose
    private Long nameTypeId;

    public CarModel() {
    }

    public Long getModelLineId() {
        return modelLineId;
    }

    public String getModelName() {
        return modelName;
    }

    public Long getModelId() {
        return modelId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // modelName sits between the first two ids, so reordering either side breaks every later
        // read.
        dest.writeValue(modelLineId);
        dest.writeString(modelName);
        dest.writeValue(modelId);
        dest.writeValue(nameTypeId);
    }

    private CarModel(Parcel source) {
        modelLineId = (Long) source.readValue(Long.class.getClassLoader());
        modelName = source.readString();
        modelId = (Long) source.readValue(Long.class.getClassLoader());
        nameTypeId = (Long) source.readValue(Long.class.getClassLoader());
    }

    /**
     * Rebuilds models from a Parcel by the private constructor and allocates typed arrays for the
     * platform.
     */
    public static final Parcelable.Creator<CarModel> CREATOR = new Parcelable.Creator() {
        public CarModel createFromParcel(Parcel source) {
            return new CarModel(source);
        }

        public CarModel[] newArray(int size) {
            return new CarModel[size];
        }
    };
}
