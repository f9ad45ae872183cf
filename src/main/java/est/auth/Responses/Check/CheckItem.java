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
     * Must match the Parcel constructor's order. Quantity, price and sum go out as values, so a
     * null one is kept.
     */
    @Override
    public void writeToParcel(Parcel p, int flags)
    {
        p.writeString(name);
        p.writeValue(quantity);
        p.writeValue(price);
        p.writeValue(sum);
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
     * Reads name, quantity, price and sum in the order they were written. After a round trip a
     * null number stays null.
     */
    private CheckItem(Parcel p)
    {
        name = p.readString();
        quantity = (Long) p.readValue(Long.class.getClassLoader());
        price = (Double) p.readValue(Double.class.getClassLoader());
        sum = (Double) p.readValue(Double.class.getClassLoader());
    }
}
