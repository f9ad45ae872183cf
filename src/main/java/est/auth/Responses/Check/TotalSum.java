package est.auth.Responses.Check;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Check totals: the summary, the ecash part and the amount without NDS.
 */
public class TotalSum implements Parcelable {

    @Expose
    @SerializedName("summary")
    private Double summary;

    @Expose
    @SerializedName("ecash")
    private Double ecash;

    @Expose
    @SerializedName("without_nds")
    private Double withoutNds;

    public Double getSummary() {
        return summary;
    }

    public Double getEcash() {
        return ecash;
    }

    public Double getWithoutNds() {
        return withoutNds;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Writes the three totals as values, so a null total is kept. The order must match the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel p, int flags)
    {
        p.writeValue(summary);
        p.writeValue(ecash);
        p.writeValue(withoutNds);
    }

    public static final Parcelable.Creator<TotalSum> CREATOR = new Parcelable.Creator<TotalSum>()
    {
        public TotalSum read(Parcel p)
        {
            return new TotalSum(p);
        }

        @Override
        public TotalSum createFromParcel(Parcel p)
        {
            return read(p);
        }

        public TotalSum[] readArray(int s)
        {
            return new TotalSum[s];
        }

        @Override
        public TotalSum[] newArray(int s)
        {
            return readArray(s);
        }
    };

    /**
     * Reads summary, ecash and withoutNds in the written order. After a round trip a null total
     * stays null.
     */
    private TotalSum(Parcel p)
    {
        summary = (Double) p.readValue(Double.class.getClassLoader());
        ecash = (Double) p.readValue(Double.class.getClassLoader());
        withoutNds = (Double) p.readValue(Double.class.getClassLoader());
    }
}
