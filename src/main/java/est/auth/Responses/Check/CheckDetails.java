/*
 * Maps a JSON object's keys, such as items, organization_info and total_sum, onto Gson-annotated
 * fields and exposes them through getters only, with no setters. The object is Parcelable.
 * writeToParcel and the private Parcel constructor are a matched pair that must handle the nine
 * fields in the same order. Nested objects are written and read through their own Parcelable code.
 */
package est.auth.Responses.Check;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CheckDetails implements Parcelable
{
	/**
	 * Starts as null and stays null when no list arrives, so callers of getItems must allow for
	 * null.
	 */
	@Expose
	@SerializedName("items")
	private List<CheckItem> items = null;

	@Expose
	@SerializedName("organization_info")
	private OrganizationInfo organizationInfo;

	@Expose
	@SerializedName("type")
	private String type;

	@Expose
	@SerializedName("operation")
	private String operation;

	@Expose
	@SerializedName("options")
	private Options options;

	@Expose
	@SerializedName("taxation_type")
	private String taxationType;

	@Expose
	@SerializedName("total_sum")
	private TotalSum totalSum;

	@Expose
	@SerializedName("fiscalization_device_info")
	private FiscalizationDeviceInfo fiscalizationDeviceInfo;

	@Expose
	@SerializedName("contacts")
	private Contacts contacts;

	public OrganizationInfo getOrganizationInfo()
	{
		return organizationInfo;
	}

	public String getType()
	{
		return type;
	}

	public String getOperation()
	{
		return operation;
	}

	public Options getOptions()
	{
		return options;
	}

	public String getTaxationType()
	{
		return taxationType;
	}

	public List<CheckItem> getItems()
	{
		return items;
	}

	public TotalSum getTotalSum()
	{
		return totalSum;
	}

	public FiscalizationDeviceInfo getFiscalizationDeviceInfo()
	{
		return fiscalizationDeviceInfo;
	}

	public Contacts getContacts()
	{
		return contacts;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	/**
	 * The parcel order (organizationInfo first, items sixth) is not the declaration order, and the
	 * Parcel constructor must mirror it write for write. Moving one write shifts every later read.
	 */
	@Override
	public void writeToParcel(Parcel p, int flags)
	{
		p.writeParcelable(organizationInfo, flags);
		p.writeString(type);
		p.writeString(operation);
		p.writeParcelable(options, flags);
		p.writeString(taxationType);
		// writeList stores the size, then each element through writeValue, so each CheckItem uses
		// its own writeToParcel. A null list is stored as size -1.
		p.writeList(items);
		p.writeParcelable(totalSum, flags);
		p.writeParcelable(fiscalizationDeviceInfo, flags);
		p.writeParcelable(contacts, flags);
	}

	/**
	 * Android looks up this static CREATOR to rebuild instances. read and readArray are helpers
	 * the two overrides delegate to.
	 */
	public static final Parcelable.Creator<CheckDetails> CREATOR = new Parcelable.Creator<CheckDetails>()
	{
		public CheckDetails read(Parcel p)
		{
			return new CheckDetails(p);
		}

		@Override
		public CheckDetails createFromParcel(Parcel p)
		{
			return read(p);
		}

		public CheckDetails[] readArray(int s)
		{
			return new CheckDetails[s];
		}

		@Override
		public CheckDetails[] newArray(int s)
		{
			return readArray(s);
		}
	};

	private CheckDetails(Parcel p)
	{
		organizationInfo = p.readParcelable(OrganizationInfo.class.getClassLoader());
		type = p.readString();
		operation = p.readString();
		options = p.readParcelable(Options.class.getClassLoader());
		taxationType = p.readString();
		// Returns an ArrayList, or null for a stored null list. CheckItem's class loader lets each
		// element's CREATOR be found.
		items = p.readArrayList(CheckItem.class.getClassLoader());
		totalSum = p.readParcelable(TotalSum.class.getClassLoader());
		fiscalizationDeviceInfo = p.readParcelable(FiscalizationDeviceInfo.class.getClassLoader());
		contacts = p.readParcelable(Contacts.class.getClassLoader());
	}
}
