package est.auth.Responses.Check;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One line of a check: name, quantity, unit price and line sum.
 */
public class CheckItem implements Parcelable {

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("quantity")
    private Long quantity;

    @Expose
    @SerializedName("price")
    private Double price;

    @Expose
    @SerializedName("sum")
    private Double sum;

    public String getName() {
        return name;
    }

    public Long getQuantity() {
        return quantity;
    }

    public Double getPrice() {
        return price;
    }

    public Double getSum() {
        return sum;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Must match the Parcel constructor's order. Quantity, price and sum go out as primitive long
     * and double values, not as boxed objects.
     */
    @Override
    public void writeToParcel(Parcel p, int flags)
    {
        p.writeString(name);
        p.writeLong(quantity);
        p.writeDouble(price);
        p.writeDouble(sum);
    }

    public static final Parcelable.Creator<CheckItem> CREATOR = new Parcelable.Creator<CheckItem>()
    {
        public CheckItem read(Parcel p)
        {
            return new CheckItem(p);
        }

        @Override
        public CheckItem createFromParcel(Parcel p)
        {
            return read(p);
        }

        public CheckItem[] readArray(int s)
        {
            return new CheckItem[s];
        }

        @Override
        public CheckItem[] newArray(int s)
        {
            return readArray(s);
        }
    };

    /**
     * Reads name, quantity, price and sum in the order they were written. After a round trip the
     * three numbers are always non-null.
     */
    private CheckItem(Parcel p)
    {
        name = p.readString();
        quantity = p.readLong();
        price = p.readDouble();
        sum = p.readDouble();
    }
}
