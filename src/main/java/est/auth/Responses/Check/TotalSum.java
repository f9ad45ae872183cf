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
     * Writes three primitive doubles, 8 bytes each. The order must match the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel p, int flags)
    {
        p.writeDouble(summary);
        p.writeDouble(ecash);
        p.writeDouble(withoutNds);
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
     * Reads summary, ecash and withoutNds in the written order. After a round trip none of them is
     * null.
     */
    private TotalSum(Parcel p)
    {
        summary = p.readDouble();
        ecash = p.readDouble();
        withoutNds = p.readDouble();
    }
}
